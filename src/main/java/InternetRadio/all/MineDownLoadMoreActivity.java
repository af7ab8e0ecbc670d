/*
 * Shows the downloaded files of one album folder as a list that can be played, reordered and
 * batch-deleted. The folder path and title come from the intent extras. onCreate wires the views,
 * reads the extras and builds the adapter, then loads the folder on a background thread; the
 * handler puts the new list into the adapter on the main thread. Outside edit mode a tap plays an
 * entry; in edit mode a tap toggles its mIsDelete flag, and the select-all box and the count label
 * follow those flags. Confirmed deletion removes the marked files, reloads the folder in the
 * current sort order and leaves edit mode.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileData;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.StoragePaths;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 我的下载-批量下载
 */
public class MineDownLoadMoreActivity extends BaseSecondFragmentActivity implements PlayManager.PlayStateListener{
	/**
	 * Extra keys read by readIntentExtras: the title is optional, but the folder path drives every
	 * load and album lookup.
	 */
	public static final String TITLE_KEY = "Title";
	public static final String FOLD_PATH_KEY = "FoldPaht";
    private ListView listView;
    private RelativeLayout editBar;
    private CheckBox selectCheck;
    private TextView selectCount;
    private Button deleteBtn;
    private Button cancelBtn;
    private FrameLayout downMoreLayout;
    private FrameLayout intoAlbumLayout;
    private TextView orderText;
    private ImageView orderImage;
    private FrameLayout orderLayout;
    private String title;//专辑Title
    /**
     * Each load replaces this reference instead of filling it, so the adapter keeps the old list
     * until setData is called again.
     */
    public ArrayList<FileData> fileList = new ArrayList<FileData>();
    /**
     * Playback list built from the same load as fileList; findPositionOf maps a tapped file to its
     * index here.
     */
    private AodListData listData = new AodListData();
    public DownloadListAdapter adapter = null;
    private boolean editMode = false;
    private String foldPath = "";
    /**
     * Sort order of the last requested load. The order button reverses it and reloads.
     */
    private boolean ascending = true;
    
    /**
     * Message code the background load posts to handler when it finishes.
     */
    private final int loadDoneWhat = 101;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHandler(handler);
		setContentView(R.layout.activity_downloadmore);
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		PlayManager.getInstance().addListener(this);//添加播放状态变化监听器
		initTitleBar();
		initWaitGIF();
		initPlayState();
		initViews();
		
		// initViews must run first because readIntentExtras sets content descriptions on its
		// views, and readIntentExtras must precede setupListView, which looks up the album by
		// foldPath.
		readIntentExtras();		
		setupListView();
		reloadInBackground(true);
	}

	private void setupListView() {
		adapter = new DownloadListAdapter(this, fileList);
		AlbumMessageData albumMessage = AlbumMessageData.getMessage(foldPath);
		// The album logo is applied only when album data exists for the folder and its logo is
		// non-empty.
		if(albumMessage != null && !albumMessage.logo.equals("")){
			adapter.setLogo(albumMessage.logo);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView selectButton = (ImageView) view.findViewById(R.id.select_button);
				FileData data = fileList.get(position);
				if (editMode) {
					// Back-path entries can never be marked. A marked entry is unmarked with
					// page_6_12, and an unmarked one is marked with page_6_11.
					if(!data.isBackPath){
						if (data.mIsDelete) {
							selectButton.setVisibility(View.VISIBLE);
							CommUtils.setBackground(selectButton, R.drawable.page_6_12);
							data.mIsDelete = false;
						}
						else {
							selectButton.setVisibility(View.VISIBLE);
							CommUtils.setBackground(selectButton, R.drawable.page_6_11);
							data.mIsDelete = true;
						}
						// Unchecking the box here does not clear other marks, because the box
						// listener only deselects all when every entry is still marked.
						if (isAllSelected()) {
							setSelectAllChecked(true);
						}
						else {
							setSelectAllChecked(false);
						}
						showSelectedCount(countSelected());
						adapter.setData(fileList);
						adapter.notifyDataSetChanged();
					}
				} else {
                    if (position < fileList.size()) {
                        DownloadManager.getInstance().markPath(data.filePath);
                        // findPositionOf matches the file path against listData urls, so the play
                        // screen opens on this file and not on a row index.
                        ActivityNavigator.startPlayActivity(
                        		MineDownLoadMoreActivity.this, listData,
                                findPositionOf(data), view);
                        AppLog.debug("download to play2 " + listData.programName);
                    }
                    else {
                        AppLog.debug("Magina data is empty!");
                    }					
				}
			}

        });
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press only enters edit mode and never leaves it; returning true consumes
                // the press, so no item click follows.
                if (editMode == false) {
                    setEditMode(true);
                    editBar.setVisibility(View.VISIBLE);
                    setEditBtnImage(R.drawable.title_delete_btn_ok);
                }
				return true;
			}

		});
	}
	
	//加载文件后台线程
	private void reloadInBackground(final boolean type) {
		// fileList and listData are replaced on this worker thread, but the adapter is only
		// touched in handler on the main thread after loadDoneWhat arrives.
		new Thread() {
			@Override
			public void run() {
				super.run();
				loadFiles(type);
				handler.sendEmptyMessage(loadDoneWhat);
			}
		}.start();
	}
	
	/**
	 * Same as loadFiles(true): it always loads in ascending order.
	 */
	private void loadFilesAll() {
		fileList = StoragePaths.listFiles(foldPath, true);
		listData = AodListData.convertListData(fileList);
	}

	/**
	 * Rebuilds fileList and listData from the same listing, so each list position lines up with a
	 * playback entry of the same path.
	 */
	private void loadFiles(Boolean ascending) {
		fileList = StoragePaths.listFiles(foldPath, ascending);
		listData = AodListData.convertListData(fileList);
	}
	
	//消息处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops a load that finishes after the activity began closing from touching its views.
            if(isFinishing()){
            	return;
            }
            hideWaitGIF();
            // Re-enables the order button, which stays disabled while a reordering reload runs.
            orderLayout.setClickable(true);
            if (adapter != null) {
				adapter.setData(fileList);
                adapter.notifyDataSetChanged();
            }
        };
    };
    
    //读取Bundle内容
    private void readIntentExtras() {
    	// The extras bundle must be present. Content descriptions and the title are updated only
    	// when a title was passed.
    	Bundle bundle = getIntent().getExtras();
    	title = bundle.getString(TITLE_KEY);
    	foldPath = bundle.getString(FOLD_PATH_KEY);
    	if(title != null){
			downMoreLayout.setContentDescription("进入专辑"+title+"批量下载页面");
			intoAlbumLayout.setContentDescription("进入专辑"+title+"详情页面");
			selectCheck.setContentDescription("选择所有专辑"+title+ "列表");
    		setTitle(title);
    	}
    }
    
    private void initViews() {
    	listView = (ListView) findViewById(R.id.listView);
    	editBar = (RelativeLayout) findViewById(R.id.edit_bar);
		selectCheck = (CheckBox) findViewById(R.id.select_check);
		selectCount = (TextView) findViewById(R.id.select_count);
		deleteBtn = (Button) findViewById(R.id.delete_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		downMoreLayout = (FrameLayout)findViewById(R.id.down_more);
		downMoreLayout.setContentDescription("进入批量下载,添加更多节目");
		intoAlbumLayout = (FrameLayout)findViewById(R.id.into_album);
		intoAlbumLayout.setContentDescription("进入专辑详情");
		orderText = (TextView)findViewById(R.id.order_text);
		orderImage = (ImageView)findViewById(R.id.order_image);
		orderLayout = (FrameLayout)findViewById(R.id.orderLayout);
		
		// Starts in browse mode with the delete icon; the same button toggles edit mode below.
		setEditBtnImage(R.drawable.title_delete_btn);
		setContentDescription("进行批量删除");
		
		setEditBtnClickListenser(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editMode == false) {
					setContentDescription("退出编辑状态");
					setEditMode(true);
					editBar.setVisibility(View.VISIBLE);
					setEditBtnImage(R.drawable.title_delete_btn_ok);
				} else {
					// Leaving edit mode here also resets the select-all box and shows a count of
					// 0.
					setContentDescription("进行批量删除");
					setEditMode(false);
					editBar.setVisibility(View.GONE);
					setEditBtnImage(R.drawable.title_delete_btn);
					setSelectAllChecked(false);
					showSelectedCount(0);	
				}
			}
		});
		deleteBtn.setContentDescription("删除所选专辑内容");
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitEditMode();
			}
		});
		selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					selectCheck.setContentDescription("取消全选");
					setAllSelected(true);
				}
				else {
					// The box also gets unchecked by code when a single item is unmarked.
					// Deselecting all only when every entry is still marked tells a user uncheck
					// from that.
					if (isAllSelected()) {
						selectCheck.setContentDescription("选择所有专辑"+ title + "列表");
						setAllSelected(false);
					}
				}
			}
		});
		//进入批量下载
		downMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without album data for this folder, a toast says the album does not support the
				// action.
				AlbumMessageData albumMessage = AlbumMessageData.getMessage(foldPath);
				if(albumMessage != null){
					ActivityNavigator.openAlbumDownload(MineDownLoadMoreActivity.this, albumMessage.id, albumMessage.url);					
				}
				else{
	    			Toast.makeText(MineDownLoadMoreActivity.this, "此专辑不支持该功能", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//排序
		orderLayout.setContentDescription("列表反序排列");
		orderLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Clears the visible list and disables the button until handler re-enables it. It
				// then reloads in the opposite order and flips the flag, so true becomes a
				// descending load and ascending=false.
				if(ascending){
					Drawable drawable = getResources().getDrawable(R.drawable.order_true);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					orderText.setCompoundDrawables(drawable, null, null, null);
					orderLayout.setClickable(false);
					if (adapter != null) {
						fileList.clear();
						adapter.setData(fileList);
						adapter.notifyDataSetChanged();
					}
					showWaitGIF();
					reloadInBackground(false);
					ascending = false;
				}
				else{
					Drawable drawable = getResources().getDrawable(R.drawable.order_false);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					orderText.setCompoundDrawables(drawable, null, null, null);
					orderLayout.setClickable(false);
					if (adapter != null) {
						fileList.clear();
						adapter.setData(fileList);
						adapter.notifyDataSetChanged();
					}
					showWaitGIF();
					reloadInBackground(true);
					ascending = true;
				}
			}
		});
		//进入专辑详情
		intoAlbumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumMessageData albumMessage = AlbumMessageData.getMessage(foldPath);
				if(albumMessage != null){
					ActivityNavigator.openAlbumInfo(MineDownLoadMoreActivity.this, albumMessage.url, albumMessage.id, false, "", "");
				}
				else{
	    			Toast.makeText(MineDownLoadMoreActivity.this, "此专辑不支持该功能", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
    /**
     * Calls with an unchanged mode do nothing. Entering edit mode first clears every mark, so no
     * stale selection shows.
     */
    public void setEditMode(boolean mode) {
		if (editMode != mode) {
			if (editMode == false) {
				setAllSelected(false);
			}
			editMode = mode;
			adapter.setEditMode(editMode);
			adapter.notifyDataSetChanged();
		}
	}
    
    /**
     * Marks or unmarks every entry, back-path ones included, then syncs the box and count.
     * setChecked only notifies listeners on a real change, so the box listener calling back here
     * does not loop.
     */
    public void setAllSelected(boolean selected) {
		if (selected) {
			for (FileData item : fileList) {
				item.mIsDelete = true;
			}
		}
		else {
			for (FileData item : fileList) {
				item.mIsDelete = false;
			}
		}
		if (isAllSelected()) {
			setSelectAllChecked(true);
		}
		else {
			setSelectAllChecked(false);
		}
		showSelectedCount(countSelected());
		adapter.notifyDataSetChanged();
	}
    
    /**
     * Back-path entries are ignored. A null list gives false and an empty one gives true; for
     * example, [back-path, marked file] gives true.
     */
    public boolean isAllSelected() {
		boolean result = false;
		if (fileList != null) {
			result = true;
			for (int i = 0; i < fileList.size(); i++) {
				FileData item = fileList.get(i);
				if (!item.mIsDelete && !item.isBackPath) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
    
    public void setSelectAllChecked(boolean selected) {
		selectCheck.setChecked(selected);
	}
    
    public void showSelectedCount(int count) {
		selectCount.setText("已选" + count);
    }
    
    /**
     * Counts marked non-back-path entries, the same set the delete loop removes.
     */
    public int countSelected() {		
		int result = 0;
		if (fileList != null) {
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).mIsDelete && !fileList.get(i).isBackPath) {
					result ++;
				}
			}
		}
		return result;
	}
    
    /**
     * Falls back to index 0 when no playback entry has the file's path.
     */
    private int findPositionOf(FileData fileData) {
		for (int i = 0; i < listData.mList.size(); i++) {
			if (((GeneralBaseData) listData.mList.get(i)).url.equals(fileData.filePath)) {
				return i;
			}
		}
		return 0;
    }
    
    public void deleteSelected() {
    	boolean result = false;
    	// The dialog works on this reference, taken when delete was pressed.
    	final ArrayList<FileData> list = fileList;
		// hasSelectedItems also counts marked back-path entries, while the delete loop skips them.
		if (!hasSelectedItems(list)) {
			return;
		}
		if (list.size() > 0) {
			// A marked file whose path equals the player's current path is only blocked when the
			// player state is 4. In any other state the confirmation dialog still appears.
			String curPath = PlayManager.getInstance().getPlayingPath();
			String curName = "";
			for (int i = 0; i < list.size(); i++) {
				String itemPath = list.get(i).filePath;
				if (list.get(i).mIsDelete && itemPath.equals(curPath)) {
					result = true;
					curName = list.get(i).fileName;
					break;
				}
			}
			if(result && PlayManager.getInstance().getState() == 4){//正在播放的文件不能删除 					
				Toast.makeText(this, "《"+ stripExtension(curName) + "》正在播放,请先停止播放再删除", Toast.LENGTH_SHORT).show();
			}else{
		    	new AlertDialog.Builder(this)
		    	.setTitle("提示")
		    	.setMessage(
		    			"确定要删除吗?")
		    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					// Back-path entries are skipped even if marked; every other marked
		    					// file is deleted from storage.
		    					for (int i = 0; i < list.size(); i++) {
		    						if (list.get(i).mIsDelete && !list.get(i).isBackPath) {
		    							StoragePaths.deleteFile(list.get(i).filePath);
		    							DownloadManager.getInstance().markPath(list.get(i).filePath);
		    						}
		    					}
		    					if (list.size() != 0) {
		    						AppLog.showToast(MineDownLoadMoreActivity.this, getString(R.string.Select_Del_Success), Toast.LENGTH_LONG);		    						
		    					}
		    					// Reloads synchronously on the main thread in the current order,
		    					// then hands the new list to the adapter.
		    					if(ascending){
		    						loadFiles(true);
		    					}
		    					else{
		    						loadFiles(false);
		    					}
		    					adapter.setData(fileList);
		    					adapter.notifyDataSetChanged();
		    					exitEditMode();
		    				}
		    			})

		    			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    				}
		    			}).show();
			}
		}
    }
    
    private boolean hasSelectedItems(ArrayList<FileData> list) {
		boolean result = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).mIsDelete) {
				result = true;
				break;
			}
		}
		return result;
    }
    
    /**
     * Also hides the edit bar and restores the delete icon, which setEditMode alone does not do.
     */
    public void exitEditMode() {
    	editBar.setVisibility(View.GONE);
    	setEditBtnImage(R.drawable.title_delete_btn);
    	setEditMode(false);
    	setSelectAllChecked(false);
    	showSelectedCount(0);	
	}
    
    // 播放状态变化回调
 	@Override
 	public void onPlayStateChanged() {
 		// Re-renders the rows so they reflect the player's new state.
 		if (adapter != null) {
 			adapter.notifyDataSetChanged();
 		}
 	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PlayManager.getInstance().removeListener(this);// 移除播放状态变化监听器
	}

 	// 播放列表变化回调
 	@Override
 	public void onPlayListChanged() {
 		if (adapter != null) {
 			adapter.notifyDataSetChanged();
 		}
 	}
	
	/**
	 * Drops the text from the last dot on, e.g. "song.mp3" gives "song". Without a dot,
	 * substring(0, -1) throws, and the caught exception returns the input unchanged.
	 */
	private String stripExtension(String str) {
    	try {
			str = str.substring(0, str.lastIndexOf("."));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return str;
	}
}
