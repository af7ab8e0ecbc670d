package InternetRadio.all;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

/**
 * Adapter of the pop-up menu lists: one centred text row per title.
 */
public class y extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> titles;

	public y(Context context, ArrayList<String> titles) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.titles = titles == null ? new ArrayList<String>() : titles;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public String getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// Only a TextView row from this adapter is reused; any other view gets a new one.
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			tv = new TextView(context);
			// The padding is 14 dp converted to pixels for this screen. Text size 16 is in sp, the
			// TextView default unit.
			int pad = CommUtils.dip2px(context, 14);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			tv.setTextColor(Color.BLACK);
			// List rows take AbsListView.LayoutParams: full width, with the height set by the
			// text.
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		tv.setText(getItem(position));
		return tv;
	}
}
