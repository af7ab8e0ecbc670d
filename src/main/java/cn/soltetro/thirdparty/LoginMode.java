package cn.soltetro.thirdparty;

/**
 * How the user is signed in: not at all, with an app account (YOUTING), or through QQ, Sina
 * Weibo or WeChat.
 */
public enum LoginMode {
	/**
	 * ThirdPartyCommon.login starts a sign-in only for QQ, SINA and WECHAT.
	 */
	NONE, YOUTING, QQ, SINA, WECHAT
}
