package InternetRadio.all.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomSpaceData;

/**
 * Type 3 row: a gap between two groups of rows (layout recom_space); the line along its top
 * (id hline) shows only when the RecomSpaceData has lineTop set. The same view is reachable as
 * itemView (adapter rows) and view (list headers).
 */
public class RecomSpaceView extends RecomItemHolder {
	public View view;
	private View topLine;

	public RecomSpaceView(Context context, ViewGroup parent, RecomBaseData data) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = inflater.inflate(R.layout.recom_space, parent, false);
		view = itemView;
		topLine = itemView.findViewById(R.id.hline);
		// Not clickable, so a tap on the gap does nothing and shows no press.
		itemView.setOnClickListener(null);
		itemView.setClickable(false);
		bind(data);
	}

	@Override
	public void bind(RecomBaseData data) {
		recomData = data;
		// Without the line view in the layout only the data is kept.
		if (topLine == null) {
			return;
		}
		// Data that is not RecomSpaceData, null included, shows the line.
		boolean line = true;
		if (data instanceof RecomSpaceData) {
			line = ((RecomSpaceData) data).lineTop;
		}
		topLine.setVisibility(line ? View.VISIBLE : View.GONE);
	}
}
