/*
 * Lays out a row of three GridAdView cells, filled in order from the item's content list. The
 * cells are created once in inflateViews, which reads recomData, so init stores the data before
 * inflating. bind later updates the same three cells in place. Entries after the third are
 * ignored, and cells without a matching entry get null.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class RecomThreeHolder extends RecomItemHolder {
    /**
     * After inflation the items list has exactly this many entries, which bind relies on when it
     * calls items.get(i).
     */
    public static final int ITEM_COUNT = 3;
    private ArrayList<GridAdView> items = new ArrayList<GridAdView>();

    public RecomThreeHolder(Context context, ViewGroup parent, RecomBaseData data) {
        init(context, parent, data);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData data) {
        recomData = data;
        inflateViews(context, parent);
        bind(data);
    }

    private void inflateViews(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = inflater.inflate(R.layout.recom_three_layout, parent, false);
        LinearLayout layoutAll = (LinearLayout) itemView;

        int padding = CommUtils.dip2px(context, 4);
        layoutAll.setPadding(padding, padding, padding, padding);

        // inflateViews dereferences this directly, so it needs non-null RecomAdData with a
        // non-null contentList.
        RecomAdData adData = ((RecomAdData) recomData);
        for (int i = 0; i < ITEM_COUNT; i++) {
            ContentBaseData contentData = null;
            if (i < adData.contentList.size()) {
                contentData = adData.contentList.get(i);
            }
            GridAdView contentView = new GridAdView(context, parent, contentData);
            items.add(contentView);
            layoutAll.addView(contentView.rootView);
        }

        itemView.setOnClickListener(null);
    }

    @Override
    public void bind(RecomBaseData data) {
        recomData = data;
        RecomAdData adData = ((RecomAdData) recomData);
        for (int i = 0; i < ITEM_COUNT; i++) {
            if (this.recomData != null) {
                ContentBaseData contentData = null;
                // With two contents, cells 0 and 1 get data and cell 2 is updated with null.
                if (i < adData.contentList.size()) {
                    contentData = adData.contentList.get(i);
                }
                GridAdView item = items.get(i);
                item.update(contentData);
            } else {
                // The cast of null in bind succeeds, so null data reaches this branch and clears
                // every cell.
                items.get(i).update(null);
            }
        }
    }

}
