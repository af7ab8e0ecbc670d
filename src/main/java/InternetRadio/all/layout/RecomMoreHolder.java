/*
 * Renders a "more" row whose text comes from a SearchMoreData title. The whole row is the click
 * target and forwards to the bound data's OnClick. bind hides the row for null data and casts any
 * non-null data to SearchMoreData without a check.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.SearchMoreData;
import cn.soltetro.utils.ClickGuard;

public class RecomMoreHolder extends RecomItemHolder {
    private TextView titleView;

    public RecomMoreHolder(Context context, ViewGroup parent, RecomBaseData data) {
        init(context, parent, data);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData data) {
        inflateViews(context, parent);
        bind(data);
    }

    private void inflateViews(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.recommend_more, parent,
                false);
        titleView = (TextView) itemView.findViewById(R.id.title);
        itemView.setOnClickListener(clickListener);
    }

    @Override
    public void bind(RecomBaseData data) {
        recomData = data;
        if (recomData != null) {
            itemView.setVisibility(View.VISIBLE);
            SearchMoreData adData = (SearchMoreData) recomData;
            titleView.setText(adData.title);
            // The title's own description is a single no-break space. The readable description
            // goes on itemView as a fixed prefix followed by the title.
            titleView.setContentDescription("\u00a0");
            itemView.setContentDescription("进入" + adData.title);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps that ClickGuard reports as too fast are dropped before reaching the data.
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (recomData != null) {
                recomData.OnClick(v);
            }
        }
    };
}
