/*
 * Renders a list row from the first content entry of a RecomAdData: a cover image, a title with an
 * optional tag, two subtitle lines, a label image chosen by the content's showtype, and an
 * optional rank and divider. The constructor caches Resources, inflates the layout and then calls
 * bind, which can run again to rebind the same views. Taps on the inner click layout are forwarded
 * to the currently bound data, and the outer row's listener is cleared.
 */
package InternetRadio.all.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.content.res.Resources;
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

public class RecomAdStyle2Holder extends RecomItemHolder {
	ImageView headImage;

	View rankLayout;
	TextView rank;
	TextView title;
	ImageView label;
	TextView subLine1;
	TextView subLine2;
	TextView titleTag;
	
	View dividView;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (recomData != null) {
				recomData.OnClick(v);
			}
		}
	};
	
	/**
	 * Resources from the constructor's context, used for the rank colours.
	 */
	private Resources resources;
	public RecomAdStyle2Holder(Context context, ViewGroup parent,
			RecomBaseData data) {
		// Assigned before init because init calls bind, whose rank branch reads resources.
		resources = context.getResources();
		init(context, parent, data);
	}
	
	private void init(Context context, ViewGroup parent, RecomBaseData data) {
		recomData = data;
		// data must be non-null because data.type is read here.
		inflateLayout(context, parent, data.type);
		bind(data);
	}

	private void inflateLayout(Context context, ViewGroup parent, int style) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = inflater.inflate(R.layout.recom_ad2_2_layout,
				parent, false);

		View clickLayout = itemView.findViewById(R.id.clickLayout1);
		
		headImage = (ImageView) clickLayout.findViewById(R.id.headImage);
		label = (ImageView)clickLayout.findViewById(R.id.layble);
		rankLayout = clickLayout.findViewById(R.id.rank_layout);
		rank = (TextView) clickLayout.findViewById(R.id.rank);
		title = (TextView) clickLayout.findViewById(R.id.title);
		subLine1 = (TextView) clickLayout.findViewById(R.id.subLine1);
		subLine2 = (TextView) clickLayout.findViewById(R.id.subLine2);
		titleTag = (TextView) clickLayout.findViewById(R.id.title_tag);
		
		dividView = itemView.findViewById(R.id.divid_view);

		clickLayout.setOnClickListener(clickListener);

		itemView.setOnClickListener(null);
	}
	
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
			if (AppLog.isDebug) {
				titleStr = "[" + content.getStyleType() +"]" + content.getTitle();
			}
			title.setText(titleStr);
			subLine1.setText(content.getSubLine1());
			//根据 模板化接口里面的showtype来修改显示内容
			if(content.getshowtype() == 0){
				// Showtype 0 shows the second line but does not touch the label, so the label
				// keeps whatever visibility the layout or a previous bind left.
				subLine2.setVisibility(View.VISIBLE);
				subLine2.setText(content.getSubLine2());
				
			}else if(content.getshowtype() == 9){
				// Showtype 9 hides both the label and the second line.
				label.setVisibility(View.GONE);
				subLine2.setVisibility(View.GONE);
			}else if (content.getshowtype() == 1){
				// Showtypes 1 to 4 use layble1 to layble4 and showtype 5 reuses layble3; each of
				// these shows the label and the second line.
				CommUtils.setImage(label,R.drawable.layble1);
				label.setVisibility(View.VISIBLE);
				subLine2.setVisibility(View.VISIBLE);
				subLine2.setText(content.getSubLine2());
			}
			else if (content.getshowtype() == 2){
				CommUtils.setImage(label,R.drawable.layble2);
				label.setVisibility(View.VISIBLE);
				subLine2.setVisibility(View.VISIBLE);
				subLine2.setText(content.getSubLine2());
			}
			else if (content.getshowtype() == 3){
				CommUtils.setImage(label,R.drawable.layble3);
				label.setVisibility(View.VISIBLE);
				subLine2.setVisibility(View.VISIBLE);
				subLine2.setText(content.getSubLine2());
			}
			else if (content.getshowtype() == 4){
				CommUtils.setImage(label,R.drawable.layble4);
				label.setVisibility(View.VISIBLE);
				subLine2.setVisibility(View.VISIBLE);
				subLine2.setText(content.getSubLine2());
			}
			else if (content.getshowtype() == 5){
				CommUtils.setImage(label,R.drawable.layble3);
				label.setVisibility(View.VISIBLE);
				subLine2.setVisibility(View.VISIBLE);
				subLine2.setText(content.getSubLine2());
			}
			else{
				// Any other showtype hides the label but still shows the second line.
				label.setVisibility(View.GONE);
				subLine2.setVisibility(View.VISIBLE);
				subLine2.setText(content.getSubLine2());
			}
			// 标签
			int maxLen = CommUtils.getScreenWidth() - CommUtils.dip2px(itemView.getContext(), 110f);
			// The title width is the screen width less 110dp in pixels, reduced further by the
			// estimated tag width.
			int curLen = 0;
			final String tag = content.getTagText();
			
			// 如果存在小标签 就显示小标签
			if (!TextUtils.isEmpty(tag)) {
				titleTag.setVisibility(View.VISIBLE);
				titleTag.setBackgroundColor(content.getTagColor());
				titleTag.setText(tag);
						
				float size = titleTag.getTextSize();
				// The tag width estimate is character count times text size, so a 3-character tag
				// at 30px takes 90px off the title's max width; with no tag nothing is taken off.
				curLen = (int) (tag.length() * size);		
			} else {
				titleTag.setVisibility(View.GONE);
			}

			title.setMaxWidth(maxLen - curLen);
			// The defaults are album options and the recom icon press background; the branches
			// below pick the picture and may switch both to the DJ variants.
			DisplayImageOptions options = SolteTroApplication.getAlbumOption();
			int bg_id = R.drawable.comm_press_bg_recom_icon;
			String picUrl = null;
			boolean isDjContent = false;
			// 图片边框
			if (content instanceof Content) {	
				Content co = (Content) content;
				// A Content takes its picture from background.pic_url and counts as DJ when its
				// action type is 4.
				picUrl = co.background.pic_url;
				isDjContent = co.getActionType() == 4;
			} else if (content instanceof ContentGeneralBaseData) {
				// A ContentGeneralBaseData with null data leaves picUrl null; otherwise its logo
				// is used and data.type 4 means DJ.
				ContentGeneralBaseData co = (ContentGeneralBaseData) content;
				if (co.data != null) {
					GeneralBaseData gb = (GeneralBaseData) co.data;
					picUrl = gb.logo;
					isDjContent = co.data.type == 4;
				}
			}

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
				// The shown rank is index + 1 and is blank above 20, so index 0 shows "1" and
				// index 20 shows nothing.
				int showRank = ((RecomAdData)recomData).index + 1;
				String rankStr = "";
				if (showRank <= 20) {
					rankStr = Integer.toString(showRank);
				}
				rank.setText(rankStr);
				
				// Ranks 1 to 3 are coloured tab_sel and all others tab_def.
				int tcolor = resources.getColor(R.color.tab_def);
				if (showRank <= 3) {		
					tcolor = resources.getColor(R.color.tab_sel);
				}
				rank.setTextColor(tcolor);
			} else {
				rankLayout.setVisibility(View.GONE);
			}
			
		} else {
			// Null data or an empty content list hides the whole row.
			itemView.setVisibility(View.GONE);
		}
	}
}
