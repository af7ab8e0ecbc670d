/*
 * Renders a section header with a title and, when shortcut text exists, an icon and a clickable
 * row that forwards to the bound data. bind switches the row's click listener on or off from the
 * shortcut text, so the listener set in inflateViews is only a starting state. Non-null data must
 * be RecomTitleData with a non-null shortcut.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.utils.ClickGuard;

public class RecomTitleHolder extends RecomItemHolder {
    private TextView titleView;
    private TextView moreView;
    private ImageView titleIcon;
    private View dividerView;

    public RecomTitleHolder(Context context, ViewGroup parent, RecomBaseData data) {
        init(context, parent, data);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData data) {
        inflateViews(context, parent);
        bind(data);
    }

    private void inflateViews(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.recom_title_layout, parent,
                false);
        titleView = (TextView) itemView.findViewById(R.id.title);
        moreView = (TextView) itemView.findViewById(R.id.more);
        titleIcon = (ImageView) itemView.findViewById(R.id.title_icon);
        dividerView = itemView.findViewById(R.id.divid_view);
        // The divider starts hidden and bind never changes it.
        dividerView.setVisibility(View.GONE);
        itemView.setOnClickListener(clickListener);
    }

    @Override
    public void bind(RecomBaseData data) {
        recomData = data;
        if (recomData != null) {
            itemView.setVisibility(View.VISIBLE);
            RecomTitleData adData = (RecomTitleData) recomData;
            titleView.setText(adData.title);
            // Empty shortcut text hides the icon and removes the click listener, so the header
            // can't be tapped. moreView still receives the empty text.
            if (!TextUtils.isEmpty(adData.shortcut.text)) {
                titleIcon.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(clickListener);
            } else {
                titleIcon.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
            }
            moreView.setText(adData.shortcut.text);
            titleView.setContentDescription("\u00a0");
            // The readable description goes on moreView as a fixed prefix plus the title, while
            // the title itself gets only a no-break space.
            moreView.setContentDescription("进入" + adData.title);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ClickGuard drops taps that come too quickly after the previous one.
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (recomData != null) {
                recomData.OnClick(v);
            }
        }
    };
}
