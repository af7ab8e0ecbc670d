package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.FileData;
import cn.soltetro.utils.PlayManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of one album download folder: the file name without extension, size and date, the album
 * logo, a "new" mark for files not played yet and the file now playing highlighted. In edit mode
 * each row shows its selection mark.
 */
public class DownloadListAdapter extends BaseAdapter {
	/**
	 * These are opaque ARGB colours, used for the playing title and for other titles.
	 */
	private static final int COLOR_PLAYING = 0xFFFC6137;
	private static final int COLOR_NORMAL = 0xFF333333;

	private final Activity activity;
	private ArrayList<FileData> data;
	private boolean editMode = false;
	private String logo = "";

	public DownloadListAdapter(Activity activity, ArrayList<FileData> data) {
		this.activity = activity;
		this.data = data == null ? new ArrayList<FileData>() : data;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setData(ArrayList<FileData> data) {
		this.data = data == null ? new ArrayList<FileData>() : data;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_down_playback_child, parent, false);
		}
		FileData d = data.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.file_title);
		TextView size = (TextView) convertView.findViewById(R.id.file_size);
		TextView date = (TextView) convertView.findViewById(R.id.file_date);
		TextView state = (TextView) convertView.findViewById(R.id.down_state);
		ImageView logoView = (ImageView) convertView.findViewById(R.id.file_or_folder);
		ImageView select = (ImageView) convertView.findViewById(R.id.select_button);

		String name = d.fileName;
		int dot = name.lastIndexOf('.');
		// For example, "a.b.mp3" becomes "a.b", and a name with no dot, or a leading dot, stays
		// whole.
		title.setText(dot > 0 ? name.substring(0, dot) : name);
		// The call is made on filePath, so a null playing path simply gives no highlight.
		boolean playing = d.filePath.equals(PlayManager.getInstance().getPlayingPath());
		title.setTextColor(playing ? COLOR_PLAYING : COLOR_NORMAL);
		size.setText(String.format(Locale.CHINA, "%.1fM", d.fileSize / 1024.0 / 1024.0));
		date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(d.lastModified)));
		boolean isNew = DownloadManager.getInstance().isNewFile(d.filePath);
		state.setVisibility(isNew ? View.VISIBLE : View.GONE);
		state.setText("新");
		if (logoView != null && logo != null && logo.length() > 0 && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(logo, logoView);
		}
		// Rows with isBackPath never show a selection mark, even in edit mode.
		if (editMode && !d.isBackPath) {
			select.setVisibility(View.VISIBLE);
			select.setBackgroundResource(d.mIsDelete ? R.drawable.page_6_11 : R.drawable.page_6_12);
		} else {
			select.setVisibility(View.GONE);
		}
		// The description adds ",正在播放" only for the file that is playing.
		convertView.setContentDescription(title.getText() + (playing ? ",正在播放" : ""));
		return convertView;
	}
}
