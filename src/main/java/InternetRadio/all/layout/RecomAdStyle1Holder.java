/*
 * Renders a list row with a cover image, a title with an optional coloured tag, a subtitle, an
 * optional rank number, an arrow and a divider, all from the first content entry of a RecomAdData.
 * The constructor inflates the layout and then calls bind, which can be called again to rebind the
 * same views. The flags hasDivid, hasRank and hasArr on the data switch the divider, rank and
 * arrow on or off. Only the inner click layout forwards taps to the bound data.
 */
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
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class RecomAdStyle1Holder extends RecomItemHolder {
	ImageView headImage;

	View rankLayout;
	TextView rank;
	ImageView arrow;
	TextView title;
	TextView subTitle;
	TextView titleTag;
	
	View dividView;

	/**
	 * Reads recomData when the tap happens, so it follows the most recent bind.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (recomData != null) {
				recomData.OnClick(v);
			}
		}
	};

	public RecomAdStyle1Holder(Context context, ViewGroup parent, RecomBaseData data) {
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
		itemView = inflater.inflate(R.layout.recom_ad2_1_layout,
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

		// Clears any listener on the outer row, so only clickLayout responds to taps.
		itemView.setOnClickListener(null);
	}
	
	@Override
	public void bind(RecomBaseData data) {  
		// A null data or one without content entries hides the whole row instead of failing; a
		// non-null one must be a RecomAdData.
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
			// In debug builds the title is prefixed with the content's style type in brackets.
			if (AppLog.isDebug) {
				titleStr = "[" + content.getStyleType() +"]" + content.getTitle();
			}
			title.setText(titleStr);
			subTitle.setText(content.getSubLine1());

			// 标签
			final String tag = content.getTagText();
			
			// The title's width budget is the screen width less 110dp converted to pixels.
			int maxLen = CommUtils.getScreenWidth() - CommUtils.dip2px(itemView.getContext(), 110f);
			int curLen = 0;
			
			// 如果存在小标签 就显示小标签
			if (!TextUtils.isEmpty(tag)) {
						titleTag.setVisibility(View.VISIBLE);
						titleTag.setBackgroundColor(content.getTagColor());
						titleTag.setText(tag);
						
						float size = titleTag.getTextSize();
						// The tag's width is estimated as character count times text size: a
						// 2-character tag at 36px text gives 72, so the title's max width shrinks
						// by 72px.
						curLen = (int) (tag.length() * size);		
			} else {
				titleTag.setVisibility(View.GONE);
			}

			title.setMaxWidth(maxLen - curLen);
			
			DisplayImageOptions options = SolteTroApplication.getAlbumOption();
			int bg_id = R.drawable.comm_press_bg_recom_icon;
			String picUrl = null;
			boolean isDjContent = false;
			// 图片边框
			if (content instanceof Content) {	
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

			// DJ content swaps the album image options and recom icon background for the DJ
			// options and the big-corner press background.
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
				// The rank is the zero-based index plus one. Values above 20 show empty text, so
				// index 24 shows nothing. Ranks 1 to 3 use tab_sel and the rest use tab_def, so
				// index 2 shows "3" in tab_sel.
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
			itemView.setVisibility(View.GONE);
		}
	}
}
