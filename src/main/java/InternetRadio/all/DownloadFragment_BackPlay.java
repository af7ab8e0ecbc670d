package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.protocol.AodListData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.FileData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 下载页-回播: downloaded play-back programmes (files under <gFilePath>download_program/, one
 * folder per programme). A tap plays the list from that file; edit mode deletes files.
 */
@SuppressLint("ValidFragment")
public class DownloadFragment_BackPlay extends DownLondFragment_Child1 {

	/**
	 * This no-argument constructor is for framework re-creation, and it leaves callback null.
	 */
	public DownloadFragment_BackPlay() {
	}

	public DownloadFragment_BackPlay(PageCallback callback) {
		super(callback);
	}

	@Override
	protected String getRootPath() {
		return SolteTroApplication.gFilePath + "download_program" + File.separator;
	}

	@Override
	protected ArrayList<FileData> loadFiles() {
		ArrayList<FileData> list = new ArrayList<FileData>();
		// Unlike the album page, this page lists files at any depth as one flat list rather than
		// as folder rows.
		collect(new File(getRootPath()), list);
		sortNewestFirst(list);
		return list;
	}

	private static void collect(File dir, ArrayList<FileData> list) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Hidden entries and names ending in ".tmp" are skipped at every level.
			if (f.getName().startsWith(".") || f.getName().endsWith(".tmp")) {
				continue;
			}
			if (f.isDirectory()) {
				collect(f, list);
			} else {
				list.add(new FileData(f));
			}
		}
	}

	@Override
	protected void openItem(int position, View view) {
		FileData data = fileList.get(position);
		// The file is marked before playing, so its "新" mark is gone when this page resumes.
		DownloadManager.getInstance().markPath(data.filePath);
		ArrayList<FileData> one = new ArrayList<FileData>();
		one.add(data);
		// The play list holds only the tapped file, which is why the start index is 0.
		AodListData listData = AodListData.convertListData(one);
		ActivityNavigator.startPlayActivity(getActivity(), listData, 0, view);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.item_down_playback_child;
	}

	@Override
	protected void bindRow(View row, FileData data) {
		TextView title = (TextView) row.findViewById(R.id.file_title);
		TextView size = (TextView) row.findViewById(R.id.file_size);
		TextView date = (TextView) row.findViewById(R.id.file_date);
		TextView state = (TextView) row.findViewById(R.id.down_state);
		String name = data.fileName;
		int dot = name.lastIndexOf('.');
		// The extension is cut only after a dot past the first character: "news.mp3" shows as
		// "news", while ".mp3" stays as it is.
		title.setText(dot > 0 ? name.substring(0, dot) : name);
		size.setText(formatSize(data.fileSize));
		date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(data.lastModified)));
		state.setVisibility(DownloadManager.getInstance().isNewFile(data.filePath) ? View.VISIBLE : View.GONE);
		state.setText("新");
		row.setContentDescription("回播节目" + title.getText());
	}
}
