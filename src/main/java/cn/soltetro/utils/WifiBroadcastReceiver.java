/*
 * Watches Wi-Fi network state broadcasts and pauses every download task when the state becomes
 * DISCONNECTED; other states, reconnection included, start nothing again.
 */
package cn.soltetro.utils;

import InternetRadio.all.downloadmanager.DownloadManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

public class WifiBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 监听wifi的状态
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			AppLog.debug("Umeng wifi状态变化了。。。。");
			// The new network state comes as the EXTRA_NETWORK_INFO parcelable of this broadcast.
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			State state = info.getState();
			if(state.equals(State.DISCONNECTED)){
				// wifi 断开
				// 暂停正在下载的任务
				DownloadManager.getInstance().pauseAllTasks();
			}
		}
	}

}
