package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 积分商城: the points mall web page. Extras: "url" (the page), "title" (the page's name, 兑换商城
 * without one), "navColor" and "titleColor" (the title bar's background and text colours as "#rrggbb").
 */
public class CreditActivity extends BaseSecondFragmentActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		String title = getIntent().getStringExtra("title");
		setTitle(title == null || title.length() == 0 ? "兑换商城" : title);
		String url = getIntent().getStringExtra("url");
		applyColors(getIntent().getStringExtra("navColor"), getIntent().getStringExtra("titleColor"));
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				String title = view.getTitle();
				// The page's own title replaces the bar text only when it is non-empty and is not
				// part of the page URL, so an address-like title never shows in the bar.
				if (title != null && title.length() > 0 && !pageUrl.contains(title)) {
					setTitle(title);
				}
			}
		});
		// Without a "url" extra the page stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	private void applyColors(String navColor, String titleColor) {
		// Color.parseColor throws IllegalArgumentException for a colour it cannot read. If
		// navColor is valid and titleColor is not, the background is already set when the throw
		// skips the text colour.
		try {
			if (navColor != null && sec_title_layout != null) {
				sec_title_layout.setBackgroundColor(Color.parseColor(navColor));
			}
			if (titleColor != null && mTitleView != null) {
				mTitleView.setTextColor(Color.parseColor(titleColor));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first. The activity closes only when there is no earlier
		// page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy runs.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
