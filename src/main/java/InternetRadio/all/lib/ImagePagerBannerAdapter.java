/*
 * Pages a list of RecommendSlideItem through one prebuilt view per item, looping endlessly by
 * reporting Integer.MAX_VALUE pages when there is more than one item and mapping positions by
 * modulo. Items of type BannerAdData show the ader_tag_txt label and the others hide it. Each
 * click view sends taps to the item's OnClick and touch events to a GestureDispatcher, which first
 * receives the touched item.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.BannerAdData;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class ImagePagerBannerAdapter extends PagerAdapter {

	private BaseFragmentActivity activity;
	private RelativeLayout[] pageViews;
	private ArrayList<RecommendSlideItem> items;
	GestureDispatcher touchHelper;
	public ImagePagerBannerAdapter(ArrayList<RecommendSlideItem> items,
			BaseFragmentActivity context) {
		this.items = items;
		this.activity = context;
		this.touchHelper = new GestureDispatcher(this.activity, new TapGestureListener());
		// Two items get four views so that the pages on both sides of the current one map to
		// different views; with no items the array is empty.
		int size = items.size();
		if (size == 2)
			size = 4;
		pageViews = new RelativeLayout[size];
		for (int i = 0; i < size; i++) {
			RelativeLayout inflate = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.slide_image_layout, null);
			ImageView image_head = (ImageView) inflate.findViewById(R.id.image);
			ImageView clickview = (ImageView) inflate.findViewById(R.id.clickview);

			RecommendSlideItem slideItem = items.get(i % items.size());
			clickview.setTag(slideItem);

			clickview.setContentDescription(CommUtils.getContentDescription(slideItem.action_type, slideItem.hint_text));
			clickview.setOnClickListener(clickListener);

			// If onTouch returns true the event is consumed and the click listener never sees it,
			// so the dispatcher's result decides whether OnClick also runs.
			clickview.setOnTouchListener(touchListener);
			this.activity.imageLoader.displayImage(slideItem.pic_url, image_head,
					SolteTroApplication.getSlideHeadOption());

			// The label is set here and set again in instantiateItem for each position.
			if(slideItem instanceof BannerAdData){
				BannerAdData adData = (BannerAdData) slideItem;
				inflate.findViewById(R.id.ader_tag_txt).setVisibility(View.VISIBLE);
			}else{
				inflate.findViewById(R.id.ader_tag_txt).setVisibility(View.GONE);
			}
			pageViews[i] = inflate;
		}

	}
	@Override
	public int getCount() {

		// Zero or one item is reported as is, so a single banner does not scroll.
		if (items.size() <= 1) {
			return items.size();
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0.equals(arg1);
	}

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

				RecommendSlideItem slideItem = items.get(position
						% items.size());

				ImageView imageView = (ImageView) v.findViewById(R.id.image);
				activity.imageLoader.displayImage(slideItem.pic_url, imageView,
						SolteTroApplication.getSlideHeadOption());

				// The label is reapplied each time a page is instantiated, based on the item at
				// that position.
				if(slideItem instanceof BannerAdData){
					v.findViewById(R.id.ader_tag_txt).setVisibility(View.VISIBLE);
				}else{
					v.findViewById(R.id.ader_tag_txt).setVisibility(View.GONE);
				}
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

			RecommendSlideItem slideItem = (RecommendSlideItem) (v.getTag());
			slideItem.OnClick(v);
		}

	};
	public View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The dispatcher is told which item is under the finger before it handles the event.
			RecommendSlideItem slideItem = (RecommendSlideItem) (v.getTag());
			touchHelper.setContentData(slideItem);
			return touchHelper.onTouchEvent(event);
		}
	};

}
