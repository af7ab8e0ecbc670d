package cn.soltetro.adapter;

import InternetRadio.all.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Cells of one emoticon page: each name ("ee_1"... or "delete_expression") is shown as the
 * drawable of that name (layout row_expression).
 */
public class ExpressionAdapter extends ArrayAdapter<String> {
	private final LayoutInflater inflater;

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only its image and description are set for each
		// position.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.row_expression, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.iv_expression);
		String name = getItem(position);
		// getIdentifier gives 0 when no drawable has this name. The image is then cleared, so a
		// recycled cell does not keep the emoticon it showed before.
		int resId = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
		if (resId != 0) {
			image.setImageResource(resId);
		} else {
			image.setImageDrawable(null);
		}
		// The item name is also the accessibility text of the cell.
		image.setContentDescription(name);
		return view;
	}
}
