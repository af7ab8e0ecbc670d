/*
 * Lays out two RecomPairCellHolder cells side by side, with a top, middle, bottom or single
 * background layout chosen from the data's type. The cells are created once in inflateViews, which
 * reads recomData, so init stores the data before inflating. bind then rebinds the same two cells.
 * A missing entry gives its cell null content, and binding null data passes null to both cells.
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

public class RecomTwoPairHolder extends RecomItemHolder {
    public static final int PAIR_COUNT = 2;
    private ArrayList<RecomPairCellHolder> items = new ArrayList<RecomPairCellHolder>();

    public RecomTwoPairHolder(Context context, ViewGroup parent, RecomBaseData data) {
        init(context, parent, data);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData data) {
        recomData = data;
        inflateViews(context, parent, data.type);
        bind(data);
    }

    private void inflateViews(Context context, ViewGroup parent, int pairType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int padding = CommUtils.dip2px(context, 4);
        int imgPadding = 0;
        // pair types: 10 top, 11 middle, 12 bottom, anything else a single pair
        if (pairType == 10) {
            itemView = inflater.inflate(R.layout.recom_two_layout_top, parent, false);
            // Every branch uses the same image padding of twice 4dp; only the inflated layout
            // differs.
            imgPadding = padding * 2;
        } else if (pairType == 11) {
            itemView = inflater.inflate(R.layout.recom_two_layout_mid, parent, false);
            imgPadding = padding * 2;
        } else if (pairType == 12) {
            itemView = inflater.inflate(R.layout.recom_two_layout_bottom, parent, false);
            imgPadding = padding * 2;
        } else {
            itemView = inflater.inflate(R.layout.recom_two_layout_one, parent, false);
            imgPadding = padding * 2;
        }
        LinearLayout layoutAll = (LinearLayout) itemView;

        // Each cell gets half of the screen width minus 8dp of outer padding. For example, if 4dp
        // is 12px on a 1080px screen, bW = (1080 - 24) / 2 = 528px.
        int bW = (CommUtils.getScreenWidth() - padding * 2) / PAIR_COUNT;
        RecomAdData adData = ((RecomAdData) recomData);
        for (int i = 0; i < PAIR_COUNT; i++) {
            ContentBaseData contentData = null;
            if (i < adData.contentList.size()) {
                contentData = adData.contentList.get(i);
            }
            RecomPairCellHolder item1 = new RecomPairCellHolder(context, parent, contentData);
            items.add(item1);
            layoutAll.addView(item1.rootView);
            ViewGroup.LayoutParams params = item1.rootView.getLayoutParams();
            if (params != null) {
                params.width = bW;
                // The cell height is the image padding plus half of the cell width less the
                // padding. In the example above that is 24 + (528 - 24) / 2 = 276px. Cells whose
                // root has no layout params keep their own size.
                params.height = imgPadding + (bW - padding * 2) / PAIR_COUNT;
            }
        }

        itemView.setOnClickListener(null);
    }

    @Override
    public void bind(RecomBaseData data) {
        recomData = data;
        for (int i = 0; i < PAIR_COUNT; i++) {
            RecomPairCellHolder item1 = items.get(i);
            ContentBaseData contentData = null;
            if (recomData != null) {
                RecomAdData adData = ((RecomAdData) recomData);
                if (i < adData.contentList.size()) {
                    contentData = adData.contentList.get(i);
                }
            }
            // Cells are always rebound, including with null, so content from an earlier bind is
            // replaced.
            item1.bind(contentData);
        }
    }

}
