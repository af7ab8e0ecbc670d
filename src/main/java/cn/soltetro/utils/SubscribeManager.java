/*
 * Keeps a per-user list of RefreshData update records (chapters and aods keyed by parent_id),
 * loads it from a serialized file and writes it back after changes. refresh() starts an
 * UpDataMessagePage request whose replies arrive on messageHandler; reply 310 re-resolves the file
 * path and starts mergeRefreshData, which adds the new records, saves, prunes records whose album
 * is no longer collected, queues downloads and posts MSG_UPDATE_DONE to refreshHandler. Each prune
 * posts MSG_HAVE_REFRESH to messageHandler, and that message fans out to the RefreshListeners.
 * Count, check and remove methods read the same list from caller or worker threads, and some of
 * them take no lock.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.downloadmanager.DownloadManager;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RefreshData;
import cn.soltetro.protocol.UpDataMessagePage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Singleton that keeps the list of RefreshData entries and saves it to a file for each user.
 * Background threads read and change refreshList; merging, pruning and queueing new chapters lock the manager.
 */
public class SubscribeManager
{
	/**
	 * Stays empty until updateFilePath runs; a change of value means a different user file, which
	 * triggers a reload.
	 */
	public String dataFilePath = "";
	public String historyFolderPath = SolteTroApplication.gFileFolderHistoryPlay + File.separator;
	/**
	 * The list is replaced on each load and changed in place elsewhere, so holding on to the list
	 * object across a user switch sees stale data.
	 */
	public ArrayList<RefreshData> refreshList = new ArrayList<RefreshData>();	
	/**
	 * Created lazily by refresh and then reused; mergeRefreshData reads its mData.
	 */
	public UpDataMessagePage updatePage = null;
	/**
	 * This is the handler most recently passed to refresh, and it receives MSG_UPDATE_DONE.
	 */
	public Handler refreshHandler = null;
	
	
	/**
	 * checkSubscribedChannels answers with MSG_NONE or MSG_HAVE_CHANNEL, checkChannelExistence
	 * with MSG_NO_CHANNEL or MSG_CHANNEL_FOUND, and pruneUncollectedAlbums with
	 * MSG_NOT_HAVE_REFRESH or MSG_HAVE_REFRESH.
	 */
	public static final int MSG_NONE = 0;
	public static final int MSG_HAVE_CHANNEL = 1;
	public static final int MSG_NO_CHANNEL = 2;
	public static final int MSG_CHANNEL_FOUND = 3;
	
	public static final int MSG_NOT_HAVE_REFRESH = 4;
	public static final int MSG_HAVE_REFRESH = 5;
	
	public static final int MSG_UPDATE_DONE = 100;
	
    private static SubscribeManager instance = null; 
    
    //数据改变监听
    private ArrayList<RefreshListener> listeners;
    
    /**
     * 消息接收器
     */
    public Handler messageHandler = null;
	
 
	/**
	 * Lazy singleton with no locking; after destroy() the next call builds a new manager, and that
	 * manager reloads the user file.
	 */
	public static SubscribeManager getInstance()
	{
		if(instance == null)
		{
			instance = new SubscribeManager();
		}
		return instance;
	}
    
    private SubscribeManager()
    {
    	// CommUtils is initialised first, because updateFilePath at the end of the constructor
    	// reads the user prefix from it.
    	CommUtils.init();
    	// A no-argument Handler binds to the constructing thread's Looper, so the first
    	// getInstance call must happen on a thread that has one, normally the main thread.
    	messageHandler = new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg) 
    		{
    			super.handleMessage(msg);
    			switch (msg.what) 
    			{   	
    				// 310 is logged as the update page's success code; 311 and 312 are only
    				// logged.
    				case 310:
    					AppLog.debug("updatemsg  submanager UpDataMessagePage.MSG_WHAT_OK ");
    					if(updatePage != null)
    					{
    						if(refreshHandler != null)
    						{
    							// refreshHandler therefore gets MSG_UPDATE_DONE once here, before
    							// the merge starts, and again when the merge thread finishes.
    							refreshHandler.sendEmptyMessage(MSG_UPDATE_DONE);
    						}
    						// The path is re-resolved before merging so the merge writes to the
    						// current user's file; if the user changed, the list is reloaded from
    						// that file first.
    						updateFilePath();
    						mergeRefreshData();
    					}

    					break;
    				case 311:
    					AppLog.debug("updatemsg  submanager  UpDataMessagePage.MSG_WHAT_FAIL");
    					break;
    				case 312:
    					AppLog.debug("updatemsg  submanager UpDataMessagePage.MSG_WHAT_DATA_NOT_CHANGE");
    					break;
    					
    				case MSG_NOT_HAVE_REFRESH:
    					AppLog.debug("updatemsg  submanager NOT_HAVE_REFRESH_Album");
    					break;
    				case MSG_HAVE_REFRESH:
    					AppLog.debug("updatemsg  submanager HAVE_REFRESH_Album");
    					// Listeners run on messageHandler's thread, once per MSG_HAVE_REFRESH,
    					// which each prune sends.
    					notifyListeners();
    					break;
    			}
    		}
    	};
    	updateFilePath();
    }
    
    public void addListener(RefreshListener l)
    {
    	if(listeners == null)
    	{
    		listeners = new ArrayList<RefreshListener>();
    	}
    	// contains uses equals, so adding the same listener twice leaves one entry.
    	if (!listeners.contains(l)) 
    	{
    		listeners.add(l);
		}
    }
    
    public void removeListener(RefreshListener l)
    {
    	if (listeners != null && listeners.contains(l)) 
    	{
    		listeners.remove(l);
		}
    }
    
    public static void destroy()
    {
    	// Threads already started keep their reference to the old manager and keep using its list.
    	if(instance != null)
    	{
    		if(instance.listeners != null)
    		{
    			instance.listeners.clear();
    		}
    		instance = null;
    	}
    }
    
    protected void notifyListeners() 
    {
    	if(listeners != null && listeners.size() > 0)
    	{
    		// Listeners are called in the order they were added.
    		for (RefreshListener l : listeners) 
    		{
    			if(l != null)
    			{
    				l.onDataChanged();
    			}
    		}
    	}
	}

	public static void setInstance(SubscribeManager instance) 
	{
		SubscribeManager.instance = instance;
	}
	
    private void updateFilePath()
    {
		// Example: a user prefix "u1" gives <history folder>/u1subscribe.dat, so each user gets a
		// separate file.
		String path = SolteTroApplication.gFileFolderHistoryPlay + File.separator + CommUtils.getUserPrefix() + "subscribe.dat";
		
		// The first call always loads, because dataFilePath starts as "" and the built path is
		// never empty; later calls for the same user keep the in-memory list.
		if (!TextUtils.equals(dataFilePath, path)) 
		{
			dataFilePath = path;
			
			loadSubscribeData();
		}
    }
    
    private void loadSubscribeData()
    {
		// A missing or unreadable file gives null, which is replaced by an empty list rather than
		// leaving refreshList null.
		Object obj = ObjectFileUtils.readObjectFromFile(dataFilePath);
		if(obj != null)
		{
			refreshList = (ArrayList<RefreshData>)obj;
		}
		else 
		{
			refreshList = new ArrayList<RefreshData>();
		}
		// Every load starts a prune thread, which runs alongside any merge that follows.
		pruneUncollectedAlbums(messageHandler, SolteTroApplication.mContext);
    }
    
    protected void mergeRefreshData()
    {
    	new Thread()
    	{
    		public void run()
    		{
    			// The lock covers both the merge and the write, so a prune or download pass cannot
    			// change the list between them.
    			synchronized (SubscribeManager.this)
    			{
    			if(updatePage != null)
        		{
        			ArrayList<RefreshData> newDataList = updatePage.mData;

        			for(int i = 0; i < newDataList.size(); i++)
        			{
        				RefreshData data = newDataList.get(i);
        				// contains uses RefreshData.equals, so records already held are not added
        				// twice.
        				if(!refreshList.contains(data))
        				{
        					refreshList.add(data);
        				}
        			}
        		}
        		// The file is written even when updatePage is null, saving the list as it is.
        		ObjectFileUtils.writeObjectToFile(refreshList, dataFilePath);
    			}
    			// The prune starts once the merge is done, so it also drops merged entries of albums not collected.
    			pruneUncollectedAlbums(messageHandler, SolteTroApplication.mContext);
        		// New chapters of collected albums are queued when on Wi-Fi with auto-download on.
        		downloadCollectedAlbums(SolteTroApplication.mContext);
        		
        		if(refreshHandler != null)
				{
        			refreshHandler.sendEmptyMessage(MSG_UPDATE_DONE);
				}
    		}
    	}.start();

    }

    public void refresh(Handler handler)
    {
    	// The handler is stored before the request so the asynchronous reply can reach it.
    	refreshHandler = handler;
    	if(updatePage == null)
    	{
    		updatePage = new UpDataMessagePage(messageHandler, null);
    	}
    	// The result comes back later as message 310, 311 or 312 on messageHandler; this call does
    	// not block for it.
    	updatePage.refresh("");
    }
    
    /**
     * 是否有订阅的电台
     */
    public void checkSubscribedChannels(final Handler handler)
    {
    	new Thread()
    	{
    		public void run()
    		{
    			if(refreshList != null)
    			{
    				// The primary radio list is searched first and the secondary one only if it
    				// has no match; the first record whose parent_id equals a ChannelID sends
    				// MSG_HAVE_CHANNEL and ends the thread.
    				Vector<RadioItemBean> olst = CommUtils.getPrimaryRadioList();
    				if (olst == null)
				    	{
				    		// When a radio list is null, the thread returns and the handler
				    		// receives no message at all.
				    		return;
				    	}
				    	for(int i = 0; i < refreshList.size(); i++)
					{
						String parentid = refreshList.get(i).parent_id;
						for(int j = 0; j < olst.size(); j++)
						{
							if(parentid.equals(olst.get(j).ChannelID))
							{
								handler.sendEmptyMessage(MSG_HAVE_CHANNEL);
								return;
							}
						}
					}
				    	
		    			olst = CommUtils.getSecondaryRadioList();
		    			if (olst == null)
				    	{
				    		return;
				    	}
				    	for(int i = 0; i < refreshList.size(); i++)
					{
						String parentid = refreshList.get(i).parent_id;
						for(int j = 0; j < olst.size(); j++)
						{
							if(parentid.equals(olst.get(j).ChannelID))
							{
								handler.sendEmptyMessage(MSG_HAVE_CHANNEL);
								return;
							}
						}
					}
				    	handler.sendEmptyMessage(MSG_NONE);
    			}
    			else
    			{
    				handler.sendEmptyMessage(MSG_NONE);
    			}
    		}
    	}.start();
    }
    
    /**
     * 是否有订阅的电台/节目
     */
    public void checkChannelExistence(final Handler handler)
    {
    	new Thread()
    	{
    		public void run()
    		{
    			if(refreshList != null)
    			{
    				// Only the primary radio list is checked here, and a null list again sends
    				// nothing.
    				Vector<RadioItemBean> olst = CommUtils.getPrimaryRadioList();
    				if (olst == null)
				    	{
				    		return;
				    	}
				    	for(int i = 0; i < refreshList.size(); i++)
					{
						String parentid = refreshList.get(i).parent_id;
						for(int j = 0; j < olst.size(); j++)
						{
							if(parentid.equals(olst.get(j).ChannelID))
							{
								handler.sendEmptyMessage(MSG_CHANNEL_FOUND);
								return;
							}
						}
					}
				    	handler.sendEmptyMessage(MSG_NO_CHANNEL);
    			}
    			else
    			{
    				handler.sendEmptyMessage(MSG_NO_CHANNEL);
    			}
    		}
    	}.start();
    }
    
    /**
     *   检测专辑的是否 有新增节目没收藏
     */

    public void pruneUncollectedAlbums(final Handler handler , final Context context)
    {

    	new Thread()
    	{
    		public void run()
    		{
    			AppLog.debug("updatemsg  submanager checkAlubmHaveRefresh thread start "+(refreshList == null));
    			// size() is never negative, so only a null list takes this branch; an empty list
    			// goes to the else branch and still ends with MSG_HAVE_REFRESH.
    			if(refreshList == null || refreshList.size() < 0) 
    			{
    				handler.sendEmptyMessage(MSG_NOT_HAVE_REFRESH);
    				messageHandler.sendEmptyMessage(MSG_NOT_HAVE_REFRESH);
    			}
    			else
    			{
    				AppLog.debug("updatemsg  submanager checkAlubmHaveRefresh thread start "+refreshList.size());
    				AppDatabaseHelper helper = AppDatabaseHelper.getInstance(context);
    				// This gives the fresh worker thread a Looper; Looper.prepare may run only
    				// once per thread, and each call here gets a new thread.
    				Looper.prepare();
    				synchronized (SubscribeManager.this)
    				{
    				// i only advances when a record is kept, because remove(i) shifts the next
    				// record into slot i. Example: for [A kept, B dropped, C kept], i goes 0→1,
    				// then B is removed and C moves to 1, then i goes to 2, leaving [A, C].
    				for(int i =0;i< refreshList.size();)
    				{
    					SQLiteDatabase sdb = helper.getReadableDatabase();
    					// A record is kept only when the collection table holds an "album" row
    					// with rid equal to its parent_id whose lstact is not "delete".
    					Cursor c = sdb.rawQuery("select * from collection where rtp = ? and rid = ? and lstact != ?", new String[] { "album", refreshList.get(i).parent_id ,"delete" });
    					if(c != null && c.getCount() > 0)
    					{
    						++i;
    					}else
    					{
    						refreshList.remove(i);
    					}
    					c.close();
    				}
    				}
    				AppLog.debug("updatemsg  submanager checkAlubmHaveRefresh thread ok "+refreshList.size());
    	 			// The pruned list is not written to the file here, so it is saved only by a
    	 			// later write. The copy sent to messageHandler is the one that triggers
    	 			// notifyListeners.
    	 			handler.sendEmptyMessage(MSG_HAVE_REFRESH);
    	 			messageHandler.sendEmptyMessage(MSG_HAVE_REFRESH);
    			}
    		}
    	}.start();
    }
    
    /**
     * 返回电台更新章节数
     */
    public int countChapters(String cid)
    {
    	// Example: three records with parent_id equal to cid, typed chapter, chapter and aod, give
    	// 2. This reads the list without the lock.
    	int iCount = 0;
    	if(refreshList != null)
		{
			for(int i = 0; i < refreshList.size(); i++)
			{
				String parentid = refreshList.get(i).parent_id;
				String type = refreshList.get(i).record_type;
				if(parentid.equals(cid))
				{
					if(type.equals("chapter"))
					{
						iCount++;
					}
				}
			}
		}
    	return iCount;
    }
    
    
    /**
     * 返回电台更新点播数
     */
    public int countAods(String cid)
    {
    	int iCount = 0;
    	if(refreshList != null)
		{
			for(int i = 0; i < refreshList.size(); i++)
			{
				String parentid = refreshList.get(i).parent_id;
				String type = refreshList.get(i).record_type;
				if(parentid.equals(cid))
				{
					if(type.equals("aod"))
					{
						iCount++;
					}
				}
			}
		}
    	return iCount;
    }
    
    /**
     * 删除点播列表
     */
    public void removeAods(final String cid)
    {
    	// The removal happens off the caller's thread and the file is not rewritten, so the
    	// removed aods come back on the next load unless a later write saves the list.
    	new Thread()
    	{
    		public void run()
    		{
    			if(refreshList != null)
    			{
    				Iterator<RefreshData> it = refreshList.iterator();
    				while (it.hasNext()) 
    				{
    					RefreshData item = it.next();
    					String parentid = item.parent_id;
						String type = item.record_type;
						if(parentid.equals(cid))
						{
							if(type.equals("aod"))
							{
								it.remove();
							}
						}
    				}
    			}
    		}
    	}.start();
    }
    
    /**
     * 删除章节列表
     */
    public void removeChapters(final String cid)
    {
    	new Thread()
    	{
    		public void run()
    		{
    			if(refreshList != null)
    			{
    				int iCount = 0;
    				Iterator<RefreshData> it = refreshList.iterator();
    				while (it.hasNext()) 
    				{
    					RefreshData item = it.next();
    					String parentid = item.parent_id;
						String type = item.record_type;
						if(parentid.equals(cid))
						{
							if(type.equals("chapter"))
							{
								iCount++;
								it.remove();
							}
						}
    				}
    				// Unlike removeAods, the trimmed list is saved, but without taking the
    				// manager's lock.
    				ObjectFileUtils.writeObjectToFile(refreshList, dataFilePath);
    			}
    		}
    	}.start();
    }	
    
    /**
     * 下载
     */
    public void downloadCollectedAlbums(final Context context)
    {
    	//检测手机连接
    	if(AppSettings.getInstance().isAutoDownloadEnabled()
    			&& ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE))
    			.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)	//已连接wifi
    	{	
    		// The auto-download setting and the Wi-Fi check above are evaluated on the caller's
    		// thread; when either fails, nothing is started.
    		final DownloadManager mDownManager = DownloadManager.getInstance();
    		new Thread()
        	{
        		public void run()
        		{
        			if(refreshList != null)
        			{
        				AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(context);
        				CollectionManager cManager = CollectionManager.getInstance();
        				AlbumChecker checker = AlbumChecker.getInstance();
        		    	// The collected albums are read before the lock is taken, and a null
        		    	// result ends the thread without queueing anything.
        		    	ArrayList<CollectionBean> olst = cManager.getCollections(dbHelper, "album");
        		    	if (olst == null)
        		    	{
        		    		return;
        		    	}
        		    	ArrayList<GeneralBaseData> data = new ArrayList<GeneralBaseData>();
        		    	synchronized (SubscribeManager.this)
        		    	{
        		    	for(int i = 0; i < refreshList.size(); i++)
        				{
        					RefreshData rData = refreshList.get(i);
        					String parentid = rData.parent_id;
        					for(int j = 0; j < olst.size(); j++)
        					{
        						CollectionBean cBean = olst.get(j);
        						String pid = cBean.rid;
        						// A record is queued only when its parent is a collected album
        						// that AlbumChecker accepts and the record was not queued before.
        						// Setting isHaveDownLoad and saving below keeps later merges from
        						// queueing it again.
        						if(parentid.equals(pid) && checker.shouldDownload(pid)
        								&& !rData.isHaveDownLoad)
        						{
        							rData.isHaveDownLoad = true;
        							ToDownloadData tData = new ToDownloadData();
        							
        							tData.id = rData.record_id;
        							tData.name = rData.record_name;
        							tData.url = rData.record_playurl;
        							tData.albumId = pid;
        							tData.albumName = cBean.ChannelName;
        							tData.albumUrl = cBean.ChannelAddress;
        							tData.albumLogo = cBean.RadioLogo;
        							data.add(tData);
        						}
        					}
        					
        				}
        				ObjectFileUtils.writeObjectToFile(refreshList, dataFilePath);
        		    	}
        				// The downloads are handed over after the lock is released, so
        				// DownloadManager work does not block merges or prunes.
        				mDownManager.addDownloads(data, context);
        			}
        		}
        	}.start();
    	}
    	
    }
    
    /**
     * 清空刷新列表
     */
    public void clearList()
    {
    	if(refreshList != null)
    	{
    		// The list is cleared and saved on the caller's thread without the manager's lock.
    		refreshList.clear();
    		ObjectFileUtils.writeObjectToFile(refreshList, dataFilePath);
    	}
    }
	
    
	/**数据改变监听**/
	public interface RefreshListener 
	{
		/**
		 * This is called on messageHandler's thread after each prune finishes.
		 */
		public void onDataChanged();
	}
}
