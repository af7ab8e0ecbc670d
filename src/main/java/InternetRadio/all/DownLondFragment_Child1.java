package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.FileData;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 下载页-专辑: one row per album folder under the download folder. A tap opens the folder's file
 * list (MineDownLoadMoreActivity); in edit mode rows are marked and whole folders deleted.
 */
@SuppressLint("ValidFragment")
public class DownLondFragment_Child1 extends Fragment {

	protected PageCallback callback;
	protected boolean editMode = false;
	protected ArrayList<FileData> fileList = new ArrayList<FileData>();
	protected ListView listView;
	protected View emptyView;
	protected FileAdapter adapter;

	/**
	 * The framework re-creates fragments through this constructor, which leaves callback null.
	 * Every use of callback is therefore guarded.
	 */
	public DownLondFragment_Child1() {
	}

	public DownLondFragment_Child1(PageCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_fragment_child1, null);
		listView = (ListView) view.findViewById(R.id.download_list1);
		emptyView = view.findViewById(R.id.failLayout);
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A position past the data, such as a footer row, is ignored.
				if (position >= fileList.size()) {
					return;
				}
				FileData data = fileList.get(position);
				if (editMode) {
					data.mIsDelete = !data.mIsDelete;
					notifySelection();
					adapter.notifyDataSetChanged();
				} else {
					openItem(position, v);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// This only asks the host to switch modes; editMode itself is not changed here.
				// Returning true consumes the press, so no tap follows it.
				if (!editMode && callback != null) {
					callback.onEditModeChanged(true);
				}
				return true;
			}
		});
		refreshList();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is re-read on every resume, so deletions and plays made on other pages show up
		// here.
		refreshList();
	}

	/** The folder this page lists. */
	protected String getRootPath() {
		return DownloadManager.getDownloadRoot();
	}

	/** The rows of the page: album folders, most recently changed first. */
	protected ArrayList<FileData> loadFiles() {
		ArrayList<FileData> list = new ArrayList<FileData>();
		File[] files = new File(getRootPath()).listFiles();
		if (files != null) {
			for (File f : files) {
				// Hidden folders and folders with no children are not listed.
				if (f.isDirectory() && !f.getName().startsWith(".")) {
					FileData d = new FileData(f);
					if (d.childCount > 0) {
						list.add(d);
					}
				}
			}
		}
		sortNewestFirst(list);
		return list;
	}

	protected static void sortNewestFirst(ArrayList<FileData> list) {
		Collections.sort(list, new Comparator<FileData>() {
			@Override
			public int compare(FileData a, FileData b) {
				// The timestamps are compared rather than subtracted, because a long difference
				// cast to int can flip sign.
				return a.lastModified == b.lastModified ? 0 : (a.lastModified > b.lastModified ? -1 : 1);
			}
		});
	}

	/** A tap outside edit mode: the album's files. */
	protected void openItem(int position, View view) {
		FileData data = fileList.get(position);
		Intent intent = new Intent(getActivity(), MineDownLoadMoreActivity.class);
		intent.putExtra(MineDownLoadMoreActivity.TITLE_KEY, data.fileName);
		intent.putExtra(MineDownLoadMoreActivity.FOLD_PATH_KEY, data.filePath);
		startActivity(intent);
	}

	public void refreshList() {
		// This replaces the list, so the old objects and their selection marks are dropped.
		fileList = loadFiles();
		if (emptyView != null) {
			emptyView.setVisibility(fileList.size() > 0 ? View.GONE : View.VISIBLE);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public int getFileCount() {
		return fileList.size();
	}

	/** Returns the edit state after the call; it stays false when there is nothing to edit. */
	public boolean toggleEditMode() {
		if (!editMode) {
			if (fileList.size() == 0) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "没有可编辑文件", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			setEditMode(true);
			return true;
		}
		setEditMode(false);
		return false;
	}

	public void setEditMode(boolean mode) {
		if (editMode != mode) {
			// Entering edit mode clears all marks. Leaving it keeps them until the next refresh.
			if (!editMode) {
				setAllSelected(false);
			}
			editMode = mode;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setAllSelected(boolean selected) {
		for (FileData d : fileList) {
			d.mIsDelete = selected;
		}
		notifySelection();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** An empty page counts as all selected. */
	public boolean isAllSelected() {
		for (FileData d : fileList) {
			if (!d.mIsDelete) {
				return false;
			}
		}
		return true;
	}

	public int countSelected() {
		int count = 0;
		for (FileData d : fileList) {
			if (d.mIsDelete) {
				count++;
			}
		}
		return count;
	}

	protected void notifySelection() {
		if (callback != null) {
			callback.setSelectAllChecked(isAllSelected());
			callback.onSelectionCountChanged(countSelected());
		}
	}

	public void confirmDelete() {
		// With nothing selected, a toast is shown instead of the confirm dialog.
		if (countSelected() == 0) {
			Toast.makeText(getActivity(), getString(R.string.mypage_nodata_edit_album), Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定要删除吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadManager manager = DownloadManager.getInstance();
						for (FileData d : fileList) {
							if (d.mIsDelete) {
								// This runs before delMySelf because markDeleted walks the files
								// on disk, and after the deletion there is nothing left to walk.
								markDeleted(manager, new File(d.filePath));
								d.delMySelf();
							}
						}
						// The list is refreshed before the host is told, so the counts the host
						// reads afterwards are already current.
						refreshList();
						Toast.makeText(getActivity(), getString(R.string.Select_Del_Success), Toast.LENGTH_SHORT).show();
						if (callback != null) {
							callback.onEditModeChanged(false);
							callback.refreshData();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private static void markDeleted(DownloadManager manager, File f) {
		// Only plain files are marked, not the folders themselves. A folder that cannot be listed
		// is skipped.
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File c : children) {
					markDeleted(manager, c);
				}
			}
		} else {
			manager.markPath(f.getAbsolutePath());
		}
	}

	/** Number of downloaded, not yet played files in a folder. */
	protected static int countNew(FileData folder) {
		int count = 0;
		File[] files = new File(folder.filePath).listFiles();
		if (files != null) {
			DownloadManager manager = DownloadManager.getInstance();
			for (File f : files) {
				if (manager.isNewFile(f.getAbsolutePath())) {
					count++;
				}
			}
		}
		return count;
	}

	protected static String formatSize(long bytes) {
		// For example, 1572864 bytes gives "1.5M". Locale.CHINA keeps '.' as the decimal sign.
		return String.format(Locale.CHINA, "%.1fM", bytes / 1024.0 / 1024.0);
	}

	/** Binds one row; the back-play page shows files instead of folders. */
	protected void bindRow(View row, FileData data) {
		TextView title = (TextView) row.findViewById(R.id.file_title);
		TextView size = (TextView) row.findViewById(R.id.file_size);
		TextView date = (TextView) row.findViewById(R.id.file_date);
		TextView state = (TextView) row.findViewById(R.id.down_state);
		ImageView logo = (ImageView) row.findViewById(R.id.file_or_folder);
		title.setText(data.fileName);
		size.setText(data.childCount + "个文件");
		date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(data.lastModified)));
		int newCount = countNew(data);
		state.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
		state.setText(newCount + "个新节目");
		AlbumMessageData album = AlbumMessageData.getMessage(data.filePath);
		// The loader is used only once it is initialised. Otherwise the default image is shown.
		if (album != null && album.logo != null && album.logo.length() > 0 && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(album.logo, logo);
		} else {
			if (ImageLoader.getInstance().isInited()) {
				// This cancels a pending load on a recycled row, so another album's logo cannot
				// land on it after the default is set.
				ImageLoader.getInstance().cancelDisplayTask(logo);
			}
			logo.setImageResource(R.drawable.default_album);
		}
		row.setContentDescription("专辑" + data.fileName + "," + data.childCount + "个文件");
	}

	protected int getRowLayout() {
		return R.layout.download_adapter_child1;
	}

	class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so bindRow must set every field it uses on each call.
				convertView = LayoutInflater.from(parent.getContext()).inflate(getRowLayout(), parent, false);
			}
			FileData data = fileList.get(position);
			bindRow(convertView, data);
			ImageView select = (ImageView) convertView.findViewById(R.id.select_button);
			if (editMode) {
				select.setVisibility(View.VISIBLE);
				// page_6_11 is the marked state and page_6_12 the unmarked one.
				select.setBackgroundResource(data.mIsDelete ? R.drawable.page_6_11 : R.drawable.page_6_12);
			} else {
				select.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
