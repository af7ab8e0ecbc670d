/*
 * Builds a category row with a left block (icon and name) and two columns of text cells, and fills
 * them from the first content entry of a RecomAdData. The constructor inflates the layout once,
 * then calls bind; bind can be called again later to refill the same views. The number of cell
 * rows is derived from the data's type. The left block and every cell store their data object as
 * the view tag, and the click listeners read that tag back. A click therefore always acts on
 * whatever the most recent bind stored.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.ChildrenData;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AllTypeHolder extends RecomItemHolder {
	ImageView leftIcon;
	TextView leftText;
	/**
	 * Cells in creation order, alternating middle then right column, so even indices are middle
	 * cells and index i is filled from childrenList entry i.
	 */
	ArrayList<TextView> itemViews;
	
	private View leftLayout;
	
	/**
	 * One listener shared by every cell; a cell whose tag is null (no child bound to it) ignores
	 * the click.
	 */
	OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ChildrenData data = (ChildrenData) v.getTag();
			if (data != null) {
				data.onClick(v);
			}
		}
	};
	
	public AllTypeHolder(Context context, ViewGroup parent, RecomBaseData data) {
		init(context, parent, data);
	}
	
	/**
	 * data must be non-null because data.type is read during inflation; bind then sets recomData
	 * again and fills the views.
	 */
	private void init(Context context, ViewGroup parent, RecomBaseData data) {
		recomData = data;
		inflateLayout(context, parent, data.type);
		bind(data);
	}

	private void inflateLayout(Context context, ViewGroup parent, int type) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = inflater.inflate(R.layout.all_type_layout,
				parent, false);
		

		leftIcon = (ImageView)itemView.findViewById(R.id.left_icon);
		leftText = (TextView)itemView.findViewById(R.id.left_text);
		
		itemViews = new ArrayList<TextView>();
		
		leftLayout = itemView.findViewById(R.id.all_type_left);
		
		LinearLayout middleLayout = (LinearLayout) itemView.findViewById(R.id.all_type_mid);
		LinearLayout rightLayout = (LinearLayout) itemView.findViewById(R.id.all_type_right);
		
		LinearLayout middleItemLayout = (LinearLayout) middleLayout.findViewById(R.id.all_type_item);
		LinearLayout rightItemLayout = (LinearLayout) rightLayout.findViewById(R.id.all_type_item);
		
		// 根据type控制item数量
		int count = type - 21 + 1;
		// Rows per column are type - 20, so type 21 gives one row per column and type 23 gives
		// three; a type of 20 or less creates no cells at all, and itemViews ends up holding 2 *
		// count views.
		for (int i = 0; i < count; i++) {
			TextView middleItem = createItemText(inflater, parent);
			TextView rightItem = createItemText(inflater, parent);
			middleItem.setOnClickListener(itemClickListener);
			rightItem.setOnClickListener(itemClickListener);
			
			itemViews.add(middleItem);
			itemViews.add(rightItem);
			
			middleItemLayout.addView(middleItem);
			rightItemLayout.addView(rightItem);

			// 如果不是最后一个 就要加分割线 
			if (count > 1 && i < count - 1) {
				// Dividers go only between rows: with count 3, lines follow rows 0 and 1 in each
				// column but not row 2.
				View line = inflater.inflate(R.layout.line1, parent, false);
				middleItemLayout.addView(line);
				
				View line2 = inflater.inflate(R.layout.line1, parent, false);
				rightItemLayout.addView(line2);
			}
		}
		
		// Clears any listener on the row itself, so only the left block and the cells react to
		// taps.
		itemView.setOnClickListener(null);
		// Reads the GeneralBaseData that bind stored as the tag; a null tag makes the tap do
		// nothing.
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GeneralBaseData data = (GeneralBaseData) v.getTag();
				if (data != null) {
					data.onClick(v);
				}
			}
		});
	}
	
	private TextView createItemText(LayoutInflater inflater, ViewGroup parent) {
		TextView text = (TextView) inflater.inflate(R.layout.all_type_item_text,
				parent, false);
		return text;
	}
	
	/**
	 * Only a RecomAdData whose first entry is a ContentGeneralBaseData fills the views; any other
	 * data type leaves the views unchanged. item0 is used without a null check.
	 */
	@Override
	public void bind(RecomBaseData data) {  
		recomData = data;
		if (recomData != null && recomData instanceof RecomAdData) {
			RecomAdData recomAdData = (RecomAdData)recomData;
			if (recomAdData.contentList.size() > 0) {
				ContentBaseData cbd = recomAdData.contentList.get(0);
				if (cbd instanceof ContentGeneralBaseData) {
					ContentGeneralBaseData cgbd = (ContentGeneralBaseData) cbd;
					GeneralBaseData item0 = null;
					item0 = cgbd.data;
					ImageLoader.getInstance().displayImage(item0.icon, leftIcon, SolteTroApplication.getCategoryOption());
					leftText.setText(item0.name);
					leftLayout.setTag(item0); //绑定event item0
					
					// Cells past the end of childrenList are blanked and untagged, so with 4 cells
					// and 3 children, cell 3 shows "" and ignores taps; children beyond the cell
					// count are never shown.
					for (int i = 0; i < itemViews.size(); i++) {
						TextView item = itemViews.get(i);
						ChildrenData chidData = null;
						if (i < item0.childrenList.size()) {
							chidData = item0.childrenList.get(i);
							item.setTag(chidData); //绑定event
							item.setText(chidData.name);
						} else {
							item.setText("");
							item.setTag(null);
						}
					}
				
				}
			} else {
				// An empty content list only clears the left tag, so the left block stops
				// responding, while the icon, name and cell tags from an earlier bind stay in
				// place.
				leftLayout.setTag(null);
			}
		}
	}
}
