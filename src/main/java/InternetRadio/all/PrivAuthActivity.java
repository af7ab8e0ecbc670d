package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * User agreement and privacy page (设置 → 隐私授权, and the link on the login screen): the
 * text of R.string.privauth_text under the page title.
 */
public class PrivAuthActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privauth);
		// No entries are added to the menu on this page.
		initTitleBar();
		setTitle(R.string.activty_title_priv_auth);
		TextView content = (TextView) findViewById(R.id.item_content);
		content.setText(R.string.privauth_text);
	}
}
