/*
 * Shows a section title from RecomTitleData with an optional coloured tag, and hides the row when
 * bound to null. The holder sets no click listener. bind only refreshes the title and tag and can
 * be called repeatedly on the same views. Any non-null data must be RecomTitleData, because it is
 * cast without a check.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData;

public class RecomTitleAdHolder extends RecomItemHolder {
    private TextView titleView;
    private TextView tagView;

    public RecomTitleAdHolder(Context context, ViewGroup parent, RecomBaseData data) {
        init(context, parent, data);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData data) {
        inflateViews(context, parent);
        bind(data);
    }

    private void inflateViews(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.recom_ad_title_layout, parent,
                false);
        titleView = (TextView) itemView.findViewById(R.id.title);
        tagView = (TextView) itemView.findViewById(R.id.ad_text);
    }

    @Override
    public void bind(RecomBaseData data) {
        recomData = data;
        if (recomData != null) {
            itemView.setVisibility(View.VISIBLE);
            RecomTitleData adData = (RecomTitleData) recomData;
            titleView.setText(adData.title);
            // The title's accessibility description is replaced with a single no-break space.
            titleView.setContentDescription("\u00a0");

            String tagText = adData.getTagText();
            // A null or empty tag hides the tag view. Otherwise both its background colour and its
            // text come from the data.
            if (!TextUtils.isEmpty(tagText)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setBackgroundColor(adData.getTagColor());
                tagView.setText(tagText);
            } else {
                tagView.setVisibility(View.GONE);
            }
        } else {
            itemView.setVisibility(View.GONE);
        }
    }
}
