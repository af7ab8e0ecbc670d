/*
 * Shows the downloads in progress from the shared DownloadManager list, with a bar that starts or
 * pauses them all, a tap on a row to start or pause that item, and an edit mode in which taps mark
 * items for batch deletion. Selection state is kept as the mIsDelete flag on each DownloadData in
 * the manager's list, so every query re-reads that list. A Handler given to the manager receives
 * progress messages and other events; other events reload the list and notify the host
 * MineDownLoadActivity and the optional PageCallback. A Wi-Fi receiver, registered in
 * onActivityCreated and removed in onDestroyView, pauses every download when Wi-Fi disconnects.
 */
package InternetRadio.all;

import InternetRadio.all.downloadmanager.DownloadData;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.AppLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Silences the lint check about the extra constructor; a fragment built with the no-argument
 * constructor has a null callback, and every use of callback is guarded by a null check.
 */
@SuppressLint("ValidFragment")
public class DownLondFragment_Child2 extends BaseFragment{
	
	/**
	 * When true, row taps toggle an item's deletion flag instead of starting or pausing it;
	 * changed only through setEditMode.
	 */
	private boolean editMode;
	private ListView downloadList = null;
	/**
	 * Replaced with a new instance by refreshListData, so other code should not keep its own
	 * reference to it.
	 */
	public DownloadAdapter adapter = null;
	private LinearLayout failLayout;
	private LinearLayout controlLayout;
	private ImageView controlImage;
	private TextView controlText;
	
	private PageCallback callback;
	
	public DownLondFragment_Child2(){}
	
	public DownLondFragment_Child2(PageCallback callback){
		this.callback = callback;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_fragment_child2, null);
		downloadList = (ListView)view.findViewById(R.id.download_list1);
		failLayout = (LinearLayout) view.findViewById(R.id.failLayout);
		controlLayout = (LinearLayout)view.findViewById(R.id.control_layout);
		controlImage = (ImageView)view.findViewById(R.id.control_image);
		controlText = (TextView)view.findViewById(R.id.control_text);
		// Starts in the "start all" state; updateControlState at the end of onActivityCreated
		// corrects it once the real running state is known.
		controlLayout.setContentDescription("开始全部下载任务");
		
		return view;
	}
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		// Paired with unregisterWifiReceiver in onDestroyView.
		registerWifiReceiver();
		DownloadManager downloadManager = DownloadManager.getInstance();
		ArrayList<DownloadData> data = downloadManager.getDownloadingList();
		// An empty list shows failLayout and hides the control bar; updateEmptyView, reloadData
		// and refreshListData apply the same rule.
		if(data.size() > 0){
			failLayout.setVisibility(View.GONE);
			controlLayout.setVisibility(View.VISIBLE);
		}else{
			failLayout.setVisibility(View.VISIBLE);
			controlLayout.setVisibility(View.GONE);
		}
		adapter = new DownloadAdapter(getActivity(), this, data, downloadList);
		downloadList.setAdapter(adapter);
		controlLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "Paused" includes an empty list, so this branch also runs when there is nothing
				// to start.
				if(isAllPaused()){
					if(!DownloadManager.hasEnoughSpace()){
						Toast.makeText(SolteTroApplication.mContext, "下载空间不足！", Toast.LENGTH_SHORT).show();
						return;
					}
					DownloadManager downloadManager = DownloadManager.getInstance();
					ArrayList<DownloadData> data = downloadManager.getDownloadingList();
					if(data != null && data.size() > 0){
						// Only the first item is passed to startDownload, but every item, the
						// first included, gets its waiting flag set; with three items
						// startDownload runs once and setIsWaiting three times.
						for(int i = 0; i < data.size(); i++){
							DownloadData d = data.get(i);
							if(i == 0){
								downloadManager.startDownload(handler, d);
							}
							d.setIsWaiting(true);
						}
					}
					// The icon and text show the action the next tap performs, matching the
					// running branch of updateControlState.
					CommUtils.setImage(controlImage, R.drawable.down_start);
					controlText.setText("全部暂停");
					controlLayout.setContentDescription("暂停全部下载任务");
				}else{
					pauseDownloads();
					CommUtils.setImage(controlImage, R.drawable.down_pause);
					controlText.setText("全部开始");
					controlLayout.setContentDescription("开始全部下载任务");
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Routes manager events to this fragment's handler; onDestroy clears it again.
		downloadManager.setHandler(handler);
		this.updateControlState();
	}
	/**
	 * Derives the bar from isAllPaused, so an empty list shows "start all".
	 */
	private void updateControlState(){
		if(this.isAllPaused()){
			CommUtils.setImage(controlImage, R.drawable.down_pause);
			controlText.setText("全部开始");
			controlLayout.setContentDescription("开始全部下载任务");
		}else{
			CommUtils.setImage(controlImage, R.drawable.down_start);
			controlText.setText("全部暂停");
			controlLayout.setContentDescription("暂停全部下载任务");
		}
	}
	
	/**
	 * Does nothing if the mode is unchanged; on entering edit mode (field still false here) it
	 * first clears all flags so earlier selections do not carry over.
	 */
	public void setEditMode(boolean editMode) {
		if(this.editMode != editMode) {
			if(!this.editMode) {
				setAllSelected(false);
			}
			this.editMode = editMode;
			if(adapter != null) {
				adapter.setEditMode(editMode);
				adapter.setData(DownloadManager.getInstance().getDownloadingList());
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Sets or clears the deletion flag on every item, then reports select-all and the count; on an
	 * empty list isAllSelected returns true, so even clearing reports select-all true with count
	 * 0.
	 */
	public void setAllSelected(boolean isAllSelected){
		if(isAllSelected){
			ArrayList<DownloadData > data = DownloadManager.getInstance().getDownloadingList();
			Iterator<DownloadData> ite = data.iterator();
			while(ite.hasNext()){
				DownloadData item = ite.next();
				item.mIsDelete = true;
			}
		}else{
			ArrayList<DownloadData > data = DownloadManager.getInstance().getDownloadingList();
			Iterator<DownloadData> ite = data.iterator();
			while(ite.hasNext()){
				DownloadData item = ite.next();
				item.mIsDelete = false;
			}
		}
		if(this.isAllSelected()){
			this.onSelectAllChanged(true);
		}else{
			this.onSelectAllChanged(false);
		}
		this.onSelectionCountChanged(this.countSelected());
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
		
	/**
	 * Used after outside changes to the list to update the empty state without rebuilding the
	 * adapter.
	 */
	public void updateEmptyView() {
		if(DownloadManager.getInstance().getDownloadingList().size() > 0){
			failLayout.setVisibility(View.GONE);
			controlLayout.setVisibility(View.VISIBLE);
		}else{
			failLayout.setVisibility(View.VISIBLE);
			controlLayout.setVisibility(View.GONE);
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	public void onPause() {
		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
		// Re-reads the list so changes made while the fragment was paused appear.
		reloadData();
	}	

	/**
	 * Assumes onCreateView and onActivityCreated have run, since the adapter and layouts are used
	 * without null checks.
	 */
	public void reloadData() {
		ArrayList<DownloadData> data = DownloadManager.getInstance().getDownloadingList();
		if(data.size() > 0){
			failLayout.setVisibility(View.GONE);
			controlLayout.setVisibility(View.VISIBLE);
		}else{
			failLayout.setVisibility(View.VISIBLE);
			controlLayout.setVisibility(View.GONE);
		}
		updateControlState();
		adapter.setData(data);
		// If the notify throws, the error is logged and a single retry is posted 1500 ms later on
		// a Handler tied to the calling thread's looper.
		try{
			adapter.notifyDataSetChanged();
		}catch(Exception e1){
			e1.printStackTrace();
			(new Handler()).postDelayed(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			}, 1500);
		}
		
	}	
	
	public void onDestroy() {
		System.out.println("dev " + this.getClass().getSimpleName() + " onDestroy is called.");
		super.onDestroy();
		// Detaching first stops the manager from sending more messages to a destroyed fragment.
		DownloadManager.getInstance().setHandler((Handler)null);
		if(downloadList != null){
			downloadList.setAdapter(null);
		}
		if(handler != null){
			DownloadManager.getInstance().removeHandler(handler);
		}
	}
	
	
	/**
	 * Shows the confirmation only when at least one item is flagged; otherwise a toast reports
	 * that nothing is selected.
	 */
	public void confirmDelete(){
		ArrayList<DownloadData> data = DownloadManager.getInstance().getDownloadingList();
		if(this.hasSelected(data)){
			new AlertDialog.Builder(getActivity()).setTitle("提示")
			.setMessage("是否要删除该下载")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DownloadManager d = DownloadManager.getInstance();
					ArrayList<DownloadData> t = d.getDownloadingList();
					// i advances only past kept items, so a removed entry lets the next one shift
					// into index i; with flags [true, false], index 0 is deleted, the kept item
					// moves to 0, i becomes 1 and the loop ends.
					for(int i = 0; i < t.size();){
						DownloadData down = t.get(i);
						if(down.mIsDelete){
							down.stop();
							d.deleteDownload(i, getActivity());
						}else{
							i++;
						}
					}
					reloadData();
					AppLog.showToast(getActivity(), getString(R.string.Select_Del_Success), 1);
					// Tells the activity and callback that editing ended; the editMode field
					// itself is not changed here.
					onDeleteDone();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}else{
			CommUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.mypage_nodata_edit_album));
		}
	}
	
	/**
	 * Stops at the first flagged item.
	 */
	private boolean hasSelected(ArrayList<DownloadData > data){
		boolean hasSelected = false;
		for(int i = 0; i < data.size(); i++){
			DownloadData d = data.get(i);
			if(d.mIsDelete){
				hasSelected = true;
				break;
			}
		}
		return hasSelected;
	}
	
	
	/* 是否有下载条目
	 * 
	 * */
	public boolean hasData(){
		// Unlike most other readers of the list, this one tolerates a null list.
		boolean has = false;
		ArrayList<DownloadData > data = DownloadManager.getInstance().getDownloadingList();
		if(data != null &&data.size() > 0){
			has = true;
		}
		return has;
	}
	
	
	/**
	 * Returns the new mode; entering edit mode is refused with a toast when there are no items,
	 * and the result is then false.
	 */
	public Boolean toggleEditMode(){
		Boolean isEdit = false;
		if (!editMode) {
			if (!hasData()) {
				Toast.makeText(getActivity(), "没有可编辑文件", Toast.LENGTH_SHORT).show();
				isEdit = false;
			} else {
				setEditMode(true);
				isEdit = true;
			}
		} else {
			setEditMode(false);
			isEdit = false;
		}
		return isEdit;
	}
	
	/*是否在编辑中
	 * 
	 * */
	public boolean isEditMode(){
		return editMode;
	}
	
	/*是否全部被选中*/
	public boolean isAllSelected(){
		// A null list gives false, while an empty list gives true because no item can fail the
		// check.
		boolean isSelected = false;
		ArrayList<DownloadData> data = DownloadManager.getInstance().getDownloadingList();
		if(data != null){
			isSelected = true;
			for(int i = 0; i < data.size(); i++){
				DownloadData d = data.get(i);
				if(!d.mIsDelete){
					isSelected = false;
				}
			}
		}
		return isSelected;
	}
	
	/*获取被选中的数量*/
	public int countSelected(){
		int count = 0;
		ArrayList<DownloadData> data = DownloadManager.getInstance().getDownloadingList();
		if(data != null){
			for(int i = 0; i < data.size(); i++){
				DownloadData d = data.get(i);
				if(d.mIsDelete){
					count++;
				}
			}
		}
		return count;
	}
	
	/*
	 * 通知activity*/
	public void onSelectAllChanged(boolean isAllSelected){
		// Notifies the host activity only if it is a MineDownLoadActivity, and the callback only
		// if one was given; either, both or neither may receive the event.
		if(this.getActivity() != null && (this.getActivity() instanceof MineDownLoadActivity)){
			MineDownLoadActivity p = (MineDownLoadActivity)this.getActivity();
			p.onSelectAllChanged(isAllSelected);
		}
		if(this.callback != null){
			this.callback.setSelectAllChecked(isAllSelected);
		}
		
	}
	/*
	 * 通知activity*/
	public void onSelectionCountChanged(int count){
		if(this.getActivity() != null && (this.getActivity() instanceof MineDownLoadActivity)){
			MineDownLoadActivity p = (MineDownLoadActivity)this.getActivity();
			p.onSelectionCountChanged(count);
		}
		if(this.callback != null){
			this.callback.onSelectionCountChanged(count);
		}
	}
	
	public void onDeleteDone(){
		if(this.getActivity() != null && (this.getActivity() instanceof MineDownLoadActivity)){
			MineDownLoadActivity p = (MineDownLoadActivity)this.getActivity();
			p.onDeleteDone();
		}
		if(this.callback != null){
			this.callback.onEditModeChanged(false);
		}
	}
	
	/**
	 * Refreshes rows so their paused state shows; assumes the adapter exists.
	 */
	public void pauseDownloads(){
		DownloadManager.getInstance().pauseAllTasks();
		adapter.notifyDataSetChanged();
	}
	
	

	/**
	 * Created with the fragment and passed to the manager through setHandler and startDownload;
	 * messages that arrive after the activity is gone or finishing are dropped.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(getActivity() == null || getActivity().isFinishing()){
				return;
			}
			// 1002: progress of a single item; anything else reloads the list
			if(msg.what == 1002){
				String name = "";
				if(msg.obj != null && msg.obj instanceof DownloadData){
					DownloadData down = (DownloadData)msg.obj;
					name = down.name;
				}
				// arg2 carries the progress value and the item name picks the row; a missing or
				// wrong obj leaves the name empty.
				adapter.updateProgress(msg.arg2, name);
			}else{
				reloadData();
				FragmentActivity activity = getActivity();
				if(activity != null && activity instanceof MineDownLoadActivity)
				{
					((MineDownLoadActivity)activity).onDownloadDataChanged();
				}
				if(callback != null){
					callback.refreshData();
				}
			}
		}
	};
	/**
	 * True for an empty list; stops at the first running item.
	 */
	public boolean isAllPaused(){
		boolean isPaused = true;
		ArrayList<DownloadData > data = DownloadManager.getInstance().getDownloadingList();
		for(int i = 0; i < data.size(); i++){
			DownloadData d = data.get(i);
			if(d.running()){
				isPaused = false;
				break;
			}
		}
		return isPaused;
	}
	
	/**
	 * Unlike reloadData, asks the manager to rebuild its list and then builds a new adapter; the
	 * logs record the count before and after the rebuild.
	 */
	public void refreshListData() {
		DownloadManager downMgr = DownloadManager.getInstance();
		AppLog.debug("down loading refreshListData1  "+downMgr.getDownloadingList().size());
		downMgr.reloadList();
		
		ArrayList<DownloadData> data = downMgr.getDownloadingList();
		AppLog.debug("down loading refreshListData2 "+data.size());
		if(data.size() > 0){
			failLayout.setVisibility(View.GONE);
			controlLayout.setVisibility(View.VISIBLE);
		}else{
			failLayout.setVisibility(View.VISIBLE);
			controlLayout.setVisibility(View.GONE);
		}
		adapter = new DownloadAdapter(getActivity(), this, data, downloadList);
		downloadList.setAdapter(adapter);
	}
	
	
	public void notifyEditModeChanged(){
		if(callback != null){
			// Reports the opposite of the current mode, that is, the mode a toggle would switch
			// to, without changing editMode.
			callback.onEditModeChanged(!isEditMode());
		}
	}
	
	/**
	 * position must be a valid index into the manager's list.
	 */
	public void onItemClick(int position){
		DownloadManager downloadManager = DownloadManager.getInstance();
		ArrayList<DownloadData> data = downloadManager.getDownloadingList();
		if(editMode){
			if(data.get(position).mIsDelete){
				data.get(position).mIsDelete = false;
			}else{ 
				data.get(position).mIsDelete = true;
				// Selecting a running item stops it so nothing marked for deletion keeps
				// downloading; deselecting does not restart it.
				if(data.get(position).running()){
					data.get(position).stop();
				}
			}
			if(this.isAllSelected()){
				this.onSelectAllChanged(true);
			}else{
				this.onSelectAllChanged(false);
			}
			this.onSelectionCountChanged(this.countSelected());
		}else{
			// Outside edit mode a tap toggles the item; free space is checked only when starting.
			if(!data.get(position).running()){
				if(!DownloadManager.hasEnoughSpace()){
					Toast.makeText(SolteTroApplication.mContext, "下载空间不足！", Toast.LENGTH_SHORT).show();
					return;
				}
				downloadManager.startDownload(handler, data.get(position));
			}else{
				downloadManager.pauseDownload(data.get(position));
			}
		}
		this.updateControlState();
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}

	
	/**
	 * Acts only on a Wi-Fi state change whose state is DISCONNECTED: all tasks are paused and the
	 * bar is set to "start all"; reconnecting does not resume anything.
	 */
	BroadcastReceiver wifiReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
				NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if(info.getState().equals(NetworkInfo.State.DISCONNECTED)){
					DownLondFragment_Child2.this.pauseDownloads();
					if(controlImage != null){
						CommUtils.setImage(controlImage, R.drawable.down_pause);
					}
					if(controlText != null){
						controlLayout.setContentDescription("开始全部下载任务");
						controlText.setText("全部开始");
					}
				}
			}
		}
	};
	/**
	 * Must run while getActivity() is non-null; called from onActivityCreated.
	 */
	private void registerWifiReceiver(){
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);  
		getActivity().registerReceiver(wifiReceiver, filter);
	}
	private void unregisterWifiReceiver(){
		if(wifiReceiver != null){
			getActivity().unregisterReceiver(wifiReceiver);
		}
	}
	/**
	 * Unregisters here, so the receiver lives for the same span as the view created in
	 * onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterWifiReceiver();
	}
}
