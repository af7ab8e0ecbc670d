package InternetRadio.all.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Cells of the bottom menu grid: one per menu item, its icon above its title.
 */
public class MenuAdapter extends BaseAdapter {

	private final Context context;
	private final Menu menu;

	public MenuAdapter(Context context, Menu menu) {
		this.context = context;
		this.menu = menu;
	}

	@Override
	public int getCount() {
		// A null menu gives an empty grid; the other getters expect a menu, since positions come
		// from getCount.
		return menu == null ? 0 : menu.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return menu.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return menu.getItem(position).getItemId();
	}

	private static class Holder {
		ImageView icon;
		TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled view is reused only if it carries a Holder; any other view is replaced.
		if (convertView == null || !(convertView.getTag() instanceof Holder)) {
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			// 6 dp padding in pixels: 12 px at density 2.0.
			int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
			cell.setPadding(pad, pad, pad, pad);
			holder = new Holder();
			holder.icon = new ImageView(context);
			holder.title = new TextView(context);
			holder.title.setGravity(Gravity.CENTER);
			holder.title.setTextColor(Color.WHITE);
			// The one-argument setTextSize takes sp.
			holder.title.setTextSize(12);
			cell.addView(holder.icon);
			cell.addView(holder.title);
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (Holder) convertView.getTag();
		}
		MenuItem item = getItem(position);
		holder.icon.setImageDrawable(item.getIcon());
		holder.title.setText(item.getTitle());
		convertView.setContentDescription(item.getTitle());
		return convertView;
	}
}
