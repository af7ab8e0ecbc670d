package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadData;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the downloads in progress: name, bytes, percent bar and state. A tap on the start/pause
 * icon goes to the page's onItemClick; progress updates only touch the visible row of that task.
 */
public class DownloadAdapter extends BaseAdapter {
	private final Activity activity;
	private final DownLondFragment_Child2 page;
	private final ListView listView;
	private ArrayList<DownloadData> data;
	private boolean editMode = false;

	public DownloadAdapter(Activity activity, DownLondFragment_Child2 page, ArrayList<DownloadData> data, ListView listView) {
		this.activity = activity;
		this.page = page;
		// A null list becomes an empty one, so getCount never fails on null.
		this.data = data == null ? new ArrayList<DownloadData>() : data;
		this.listView = listView;
		if (listView != null) {
			// This installs the item listener on the ListView, replacing any listener set there
			// before.
			listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
					DownloadAdapter.this.page.onItemClick(position);
				}
			});
		}
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setData(ArrayList<DownloadData> data) {
		this.data = data == null ? new ArrayList<DownloadData>() : data;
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

	private static String mb(long bytes) {
		return String.format(Locale.CHINA, "%.1fM", bytes / 1024.0 / 1024.0);
	}

	private static String stateText(DownloadData d) {
		// The order matters: active wins over waiting, and waiting over failed. Any other state
		// reads as paused.
		if (d.isActive()) {
			return "正在下载";
		}
		if (d.isWaiting()) {
			return "等待下载";
		}
		if (d.state == DownloadData.STATE_FAILED) {
			return "下载失败";
		}
		return "已暂停";
	}

	/** Shows the progress of the task called name in its row, if that row is on screen. */
	public void updateProgress(int percent, String name) {
		if (listView == null) {
			return;
		}
		int first = listView.getFirstVisiblePosition();
		for (int i = 0; i < listView.getChildCount(); i++) {
			// Child index i maps to an adapter position. For example, first visible 5, one header
			// and child 2 give position 6.
			int position = first + i - listView.getHeaderViewsCount();
			if (position < 0 || position >= data.size()) {
				continue;
			}
			DownloadData d = data.get(position);
			// Rows are matched by name. If two tasks share a name, only the first visible one is
			// updated.
			if (d.name != null && d.name.equals(name)) {
				// The row is rebound from the task's own fields, not from percent.
				bind(listView.getChildAt(i), d);
				return;
			}
		}
	}

	private void bind(View row, final DownloadData d) {
		TextView title = (TextView) row.findViewById(R.id.file_title);
		TextView sizeText = (TextView) row.findViewById(R.id.file_curSize);
		TextView percentText = (TextView) row.findViewById(R.id.file_per);
		TextView stateView = (TextView) row.findViewById(R.id.down_state);
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.ProgressBar);
		ImageView stateImage = (ImageView) row.findViewById(R.id.down_image);
		ImageView select = (ImageView) row.findViewById(R.id.select_button);

		title.setText(d.name);
		// An unknown total (0 or less) shows as "--", for example "1.5M/--".
		sizeText.setText(mb(d.downloadSize) + "/" + (d.totalSize > 0 ? mb(d.totalSize) : "--"));
		percentText.setText(d.getProgress() + "%");
		stateView.setText(stateText(d));
		bar.setMax(100);
		bar.setProgress(d.getProgress());
		if (editMode) {
			select.setVisibility(View.VISIBLE);
			select.setBackgroundResource(d.mIsDelete ? R.drawable.page_6_11 : R.drawable.page_6_12);
			stateImage.setVisibility(View.GONE);
		} else {
			select.setVisibility(View.GONE);
			stateImage.setVisibility(View.VISIBLE);
			// down_start is shown while the task runs and down_pause otherwise.
			stateImage.setImageResource(d.running() ? R.drawable.down_start : R.drawable.down_pause);
		}
		row.setContentDescription(d.name + "," + stateText(d) + "," + d.getProgress() + "%");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.download_adpater_child2, parent, false);
		}
		bind(convertView, data.get(position));
		return convertView;
	}
}
