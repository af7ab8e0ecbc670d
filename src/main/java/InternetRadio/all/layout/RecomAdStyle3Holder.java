/*
 * Renders the same kind of list row as the other recommendation styles: cover image, title,
 * subtitle, optional tag, rank, arrow and divider, from the first content entry of a RecomAdData.
 * Here the tag does not narrow the title. Instead the title is prefixed with enough spaces to
 * leave room for the tag shown before it. The constructor inflates the layout and then calls bind,
 * which can run again to rebind the views. Taps on the inner click layout go to whichever data is
 * bound at that moment.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class RecomAdStyle3Holder extends RecomItemHolder {
	ImageView headImage;

	View rankLayout;
	TextView rank;
	ImageView arrow;
	TextView title;
	TextView subTitle;
	TextView titleTag;

	View dividView;

	/**
	 * recomData is read at tap time, so the listener follows the latest bind.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (recomData != null) {
				recomData.OnClick(v);
			}
		}
	};

	public RecomAdStyle3Holder(Context context, ViewGroup parent, RecomBaseData data) {
		init(context, parent, data);
	}
	
	/**
	 * data must be non-null because data.type is read before bind runs.
	 */
	private void init(Context context, ViewGroup parent, RecomBaseData data) {
		recomData = data;
		inflateLayout(context, parent, data.type);
		bind(data);
	}

	private void inflateLayout(Context context, ViewGroup parent, int style) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = inflater.inflate(R.layout.recom_ad2_3_layout,
				parent, false);

		View clickLayout = itemView.findViewById(R.id.clickLayout1);
		headImage = (ImageView) clickLayout.findViewById(R.id.headImage);
		
		rankLayout = clickLayout.findViewById(R.id.rank_layout);
		rank = (TextView) clickLayout.findViewById(R.id.rank);
		title = (TextView) clickLayout.findViewById(R.id.title);
		subTitle = (TextView) clickLayout.findViewById(R.id.subTitle);
		titleTag = (TextView) clickLayout.findViewById(R.id.title_tag);
		
		arrow = (ImageView) clickLayout.findViewById(R.id.arrtips);
		
		dividView = itemView.findViewById(R.id.divid_view);

		clickLayout.setOnClickListener(clickListener);

		// Clears any listener on the outer row, so only clickLayout forwards taps.
		itemView.setOnClickListener(null);
	}
	
	// 使用空格对齐，标题不受拖累
	@Override
	public void bind(RecomBaseData data) {  
		// A null data or one without content entries hides the row; otherwise it must be a
		// RecomAdData.
		recomData = data;
		if (recomData != null && ((RecomAdData)recomData).contentList.size() > 0) {
			itemView.setVisibility(View.VISIBLE);
			// 分割线显示与否
			if (recomData.hasDivid) {
				dividView.setVisibility(View.VISIBLE);
			} else {
				dividView.setVisibility(View.GONE);
			}
			
			ContentBaseData content = ((RecomAdData)recomData).contentList.get(0);
			
			String titleStr = content.getTitle();
			// In debug builds the style type is prepended in brackets to the title.
			if (AppLog.isDebug) {
				titleStr = "[" + content.getStyleType() +"]" + content.getTitle();
			}
			subTitle.setText(content.getSubLine1());

			// 标签
			final String tag = content.getTagText();
			
			// 如果存在小标签 就显示小标签   显示在标题前面，像空心图标那样
			if (!TextUtils.isEmpty(tag)) {
						titleTag.setVisibility(View.VISIBLE);
						titleTag.setBackgroundColor(content.getTagColor());
						titleTag.setText(tag);
						
						// The tag is measured with its own paint and a single space with the
						// title's paint, so the padding is counted in the title's spaces.
						Paint newPaint = titleTag.getPaint();
						float size = newPaint.measureText(tag);
						float wordSIze = title.getPaint().measureText(" ");
						StringBuilder sb = new StringBuilder();						
						// The space count is the smallest whole number of at least tag width /
						// space width + 3. A 60px tag with 10px spaces gives 9 spaces, and a 65px
						// tag gives 10.
						for (int i = 0; i < size / wordSIze + 3; i++) {
							sb.append(" ");
						}
						sb.append(titleStr);
						title.setText(sb);
						
			} else {
				titleTag.setVisibility(View.GONE);
				// With no tag the title is set unpadded, and in neither branch is its width
				// capped.
				title.setText(titleStr);
			}
			
			DisplayImageOptions options = SolteTroApplication.getAlbumOption();
			int bg_id = R.drawable.comm_press_bg_recom_icon;
			String picUrl = null;
			boolean isDjContent = false;
			// 图片边框
			if (content instanceof Content) {	
				// A Content uses background.pic_url and is DJ when its action type is 4; a
				// ContentGeneralBaseData uses its data's logo and is DJ when data.type is 4, and
				// null data leaves picUrl null.
				Content co = (Content) content;
				picUrl = co.background.pic_url;
				isDjContent = co.getActionType() == 4;
			} else if (content instanceof ContentGeneralBaseData) {
				ContentGeneralBaseData co = (ContentGeneralBaseData) content;
				if (co.data != null) {
					GeneralBaseData gb = (GeneralBaseData) co.data;
					picUrl = gb.logo;
					isDjContent = co.data.type == 4;
				}
			}

			// DJ content uses the DJ image options and the big-corner press background instead of
			// the album options and recom icon background.
			if (isDjContent) {
				options = SolteTroApplication.getDjOption();
				bg_id = R.drawable.comm_press_bg_big_corner;
			}
			CommUtils.setBackground(headImage, bg_id);
			// 图片
			CommUtils.displayImage(headImage, picUrl, options);
			
			// 排行
			if (recomData.hasRank) {
				rankLayout.setVisibility(View.VISIBLE);
				// The rank is the zero-based index plus one and is blank above 20; ranks 1 to 3
				// are coloured tab_sel and the rest tab_def.
				int showRank = ((RecomAdData)recomData).index + 1;
				String rankStr = "";
				if (showRank <= 20) {
					rankStr = Integer.toString(showRank);
				}
				rank.setText(rankStr);
				int tcolor = itemView.getContext().getResources().getColor(R.color.tab_def);
				if (showRank <= 3) {		
					tcolor = itemView.getContext().getResources().getColor(R.color.tab_sel);
				}
				rank.setTextColor(tcolor);
			} else {
				rankLayout.setVisibility(View.GONE);
			}
			
			// 箭头
			if (recomData.hasArr) {
				arrow.setVisibility(View.VISIBLE);
			} else {
				arrow.setVisibility(View.GONE);
			}
		} else {
			// Null data or an empty content list hides the whole row.
			itemView.setVisibility(View.GONE);
		}
	}
}
