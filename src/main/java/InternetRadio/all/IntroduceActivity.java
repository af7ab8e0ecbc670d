package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.utils.SharedPrefs;

/**
 * First-run introduction, shown once after installing: it clears the first-run flag
 * (Welcome.getFirstVersion()) as it opens, so later starts show the opening ad instead.
 * Closing it reveals the main screen that started the welcome screen.
 */
public class IntroduceActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared first, in onCreate, so even leaving by Back counts as having seen the
		// introduction.
		SharedPrefs.putBoolean(this, Welcome.getFirstVersion(), false);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		// 24 dp in pixels, e.g. 72 px at density 3.0.
		int pad = (int) (24 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText(getString(R.string.app_name));
		title.setTextSize(24);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		root.addView(title);

		TextView text = new TextView(this);
		text.setText("收听全国电台直播与点播节目，\n收藏喜欢的电台和专辑，下载后离线收听。");
		text.setTextSize(16);
		text.setTextColor(Color.DKGRAY);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, pad, 0, pad);
		root.addView(text);

		Button enter = new Button(this);
		enter.setText("开始体验");
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only finishes this page; the screen beneath it is shown again.
				finish();
			}
		});
		root.addView(enter);

		setContentView(root);
	}
}
