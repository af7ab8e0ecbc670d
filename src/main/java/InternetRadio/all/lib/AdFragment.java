package InternetRadio.all.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AdData;
import cn.soltetro.protocol.AdListData;
import cn.soltetro.utils.ActivityNavigator;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A banner ad inside a page (declared in the page's layout). showAd picks the ad of a location
 * key from the ad list loaded at start (SolteTroApplication.gAdListProtocol); a tap opens the ad's
 * page, the close mark hides it (after click_close_limit closes the ads stop for this run).
 */
public class AdFragment extends BaseFragment {

	private FrameLayout root;
	private ImageView adImage;
	private AdData curAd;
	private AdListData curList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = new FrameLayout(inflater.getContext());
		adImage = new ImageView(inflater.getContext());
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);
		adImage.setAdjustViewBounds(true);
		root.addView(adImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView close = new TextView(inflater.getContext());
		close.setText("×");
		close.setTextColor(Color.WHITE);
		close.setBackgroundColor(0x66000000);
		close.setGravity(Gravity.CENTER);
		close.setContentDescription("关闭广告");
		// Close mark is a 20 dp square in pixels: 40 px at density 2.0.
		int size = (int) (20 * inflater.getContext().getResources().getDisplayMetrics().density);
		root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curAd != null) {
					AdData ad = curAd;
					if (curList != null) {
						// The click is reported to the list before any page opens; an ad without
						// ad_url is counted but opens nothing.
						curList.clickAdData(ad);
					}
					if (!TextUtils.isEmpty(ad.ad_url)) {
						ActivityNavigator.openWebPage(v.getContext(), ad.ad_url, "", "");
					}
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curList != null) {
					// The banner hides even when no list is known.
					curList.closeAdData();
				}
				hide();
			}
		});
		// Starts hidden until showAd finds an ad with a picture.
		root.setVisibility(View.GONE);
		return root;
	}

	/** Shows the ad for the location key, or hides the banner when there is none. */
	public void showAd(String adKey) {
		// Both are reset first, so a key with no ad never leaves the previous ad answering taps.
		curAd = null;
		curList = null;
		if (SolteTroApplication.gAdListProtocol != null && SolteTroApplication.gAdListProtocol.mData != null
				&& SolteTroApplication.gAdListProtocol.mData.size() > 0) {
			// Only the first ad list is used.
			curList = SolteTroApplication.gAdListProtocol.mData.get(0);
			// With a close limit of zero or less no ad is chosen.
			if (curList.getClick_close_limit() > 0) {
				curAd = curList.getAdData(adKey);
			}
		}
		// Before the view exists the choice is kept but nothing is shown.
		if (root == null) {
			return;
		}
		// An ad without a picture is treated as no ad.
		if (curAd == null || TextUtils.isEmpty(curAd.ad_pic)) {
			hide();
			return;
		}
		ImageLoader.getInstance().displayImage(curAd.ad_pic, adImage);
		root.setVisibility(View.VISIBLE);
	}

	private void hide() {
		if (root != null) {
			root.setVisibility(View.GONE);
		}
	}

	/** Drops the ad shown and its image. */
	public void release() {
		curAd = null;
		curList = null;
		if (adImage != null) {
			adImage.setImageDrawable(null);
		}
		hide();
	}

	@Override
	public void onDestroyView() {
		// Released before the superclass call, while the views still exist.
		release();
		super.onDestroyView();
	}
}
