package cn.soltetro.thirdparty;

/**
 * Share targets: WeChat chat (WECHAT), WeChat moments (WECHATRINF), QQ zone, QQ, Sina Weibo and
 * Tencent Weibo (QQ_WB).
 */
public enum ShareMode {
	WECHAT, WECHATRINF, QQZONE, QQ, SINA, QQ_WB
}
