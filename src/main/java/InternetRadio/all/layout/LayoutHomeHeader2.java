package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import cn.soltetro.utils.ClickGuard;
import cn.soltetro.utils.ActivityNavigator;

/**
 * Entry row under the carousel of the Recommend page (layout layout_home_header2): btn_home_live
 * turns the Find tab to its Live page, btn_home_radio opens the collected stations and
 * btn_home_album the subscribed albums.
 */
public class LayoutHomeHeader2 extends LinearLayout implements View.OnClickListener {

	/** Page of the Find tab that shows live radio. */
	public static final int LIVE_PAGE = 1;

	public LayoutHomeHeader2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_home_header2, this, true);
		setClick(R.id.btn_home_live);
		setClick(R.id.btn_home_radio);
		setClick(R.id.btn_home_album);
	}

	private void setClick(int id) {
		View v = findViewById(id);
		// A button missing from the layout is skipped instead of failing the inflation.
		if (v != null) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Repeated taps within ClickGuard's window are dropped, so one tap opens one page.
		if (ClickGuard.isFastClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.btn_home_live) {
			ViewPager pager = findFindPager();
			// Outside any ViewPager the Live button does nothing.
			if (pager != null) {
				pager.setCurrentItem(LIVE_PAGE);
			}
		} else if (id == R.id.btn_home_radio) {
			ActivityNavigator.openCollections(getContext());
		} else if (id == R.id.btn_home_album) {
			ActivityNavigator.openAlbumSubscriptions(getContext());
		}
	}

	/**
	 * The pager of the Find tab is the nearest ViewPager holding this header.
	 */
	private ViewPager findFindPager() {
		ViewParent parent = getParent();
		// Walks up from the direct parent, so the nearest ViewPager wins over any outer one.
		while (parent != null) {
			if (parent instanceof ViewPager) {
				return (ViewPager) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}
}
