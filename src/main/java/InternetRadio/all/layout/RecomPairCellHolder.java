package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.GestureDispatcher;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.TapGestureListener;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.BannerAdData;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.utils.CommUtils;

/**
 * One of the two cells of a RecomTwoPairHolder row (layout recom_ad4_grid_layout): a picture with
 * its title below; a banner ad also shows its ad label (ader_tag_txt). The picture fills the cell,
 * whose size the row sets. Null content hides the cell but keeps its place.
 */
public class RecomPairCellHolder {
	public View rootView;
	private ContentBaseData contentData;
	private ImageView imageView;
	private View coverView;
	private TextView titleView;
	private TextView tagView;
	private GestureDispatcher touchHelper;

	public RecomPairCellHolder(Context context, ViewGroup parent, ContentBaseData contentData) {
		touchHelper = new GestureDispatcher(context, new TapGestureListener());
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.recom_ad4_grid_layout, parent, false);
		imageView = (ImageView) rootView.findViewById(R.id.image);
		coverView = rootView.findViewById(R.id.image_cover);
		titleView = (TextView) rootView.findViewById(R.id.title);
		tagView = (TextView) rootView.findViewById(R.id.ader_tag_txt);
		rootView.setOnClickListener(clickListener);
		rootView.setOnTouchListener(touchListener);
		bind(contentData);
	}

	public void bind(ContentBaseData contentData) {
		this.contentData = contentData;
		// INVISIBLE rather than GONE keeps the cell's space, so the other cell of the row stays in
		// place.
		if (contentData == null) {
			rootView.setVisibility(View.INVISIBLE);
			return;
		}
		rootView.setVisibility(View.VISIBLE);
		// The ad label is hidden first, since a rebind may move from a banner ad to other content.
		if (tagView != null) {
			tagView.setVisibility(View.GONE);
		}
		String title = null;
		// Only these three content kinds load a picture; any other kind keeps the old image and
		// gets a null title.
		if (contentData instanceof Content) {
			Content content = (Content) contentData;
			title = content.getTitle();
			CommUtils.displayImage(imageView, content.background.pic_url, SolteTroApplication.getSlideHeadOption());
		} else if (contentData instanceof RecommendSlideItem) {
			RecommendSlideItem item = (RecommendSlideItem) contentData;
			title = item.getTitle();
			CommUtils.displayImage(imageView, item.pic_url, SolteTroApplication.getSlideHeadOption());
			if (item instanceof BannerAdData && tagView != null) {
				tagView.setVisibility(View.VISIBLE);
			}
		} else if (contentData instanceof ContentGeneralBaseData) {
			GeneralBaseData data = ((ContentGeneralBaseData) contentData).data;
			title = data.getTitle();
			CommUtils.displayImage(imageView, data.logo, SolteTroApplication.getAlbumOption());
		}
		if (titleView != null) {
			if (TextUtils.isEmpty(title)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
			// The title's own description is a non-breaking space, so a screen reader does not
			// read the title again apart from the cell, whose description carries it.
			titleView.setContentDescription("\u00a0");
		}
		// A null title gives an empty description.
		rootView.setContentDescription(title == null ? "" : title);
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The cover shows while a finger is down and goes on up or cancel, giving the picture
			// a pressed look.
			if (coverView != null) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					coverView.setVisibility(View.VISIBLE);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					coverView.setVisibility(View.GONE);
				}
			}
			// The helper is given the current content on every touch, because bind can change it
			// after the helper was built.
			touchHelper.setContentData(contentData);
			return touchHelper.onTouchEvent(event);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on an empty cell does nothing.
			if (contentData != null) {
				contentData.OnClick(v);
			}
		}
	};
}
