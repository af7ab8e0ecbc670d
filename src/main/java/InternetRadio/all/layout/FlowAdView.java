/*
 * Builds one recommendation-list row that shows a single advertisement: a picture, a title and an
 * update time in a card placed inside a row container. The constructor stores the data, creates
 * the gesture helper, inflates the views, then calls bind. bind reads only the first element of
 * the data's content list and picks the fields to show from that item's runtime type. Taps on the
 * card go to the data's own click handler, and touch events go to the gesture helper together with
 * the current data. Null data or an empty list hides the row, and bind may be called again to
 * reuse the row.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.GestureDispatcher;
import InternetRadio.all.lib.TapGestureListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.utils.CommUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class FlowAdView extends RecomItemHolder {
    private View flowView;
    TextView titleView;
    TextView timeView;
    ImageView imageView;
    private DisplayImageOptions options;
    private GestureDispatcher touchHelper;
    /**
     * Reads recomData when the click happens, so after a rebind it acts on the newest data.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recomData != null) {
                recomData.OnClick(v);
            }
        }
    };
    /**
     * Hands the current recomData to the helper on every event, because bind may have replaced it
     * since the last touch. The helper's return value decides whether the event counts as
     * consumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchHelper.setRecomData(recomData);
            return touchHelper.onTouchEvent(event);
        }
    };

    public FlowAdView(Context context, ViewGroup parent, RecomBaseData recomData) {
        bindData(context, parent, recomData);
    }

    private void bindData(Context context, ViewGroup parent, RecomBaseData recomData) {
        this.recomData = recomData;
        // Created before initViews installs the touch listener that uses it.
        touchHelper = new GestureDispatcher(context, new TapGestureListener());
        initViews(context, parent);
        bind(recomData);
    }

    private void initViews(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row container must be a LinearLayout for the cast below; the card is added to it as
        // a child.
        itemView = inflater.inflate(R.layout.recom_two_layout, parent, false);
        flowView = inflater.inflate(R.layout.recom_ad3_flow_layout, parent, false);
        LinearLayout layoutRoot = (LinearLayout) itemView;
        layoutRoot.addView(flowView);
        titleView = (TextView) flowView.findViewById(R.id.tv_bottom_title);
        timeView = (TextView) flowView.findViewById(R.id.tv_bottom_time);
        // Switches the card to its flow-style bottom area by hiding the plain text block and
        // showing the title-and-time block.
        flowView.findViewById(R.id.text_bottom).setVisibility(View.GONE);
        flowView.findViewById(R.id.layout_flow_bottom).setVisibility(View.VISIBLE);
        imageView = (ImageView) flowView.findViewById(R.id.image_mid);
        int padding = CommUtils.dip2px(context, 4);
        int edgeWidth = CommUtils.getScreenWidth() / 1;
        flowView.setPadding(0, 0, 0, 0);
        flowView.setOnClickListener(clickListener);
        flowView.setOnTouchListener(touchListener);
        // Removes any click handler from the outer container, so the card's listener is the only
        // click handler.
        itemView.setOnClickListener(null);
    }

    @Override
    public void bind(RecomBaseData recomData) {
        this.recomData = recomData;
        // Non-null data is cast to RecomAdData, so bind expects that type. An empty content list
        // falls through to hiding the row.
        if (this.recomData != null && ((RecomAdData) this.recomData).contentList.size() > 0) {
            ContentBaseData item = ((RecomAdData) this.recomData).contentList.get(0);
            titleView.setLines(item.titleLines);
            // Clears the title's description; the card's description is set from the item's text
            // in the Content and plain slide branches.
            titleView.setContentDescription("");
            itemView.setVisibility(View.VISIBLE);
            // Content items take their title from subLine1, their picture from the background, and
            // their time from uptime, formatted by CommUtils.
            if (item instanceof Content) {
                Content adItemData = (Content) item;
                setTextOrHide(titleView, adItemData.getSubLine1());
                flowView.setContentDescription(adItemData.getSubLine1());
                CommUtils.displayImage(imageView, adItemData.background.pic_url, options);
                if (timeView != null) {
                    timeView.setText(CommUtils.formatUpdateTime(adItemData.uptime));
                }
            } else if (item instanceof RecommendSlideItem) {
                final RecommendSlideItem adItemData = (RecommendSlideItem) item;
                // Banner ads load through ImageLoader directly. The loaded bitmap is applied with
                // CommUtils.setImageBitmap when loading completes; the other callbacks do nothing.
                if (adItemData instanceof BannerAdData) {
                    BannerAdData adData = (BannerAdData) adItemData;
                    ImageLoader.getInstance().displayImage(adData.pic_url, imageView, options,
                            new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            CommUtils.setImageBitmap(imageView, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    // Empty ad text hides the title; otherwise the text is shown.
                    if (TextUtils.isEmpty(adData.ad_text)) {
                        setTextOrHide(titleView, "");
                    } else {
                        setTextOrHide(titleView, "" + adData.ad_text);
                    }
                } else {
                    // Other slide items use their own title and picture URL.
                    setTextOrHide(titleView, adItemData.getTitle());
                    flowView.setContentDescription(adItemData.getTitle());
                    CommUtils.displayImage(imageView, adItemData.pic_url, options);
                }
            }
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text hides the view. Otherwise the text is set and the view is made visible
     * again, which a reused row needs after an earlier bind hid it.
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
