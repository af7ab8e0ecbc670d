package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;

/**
 * SD卡说明: why the app may not write to an SD card (static text of activity_sdtip).
 */
public class SDTipActivity extends BaseSecondFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdtip);
		// Only the exit entry is added to the menu; the text itself is all in the layout.
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("SD卡存储说明");
	}
}
