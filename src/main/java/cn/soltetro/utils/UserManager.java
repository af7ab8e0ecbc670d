/*
 * Keeps the signed-in user: the login flag, the login mode and the profile, saved to
 * userKeeper.dat and reloaded when the singleton is built. A password login posts the credentials
 * on a worker thread and then requests the profile. A third-party login lets the SDK reply to the
 * internal main-thread handler, which logs in on the server and then uploads the nickname, sex and
 * photo. Server replies reach that handler, which updates the state through setLoginState and
 * forwards result codes to the caller's callbackHandler. setLogin notifies the FlagCallback
 * listeners and saves the state. The getters choose between profile fields and cached third-party
 * values according to loginMode.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.FlagCallback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.net.HostResolver;
import cn.soltetro.protocol.UpLoginByThirdPartyData;
import cn.soltetro.protocol.UpUserInfoPage;
import cn.soltetro.protocol.UpUserPhotoData;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.protocol.UserInfoPage;
import cn.soltetro.protocol.UserLoginByThirdPartyPage;
import cn.soltetro.protocol.upUserPhotoPage;
import cn.soltetro.thirdparty.LoginMode;
import cn.soltetro.thirdparty.ThirdPartyCommon;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class UserManager {

	/**
	 * Result codes delivered as Message.what to the caller's handler. RESULT_FAIL also comes from
	 * failed profile requests.
	 */
	public static final int RESULT_NETWORK_ERROR = -1;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAIL = -3;
	public static final int RESULT_PARAM_ERROR = -4;
	public static final int RESULT_NOT_ACTIVATED = -5;
	
	/**
	 * Sent to the caller after the server's reply to a third-party login.
	 */
	public static final int THIRD_PARTY_LOGIN_OK = 6010001;
	public static final int THIRD_PARTY_LOGIN_FAIL = 6010002;
	
	private static UserManager instance = null;
	
	private boolean refreshing = false;
	public UserInfoPage userInfoPage;
	private UpUserInfoPage upUserInfoPage;
	private UserLoginByThirdPartyPage thirdPartyLoginPage;
	private UserInfoData userInfoData;
	/**
	 * Set by loginWithPassword, and by thirdPartyLogin while logged out. Each such call replaces
	 * it, so only the latest caller gets results. While it is null, results are dropped.
	 */
	private Handler callbackHandler;
	private String nickName;
	private String headPhoto;
	private String sex;
	
	public int loginState = 0;
	                             
	private boolean isLogin = false;
	/**
	 * This copy is taken before loadUserData runs, so a restored login starts with wasLogin false
	 * and isLoginStateChanged true.
	 */
	private boolean wasLogin = isLogin;
	
	private boolean needRefresh = false;
	
	
	//监听器集合
	private Vector<FlagCallback> listeners = new Vector<FlagCallback>();
	
	/**
	 * Stays NONE while logged out, because setLoginState(false) and logout2 reset it.
	 */
	private LoginMode loginMode = LoginMode.NONE;
	
	private UserManager() {
		AppLog.debug("UserManager create instance ,thread name : " + Thread.currentThread().getName() + " ,thread id : " + Thread.currentThread().getId());
		
		if(handler == null) {
			// Bound to the main Looper, so the server replies handled here and the listener calls
			// they trigger run on the UI thread, whatever thread built the manager.
			handler = new Handler(Looper.getMainLooper()) {
				
				// Third-party mode picked in case ThirdPartyCommon.MSG_LOGIN_OK and read later in case UserLoginByThirdPartyPage.MSG_WHAT_OK to tag the
				// login.
				private LoginMode mode = LoginMode.NONE;
				
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					switch (msg.what) {
					case UpUserInfoPage.MSG_WHAT_OK:
						AppLog.debug("usermanager UpUserInfoPage.MSG_WHAT_OK");
						break;
					case UpUserInfoPage.MSG_WHAT_FAIL:
						AppLog.debug("usermanager UpUserInfoPage.MSG_WHAT_FAIL");
						break;
					case UpUserInfoPage.MSG_WHAT_DATA_NOT_CHANGE:
						AppLog.debug("usermanager UpUserInfoPage.MSG_WHAT_DATA_NOT_CHANGE");
						break;

					case upUserPhotoPage.MSG_WHAT_OK:
						AppLog.debug("usermanager upUserPhotoPage.MSG_WHAT_OK");
						break;
					case upUserPhotoPage.MSG_WHAT_FAIL:
						AppLog.debug("usermanager upUserPhotoPage.MSG_WHAT_FAIL");
						break;
					case upUserPhotoPage.MSG_WHAT_DATA_NOT_CHANGE:
						AppLog.debug("usermanager upUserPhotoPage.MSG_WHAT_DATA_NOT_CHANGE");
						break;
						

					// Reply to the profile request made by loginWithPassword. The caller hears
					// RESULT_SUCCESS before setLoginState notifies the listeners.
					case UserInfoPage.MSG_WHAT_OK:
						if (userInfoPage != null) {
							if (userInfoPage.mData != null && userInfoPage.mData.size() > 0) {
								sendResult(RESULT_SUCCESS);
								setLoginState(true, LoginMode.YOUTING, userInfoPage.mData.get(0));
								break;
							}
						}
						// 没有数据时按失败处理
					case UserInfoPage.MSG_WHAT_FAIL:
					case UserInfoPage.MSG_WHAT_DATA_NOT_CHANGE:
						AppLog.debug(">>>>>>>>>>>>>>>>>>>>" + "UserInfoPage.MSG_WHAT_FAIL");
						// The YOUTING argument has no effect here, because setLoginState uses NONE
						// when isLogin is false. The call also clears userInfoData, so a password
						// login whose profile fails ends up logged out.
						setLoginState(false, LoginMode.YOUTING, null);
						sendResult(RESULT_FAIL);
						break;

					case UserLoginByThirdPartyPage.MSG_WHAT_OK:
						if (thirdPartyLoginPage != null) {
							if (thirdPartyLoginPage.mData != null && thirdPartyLoginPage.mData.size() > 0) {
								// Uses the mode stored by the MSG_LOGIN_OK case. Order: state and
								// listeners first, then the caller, then the profile upload and
								// the photo copy.
								setLoginState(true, mode, thirdPartyLoginPage.mData.get(0));
								sendResult(THIRD_PARTY_LOGIN_OK);
								tryUpUserInfo();
								
								//获取其他方登陆用户的头像
								downloadAndUploadPhoto(getUserPhoto());
								break;
							}
						}
						// 没有数据时按失败处理
					case UserLoginByThirdPartyPage.MSG_WHAT_FAIL:
						// Only the caller is told; the login state is left as it was.
						sendResult(THIRD_PARTY_LOGIN_FAIL);
						break;

					case ThirdPartyCommon.MSG_LOGIN_OK:
						AppLog.debug("UserManager UserLoginUtils.MSG_WHAT_OK");
						// A new Message is built because the one being dispatched is still in use
						// and is recycled after dispatch.
						Message newMsg = new Message();
						newMsg.what = msg.what;
						sendToCaller(newMsg);
						
						Bundle datas = msg.getData();
						String mode = datas.getString("mode");
						String token = datas.getString("token");
						String oid = datas.getString("oid");
						
						nickName = datas.getString("nickName");
						sex = datas.getString("sex");
						headPhoto = datas.getString("headPhoto");
						// The local String mode hides the field, hence this.mode. An unknown
						// string leaves this.mode unchanged but is still sent to the server as
						// tpf.
						if (mode.equals("wechat")) {
							this.mode = LoginMode.WECHAT;
						} else if (mode.equals("qq")) {
							this.mode = LoginMode.QQ;
						} else if (mode.equals("sina_weibo")) {
							this.mode = LoginMode.SINA;
						}
						
						loginByThirdParty(mode, token, oid);
						break;
					default:
						// Any other code is copied to a fresh message and passed to the caller
						// unchanged.
						Message message = obtainMessage();
						message.what = msg.what;
						message.obj = msg.obj;
						sendToCaller(message);
						break;
					}
				}
			};
		}
		// A saved login is refreshed from the server straight away. Its reply only updates the
		// profile (see refreshUserInfo).
		loadUserData();
		if (isLogin) {
			AppLog.info("refreshData_server");
			refreshUserInfo();
		}
	}

	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	
	/**
	 * The next getInstance builds a new manager, which reloads from the file. The released
	 * instance must not be used again, because its listener vector is null.
	 */
	public static void release() {
		if (instance != null) {
			instance.clearState();
			AppLog.debug("UserManager release ,thread name : " + Thread.currentThread().getName() + " ,thread id : " + Thread.currentThread().getId());
		}
	}
	
	private void clearState() {
		listeners.clear();
		listeners = null;
		thirdPartyLoginPage = null;
		upUserInfoPage = null;
		userInfoPage = null;
		instance = null;
	}
	
	/**
	 * On success this only stores the profile and saves it, without calling setLogin or notifying
	 * listeners. On failure it sends RESULT_FAIL to callbackHandler but does not log out.
	 */
	public void refreshUserInfo() {
		
 		// 请求用户交互界面数据
 		Handler iHandler = new Handler(Looper.getMainLooper()) {
 			@Override
 			public void dispatchMessage(Message msg) {
 				super.dispatchMessage(msg);
  				switch (msg.what) {
 				case UserInfoPage.MSG_WHAT_OK:
 					if (userInfoPage != null && userInfoPage.mData != null && userInfoPage.mData.size() > 0) {
						userInfoData = userInfoPage.mData.get(0);
						saveKeeper();
						break;
 					}
 					// 没有数据时按失败处理
 				case UserInfoPage.MSG_WHAT_FAIL:
 				case UserInfoPage.MSG_WHAT_DATA_NOT_CHANGE:
 					sendResult(RESULT_FAIL);
 					break;
 				}
 			}
 		};

 		requestUserInfo(iHandler, null);
	}
	
	
	/**
	 * Rereads the saved file without notifying listeners or touching wasLogin.
	 */
	public void reloadUserData () {
		loadUserData();
	}
	
	/**
	 * 登出环信聊天系统
	 */
	public void logoutChat() {
		if (EMChatManager.getInstance().isConnected()) {
			EMChatManager.getInstance().logout();
		}
	}
	
	/**
	 * 登录环信聊天系统
	 */
	public void loginChat(Context context) {
		// Skips the chat login when either stored chat credential is empty. The callback ignores
		// success, progress and errors, so the result is not reported.
		if(!"".equals(CommUtils.getChatUsername()) && !"".equals(CommUtils.getChatPassword())) {
			EMChatManager.getInstance().login(CommUtils.getChatUsername(), CommUtils.getChatPassword(),new EMCallBack() {//回调
				@Override
				public void onSuccess() {
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {

				}
			});
		}
	}
	
	
	/**
	 * True after a change, until setLogin changes the state again; logout2 makes wasLogin equal
	 * isLogin, so a logout then reads as unchanged.
	 */
	public boolean isLoginStateChanged() {
		return wasLogin != isLogin;
	}
	
	/**
	 * Replaces the shared page, so the UserInfoPage.MSG_WHAT_OK handlers always read the latest request's data.
	 */
	private void requestUserInfo(Handler iHandler, BaseFragmentActivity aActivity) {

		// 请求用户交互界面数据
		userInfoPage = new UserInfoPage(null, iHandler, aActivity);
		userInfoPage.setShowWaitDialogState(false);
		userInfoPage.refresh(null);
	}
	
	public boolean isLoginByYouTing () {
		// Reads only loginMode, not isLogin.
		boolean ret = loginMode == LoginMode.YOUTING ? true : false;
		AppLog.debug("usermanager isLoginByYouTing " + ret);
		return ret;
	}
	
	public void logout2() {
		// setLogin runs first, so listeners are notified and saveKeeper writes a record that still
		// holds the old profile. saveUserData at the end passes null for the same file.
		setLogin(false);
		
		headPhoto = "";
		sex = "";
		nickName = "";
		userInfoData = null;
		loginMode = LoginMode.NONE;
		//把之前的值放进去
		wasLogin = isLogin;
		upUserInfoPage = new UpUserInfoPage(null, null);
		
		
		needRefresh = false;
		
		saveUserData();
		
		// Clears the stored chat account and then leaves the chat server.
		CommUtils.saveChatAccount("", "", "", "", "");
		logoutChat();
	}

	public void addListener(FlagCallback aListener) {
		listeners.addElement(aListener);
	}
	
	public void removeListener(FlagCallback aListener) {
		listeners.removeElement(aListener);
	}

	private void notifyLoginChanged(boolean flag) {
		// Iterates a snapshot from getListeners, so a listener may add or remove listeners during
		// the callback.
		Enumeration<FlagCallback> e = getListeners();
		while (e.hasMoreElements()) {
			e.nextElement().onFlagChanged(flag);
		}
	}

	public Enumeration<FlagCallback> getListeners() {
		return ((Vector<FlagCallback>) listeners.clone()).elements();
	}
	
	/**
	 * The mode is kept only on login. userInfoData is replaced even by null, and setLogin then
	 * notifies and saves. For example, (true, QQ, data) stores QQ, and (false, QQ, null) stores
	 * NONE and clears the profile.
	 */
	public void setLoginState(boolean isLogin, LoginMode aMode, UserInfoData aUserInfoData) {
		if (isLogin) {
			loginMode = aMode;
		} else {
			loginMode = LoginMode.NONE;
		}
		userInfoData = aUserInfoData;
		setLogin(isLogin);
	}
	
	/**
	 * Called only from logout2 in this class.
	 */
	public void saveUserData() {
		ObjectFileUtils.writeObjectToFile(null, StoragePaths.getDataPath() + "userKeeper.dat");
	}
	
	/**
	 * Called from setLogin and refreshUserInfo. When a profile exists, it also copies the register
	 * name and password to CommUtils.
	 */
	private void saveKeeper() {
		String filePath = StoragePaths.getDataPath() + "userKeeper.dat";
		UserKeeper keeper = new UserKeeper();
		keeper.isLogin = isLogin;
		keeper.mode = loginMode;
		keeper.infoData = userInfoData;
		keeper.nickName = nickName;
		keeper.sex = sex;
		keeper.headPhoto = headPhoto;
		if (keeper.infoData != null) {
			CommUtils.saveRegisterName(keeper.infoData.register_name);
			CommUtils.saveRegisterPassword(keeper.infoData.resister_password);
		}
		CommUtils.saveObject(keeper, filePath);
	}

	/**
	 * A missing or unreadable file leaves every field unchanged; in the constructor these are the
	 * defaults of false, NONE and null.
	 */
	private void loadUserData() {
		String filePath = StoragePaths.getDataPath() + "userKeeper.dat";
		AppLog.debug("readUserData  " + filePath + " -- " + (new File(filePath).exists()));
		Object obj = CommUtils.readObject(filePath);
		if (obj != null) {
			UserKeeper keeper = (UserKeeper) obj;
			isLogin = keeper.isLogin;
			loginMode = keeper.mode;
			userInfoData = keeper.infoData;
			nickName = keeper.nickName;
			sex = keeper.sex;
			headPhoto = keeper.headPhoto;
			if (userInfoData != null) {
				CommUtils.saveRegisterName(userInfoData.register_name);
				CommUtils.saveRegisterPassword(userInfoData.resister_password);
			}
			AppLog.debug("readUserData  obj ok");
		} else {
			AppLog.debug("readUserData  obj null");
		}
	}

	/**
	 * In YOUTING mode a non-empty profile photo wins. In the other modes the cached headPhoto from
	 * the SDK wins, and the profile only fills it when it is empty. For example, QQ with headPhoto
	 * "a" and profile photo "b" returns "a", and YOUTING returns "b". The choice is written back
	 * to headPhoto, which saveKeeper persists.
	 */
	public String getUserPhoto() {
		if (loginMode == LoginMode.YOUTING) {
			if (userInfoData != null && !TextUtils.isEmpty(userInfoData.photo)) {
				headPhoto = userInfoData.photo;
			}
			return headPhoto;
		} else {
			if (TextUtils.isEmpty(headPhoto) && userInfoData != null) {
				headPhoto = userInfoData.photo;
			}
			return headPhoto;
		}
	}
	
	/**
	 * Same precedence as getUserPhoto, applied to the nickname.
	 */
	public String getNickName() {
		if (loginMode == LoginMode.YOUTING) {
			if (userInfoData != null && !TextUtils.isEmpty(userInfoData.nickname)) {
				nickName = userInfoData.nickname;
			}
			return nickName;
		} else {
			if (TextUtils.isEmpty(nickName) && userInfoData != null) {
				nickName = userInfoData.nickname;
			}
			return nickName;
		}
	}

	/**
	 * Any value other than "male", including null, gives the female label.
	 */
	public String getSexLabel() {
		// Unlike getSex this ignores loginMode: a cached non-empty sex always wins over the
		// profile.
		if (TextUtils.isEmpty(sex) && userInfoData != null) {
			sex = userInfoData.sex;
		}
		return "male".equals(sex) ? "男" : "女";
	}
	public String getSex() {
		// In YOUTING mode the profile's sex replaces the cached one even when it is empty or null;
		// there is no isEmpty check here.
		if (loginMode == LoginMode.YOUTING) {
			if (userInfoData != null) {
				sex = userInfoData.sex;
			}
			return sex;
		} else {
			if (TextUtils.isEmpty(sex) && userInfoData != null) {
				sex = userInfoData.sex;
			}
			return sex;
		}
	}
	
	
	public LoginMode getLoginMode() {
		return loginMode;
	}
	
	private String getRegisterName(){
		return userInfoData != null ? userInfoData.register_name : "";
	}

	private String getRegisterPassword(){
		return userInfoData != null ? userInfoData.resister_password : "";
	}
	
	/**
	 * These account getters return an empty string when no profile is loaded, and otherwise the
	 * profile's value, which may be null.
	 */
	public String getQqToken() {
		return userInfoData != null ? userInfoData.qq_token : "";
	}
	
	public String getQqId() {
		return userInfoData != null ? userInfoData.qq_id : "";
	}
	public String getSinaToken() {
		return userInfoData != null ? userInfoData.sina_weibo_token : "";
	}
	public String getSinaId() {
		return userInfoData != null ? userInfoData.sina_weibo_id : "";
	}
	
	public String getDisplayName() {
		return getNickName();
	}
	
	public String getWechatId() {
		return userInfoData != null ? userInfoData.wechat_id : "";
	}
	
	public String getWechatToken() {
		return userInfoData != null ? userInfoData.wechat_token : "";
	}

	public boolean isLogin() {
		return isLogin;
	}
	
	/**
	 * The order matters: wasLogin is captured before the overwrite, listeners run next, then the
	 * state is persisted. wasLogin is kept when the state stays, as after a password login, which
	 * sets isLogin before its profile reply calls this.
	 */
	public void setLogin(boolean isLogin) {
		AppLog.debug("UserManager setLogin " + isLogin);
		if (this.isLogin != isLogin) {
			wasLogin = this.isLogin;
		}
		this.isLogin = isLogin;
		notifyLoginChanged(isLogin);
		saveKeeper();
	}
	
	private Handler handler;
	
	public void thirdPartyLogin(Handler aHandler, LoginMode mode, Activity activity) {
		// A logged-in user gets no reply at all, because the method returns before storing
		// aHandler. YOUTING mode stores aHandler but starts nothing.
		if (!isLogin()) {
			callbackHandler = aHandler;
		} else {
			return;
		}
		
		if (mode == LoginMode.QQ) {
			// The SDK replies to the internal handler, which turns the result into the server
			// login in case ThirdPartyCommon.MSG_LOGIN_OK.
			ThirdPartyCommon.getInstance().login(handler, mode, activity);
		} else if (mode == LoginMode.SINA) {
			ThirdPartyCommon.getInstance().login(handler, mode, activity);
		} else if (mode == LoginMode.WECHAT) {
			ThirdPartyCommon.getInstance().login(handler, mode, activity);
		} else if (mode == LoginMode.YOUTING) {
			
		}
	}

	/**
	 * aHandler first gets the login result code. On "Success" the profile request follows, and the
	 * internal handler then sends RESULT_SUCCESS or RESULT_FAIL to the same handler.
	 */
	public void loginWithPassword(final Handler aHandler, final String name, final String password) {
		
		callbackHandler = aHandler;
		
		new Thread() {
			@Override
			public void run() {
				CommUtils.prepareNetwork();
				try {
					HostResolver hostResolver = HostResolver.resolve(AppServerUtils.getInstance().getServerHost(false));
					// Every space is removed before encoding, so "ab c" is sent as the encoding of
					// "abc".
					String parame = CommUtils.buildUserNameParam(name) + "&pwd=" + CommUtils.encodePassword(password.replace(" ", ""));
					parame = CommUtils.encryptParams(parame);
					
					byte[] data = CommUtils.postData(hostResolver.getHost(), "userLogin.jsp", parame);
					Message msg = aHandler.obtainMessage();
					if (data != null && data.length > 0) {

					} else {
						msg.what = RESULT_NETWORK_ERROR;
					}
					// A null reply makes new String throw, and the catch block reports
					// RESULT_NETWORK_ERROR. On "Success", and on any unlisted text, msg.what keeps
					// the value it already had: 0, or RESULT_NETWORK_ERROR for an empty reply.
					String ret = CommUtils.parseResult(new String(data, "utf-8"));
					if (ret.equals("Fail")) {
						msg.what = RESULT_FAIL;
					} else if (ret.equals("Parameter_Error")) {
						msg.what = RESULT_PARAM_ERROR;
					} else if (ret.equals("NoActiv")) {
						msg.what = RESULT_NOT_ACTIVATED;
					} else if (ret.equals("Success")) {
						if (userInfoData == null) {
							userInfoData = new UserInfoData();
						}
						userInfoData.register_name = name;
						CommUtils.saveRegisterName(name);
						userInfoData.resister_password = password;
						// isLogin is set directly, without notifying listeners; setLoginState in
						// case UserInfoPage.MSG_WHAT_OK does the notifying later.
						isLogin = true;

						// The reply goes to the internal handler; its UserInfoPage cases finish
						// the login with YOUTING mode or set isLogin back to false.
						requestUserInfo(handler, null);
					}
					
					
					aHandler.sendMessage(msg);
				} catch (Exception e) {
					AppLog.error(e);
					
					Message msg = aHandler.obtainMessage();
					msg.what = RESULT_NETWORK_ERROR;
					aHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * A new Message is built on each call; it is dropped when callbackHandler is null.
	 */
	private void sendResult(int aWhat) {
		Message msg = new Message();
		msg.what = aWhat;
		sendToCaller(msg);
	}

	private void sendToCaller(Message aMessage) {
		if (callbackHandler != null) {
			AppLog.debug("UserManager out msg what " + aMessage.what + " msg " + aMessage);
			callbackHandler.sendMessage(aMessage);
		}
	}
	
	/**
	 * The page is created once and reused, with its wait dialog on, so the MSG_WHAT_OK case reads
	 * the latest reply from its mData. release clears it.
	 */
	private void loginByThirdParty(String tpf, String ats, String uid) {
		if (thirdPartyLoginPage == null) {
			thirdPartyLoginPage = new UserLoginByThirdPartyPage(null, handler, null);
			thirdPartyLoginPage.setShowWaitDialogState(true);
		}
		UpLoginByThirdPartyData data = new UpLoginByThirdPartyData();
		data.tpf = tpf; // wechat qq sina_weibo
		data.ats = ats;
		data.uid = uid;
		thirdPartyLoginPage.refresh(data);
	}
	
	/**
	 * Each call creates a new page whose reply goes to iHandler.
	 */
	public void uploadUserInfo(Handler iHandler, UploadUserInfoData aUploadUserInfoData, BaseFragmentActivity aBaseFragmentActivity) {
		upUserInfoPage = new UpUserInfoPage(iHandler, aBaseFragmentActivity);
		upUserInfoPage.setShowWaitDialogState(false);
		upUserInfoPage.refresh(aUploadUserInfoData);
	}
	
	
	
	/**
	 * Sends the nickname and sex chosen by the getters. The reply reaches the internal handler,
	 * which only logs the UpUserInfoPage codes.
	 */
	protected void tryUpUserInfo() {
		AppLog.debug("usermanager tryUpUserInfo");
		UploadUserInfoData data = new UploadUserInfoData();
		data.unk = getNickName();
		data.usx = getSex();
		uploadUserInfo(handler, data, null);
	}
	
	
	
	/**
	 * 下载此用户服务器端的头像，并上传到优听服务器 
	 */
	private void downloadAndUploadPhoto(String iUrl) {
		
		final String iUrlCopy = iUrl;
		// The temporary name uses the current time in milliseconds, so the exists check below
		// normally passes.
		String fileName = SolteTroApplication.gFileFolderDownImage + File.separator + System.currentTimeMillis() + ".jpg";
		final String filePath = fileName;
		new Thread() {
			@Override
			public void run() {
				try {
					File fileSource = new File(filePath);
					if (!fileSource.exists()) {
						CommUtils.createFile(filePath);
						FileOutputStream fos = new FileOutputStream(filePath);
						boolean result = com.nostra13.universalimageloader.utils.IoUtils.copyStream(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(SolteTroApplication.mContext).getStream(iUrlCopy, null), fos, null);
						// The temporary file is deleted only after a successful copy. The image is
						// sent as Base64 with NO_WRAP, tagged jpg, and the reply only reaches the
						// internal handler's log.
						if (result) {
							Bitmap bitmap = CommUtils.decodeBitmap(filePath);
							byte[] data = CommUtils.bitmapToBytes(bitmap);
							bitmap.recycle();
							fileSource.delete();
							
							
							String base = android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
							UpUserPhotoData aUpUserPhotoData = new UpUserPhotoData();
							aUpUserPhotoData.phc = base;
							aUpUserPhotoData.phe = "jpg";
							upUserPhotoPage page = new upUserPhotoPage(aUpUserPhotoData, handler, null);
							page.setShowWaitDialogState(false);
							page.refresh(null, aUpUserPhotoData, null, null);
						}
					}
				} catch (Exception e) {
					// Any failure is only printed; the caller is not told.
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/*
	 * 获取头像的URL
	 */
	public String getAvatarUrl() {
		return getUserPhoto();
	}
	
	
	public String getDisplaySex() {
		return getSexLabel();
	}
	
	public String getThirdPartyId() {
		// Picks the id that matches loginMode: QQ gives getQqId, SINA gives getSinaId, WECHAT
		// gives getWechatId, and YOUTING or NONE give "".
		return loginMode == LoginMode.QQ ? getQqId() 
				: loginMode == LoginMode.SINA ? getSinaId() : loginMode == LoginMode.WECHAT ? getWechatId() : "";
	}
	
	public String getThirdPartyName() {
		// The same names that the internal handler maps from the SDK's mode string.
		return loginMode == LoginMode.QQ ? "qq" 
				: loginMode == LoginMode.SINA ? "sina_weibo" : loginMode == LoginMode.WECHAT ? "wechat" : "";
	}
	
	public String getChatroomUsername() {
		return userInfoData != null ? userInfoData.chatroom_username : "";
	}
	
	public String getChatroomPassword() {
		return userInfoData != null ? userInfoData.chatroom_password : "";
	}
	
	/** Chat account name as stored by CommUtils.saveChatAccount. */
	public String getChatUserName() {
		return CommUtils.getChatUsername();
	}
	
	public String getChatPassword() {
		return CommUtils.getChatPassword();
	}
	
	public String getUserId() {
		return userInfoData != null ? userInfoData.user_id : "";
	}
	
	/**
	 * A session without a server account id (the chat then identifies the device instead).
	 */
	public boolean isGuest() {
		// Also true when no profile is loaded, because getUserId then returns "".
		return TextUtils.isEmpty(getUserId());
	}
}
