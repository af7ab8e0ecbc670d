/*
 * Renders a single-line ad row whose title comes from the first entry of the item's content list,
 * with an optional divider and rank number. The constructor inflates the layout and then calls
 * bind. bind can be called again later to reuse the same views for new data. Taps on the inner
 * click layout go to the OnClick of whatever data bind last stored in recomData.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentSearchData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.AppLog;

public class RecomAd5Holder extends RecomItemHolder {
    private TextView title;
    private TextView rankView;
    private View dividerView;

    public RecomAd5Holder(Context context, ViewGroup parent, RecomBaseData data) {
        AppLog.error("LayoutRecommAd5 init");
        init(context, parent, data);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData data) {
        inflateViews(context, parent, data.type);
        bind(data);
    }

    private void inflateViews(Context context, ViewGroup parent, int boxType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the parent only supplies layout params and the
        // caller must add itemView itself.
        itemView = inflater.inflate(R.layout.recom_ad5_layout, parent, false);
        View layout = (View) itemView.findViewById(R.id.clickLayout1);
        dividerView = itemView.findViewById(R.id.divid_view);
        title = (TextView) layout.findViewById(R.id.text);
        this.rankView = (TextView) layout.findViewById(R.id.rank);
        // The rank starts hidden until bind reads hasRank.
        rankView.setVisibility(View.GONE);
        layout.setOnClickListener(clickListener);
    }

    @Override
    public void bind(RecomBaseData data) {
        recomData = data;
        if (recomData != null) {
            if (recomData.hasDivid) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            if (rankView != null) {
                if (recomData.hasRank) {
                    rankView.setVisibility(View.VISIBLE);
                    if (recomData instanceof RecomAdData) {
                        RecomAdData adData = (RecomAdData) recomData;
                        // index is zero-based, so index 0 is shown as "1". Data that is not
                        // RecomAdData leaves the rank view visible with its previous text.
                        int index = adData.index + 1;
                        rankView.setText(Integer.toString(index));
                    }
                } else {
                    rankView.setVisibility(View.GONE);
                }
            }
            if (title != null) {
                // This cast is unconditional, so non-null data must be RecomAdData here. A null or
                // empty list leaves the title as it was.
                if (((RecomAdData) recomData).contentList != null && ((RecomAdData) recomData).contentList.size() > 0) {
                    ContentBaseData contentBaseData = ((RecomAdData) recomData).contentList.get(0);
                    if (contentBaseData instanceof Content) {
                        Content contentData = (Content) contentBaseData;
                        title.setText(contentData.title.text);
                    } else if (contentBaseData instanceof ContentSearchData) {
                        ContentSearchData contentData = (ContentSearchData) contentBaseData;
                        title.setText(contentData.title);
                        // Only search results get the fixed dark grey colour and 14sp size. A
                        // reused view keeps that colour and size when it is later bound to a
                        // Content.
                        title.setTextColor(Color.parseColor("#303030"));
                        title.setTextSize(14);
                    }

                }
            }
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
