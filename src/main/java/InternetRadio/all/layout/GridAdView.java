/*
 * Builds one grid cell for a content item: an image sized from the screen width, a title, a
 * subtitle, a corner label and a press overlay. The constructor inflates the cell and calls
 * update. update can be called again to rebind the cell, and it picks fields by the item's runtime
 * type. A Content uses its background image and first action; a ContentGeneralBaseData uses the
 * GeneralBaseData it wraps. A null item hides the cell, and other types leave the views unchanged.
 * Touches show the overlay while the finger is down and turn a release into a click, which is
 * forwarded to the item's own OnClick.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumCollectData;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioCollectData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.AppLog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GridAdView {
    private static final String EMPTY_TEXT = "";
    public View rootView;
    private ContentBaseData contentData;
    RelativeLayout imageLayout;
    TextView cornerView;
    TextView titleView;
    TextView subtitleView;
    View clickView;
    ImageView imageView;
    View coverView;
    /**
     * Captured from the freshly inflated root so update can put it back after collect items have
     * cleared it.
     */
    private Drawable defaultBackground;

    public GridAdView(Context context, ViewGroup parent, ContentBaseData contentData) {
        bindData(context, parent, contentData);
    }

    private void bindData(Context context, ViewGroup parent, ContentBaseData contentData) {
        this.contentData = contentData;
        initViews(context, parent);
        update(contentData);
    }

    private void initViews(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.recom_ad1_grid_layout, parent, false);
        RelativeLayout rootLayout = (RelativeLayout) rootView;
        imageLayout = (RelativeLayout) rootLayout.findViewById(R.id.image_layout);
        cornerView = (TextView) rootLayout.findViewById(R.id.corner_sw);
        titleView = (TextView) rootLayout.findViewById(R.id.title);
        subtitleView = (TextView) rootLayout.findViewById(R.id.subtitle);
        // The whole root acts as the click and touch target.
        clickView = rootView;
        imageView = (ImageView) rootLayout.findViewById(R.id.image);
        coverView = rootLayout.findViewById(R.id.image_cover);
        cornerView.setText(EMPTY_TEXT);
        int padding = CommUtils.dip2px(context, 4);
        // For example, a 1080px screen with 4dp equal to 12px gives width (1080 - 24) / 3 = 352
        // and height 352 - 24 = 328.
        int edgeWidth = (CommUtils.getScreenWidth() - 2 * padding) / 3;
        imageLayout.getLayoutParams().width = edgeWidth;
        imageLayout.getLayoutParams().height = edgeWidth - 2 * padding;
        clickView.setOnTouchListener(touchListener);
        clickView.setOnClickListener(clickListener);
        // Taken once here, before any update can replace the background.
        defaultBackground = clickView.getBackground();
    }

    public void update(ContentBaseData contentData) {
        this.contentData = contentData;
        if (this.contentData != null) {
            int actionDo;
            if (this.contentData instanceof Content) {
                Content content = (Content) this.contentData;
                rootView.setVisibility(View.VISIBLE);
                // Uses the _do of the first background action, or 0 when there are no actions.
                // Only a value of 9 shows the corner label and adds subtitle1 to the description.
                if (content.background.actionList.size() > 0) {
                    actionDo = content.background.actionList.get(0)._do;
                } else {
                    actionDo = 0;
                }
                if (actionDo == 9) {
                    cornerView.setVisibility(View.VISIBLE);
                } else {
                    cornerView.setVisibility(View.GONE);
                }
                setTextOrHide(titleView, content.getTitle());
                // The color is reset on every Content bind because the general branch may have
                // switched it to the other text color.
                subtitleView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_text_0));
                subtitleView.setText(content.getSubLine1());
                titleView.setContentDescription("");
                subtitleView.setContentDescription("");
                String urlImg = content.background.pic_url;
                DisplayImageOptions imgOptions = SolteTroApplication.getAlbumOption();
                CommUtils.displayImage(imageView, urlImg, imgOptions);
                if (actionDo == 9) {
                    clickView.setContentDescription("" + content.title.text + "-" + content.subtitle1.text);
                } else {
                    clickView.setContentDescription("" + content.title.text);
                }
                // Restores the original background in case the cell last showed a collect item.
                clickView.setBackgroundDrawable(defaultBackground);
            } else if (this.contentData instanceof ContentGeneralBaseData) {
                // The corner label is hidden for RadioData of type 35 or 36, shown for other
                // radios, and hidden for non-radio data.
                GeneralBaseData data = ((ContentGeneralBaseData) this.contentData).data;
                rootView.setVisibility(View.VISIBLE);
                if (data instanceof RadioData) {
                    if (((RadioData) data).type == 36 || ((RadioData) data).type == 35) {
                        cornerView.setVisibility(View.GONE);
                    } else {
                        cornerView.setVisibility(View.VISIBLE);
                    }
                    clickView.setContentDescription("" + data.name);
                } else {
                    cornerView.setVisibility(View.GONE);
                    clickView.setContentDescription("" + data.name);
                }
                // Collect items get no background; all others get the original one back.
                if ((data instanceof RadioCollectData) || (data instanceof AlbumCollectData)) {
                    clickView.setBackgroundDrawable(null);
                } else {
                    clickView.setBackgroundDrawable(defaultBackground);
                }
                // This branch never shows the title; the subtitle carries the name.
                titleView.setVisibility(View.GONE);
                subtitleView.setText(data.getTitle());
                DisplayImageOptions imgOptions = SolteTroApplication.getAlbumOption();
                // Type 35 or 36 switches to the collect image options and the second text color.
                // For example, type 36 uses getCollectOption and default_text_1.
                if (data.type == 36 || data.type == 35) {
                    subtitleView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_text_1));
                    imgOptions = SolteTroApplication.getCollectOption();
                } else {
                    subtitleView.setTextColor(rootView.getContext().getResources().getColor(R.color.default_text_0));
                }
                titleView.setContentDescription("");
                subtitleView.setContentDescription("");
                String urlImg = data.logo;
                CommUtils.displayImage(imageView, urlImg, imgOptions);
            }
        } else {
            // Null content hides the whole cell rather than leaving stale views.
            rootView.setVisibility(View.GONE);
        }
    }

    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true for every event, so the view's default press handling never runs. The click
     * comes only from performClick on ACTION_UP, which happens before the overlay is hidden.
     * Cancel and outside events hide the overlay without a click, and moves leave it showing.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AppLog.debug("touchListener " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:    // 手指压下屏幕
                    coverView.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:      // 手指在屏幕上移动
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    coverView.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_UP:      // 手指离开屏幕
                    v.performClick();
                    coverView.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    };
    /**
     * Reads contentData when the click happens, so it follows the latest update.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (contentData != null) {
                contentData.OnClick(v);
            }
        }
    };
}
