package InternetRadio.all;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;

/**
 * One post row of the Mine tab's "my community" block (layout item_community): the post title
 * and its update time. A tap opens the post.
 */
public class Layout_CommunityItem_1x1 extends LinearLayout {
	private TextView titleView;
	private TextView dateView;
	private GeneralBaseData data;

	public Layout_CommunityItem_1x1(Context context) {
		super(context);
		init(context);
	}

	public Layout_CommunityItem_1x1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// attachToRoot true makes the layout's views children of this row, so findViewById below
		// finds them.
		LayoutInflater.from(context).inflate(R.layout.item_community, this, true);
		titleView = (TextView) findViewById(R.id.item_community_title_tv);
		dateView = (TextView) findViewById(R.id.item_community_date_tv);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A row tapped before setData, or after a null post, does nothing.
				if (data != null) {
					data.onClick(v);
				}
			}
		});
	}

	public void setData(GeneralBaseData post) {
		data = post;
		// null blanks both texts but keeps the row's current visibility.
		if (post == null) {
			titleView.setText("");
			dateView.setText("");
			return;
		}
		titleView.setText(post.name);
		dateView.setText(post.getUpTime());
		// A row hidden earlier shows again once it has a post.
		setVisibility(View.VISIBLE);
	}
}
