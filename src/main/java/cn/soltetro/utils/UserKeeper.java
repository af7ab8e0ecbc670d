package cn.soltetro.utils;

import java.io.Serializable;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.thirdparty.LoginMode;

/**
 * The login session as saved by UserManager (userKeeper.dat).
 */
public class UserKeeper implements Serializable {
	/**
	 * A fixed value lets sessions saved by an earlier build still be read after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	public boolean isLogin = false;
	public LoginMode mode;
	public UserInfoData infoData;
	public String nickName = "";
	public String sex = "";
	public String headPhoto = "";
}
