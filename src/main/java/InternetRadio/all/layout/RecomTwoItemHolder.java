/*
 * Displays one full-width banner card built from the first content entry. The standard variant has
 * a title and an update time; the other variants have a single bottom text. The variant chosen at
 * construction fixes which views exist, the image height and the image options. bind then fills
 * the views from either a Content or a RecommendSlideItem. timeView exists only in the standard
 * variant, so bind checks it for null. Tapping the card forwards to the bound data's OnClick. The
 * row is hidden when there is no data or the list is empty.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.utils.CommUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class RecomTwoItemHolder extends RecomItemHolder {
    /**
     * Any value other than TYPE_STANDARD inflates the special layout with a single bottom text.
     * Only TYPE_SPECIAL also changes the image height and options.
     */
    public static final int TYPE_STANDARD = 1;
    public static final int TYPE_COMPACT = TYPE_STANDARD + 1;
    public static final int TYPE_SPECIAL = TYPE_COMPACT + 1;

    TextView titleView;
    TextView timeView;
    ImageView coverImage;
    private DisplayImageOptions imageOption;
    private View contentView;

    public RecomTwoItemHolder(Context context, ViewGroup parent, RecomBaseData data, int singleLayoutType) {
        init(context, parent, data, singleLayoutType);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData data, int singleLayoutType) {
        recomData = data;
        inflateViews(context, parent, singleLayoutType);
        bind(data);
    }

    private void inflateViews(Context context, ViewGroup parent, int singleLayoutType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (singleLayoutType == TYPE_STANDARD) {
            itemView = inflater.inflate(R.layout.recom_two_layout, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.recom_two_special_layout, parent, false);
        }
        LinearLayout layoutAll = (LinearLayout) itemView;

        // The grid card is inflated separately and appended to the outer layout, so every
        // variant's root must be a LinearLayout.
        contentView = inflater.inflate(R.layout.recom_ad3_grid_layout, parent, false);
        layoutAll.addView(contentView);
        if (singleLayoutType == TYPE_STANDARD) {
            titleView = (TextView) contentView.findViewById(R.id.tv_bottom_title);
            timeView = (TextView) contentView.findViewById(R.id.tv_bottom_time);
            contentView.findViewById(R.id.text_bottom).setVisibility(View.GONE);
            contentView.findViewById(R.id.layout_flow_bottom).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.text_bottom).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.layout_flow_bottom).setVisibility(View.GONE);
            titleView = (TextView) contentView.findViewById(R.id.text_bottom);
        }
        coverImage = (ImageView) contentView.findViewById(R.id.image_mid);

        int padding = CommUtils.dip2px(context, 4);
        // The cover spans the full screen width, since dividing by 1 leaves it unchanged.
        int bW = CommUtils.getScreenWidth() / 1;
        coverImage.getLayoutParams().width = bW;
        if (singleLayoutType == RecomTwoItemHolder.TYPE_SPECIAL) {
            // The height is computed from the width minus the padding on both sides, and then the
            // padding is added back. For example, if 4dp is 12px on a 1080px screen, this asks for
            // the special height of 1056px and adds 24px.
            coverImage.getLayoutParams().height = CommUtils.getSpecialImageHeight(bW - padding * 2) + padding * 2;
            imageOption = SolteTroApplication.getSpecHeadOption();
        } else {
            coverImage.getLayoutParams().height = CommUtils.getSlideImageHeight(bW);
            imageOption = SolteTroApplication.getSlideHeadOption();
        }

        if (singleLayoutType == TYPE_STANDARD) {
            // Standard cards have no inner padding. Other variants get 4dp on every side, matching
            // the padding used in the height calculation.
            contentView.setPadding(0, 0, 0, 0);
        } else {
            contentView.setPadding(padding, padding, padding, padding);
        }
        contentView.setOnClickListener(clickListener);

        itemView.setOnClickListener(null);
    }

    @Override
    public void bind(RecomBaseData data) {
        recomData = data;
        // Null data or a zero-length list hides the row. Non-null data must be RecomAdData.
        if (recomData != null && ((RecomAdData) recomData).contentList.size() > 0) {
            ContentBaseData contentData = ((RecomAdData) recomData).contentList.get(0);
            // The line count is applied before the type check, so it holds for both supported
            // content types.
            titleView.setLines(contentData.titleLines);
            titleView.setContentDescription("\u00a0");
            itemView.setVisibility(View.VISIBLE);
            if (contentData instanceof Content) {
                Content content = (Content) contentData;
                setTextOrHide(titleView, content.getSubLine1());
                contentView.setContentDescription(content.getSubLine1());
                // For Content, the card text and the description both use the first subline, not
                // the title.
                CommUtils.displayImage(coverImage, content.background.pic_url, imageOption);

                if (timeView != null) {
                    // Only the standard variant has a time view, which shows the formatted uptime.
                    timeView.setText(CommUtils.formatUpdateTime(content.uptime));
                }
            } else if (contentData instanceof RecommendSlideItem) {
                RecommendSlideItem content = (RecommendSlideItem) contentData;
                setTextOrHide(titleView, content.getTitle());
                contentView.setContentDescription(content.getTitle());
                CommUtils.displayImage(coverImage, content.pic_url, imageOption);
            }
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the view for null or empty text instead of showing a blank line. Setting text also
     * makes the view visible again after an earlier hide on a reused view.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (recomData != null) {
                recomData.OnClick(v);
            }
        }
    };
}
