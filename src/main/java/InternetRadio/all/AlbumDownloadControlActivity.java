package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 批量下载: the album's chapters, read page after page from the album details the album page
 * uses. Chapters are picked one by one or all at once; those already downloaded, already in the
 * download list or not downloadable are marked and can't be picked. The picked ones go to
 * DownloadManager, which saves them into the album's folder. Extras "ID" and "URL" as on the
 * album page.
 */
public class AlbumDownloadControlActivity extends BaseSecondFragmentActivity {
	public static final String EXTRA_ID = "ID";
	public static final String EXTRA_URL = "URL";

	private final ArrayList<ChaptersData> chapters = new ArrayList<ChaptersData>();
	private final ArrayList<ChaptersData> picked = new ArrayList<ChaptersData>();
	private String albumId;
	private String albumUrl;
	private AlbumDetailsPage detailsPage;
	private BaseAdapter adapter;
	private CheckBox selectCheck;
	private TextView selectCount;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AlbumDetailsPage.MSG_WHAT_OK:
			case AlbumDetailsPage.MSG_WHAT_DATA_NOT_CHANGE:
				// Only the first entry of the result holds the chapter page. An empty result adds
				// nothing and stops the paging.
				if (detailsPage.mData.size() > 0) {
					AlbumChaptersListData page = detailsPage.mData.get(0).mData;
					for (Object chapter : page.mList) {
						chapters.add((ChaptersData) chapter);
					}
					// Each loaded page asks for the next while moreData is set, so the chapters
					// are appended page by page and the list is redrawn after each page.
					if (page.moreData != null) {
						loadPage(page.moreData.id);
					}
				}
				showPicked();
				break;
			case AlbumDetailsPage.MSG_WHAT_FAIL:
				CommUtils.showToast(AlbumDownloadControlActivity.this, "加载失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_download_control);
		initTitleBar();
		setTitle(R.string.activty_title_batchload);
		albumId = getIntent().getStringExtra(EXTRA_ID);
		albumUrl = getIntent().getStringExtra(EXTRA_URL);
		selectCheck = (CheckBox) findViewById(R.id.select_check);
		selectCount = (TextView) findViewById(R.id.select_count);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new BaseAdapter() {
			public int getCount() {
				return chapters.size();
			}

			public Object getItem(int position) {
				return chapters.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView : LayoutInflater.from(AlbumDownloadControlActivity.this)
						.inflate(R.layout.album_download_control_item, parent, false);
				ChaptersData chapter = chapters.get(position);
				String state = stateOf(chapter);
				((TextView) view.findViewById(R.id.item_title)).setText(chapter.name);
				((TextView) view.findViewById(R.id.down_state)).setText(state);
				CheckBox check = (CheckBox) view.findViewById(R.id.item_checkbox);
				// Only a chapter with an empty state can be ticked. The box shows whether the
				// chapter is in picked.
				check.setEnabled(state.length() == 0);
				check.setChecked(picked.contains(chapter));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChaptersData chapter = chapters.get(position);
				// A tap on a picked chapter unpicks it. A tap on an unpicked chapter adds it only
				// when it can be picked.
				if (!picked.remove(chapter) && stateOf(chapter).length() == 0) {
					picked.add(chapter);
				}
				showPicked();
			}
		});
		selectCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Select-all rebuilds picked from scratch: when checked, every pickable chapter;
				// when unchecked, none.
				picked.clear();
				for (ChaptersData chapter : chapters) {
					if (selectCheck.isChecked() && stateOf(chapter).length() == 0) {
						picked.add(chapter);
					}
				}
				showPicked();
			}
		});
		findViewById(R.id.downloadBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (picked.isEmpty()) {
					CommUtils.showToast(AlbumDownloadControlActivity.this, "请选择要下载的节目");
					return;
				}
				// DownloadManager gets a copy of the list, so the clear below leaves the list it
				// received unchanged.
				DownloadManager.getInstance().addDownloads(new ArrayList<GeneralBaseData>(picked), AlbumDownloadControlActivity.this);
				CommUtils.showToast(AlbumDownloadControlActivity.this, "已加入下载列表");
				picked.clear();
				showPicked();
			}
		});
		// Paging starts at page "1".
		loadPage("1");
	}

	private void loadPage(String pno) {
		UploadAlbumData data = new UploadAlbumData();
		data.amd = albumId;
		data.pno = pno;
		// Every page is asked for in the same ascending order, so appending pages keeps a single
		// order.
		data.csb = "asc";
		// The handler reads detailsPage, so this field must hold the page being loaded now.
		detailsPage = new AlbumDetailsPage(albumUrl, data, handler, this, false);
		detailsPage.refresh(data);
	}

	/** "" for a chapter that can be picked, else why it can't. */
	private String stateOf(ChaptersData chapter) {
		// A download_point of 99999 marks a chapter that can't be downloaded. This is checked
		// before the download state.
		if (chapter.download_point == 99999) {
			return "不可下载";
		}
		// Task state 2 means already downloaded and 1 means already in the download list. Any
		// other state leaves the chapter pickable.
		switch (DownloadManager.getInstance().getTaskState(chapter)) {
		case 2:
			return "已下载";
		case 1:
			return "已在下载列表";
		default:
			return "";
		}
	}

	private void showPicked() {
		int pickable = 0;
		for (ChaptersData chapter : chapters) {
			if (stateOf(chapter).length() == 0) {
				pickable++;
			}
		}
		// Checked only when at least one chapter can be picked and all of them are. With none
		// pickable the box stays unchecked.
		selectCheck.setChecked(pickable > 0 && picked.size() == pickable);
		selectCount.setText("已选" + picked.size());
		adapter.notifyDataSetChanged();
	}
}
