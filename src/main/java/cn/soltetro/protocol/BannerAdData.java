/*
 * A banner ad slide that parses ad fields from JSON and handles taps. The picture is also copied
 * into the slide's pic_url. onSingleTapUp records the press and release coordinates, and OnClick
 * appends them to the click URL; they stay 0 until a tap has been recorded. On click, a valid deep
 * link is tried first, with a fallback to the click page. The ad_url report is opened in a hidden
 * web view on every click path.
 */
package cn.soltetro.protocol;

import InternetRadio.all.lib.SolteTroApplication;

import android.view.MotionEvent;
import android.view.View;

import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class BannerAdData extends RecommendSlideItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String result;
	public int ad_id;
	public String ad_pic;
	public String corner_text;
	public String ad_show_url;
	public String ad_url_clk; //点击item之后打开的h5地址
	public String ad_url; //要对外广告的统计
	
	public String ad_text;
	
	public String deeplink_click; //点击广告是打开third party app 的scheme
	
	public BannerAdData() {
		result = "";
		ad_id = 0;
		ad_pic = "";
		corner_text = "";
		ad_show_url = "";
		ad_url_clk = "";
		ad_url = "";
		ad_text = "";
		deeplink_click = "";
	}
	@Override
	public void parse(JSONObject jsonObject) {
		if (jsonObject != null) {
			result = JsonUtils.getString(jsonObject, "result");
			deeplink_click = JsonUtils.getString(jsonObject, "deeplink_click");
			// ad_id is read as an int, unlike the other fields.
			ad_id = JsonUtils.getInt(jsonObject, "ad_id");
			ad_pic = JsonUtils.getString(jsonObject, "ad_pic");
			// The picture URL is also copied into the inherited pic_url field.
			pic_url = ad_pic;
			corner_text = JsonUtils.getString(jsonObject, "corner_text");
			ad_show_url = JsonUtils.getString(jsonObject, "ad_show_url");
			ad_url_clk = JsonUtils.getString(jsonObject, "ad_url_clk");
			ad_url = JsonUtils.getString(jsonObject, "ad_url");
			ad_text = JsonUtils.getString(jsonObject, "ad_text");
		}
		printMe();
	}
	
	private void printMe() {
		AppLog.debug("printMe " + getClass().getName());
		AppLog.debug("printMe ad_id: " + ad_id);
		AppLog.debug("printMe result: " + result);
		AppLog.debug("printMe corner_text: " + corner_text);
		AppLog.debug("printMe ad_pic: " + ad_pic);
		AppLog.debug("printMe ad_url: " + ad_url);
		AppLog.debug("printMe ad_show_url: " + ad_show_url);
		AppLog.debug("printMe ad_url_clk: " + ad_url_clk);
		AppLog.debug("printMe ad_text: " + ad_text);
	}
	
	@Override
	public void OnClick(View view) {
		// Logs the click URL with the coordinates appended as &ux=..&uy=..&dx=..&dy=...
		AppLog.info(this.ad_url_clk + "&ux=" +ux + "&uy=" + uy + "&dx=" + dx + "&dy=" +dy);
		// There are three outcomes. If the deep link is invalid, or cannot be opened, the report
		// URL is loaded and the click page is opened. If the deep link opens, only the report URL
		// is loaded.
		if (CommUtils.isValidDeeplink(deeplink_click)) {
			if (!CommUtils.openDeepLink(view.getContext(), this.deeplink_click)) {
				SolteTroApplication.startHideWebViewNoCommonParameter(this.ad_url, view.getContext());
				ActivityNavigator.openUrl(SolteTroApplication.mContext, this.ad_url_clk + "&ux=" +ux + "&uy=" + uy + "&dx=" + dx + "&dy=" +dy);
			} else {
				// The deep link opened, so the click page is not shown, but the report URL still
				// loads.
				SolteTroApplication.startHideWebViewNoCommonParameter(this.ad_url, view.getContext());
			}
		} else {
			SolteTroApplication.startHideWebViewNoCommonParameter(this.ad_url, view.getContext());
			ActivityNavigator.openUrl(SolteTroApplication.mContext, this.ad_url_clk + "&ux=" +ux + "&uy=" + uy + "&dx=" + dx + "&dy=" +dy);
		}
	}
	
	/**
	 * Press position (dx, dy) and release position (ux, uy). All are 0 until onSingleTapUp runs
	 * and are overwritten on each tap.
	 */
	private int dx;
	private int dy;
	private int ux;
	private int uy;
	@Override
	public void onSingleTapUp(MotionEvent event, int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
		
		// The release point uses the event's raw screen coordinates, truncated from float to int.
		this.ux = (int) event.getRawX();
		this.uy = (int) event.getRawY();
	}
	
	/**
	 * 转换数据结构，方便统一处理
	 * @return
	 */
	public RecomAdData convert2RecomAdData(int type) {
		// Wraps this banner as the only content of a RecomAdData of the given type.
		RecomAdData recomAdData = new RecomAdData();
		recomAdData.type = type;
		recomAdData.contentList.add(this);
		return recomAdData;
	}
}
