package InternetRadio.all.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.soltetro.protocol.RecomBaseData;

/**
 * Row for a type no holder knows: an empty view of no height, so unknown data takes no space and
 * breaks nothing.
 */
public class ViewTypeDefaultItem extends RecomItemHolder {

	public ViewTypeDefaultItem(Context context, ViewGroup parent, RecomBaseData data) {
		itemView = new View(context);
		// AbsListView params of height 0, so the list keeps the row but it takes no space.
		itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		bind(data);
	}

	@Override
	public void bind(RecomBaseData data) {
		recomData = data;
	}
}
