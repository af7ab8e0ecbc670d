/*
 * Holds the client configuration reply. Most settings are strings, such as request addresses,
 * display flags, update details and keys, and ltll_tip is the only int. parse copies each value
 * from the JSON key that matches the field's name through JsonUtils, and it is the only code here
 * that fills the fields. The class is Serializable, so a whole instance can be written and read
 * back with Java serialization. A caller creates an instance with the no-argument constructor and
 * then calls parse.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 配置文件
 */
public class GetConfData implements Serializable {

	/**
	 * Java serialization rejects stored copies whose value differs, so changing it makes earlier
	 * saved copies unreadable.
	 */
	private static final long serialVersionUID = 2L;
	public String loginurl; // 登录请求地址
	public String regurl;   // 注册请求地址
	public String shareurl; // 分享的地址
	public String recommend;
    public String recommend_page_list;  // 推荐页列表
	public String hotsearch;// 热门搜索
	public String fullarea; // 区域列表
    public String localarea;// 本地地区
    public String category_root;// 一级分类
	public String hotshow;  // 热门显示
	public String area;
	public String albumtype;
	public String channel;
	public String aodchannel;
    public String channelCT;
	public String showwooboo;
	public String showbaidu;
	public String wooboo;
	public String showadmob;
	public String showsuteng;
	public String showadview;
	public String showyoumi;
	public String app_level;
	public String fullhotshow;
	public String fullrecommend;  // 全量推荐
	public String fullchannel;
	public String fullalbumtype;
    public String fullchannelCT;
	public String fullaodchannel;
	public String welcome;        // 欢迎界面内容
	public String discussurl;     // 意见反馈地址
	public String community;      // 社区地址
	public String my_community;   // 我的社区地址
	public String create_community; // 创建社区地址
	public String mycomm;         // 我的社区地址
	public String myactiv;        // 我的分享地址
	public String sond_box;       // 声音盒子地址
	public String radio_share;    // 分享地址
	public String list_active;    // 活动地址
	public String play_pages;     // 播放页数据
	public String url;
	public String shake_url;      // 摇一摇地址
	public String vote_url;       // 投票地址
	public String faq_pages;      // 常见问题页面数据

	public String unicom_proxy_host;
	public String unicom_proxy_port_tcp;
	public String unicom_proxy_port_http;
	public String unicom_order_domain;
	/**
	 * 用户名
	 */
	public String unicom_user;
	/**
	 * 密码
	 */
	public String unicom_password;

	/**
	 * 业务标识
	 */
	public String unicom_bid;
	/**
	 * 获取鉴权信息界面数据
	 */
	public String chatroom_user_info;

    /**
     * Starts at 0, but parse always overwrites it from the ltll_tip key whenever it gets a
     * non-null object.
     */
    public int ltll_tip = 0;

	public String sinakey;
	public String sinaredirect;

	public String tencentkey;
	public String tencentredirect;

	public String logo;

    public String post_info;

    public String soltetro_room_id;//聊天室id

    public String deny_download;

	public String apk_path;       // 新版本安装包地址
	public String force_update;   // "1" 强制升级
	public String update_context; // 新版本说明, '|' 分行

	/**
	 * Leaves every field at its default, null strings and ltll_tip 0, until parse is called.
	 */
	public GetConfData() {
		super();
	}

	public void parse(JSONObject jsonObj) {
		// A null object leaves every field exactly as it was.
		if (jsonObj != null) {
			// The order of these assignments does not matter, because each reads its own key and
			// writes its own field. Adding a setting needs both a field and a line here with the
			// matching key.
			ltll_tip = JsonUtils.getInt(jsonObj, "ltll_tip");
			fullhotshow = JsonUtils.getString(jsonObj, "fullhotshow");
			showbaidu = JsonUtils.getString(jsonObj, "showbaidu");
			app_level = JsonUtils.getString(jsonObj, "app_level");
			hotshow = JsonUtils.getString(jsonObj, "hotshow");
			showadmob = JsonUtils.getString(jsonObj, "showadmob");
			unicom_password = JsonUtils.getString(jsonObj, "unicom_password");
			hotsearch = JsonUtils.getString(jsonObj, "hotsearch");
			category_root = JsonUtils.getString(jsonObj, "category_root");
			unicom_user = JsonUtils.getString(jsonObj, "unicom_user");
			sond_box = JsonUtils.getString(jsonObj, "sond_box");
			unicom_bid = JsonUtils.getString(jsonObj, "unicom_bid");
			shareurl = JsonUtils.getString(jsonObj, "shareurl");
			welcome = JsonUtils.getString(jsonObj, "welcome");
			wooboo = JsonUtils.getString(jsonObj, "wooboo");
			showadview = JsonUtils.getString(jsonObj, "showadview");
			regurl = JsonUtils.getString(jsonObj, "regurl");
			// Each key string equals its field name, so renaming a field or its key alone breaks
			// that mapping.
			chatroom_user_info = JsonUtils.getString(jsonObj,
					"chatroom_user_info");
			unicom_proxy_host = JsonUtils.getString(jsonObj,
					"unicom_proxy_host");
			myactiv = JsonUtils.getString(jsonObj, "myactiv");
			url = JsonUtils.getString(jsonObj, "url");
			fullrecommend = JsonUtils.getString(jsonObj, "fullrecommend");
			albumtype = JsonUtils.getString(jsonObj, "albumtype");
			faq_pages = JsonUtils.getString(jsonObj, "faq_pages");
			fullchannel = JsonUtils.getString(jsonObj, "fullchannel");
			discussurl = JsonUtils.getString(jsonObj, "discussurl");
			localarea = JsonUtils.getString(jsonObj, "localarea");
			unicom_proxy_port_http = JsonUtils.getString(jsonObj,
					"unicom_proxy_port_http");
			fullaodchannel = JsonUtils.getString(jsonObj, "fullaodchannel");
			list_active = JsonUtils.getString(jsonObj, "list_active");
			fullarea = JsonUtils.getString(jsonObj, "fullarea");
			mycomm = JsonUtils.getString(jsonObj, "mycomm");
			my_community = JsonUtils.getString(jsonObj, "my_community");
			sinaredirect = JsonUtils.getString(jsonObj, "sinaredirect");
			recommend = JsonUtils.getString(jsonObj, "recommend");
			showwooboo = JsonUtils.getString(jsonObj, "showwooboo");
			play_pages = JsonUtils.getString(jsonObj, "play_pages");
			area = JsonUtils.getString(jsonObj, "area");
            fullchannelCT = JsonUtils.getString(jsonObj, "fullchannelCT");
            post_info = JsonUtils.getString(jsonObj, "post_info");

			showyoumi = JsonUtils.getString(jsonObj, "showyoumi");
			aodchannel = JsonUtils.getString(jsonObj, "aodchannel");
			tencentredirect = JsonUtils.getString(jsonObj, "tencentredirect");

			logo = JsonUtils.getString(jsonObj, "logo");
			create_community = JsonUtils.getString(jsonObj, "create_community");
			tencentkey = JsonUtils.getString(jsonObj, "tencentkey");
			unicom_order_domain = JsonUtils.getString(jsonObj,
					"unicom_order_domain");
			showsuteng = JsonUtils.getString(jsonObj, "showsuteng");
			community = JsonUtils.getString(jsonObj, "community");
			unicom_proxy_port_tcp = JsonUtils.getString(jsonObj,
					"unicom_proxy_port_tcp");
			sinakey = JsonUtils.getString(jsonObj, "sinakey");
            channelCT = JsonUtils.getString(jsonObj, "channelCT");
            recommend_page_list = JsonUtils.getString(jsonObj, "recommend_page_list");
			fullalbumtype = JsonUtils.getString(jsonObj, "fullalbumtype");
			
			// deny_download is kept as a raw string, and no value check happens here.
			deny_download = JsonUtils.getString(jsonObj, "deny_download");
			loginurl = JsonUtils.getString(jsonObj, "loginurl");
			channel = JsonUtils.getString(jsonObj, "channel");
			soltetro_room_id = JsonUtils.getString(jsonObj, "soltetro_room_id");
			shake_url = JsonUtils.getString(jsonObj, "shake_url");
			vote_url = JsonUtils.getString(jsonObj, "vote_url");
			radio_share = JsonUtils.getString(jsonObj, "radio_share");
			// apk_path, force_update and update_context are read together. force_update stays a
			// string, so it has to be compared as text such as "1", not as a number.
			apk_path = JsonUtils.getString(jsonObj, "apk_path");
			force_update = JsonUtils.getString(jsonObj, "force_update");
			update_context = JsonUtils.getString(jsonObj, "update_context");
		}

	}
}
