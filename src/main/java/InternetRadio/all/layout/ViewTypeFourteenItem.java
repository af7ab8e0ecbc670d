package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.ClickGuard;

/**
 * Type 14 row: two list entries side by side (layout category_2x1, cells item1 and item2), built by
 * CommonListAdapter.setItemsWithType when every entry is of type 1. Each cell shows the entry's
 * title and opens it on a tap; with hasArr set the cells carry the arrow mark. A missing second
 * entry leaves its cell empty.
 */
public class ViewTypeFourteenItem extends RecomItemHolder {
	public static final int CELL_COUNT = 2;
	private TextView[] cells = new TextView[CELL_COUNT];
	private GeneralBaseData[] cellData = new GeneralBaseData[CELL_COUNT];

	public ViewTypeFourteenItem(Context context, ViewGroup parent, RecomBaseData data) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = inflater.inflate(R.layout.category_2x1, parent, false);
		cells[0] = (TextView) itemView.findViewById(R.id.item1);
		cells[1] = (TextView) itemView.findViewById(R.id.item2);
		for (int i = 0; i < CELL_COUNT; i++) {
			// Each listener reads its own slot of cellData at tap time, so bind can change a
			// cell's entry without a new listener.
			final int index = i;
			cells[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ClickGuard.isFastClick()) {
						return;
					}
					if (cellData[index] != null) {
						cellData[index].onClick(v);
					}
				}
			});
		}
		// Only the two cells react to taps; the row itself takes none.
		itemView.setOnClickListener(null);
		bind(data);
	}

	@Override
	public void bind(RecomBaseData data) {
		recomData = data;
		if (data == null) {
			itemView.setVisibility(View.GONE);
			return;
		}
		itemView.setVisibility(View.VISIBLE);
		// Any non-null data passed to bind must be a RecomAdData.
		RecomAdData adData = (RecomAdData) data;
		for (int i = 0; i < CELL_COUNT; i++) {
			GeneralBaseData item = null;
			// With fewer than two contents, or a content that is not ContentGeneralBaseData, the
			// cell stays empty.
			if (i < adData.contentList.size()) {
				ContentBaseData content = adData.contentList.get(i);
				if (content instanceof ContentGeneralBaseData) {
					item = ((ContentGeneralBaseData) content).data;
				}
			}
			cellData[i] = item;
			TextView cell = cells[i];
			// Text, arrow, click and description are all cleared, since the holder may be rebound
			// from a row whose cell was filled.
			if (item == null) {
				cell.setText("");
				cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				cell.setClickable(false);
				cell.setContentDescription("");
			} else {
				cell.setText(item.getTitle());
				cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, data.hasArr ? R.drawable.image_arraw_right : 0, 0);
				cell.setClickable(true);
				cell.setContentDescription(item.getTitle());
			}
		}
	}
}
