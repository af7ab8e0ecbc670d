/*
 * Keeps the list of entries on the user's own page, stored as one serialized object under the file
 * cache path. The singleton's constructor loads the list through getItems() and, if it is empty,
 * adds six defaults in a fixed order and saves them. getItems() reads from disk only while the
 * list is null and adds the activity entry if it is missing. On every call it then adds or removes
 * the chat room entry to match the config. setItems() saves at once, while scheduleSave() delays a
 * save through a Handler.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 我的Item数据管理
 */
public class MineItemManager {
	/**
	 * Created lazily by getInstance() with no locking; after clearInstance() the next call builds
	 * a new manager and reloads the list.
	 */
	private static MineItemManager instance = null;
	private ArrayList<MineItemData> items = null;
	private String cachePath = "";

	private static final long SAVE_DELAY_MS = 3000L;
	private static final int MSG_SAVE = 1000;
	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that creates the
	 * manager, where MSG_SAVE calls saveItems().
	 */
	private Handler saveHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
			case MSG_SAVE:
				saveItems();
				break;
			default:
				break;
			}
		}

	};
	
	private MineItemManager(){
		cachePath = SolteTroApplication.gFileProtocolCachePath
				+ File.separator + "_mineItem_";
		ensureDefaults();
	}
	
	/**
	 * 获取当前item的数据
	 */
	public ArrayList<MineItemData> getItems() {
		try{
			if(items == null){
				// The cast is unchecked; if reading throws, items stays null and becomes an empty
				// list below.
				items =  (ArrayList<MineItemData>) CommUtils.readObject(cachePath);
				addMyActiveIfMissing();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AppLog.debug("getData err " + ex);
		}
		if(items != null){
			//增加聊天室 或者删掉
			if(GetConf.getInstance().isChatRoomOpen() == false){
				Iterator<MineItemData> it = items.iterator();
				MineItemData itemApart = null;
				while(it.hasNext()){
					MineItemData data = it.next();
					if(data != null && data.type == MineItemData.Type.CHATROOM){
						itemApart = data;
						break;
					}
				}
				if(itemApart != null){
					items.remove(itemApart);
				}
			}else{
				//先判断下，如果不存在聊天室，则显示，存在则不添加
				boolean bShow = true;
				Iterator<MineItemData> it = items.iterator();
				while(it.hasNext()){
					MineItemData data = it.next();
					if(data != null && data.type == MineItemData.Type.CHATROOM){
						bShow = false;
						break;
					}
				}
				if(bShow){
					//如果没有聊天室，需要创建聊天室，添加到第三个位置
					MineItemData item = new MineItemData();
					item.type = MineItemData.Type.CHATROOM;
					item.setText("爱上聊天室");
					// Index 2 needs at least two entries or add() throws; with the defaults the
					// entry lands third, after RADIO_OREDER and FOCUS_DJ.
					items.add(2, item);
				}
				
			}
		}
		else{
			// An empty list here makes ensureDefaults() see size 0 and fill in the defaults.
			items = new ArrayList<MineItemData>();
		}
		AppLog.debug("getData size  " + items.size());
		return items;
	}
	
	//增加或初始化
	private void ensureDefaults() {
		getItems();
		if(items.size() <= 0){
			//初始化
			addDefaultItems();
		}
	}

	private void addDefaultItems() {
		AppLog.debug("initDefaultData");
		
		MineItemData item = new MineItemData();
		item.type = MineItemData.Type.RADIO_OREDER;
		item.setText("电台预约");
		items.add(item);

		
		MineItemData item1 = new MineItemData();
		item1.type = MineItemData.Type.FOCUS_DJ;
		item1.setText("关注主播");
		items.add(item1);

		
		MineItemData item11 = new MineItemData();
		item11.type = MineItemData.Type.CHATROOM;
		item11.setText("爱上聊天室");
		items.add(item11);

		
		MineItemData item2 = new MineItemData();
		item2.type = MineItemData.Type.RADIO_RECORD;
		item2.setText("电台录音");
		items.add(item2);

		
		MineItemData item3 = new MineItemData();
		item3.type = MineItemData.Type.STAR_ALARM;
		item3.setText("明星闹钟");
		items.add(item3);
		
		MineItemData item4 = new MineItemData();
		item4.type = MineItemData.Type.MY_ACTIVE;
		item4.setText("我的活动");
		items.add(item4);
		
		saveItems();
	}

	public static MineItemManager getInstance(){
		if(instance == null){
			instance = new MineItemManager();
		}
		return instance;
	}
	
	public static void clearInstance(){
		if(instance != null){
			instance = null;
		}
	}
	
	public void setItems(ArrayList<MineItemData> items){
		this.items = items;
		saveItems();
	}
	private void scheduleSave(){
		// Dropping the pending message first restarts the three-second wait, so a burst of calls
		// ends in a single save.
		saveHandler.removeMessages(MSG_SAVE);
		saveHandler.sendEmptyMessageDelayed(MSG_SAVE, SAVE_DELAY_MS);
	}
	
	/**
	 * Synchronized so a handler-driven save and a direct save do not write the file at the same
	 * time.
	 */
	private synchronized void saveItems() {
		Iterator<MineItemData> it = items.iterator();
		while(it.hasNext()){
			AppLog.debug("save " + it.next().getText());
		}
		CommUtils.saveObject(items,cachePath);
	}

	/**
	 * Ensure "我的活动" exists
	 */
	private void addMyActiveIfMissing() {
		// An empty list is left for addDefaultItems(), which adds the activity entry itself.
		if (items == null || items.size() <= 0) {
			return;
		}
		boolean bNeedItemMyActive = true;
		for (MineItemData data : items) {
			if (data != null && data.type == MineItemData.Type.MY_ACTIVE) {
				bNeedItemMyActive = false;
				break;
			}
		}
		if (bNeedItemMyActive) {
			MineItemData item4 = new MineItemData();
			item4.type = MineItemData.Type.MY_ACTIVE;
			item4.setText("我的活动");
			items.add(item4);
		}
	}
}
