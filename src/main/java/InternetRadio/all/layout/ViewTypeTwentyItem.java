package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;

/**
 * Type 20 row: a choice in a list (layout recommend_item): the title of its first content, with
 * the check mark (checkImage) and the selected colour when the row is the adapter's selected
 * position (CommonListAdapter.toggleSelection). The position is fixed when the row is built.
 */
public class ViewTypeTwentyItem extends RecomItemHolder {
	private TextView titleView;
	private View checkView;
	private boolean selected;

	public ViewTypeTwentyItem(Context context, ViewGroup parent, RecomBaseData data, int selectedPosition, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = inflater.inflate(R.layout.recommend_item, parent, false);
		titleView = (TextView) itemView.findViewById(R.id.title);
		checkView = itemView.findViewById(R.id.checkImage);
		// A negative selectedPosition means no row is selected. The state is fixed here and bind
		// never changes it, so a new selection needs new holders.
		selected = selectedPosition >= 0 && selectedPosition == position;
		bind(data);
	}

	@Override
	public void bind(RecomBaseData data) {
		recomData = data;
		ContentBaseData content = null;
		if (data instanceof RecomAdData && ((RecomAdData) data).contentList.size() > 0) {
			content = ((RecomAdData) data).contentList.get(0);
		}
		if (content == null) {
			itemView.setVisibility(View.GONE);
			return;
		}
		itemView.setVisibility(View.VISIBLE);
		titleView.setText(content.getTitle());
		// Colour, check mark and selected state are all set from the one flag, so they always
		// agree.
		titleView.setTextColor(itemView.getResources().getColor(selected ? R.color.tab_sel : R.color.default_text_0));
		if (checkView != null) {
			checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
		}
		itemView.setSelected(selected);
	}
}
