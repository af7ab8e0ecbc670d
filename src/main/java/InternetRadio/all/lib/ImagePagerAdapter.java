/*
 * Pages the slides held in a RecommendSlideProtocol's mData through one prebuilt view per slide.
 * Looping is endless: with more than one slide the count is Integer.MAX_VALUE and each position
 * maps to a view and a slide by modulo. Tapping a page calls OnClick on the slide stored as the
 * tag of its click view.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.utils.CommUtils;

public class ImagePagerAdapter extends PagerAdapter {

	private BaseFragmentActivity activity;
	private RelativeLayout[] pageViews;
	private RecommendSlideProtocol slideProtocol;

	public ImagePagerAdapter(RecommendSlideProtocol slideProtocol,
			BaseFragmentActivity context) {

		this.slideProtocol = slideProtocol;
		this.activity = context;
		// mData must not be null; with no slides pageViews is empty and instantiateItem returns
		// null.
		int size = this.slideProtocol.mData.size();
		// Two slides get four views, because with two views the pages on both sides of the current
		// one map to the same view, which cannot be attached twice; view 3 shows slide 3 % 2 = 1.
		if (size == 2)
			size = 4;
		pageViews = new RelativeLayout[size];
		for (int i = 0; i < size; i++) {
			RelativeLayout inflate = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.slide_image_layout, null);
			ImageView image_head = (ImageView) inflate.findViewById(R.id.image);
			ImageView clickview = (ImageView) inflate.findViewById(R.id.clickview);

			RecommendSlideItem slideItem = this.slideProtocol.mData.get(i
					% this.slideProtocol.mData.size());
			clickview.setTag(slideItem);

			clickview.setContentDescription(CommUtils.getContentDescription(slideItem.action_type, slideItem.hint_text));
			clickview.setOnClickListener(clickListener);
			this.activity.imageLoader.displayImage(slideItem.pic_url, image_head,
					SolteTroApplication.getSlideHeadOption());

			pageViews[i] = inflate;
		}
	}

	@Override
	public int getCount() {

		// Zero or one slide is reported as is, so a single slide does not scroll.
		if (slideProtocol.mData.size() <= 1) {
			return slideProtocol.mData.size();
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0.equals(arg1);
	}

	/**
	 * Pages are never removed; an addView for a page that is still attached throws, and
	 * instantiateItem's catch swallows that and still returns the page.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object result = null;
		if (pageViews.length != 0) {
			try {
				((ViewPager) container).addView(pageViews[position
				                              			% pageViews.length], 0);

				View v = pageViews[position % pageViews.length];

				// The image is loaded again each time a position is instantiated.
				RecommendSlideItem slideItem = this.slideProtocol.mData.get(position
						% this.slideProtocol.mData.size());

				ImageView imageView = (ImageView) v.findViewById(R.id.image);
				activity.imageLoader.displayImage(slideItem.pic_url, imageView,
						SolteTroApplication.getSlideHeadOption());
			} catch (Exception e) {
			}

			result = pageViews[position % pageViews.length];
		}
		return result;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag is the slide set on this click view in the constructor.
			RecommendSlideItem slideItem = (RecommendSlideItem) (v.getTag());
			slideItem.OnClick(v);
		}

	};

}
