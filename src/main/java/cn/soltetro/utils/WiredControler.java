/*
 * Turns headset button broadcasts into playback commands on PlayManager. FM_BUTTON key-ups go
 * straight to onNext or onPrevious. A media-button headset hook is counted as a click. Each click
 * within 500 ms of the one before raises the static clickCount, and each counted click reposts
 * message 10009 one second ahead, replacing the pending one. The action therefore runs once, a
 * second after the last click. One click toggles playback, two go to the next item and three go to
 * the previous item, after which clickCount returns to 0.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;

/**
 * 控制耳机线控
 *
 */
public class WiredControler extends BroadcastReceiver
{
    private static final String TAG = "WiredControler";
    
    /**
     * Replaced by a new instance on every broadcast.
     */
    private static WiredEventHandler fmButtonHandler;
    
    public static long mediaKeyStamp = 0;
    
    /**  
     * 接口回调接收耳机的上一首、下一首广播事件  
     *   
     */   
    public interface ButtonCallback {   
        void onNext(Context context);   
        void onPrevious(Context context);   
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	fmButtonHandler = new WiredEventHandler();
    	String action = intent.getAction();
    	KeyEvent kevent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    	AppLog.debug("WiredControler onReceive " + action + "-" + kevent.getKeyCode());
    	// PLAY_PAUSE is mapped to next and STOP to previous, and only on key release.
    	if("android.intent.action.FM_BUTTON".equals(action)){
	    	// 耳机上一首、下一首事件处理
	    	int keyCode = kevent.getKeyCode();
	    	int keyAction = kevent.getAction();
	    	if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyAction == KeyEvent.ACTION_UP) {
	    		if (fmButtonHandler != null) {
	    			fmButtonHandler.onNext(context);
	    		}
	    	} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && keyAction == KeyEvent.ACTION_UP) {
	    		if (fmButtonHandler != null) {
	    			fmButtonHandler.onPrevious(context);
	    		}
	    	}
    	}
    	if (android.content.Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            int keyCode = kevent.getKeyCode();
            int keyAction = kevent.getAction();
            kevent.getEventTime();
            // Only the release of the hook key counts, so holding it down produces one click.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && keyAction == KeyEvent.ACTION_UP) {
            	// 超过连击次数上限时不处理
            	if(getClickMode() > 2){
            		return;
            	}
                Message msg = new Message();
                msg.what = 10009;
                // Removing first keeps a single pending message: clicks at 0 and 300 ms leave one
                // message due at 1300 ms with clickCount 1.
                clickHandler.removeMessages(10009);
                clickHandler.sendMessageDelayed(msg, clickInterval * 2);
            }
        }
    }
    
    /**
     * Both the double-click window and, doubled, the delay before acting.
     */
    private long clickInterval = 500;
    private int getClickMode(){
        long cur = System.currentTimeMillis();
        AppLog.debug("WiredControler getClickMode last " + lastKeyTime
        		+ " cur " + cur);
    	// The comparison is inclusive, so a gap of exactly 500 ms still counts. Slower presses
    	// leave the count unchanged instead of resetting it: presses at 0 and 700 ms keep it at 0,
    	// and the toggle runs once at 1700 ms.
    	if(cur - lastKeyTime <= clickInterval){
    		clickCount++;
    	}
    	lastKeyTime = cur;
    	return clickCount;
    }
    
    /**
     * Static, like clickCount, so the click state survives across receiver instances.
     */
    private static long lastKeyTime = 0;
    /**
     * 处理多次点击事件
     */
    static int clickCount = 0;
    /**
     * Bound to the main looper, so the delayed action always runs on the UI thread.
     */
    private static Handler clickHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch(msg.what)
            {
            
            case 10009:{
            	AppLog.debug("WiredControler handler click mode " + clickCount);
            	PlayManager playManager = PlayManager.getInstance();
            	switch(clickCount){
            	// Single click: a paused player resumes, a playing one has its pending task
            	// cancelled and then stops, and a stopped one plays with a null list and index -1.
            	case 0:
            		if(playManager.isPaused()){
            			playManager.resume();
            		} else if(!playManager.isStopped()){
	            		if(playManager.hasPendingTask()){
	            			playManager.cancelPendingTask();
	            		}
	            		playManager.stop();
            		} else if(playManager.isStopped()){
            			playManager.play(null, -1, SolteTroApplication.mContext);
            		}
            		break;
            	// Play types 2, 3 and 4 step to playIndex + 1 only when next data exists; types
            	// not listed here do nothing.
            	case 1: // 点播下一首正常播放的节目，pause和error状态下的节目
            		switch(playManager.getPlayType()){
            		case 2:
                        if (playManager.getNextData() != null) {
                            playManager.play(null, playManager.getPlayList().playIndex + 1, SolteTroApplication.mContext);
                        }
            			break;
    				case 3:
                        if (playManager.getNextData() != null) {
                            playManager.play(null, playManager.getPlayList().playIndex + 1, SolteTroApplication.mContext);
                        }
    				    break;
    				case 4:
                        if (playManager.getNextData() != null) {
                            playManager.play(null, playManager.getPlayList().playIndex + 1, SolteTroApplication.mContext);
                        }
    				    break;
    				// For type 5, a next program whose time range includes now and whose backDate
    				// is "0" switches playback to the station's live stream instead.
    				case 5:
	                    if (playManager.getNextData() != null) {
	                        ProgramData pd = (ProgramData) playManager.getNextData();
	                        try {
	                        	if(CommUtils.isInTimeRange(pd.start_time, pd.end_time) && // 当前时间在HLS时间段内
	                        			"0".equals(pd.backDate)){ // 节目为直播时直接切换至直播播放
	                                // 收听直播
                                    RadioDetailsPageData detailsData = (RadioDetailsPageData) PlayManager.getInstance().getPlayList();
                                    // A one-item list holding the current radio, played from index
                                    // 0.
                                    RadioListData data = new RadioListData();
                                    data.mList.add(detailsData.radio);
                                    AppLog.debug("hls 切换到直播 url " + ((GeneralBaseData) data.getCurPlayData()).url);
                                    PlayManager.getInstance().play(data, 0, SolteTroApplication.mContext);
	                        		// This break leaves the play-type switch, so the scan for the
	                        		// next playback item is skipped.
	                        		break;
	                        	}
                            } catch (Exception e) {
                                
                            }
	                    }
    					// 播放非当天和非当前时间段的节目，跳到下一个可播放节目
    					int next = findNextPlayable();
                        // -1 means no later program has a playback URL, so nothing plays.
                        if (next >= 0) {
                            playManager.play(null, next, SolteTroApplication.mContext);
                        }
    				    break;
            		default:
            			break;
            		}
            		break;
            	case 2: // 点播上一首正常播放的节目，直播播放前一个节目
            		// For live play (type 1), the first detail page of schedule 0 is used, and its
            		// program before the current one is played; at index 0 nothing happens.
            		if(playManager.getPlayType() == 1){
                        RadioProgramSchedulePage page = playManager.getSchedulePage(0);
                        if (page != null && page.mData != null && page.mData.size() > 0) {
                            RadioDetailsPageData radioDetailsPageData = page.mData.get(0);
                            int curProgramIndex = radioDetailsPageData.getCurProgramIndex();
                            if (curProgramIndex > 0) {
                            	// 播放前一个节目
                                PlayManager.getInstance().play(radioDetailsPageData, curProgramIndex - 1, SolteTroApplication.mContext);
                            }
                        }
            		} else if(playManager.getPlayType() == 3 || 
            				playManager.getPlayType() == 2){
                        // Types 2, 3 and 4 move to playIndex - 1 only when previous data exists.
                        if (playManager.getPrevData() != null) {
                            playManager.play(null, playManager.getPlayList().playIndex - 1, SolteTroApplication.mContext);
                        }
            		} else if(playManager.getPlayType() == 4){
                        if (playManager.getPrevData() != null) {
                            playManager.play(null, playManager.getPlayList().playIndex - 1, SolteTroApplication.mContext);
                        }
            		} else if(playManager.getPlayType() == 5){
            			// 播放非当天节目，跳到上一个可播放节目
            			int prev = findPrevPlayable();
                        if (prev >= 0) {
                            playManager.play(null, prev, SolteTroApplication.mContext);
                        }
            		}
            		break;
            	}
            	// Reset after every dispatch, whichever case ran.
            	clickCount = 0;
            	break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Scans forward from the item after playIndex for the first ProgramData with a non-empty
     * playback_url. With playIndex 2 in a list of 5, where item 3 has no URL and item 4 has one,
     * it returns 4; it returns -1 when none is found.
     */
    private static int findNextPlayable(){
        BaseListData dpd = PlayManager.getInstance().getPlayList();
    	for(int i = dpd.playIndex + 1; i < dpd.mList.size(); i++){
    		if(!TextUtils.isEmpty(((ProgramData)dpd.mList.get(i)).playback_url)){
    			return i;
    		}
    	}
    	return -1;
    }
    
    /**
     * The backward counterpart: it scans from playIndex - 1 down to 0 and returns -1 when no
     * earlier item has a playback URL.
     */
    private static int findPrevPlayable(){
        BaseListData dpd = PlayManager.getInstance().getPlayList();
    	for(int i = dpd.playIndex - 1; i >= 0; i--){
    		if(!TextUtils.isEmpty(((ProgramData)dpd.mList.get(i)).playback_url)){
    			return i;
    		}
    	}
    	return -1;
    }
}
