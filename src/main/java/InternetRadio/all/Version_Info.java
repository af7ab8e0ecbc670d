package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 版本信息: the installed version of the app.
 */
public class Version_Info extends BaseSecondFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_info);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("版本信息");
		TextView versionText = (TextView) findViewById(R.id.version_name);
		String version = "";
		// If the package lookup fails, version stays "" and the text reads "版本 ".
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		versionText.setText("版本 " + version);
	}
}
