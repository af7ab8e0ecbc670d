package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;

/**
 * 帮助: how to use the app (static text of the help_info layout).
 */
public class HelpInfo extends BaseSecondFragmentActivity {

	/**
	 * Adds the exit entry to the menu items this page shows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_info);
		// Added before initTitleBar, alongside the other setup of this page's title bar.
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("帮助");
	}
}
