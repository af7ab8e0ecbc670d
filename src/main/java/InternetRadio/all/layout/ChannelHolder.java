/*
 * Shows one channel row, an image and a title taken from the first Content entry of a RecomAdData,
 * and forwards taps on the row to that data. The constructor inflates the layout and then calls
 * bind, which can be called again to reuse the views; null data hides the row.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.ClickGuard;
import cn.soltetro.utils.CommUtils;

public class ChannelHolder extends RecomItemHolder {
	private TextView title;
	private ImageView icon;

	/**
	 * ClickGuard.isFastClick() drops rapid repeat taps; otherwise the tap goes to whichever data
	 * the last bind stored.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ClickGuard.isFastClick()) {
				return;
			}
			if (recomData != null) {
				recomData.OnClick(v);
			}
		}
	};

	public ChannelHolder(Context context, ViewGroup parent, RecomBaseData data) {
		init(context, parent, data);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData data) {
		inflateLayout(context, parent);
		bind(data);
	}

	private void inflateLayout(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = inflater.inflate(R.layout.all_channel_layout, parent, false);
		icon = (ImageView) itemView.findViewById(R.id.icon);
		title = (TextView) itemView.findViewById(R.id.title);
		itemView.setOnClickListener(clickListener);

	}

	@Override
	public void bind(RecomBaseData data) {
		recomData = data;
		if (recomData != null) {
			itemView.setVisibility(View.VISIBLE);
			// Non-null data must be a RecomAdData whose first entry is a Content, or the casts
			// throw; an empty list leaves the image and title from the previous bind.
			RecomAdData recomAdData = (RecomAdData) recomData;
			if (recomAdData.contentList.size() > 0) {
				Content content = (Content) recomAdData.contentList.get(0);
				CommUtils.displayImage(icon, content.background.pic_url, SolteTroApplication.getRadioOption());
				String titleStr = content.getTitle();
				title.setText(titleStr);
				// The title view's own description is a non-breaking space, while the full title
				// is set as the description of the whole row view.
				title.setContentDescription("\u00A0");//非断行的空格
				itemView.setContentDescription(titleStr);
			}
		} else {
			itemView.setVisibility(View.GONE);
		}
	}
}
