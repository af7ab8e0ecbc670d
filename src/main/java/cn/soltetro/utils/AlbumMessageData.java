package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.io.File;
import java.io.Serializable;

/**
 * The album a download folder belongs to (id, name, detail url, logo). The download manager saves
 * it when the first chapter of the album finishes; it is kept outside the download folders, one
 * file per folder name, so folder listings only show audio files.
 */
public class AlbumMessageData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String name = "";
	public String url = "";
	public String logo = "";

	/**
	 * Trailing separators are dropped so "/a/Album/" and "/a/Album" both map to "Album.dat". The
	 * length check keeps a bare "/". Folders with the same last name share one file.
	 */
	private static String messagePath(String folderPath) {
		String folder = folderPath;
		while (folder.endsWith(File.separator) && folder.length() > 1) {
			folder = folder.substring(0, folder.length() - 1);
		}
		String name = new File(folder).getName();
		return SolteTroApplication.gFilePath + "albumMessage" + File.separator + name + ".dat";
	}

	/** The album of a download folder, or null when unknown. */
	public static AlbumMessageData getMessage(String folderPath) {
		// Also null when the file is missing or holds an object of another type.
		if (folderPath == null || folderPath.length() == 0) {
			return null;
		}
		Object o = ObjectFileUtils.readObjectFromFile(messagePath(folderPath));
		return o instanceof AlbumMessageData ? (AlbumMessageData) o : null;
	}

	public static void saveMessage(String folderPath, AlbumMessageData data) {
		File file = new File(messagePath(folderPath));
		// Creates the albumMessage directory on first save.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		ObjectFileUtils.writeObjectToFile(data, file.getAbsolutePath());
	}
}
