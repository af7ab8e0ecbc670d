/*
 * Shows a content row with a cover image, title, optional tag, subtitle and rank, plus an
 * expandable action bar with three buttons. Tapping the main layout toggles the bar. The first
 * button forwards to the bound data's OnClick, and the other two pass the cached actionData, or
 * the first content, to the general navigator or the hosting EditPlayActivity. inflateViews seeds
 * actionData during construction, and bind refreshes it whenever the first content is a Content.
 * The expanded flag survives rebinding and is reset only by a second tap or by the tv2 path.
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
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.stereo.EditPlayActivity;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class RecomBox21Holder extends RecomItemHolder implements View.OnClickListener {
    ImageView headImage;
    ImageView arrowView;
    TextView titleView;
    TextView subTitleView;
    TextView titleTagView;
    View dividerView;
    View rankLayout;
    TextView rankView;
    LinearLayout moreLayout;
    TextView actionText0;
    TextView actionText1;
    TextView actionText2;
    /**
     * True while moreLayout is shown. Taps on clickLayout1 flip it and hideMore clears it.
     */
    private boolean expanded = false;
    /**
     * Payload of the first background action of the first content, used by the tv1 and tv2
     * buttons.
     */
    private GeneralBaseData actionData;
    /**
     * Set to 1 when actionData.type is one of the directly opened types and to 0 otherwise. It is
     * recomputed on every tv1 or tv2 tap before use.
     */
    private int actionType = 0;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (recomData != null) {
                recomData.OnClick(v);
            }
        }
    };

    public RecomBox21Holder(Context context, ViewGroup parent, RecomBaseData data) {
        init(context, parent, data);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData data) {
        // recomData must be set before inflateViews, because inflateViews reads the first content
        // from it to seed actionData.
        recomData = data;
        inflateViews(context, parent, data.type);
        bind(data);
    }

    private void inflateViews(Context context, ViewGroup parent, int boxType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.recom_box2_1_layout, parent, false);
        View layout = itemView.findViewById(R.id.clickLayout1);
        headImage = (ImageView) layout.findViewById(R.id.headImage);
        this.rankLayout = (View) layout.findViewById(R.id.rank_layout);
        rankView = (TextView) layout.findViewById(R.id.rank);
        titleView = (TextView) layout.findViewById(R.id.title);
        subTitleView = (TextView) layout.findViewById(R.id.subTitle);
        titleTagView = (TextView) layout.findViewById(R.id.title_tag);
        arrowView = (ImageView) layout.findViewById(R.id.arrtips);
        dividerView = itemView.findViewById(R.id.divid_view);
        actionText0 = (TextView) itemView.findViewById(R.id.tv0);
        actionText1 = (TextView) itemView.findViewById(R.id.tv1);
        actionText2 = (TextView) itemView.findViewById(R.id.tv2);
        moreLayout = (LinearLayout) itemView.findViewById(R.id.layout_more);

        actionText0.setOnClickListener(this);
        actionText1.setOnClickListener(this);
        actionText2.setOnClickListener(this);

        // The click layout uses this holder's own onClick, which toggles the action bar instead of
        // opening the content. itemView gets no listener.
        layout.setOnClickListener(this);
        itemView.setOnClickListener(null);

        // Requires the first content to be a Content with at least one action. Anything else
        // throws during construction. bind refreshes actionData when the new first content is a
        // Content.
        actionData = ((Content) ((RecomAdData) recomData).contentList.get(0)).background.actionList.get(0).iData;
        AppLog.debug("settype " + boxType + "--" + actionData.type);
    }

    @Override
    public void bind(RecomBaseData data) {
        recomData = data;
        if (recomData != null) {
            itemView.setVisibility(View.VISIBLE);
            if (recomData.hasDivid) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            ContentBaseData contentData = ((RecomAdData) recomData).contentList.get(0);
            String titleStr = contentData.getTitle();
            // In debug builds the title is prefixed with the style type in brackets, e.g. "[3]Some
            // title".
            if (AppLog.isDebug) {
                titleStr = "[" + contentData.getStyleType() + "]" + contentData.getTitle();
            }
            titleView.setText(titleStr);
            subTitleView.setText(contentData.getSubLine1());

            int tagWidth = 0;
            // Space left for the title: the screen width minus a fixed 110dp.
            int allWidth = CommUtils.getScreenWidth() - CommUtils.dip2px(itemView.getContext(), 110);
            String tagText = contentData.getTagText();
            if (!TextUtils.isEmpty(tagText)) {
                titleTagView.setVisibility(View.VISIBLE);
                titleTagView.setBackgroundColor(contentData.getTagColor());
                titleTagView.setText(tagText);

                float tvTextSize = titleTagView.getTextSize();
                int tagTextCount = tagText.length();
                // The tag width is estimated as text size times character count. For example, a
                // 30px font and a 2-character tag reserve 60px, which is taken off the title's
                // maximum width. With no tag, the title gets all of allWidth.
                tagWidth = (int) (tvTextSize * tagTextCount);
            } else {
                titleTagView.setVisibility(View.GONE);
            }
            titleView.setMaxWidth(allWidth - tagWidth);


            DisplayImageOptions op = SolteTroApplication.getAlbumOption();
            String imgUrl = null;
            boolean isDj = false;
            if (contentData instanceof Content) {
                Content contentBaseData = (Content) contentData;


                imgUrl = contentBaseData.background.pic_url;
                // Unlike inflateViews, this refresh only happens for Content. For other content
                // types, actionData keeps the value from an earlier bind.
                actionData = contentBaseData.background.actionList.get(0).iData;
                // Action type 4 for Content, or data type 4 for general data, selects the
                // big-corner background and the DJ image options instead of the album ones.
                isDj = contentBaseData.getActionType() == 4;
            } else if (contentData instanceof ContentGeneralBaseData) {
                ContentGeneralBaseData temp = (ContentGeneralBaseData) contentData;
                // When general data has no data object, imgUrl stays null and the default
                // background and album options are used.
                if (temp.data != null) {
                    imgUrl = ((GeneralBaseData) temp.data).logo;
                    isDj = temp.data.type == 4;
                }
            }
            int backId = R.drawable.comm_press_bg_recom_icon;
            if (isDj) {
                backId = R.drawable.comm_press_bg_big_corner;
                op = SolteTroApplication.getDjOption();
            }
            CommUtils.setBackground(headImage, backId);
            CommUtils.displayImage(headImage, imgUrl, op);

            if (recomData.hasRank) {
                rankLayout.setVisibility(View.VISIBLE);
                // The rank is one-based. Ranks above 20 show empty text inside a visible rank
                // layout, and ranks 1 to 3 use tab_sel instead of tab_def. For example, index 2
                // shows "3" in tab_sel, and index 24 shows "" in tab_def.
                int rankCount = ((RecomAdData) recomData).index + 1;
                int rankColor = itemView.getContext().getResources().getColor(R.color.tab_def);
                String rankText = "";
                if (rankCount <= 20) {
                    rankText = Integer.toString(rankCount);
                }
                if (rankCount <= 3) {
                    rankColor = itemView.getContext().getResources().getColor(R.color.tab_sel);
                }
                rankView.setText(rankText);
                rankView.setTextColor(rankColor);
            } else {
                rankLayout.setVisibility(View.GONE);
            }
        } else {
            // With null data the whole row is hidden, and its views keep their old content.
            itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // Each button reads recomData or actionData as stored by the latest bind.
        switch (v.getId()) {
            case R.id.clickLayout1:
                expanded = !expanded;
                moreLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
                break;
            case R.id.tv0:
                recomData.OnClick(v);
                break;
            case R.id.tv1:
                // data types 6, 11, 30 and 36 are opened directly
                if (actionData.type == 6
                        || actionData.type == 11
                        || actionData.type == 30
                        || actionData.type == 36) {
                    actionType = 1;
                } else {
                    actionType = 0;
                }
                // Directly opened types go to the general navigator from any context. Other types
                // need an EditPlayActivity host; elsewhere the tap does nothing.
                if (actionType == 1) {
                    ActivityNavigator.openGeneralData(v.getContext(), actionData);
                } else if (context instanceof EditPlayActivity) {
                    ((EditPlayActivity) context).showRadioList(actionData);
                }
                break;
            case R.id.tv2:
                // The action bar is collapsed before the content is applied. This branch checks
                // the context type.
                hideMore();
                if (actionData.type == 6
                        || actionData.type == 11
                        || actionData.type == 30
                        || actionData.type == 36
                ) {
                    actionType = 1;
                } else {
                    actionType = 0;
                }
                // applyContent receives the first content itself, not actionData, together with
                // the computed actionType. Outside an EditPlayActivity the tap only collapses the
                // bar.
                if (context instanceof EditPlayActivity) {
                    ((EditPlayActivity) context).applyContent(((RecomAdData) recomData).contentList.get(0), actionType);
                }
                break;
        }
    }

    /**
     * Collapses the action bar and resets the flag, so the next tap on clickLayout1 expands it
     * again.
     */
    private void hideMore() {
        expanded = false;
        moreLayout.setVisibility(View.GONE);
    }

}
