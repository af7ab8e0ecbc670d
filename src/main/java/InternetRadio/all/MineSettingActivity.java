package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.utils.UserManager;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 设置: the settings list (SettingAdapter). Row types are those of SettingAdapter: 0 switch,
 * 1 divider, 2 section title, 3 link, 5 log-out, 6 text with a value ("我的城市", "清理缓存").
 * Clearing the cache empties the image loader's caches.
 */
public class MineSettingActivity extends BaseSecondFragmentActivity implements SettingAdapter.CacheClearCallback {
	/**
	 * Values must match SettingAdapter's row types; 4 is not used here.
	 */
	private static final int TYPE_SWITCH = 0;
	private static final int TYPE_DIVIDER = 1;
	private static final int TYPE_SECTION = 2;
	private static final int TYPE_SELECT = 3;
	private static final int TYPE_EXIT = 5;
	private static final int TYPE_TEXT_ALT = 6;

	private ListView listView;
	private SettingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("设置");
		listView = (ListView) findViewById(R.id.listView);
		adapter = new SettingAdapter(this, this, this);
		addItems();
		listView.setAdapter(adapter);
	}

	private void addItems() {
		// i gives the rows consecutive numbers in the order they are added.
		int i = 0;
		adapter.addItem(TYPE_SECTION, "播放设置", 0, i++);
		adapter.addItem(TYPE_SWITCH, "启动时自动播放", 0, i++, SettingAdapter.ACTION_AUTO_PLAY);
		adapter.addItem(TYPE_SWITCH, "非WiFi网络播放提醒", 0, i++, SettingAdapter.ACTION_WIFI_WARNING);
		adapter.addItem(TYPE_SWITCH, "锁屏显示", 0, i++, SettingAdapter.ACTION_LOCK_SCREEN);
		adapter.addItem(TYPE_SWITCH, "边听边存", 0, i++, SettingAdapter.ACTION_LISTEN_PLAY);
		adapter.addItem(TYPE_SELECT, "播放缓冲", 0, i++, SettingAdapter.ACTION_PLAY_BUFFER);
		adapter.addItem(TYPE_SELECT, "收听偏好", 0, i++, SettingAdapter.ACTION_PREFERENCE);
		adapter.addItem(TYPE_SELECT, "爱上音箱", 0, i++, SettingAdapter.ACTION_STEREO);
		adapter.addItem(TYPE_DIVIDER, "", 0, i++);
		adapter.addItem(TYPE_SECTION, "下载与流量", 0, i++);
		adapter.addItem(TYPE_SELECT, "下载位置", 0, i++, SettingAdapter.ACTION_DOWNLOAD_POSITION);
		adapter.addItem(TYPE_SELECT, "流量监控", 0, i++, SettingAdapter.ACTION_FLOW_MONITOR);
		adapter.addItem(TYPE_SWITCH, "订阅更新在WiFi下自动下载", 0, i++, SettingAdapter.ACTION_AUTO_DOWNLOAD);
		adapter.addItem(TYPE_TEXT_ALT, "清理缓存", 0, i++);
		adapter.addItem(TYPE_TEXT_ALT, "我的城市", 0, i++);
		adapter.addItem(TYPE_DIVIDER, "", 0, i++);
		adapter.addItem(TYPE_SECTION, "关于", 0, i++);
		adapter.addItem(TYPE_SELECT, "检查更新", 0, i++, SettingAdapter.ACTION_CHECK_UPDATE);
		adapter.addItem(TYPE_SELECT, "启动时检查更新", 0, i++, SettingAdapter.ACTION_CHECK_UPDATE_ON_START);
		adapter.addItem(TYPE_SELECT, "用户讨论", 0, i++, SettingAdapter.ACTION_TALK);
		adapter.addItem(TYPE_SELECT, "最新活动", 0, i++, SettingAdapter.ACTION_NEW_ACTION);
		adapter.addItem(TYPE_SELECT, "意见反馈", 0, i++, SettingAdapter.ACTION_FEEDBACK);
		adapter.addItem(TYPE_SELECT, "给我们评分", 0, i++, SettingAdapter.ACTION_RATE_APP);
		adapter.addItem(TYPE_SELECT, "帮助", 0, i++, SettingAdapter.ACTION_HELP);
		adapter.addItem(TYPE_SELECT, "隐私与授权", 0, i++, SettingAdapter.ACTION_PRIV_AUTH);
		adapter.addItem(TYPE_SELECT, "版本信息", 0, i++, SettingAdapter.ACTION_VERSION_INFO);
		// Built once in onCreate, so the log-out row reflects the sign-in state when the page
		// opened.
		if (UserManager.getInstance().isLogin()) {
			adapter.addItem(TYPE_EXIT, "退出登录", 0, i++);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Redraws rows whose values may have changed on pages opened from here; skipped if
			// onCreate did not build the adapter.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCacheCleared() {
		ImageLoader loader = ImageLoader.getInstance();
		// Without an initialised loader nothing is cleared, yet the toast still shows.
		if (loader.isInited()) {
			loader.clearMemoryCache();
			loader.clearDiskCache();
		}
		Toast.makeText(this, "缓存已清理", Toast.LENGTH_SHORT).show();
		// Redraws the rows after clearing.
		adapter.notifyDataSetChanged();
	}
}
