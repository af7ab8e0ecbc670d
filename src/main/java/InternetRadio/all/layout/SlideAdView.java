/*
 * Builds a recommendation row that holds a single banner image whose height follows its width.
 * Construction stores the data, creates the gesture helper, inflates a card into the row container
 * and calls bind. bind can be called again to reuse the row. Only the first element of the content
 * list is shown, and the tag label appears only for BannerAdData items. Clicks and touches are
 * attached to the whole row and read recomData at the moment they happen.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.GestureDispatcher;
import InternetRadio.all.lib.TapGestureListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.BannerAdData;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SlideAdView extends RecomItemHolder {
    private View contentView;
    ImageView imageView;
    private TextView titleView;
    private TextView tagView;
    private DisplayImageOptions options;
    private GestureDispatcher touchHelper;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recomData != null) {
                recomData.OnClick(v);
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchHelper.setRecomData(recomData);
            return touchHelper.onTouchEvent(event);
        }
    };

    public SlideAdView(Context context, ViewGroup parent, RecomBaseData recomData) {
        bindData(context, parent, recomData);
    }

    private void bindData(Context context, ViewGroup parent, RecomBaseData recomData) {
        this.recomData = recomData;
        touchHelper = new GestureDispatcher(context, new TapGestureListener());
        initViews(context, parent);
        bind(recomData);
    }

    private void initViews(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.recom_two_layout, parent, false);
        LinearLayout layoutRoot = (LinearLayout) itemView;
        contentView = inflater.inflate(R.layout.recom_ad3_community, parent, false);
        layoutRoot.addView(contentView);
        imageView = (ImageView) contentView.findViewById(R.id.image_mid);
        tagView = (TextView) contentView.findViewById(R.id.ader_tag_txt);
        tagView.setVisibility(View.GONE);
        int imageWidth = CommUtils.getScreenWidth();
        int padding = CommUtils.dip2px(context, 8);
        // For example, a 1080px screen with 8dp equal to 24px gives width 1080 - 48 = 1032 and
        // height 1032 * 100 / 640 = 161 after integer division.
        int edgeWidth = imageWidth / 1 - 2 * padding;
        imageView.getLayoutParams().width = edgeWidth;
        // 640:100 banner aspect ratio
        int imageHeight = imageView.getLayoutParams().width * 100 / 640;
        imageView.getLayoutParams().height = imageHeight;
        options = SolteTroApplication.getSlideHeadOption();
        // The padding on each side matches the 2 * padding taken off the image width, so image and
        // padding together fill the screen width.
        contentView.setPadding(padding, padding, padding, padding);
        // Unlike the flow row, the listeners sit on the outer row rather than the inner card.
        itemView.setOnClickListener(clickListener);
        itemView.setOnTouchListener(touchListener);
    }

    @Override
    public void bind(RecomBaseData recomData) {
        this.recomData = recomData;
        if (this.recomData != null) {
            // Non-null data must be a RecomAdData with at least one content item, since element 0
            // is read directly.
            ContentBaseData item = ((RecomAdData) this.recomData).contentList.get(0);
            itemView.setVisibility(View.VISIBLE);
            // The tag is hidden first so a reused row does not keep a previous banner's tag.
            if (tagView != null) {
                tagView.setVisibility(View.GONE);
            }
            // Content shows its background picture without a tag. Banner ads show their own
            // picture plus the tag. Any other item type leaves the image unchanged.
            if (item instanceof Content) {
                Content adItemData = (Content) item;
                CommUtils.displayImage(imageView, adItemData.background.pic_url, options);
                int p = CommUtils.getScreenWidth();
            } else if (item instanceof BannerAdData) {
                BannerAdData ad = (BannerAdData) item;
                CommUtils.displayImage(imageView, ad.pic_url, options);
                int p = CommUtils.getScreenWidth();
                if (tagView != null) {
                    tagView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Null data hides the row.
            itemView.setVisibility(View.GONE);
        }
    }
}
