package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.ClickGuard;
import cn.soltetro.utils.CommUtils;

/**
 * Type 17 row: one entry as a line (layout recom_chapter_layout): picture, title and up to two
 * sub lines of its first content; a tap opens that content. Empty lines are hidden.
 */
public class ViewTypeSeventeenItem extends RecomItemHolder {
	private ImageView imageView;
	private TextView titleView;
	private TextView subLine1View;
	private TextView subLine2View;
	private ContentBaseData content;

	public ViewTypeSeventeenItem(Context context, ViewGroup parent, RecomBaseData data) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = inflater.inflate(R.layout.recom_chapter_layout, parent, false);
		imageView = (ImageView) itemView.findViewById(R.id.image);
		titleView = (TextView) itemView.findViewById(R.id.title);
		subLine1View = (TextView) itemView.findViewById(R.id.subLine1);
		subLine2View = (TextView) itemView.findViewById(R.id.subLine2);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated taps within ClickGuard's window are dropped.
				if (ClickGuard.isFastClick()) {
					return;
				}
				if (content != null) {
					content.OnClick(v);
				}
			}
		});
		bind(data);
	}

	@Override
	public void bind(RecomBaseData data) {
		recomData = data;
		// Reset first, so a rebind with no content cannot leave the tap opening the previous
		// content.
		content = null;
		// Only the first content is shown. Data that is not RecomAdData, or has an empty list,
		// hides the row.
		if (data instanceof RecomAdData && ((RecomAdData) data).contentList.size() > 0) {
			content = ((RecomAdData) data).contentList.get(0);
		}
		if (content == null) {
			itemView.setVisibility(View.GONE);
			return;
		}
		itemView.setVisibility(View.VISIBLE);
		// Each line hides when empty, so the layout closes up around missing sub lines.
		setTextOrHide(titleView, content.getTitle());
		setTextOrHide(subLine1View, content.getSubLine1());
		setTextOrHide(subLine2View, content.getSubLine2());
		itemView.setContentDescription(content.getTitle());
		if (imageView != null) {
			// Content of other kinds leaves the image view as it was.
			if (content instanceof Content) {
				CommUtils.displayImage(imageView, ((Content) content).background.pic_url, SolteTroApplication.getAlbumOption());
			} else if (content instanceof ContentGeneralBaseData) {
				CommUtils.displayImage(imageView, ((ContentGeneralBaseData) content).data.logo, SolteTroApplication.getAlbumOption());
			}
		}
	}

	private void setTextOrHide(TextView view, String text) {
		// A view missing from the layout is ignored.
		if (view == null) {
			return;
		}
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}
}
