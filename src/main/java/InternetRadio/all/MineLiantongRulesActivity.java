/*
 * Shows the rules page for the traffic package, titled from a string resource, with the settings
 * and exit menu entries.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;

import cn.soltetro.utils.AppLog;

/**
 * 我的-爱上无限流量包-活动规则说明
 */
public class MineLiantongRulesActivity extends BaseSecondFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLog.debug("onCreate " + this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liantongrules);
		initTitle();
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
	}
	
	/**
	 * initTitleBar runs before setTitle so the title has a bar to go into.
	 */
	private void initTitle() {
		initTitleBar();
    	setTitle(R.string.liantong_title_3);
	}
}
