package cn.soltetro.utils;

import java.io.File;
import java.io.Serializable;

/**
 * One entry of a local folder listing (downloads, recordings): a file or a sub-folder.
 */
public class FileData implements Serializable, DeletableItem {
	private static final long serialVersionUID = 1L;

	/** 完整路径 */
	public String filePath = "";
	/** 文件名(含扩展名) */
	public String fileName = "";
	/** 是文件夹 */
	public boolean isPath = false;
	/** 返回上一级的条目, never deleted */
	public boolean isBackPath = false;
	/** 编辑模式下被选中 */
	public boolean mIsDelete = false;
	public long fileSize = 0;
	public long lastModified = 0;
	/** Number of files in a folder entry. */
	public int childCount = 0;

	public FileData() {
	}

	public FileData(File file) {
		filePath = file.getAbsolutePath();
		fileName = file.getName();
		isPath = file.isDirectory();
		lastModified = file.lastModified();
		if (isPath) {
			// listFiles gives null for a folder it cannot read, counted as empty; sub-folders
			// count like files.
			File[] children = file.listFiles();
			childCount = children == null ? 0 : children.length;
		} else {
			// Only files get a size; fileSize stays 0 for folders.
			fileSize = file.length();
		}
	}

	@Override
	public String getPath() {
		return filePath;
	}

	@Override
	public String getName() {
		return fileName;
	}

	@Override
	public void setIsDelete(boolean isDel) {
		mIsDelete = isDel;
	}

	@Override
	public boolean getIsDelete() {
		return mIsDelete;
	}

	/** Deletes the file, or the folder with everything in it. */
	@Override
	public void delMySelf() {
		deleteRecursive(new File(filePath));
	}

	private static void deleteRecursive(File f) {
		// Children go first because File.delete fails on a non-empty folder. Failed deletes are
		// ignored, so part of a tree may remain.
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File c : children) {
					deleteRecursive(c);
				}
			}
		}
		f.delete();
	}
}
