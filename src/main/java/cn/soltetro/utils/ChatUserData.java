package cn.soltetro.utils;

import java.io.Serializable;

/**
 * A chat-room member as shown in the user popup and on the member detail page
 * (ActivityNavigator.startChatUserInfo). Values come from the message attributes "userhead",
 * "username" and "usersex".
 */
public class ChatUserData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields start as empty strings rather than null until they are filled from the message
	 * attributes.
	 */
	public String userHead = "";
	public String userName = "";
	public String userSex = "";
}
