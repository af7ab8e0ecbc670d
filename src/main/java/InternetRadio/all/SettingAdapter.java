/*
 * Builds the settings list from SettingItem records appended through addItem. Each item's type
 * picks one of seven row layouts in getView, and its action code decides what the row shows and
 * what a click does. Switch rows read and flip flags in AppSettings or SharedPrefs and redraw
 * their toggle in place. Select rows open pages, start the rating intent or run the version check.
 * The version check hands messageHandler to GetConf and shows a wait dialog, which the handler
 * dismisses when GetConf posts MSG_VERSION_CHECKED.
 */
package InternetRadio.all;

import InternetRadio.all.layout.ConfirmDialog;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.stereo.StereoMain;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.AppSettings;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SharedPrefs;
import cn.soltetro.utils.StoragePaths;
import cn.soltetro.utils.UserManager;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class SettingAdapter extends BaseAdapter {
	/**
	 * Action codes are stored in SettingItem.action and copied into view tags, and the click
	 * listeners switch on them. Every value below is distinct and must stay so.
	 */
	public static final int ACTION_AUTO_PLAY = 1;
	public static final int ACTION_WIFI_WARNING = 2;
	public static final int ACTION_DOWNLOAD_POSITION = 25;
	public static final int ACTION_PREFERENCE = 26; //设置
	public static final int ACTION_STEREO = 27;		//立体声
	
	// 列表项
	public static final int ACTION_ITEM_3 = 3;
	public static final int ACTION_ITEM_4 = 4;
	public static final int ACTION_TALK = 5;
	public static final int ACTION_NEW_ACTION = 6;
	public static final int ACTION_SLOT_7 = 7;
	public static final int ACTION_PLAY_BUFFER = 8;
	public static final int ACTION_FLOW_MONITOR = 9;
	public static final int ACTION_VERSION_INFO = 10;
	public static final int ACTION_HELP = 11;
	public static final int ACTION_PRIV_AUTH = 30; //隐私相关；
	public static final int ACTION_FEEDBACK = 18;
	public static final int ACTION_RATE_APP = 19;

	public static final int ACTION_CHECK_UPDATE_ON_START = 12;
	public static final int ACTION_CHECK_UPDATE = 13;
	public static final int ACTION_SLOT_14 = 14;
	public static final int ACTION_SLOT_15 = 15;
	public static final int ACTION_SLOT_16 = 16;
	public static final int ACTION_SLOT_17 = 17;
	public static final int ACTION_LISTEN_PLAY = 20;
	public static final int ACTION_AUTO_DOWNLOAD = 21;
	public static final int ACTION_PUSH = 22;
	public static final int ACTION_SLOT_23 = 23;
	public static final int ACTION_LOCK_SCREEN = 24;

	/**
	 * Row layout kinds. They must stay contiguous from 0 to TYPE_TEXT_ALT, because
	 * getViewTypeCount returns TYPE_TEXT_ALT + 1 and ListView requires each item type to lie below
	 * that count.
	 */
	private final int TYPE_SWITCH = 0;
	private final int TYPE_DIVIDER = 1;
	private final int TYPE_SECTION = 2;
	private final int TYPE_SELECT = 3;
	private final int TYPE_TEXT = 4;
	private final int TYPE_EXIT = 5;
	private final int TYPE_TEXT_ALT = 6;

	/**
	 * Created by showWaitDialog when a version check starts and dismissed by messageHandler when
	 * the check reports back.
	 */
	private AlertDialog waitDialog;  //等待，检查更新;
	/**
	 * Runs on the looper of the thread that built the adapter. Messages that arrive after the
	 * activity has started finishing are dropped, so no dialog is touched on a dying screen.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!activity.isFinishing()) {
				switch (msg.what) {
					case GetConf.MSG_VERSION_CHECKED: 
					{
						AppLog.debug("取消升级检测对话框");
						if(waitDialog != null)
						{
							waitDialog.dismiss();
						}

						// The result is only presented when the host activity is a
						// BaseFragmentActivity; otherwise the wait dialog is just closed.
						if(activity instanceof BaseFragmentActivity)
						{
							((BaseFragmentActivity)activity).CheckNewVersion(true,false);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * Each holder class marks one row layout. getView reuses a convertView only when its tag is an
	 * instance of the holder the current row type expects.
	 */
	class SwitchHolder {
		TextView itemName;
		TextView radioName;
		ImageButton switchButton;
	}

	class ImageHolder {
		ImageView imageView;
		ImageButton imageButton;
	}

	class TitleHolder {
		TextView titleText;
	}

	class SwitchItemHolder {
		TextView titleText;
		ImageView imageView;
		RelativeLayout selectItem;
	}

	class TextItemHolder {
		TextView titleText;
		TextView contentText;
		RelativeLayout selectItem;
	}

	class ExitHolder {
		TextView exitText;
	}

	private int selectedIndex = 0;
	private ArrayList<SettingItem> items = new ArrayList<SettingItem>();
	private Context context = null;
	private LayoutInflater inflater;
	private AppSettings settings;
	private Activity activity;
	/**
	 * Invoked when the user confirms the clear-cache dialog; this adapter leaves the actual
	 * clearing to the owner.
	 */
	private CacheClearCallback callback;
	
	public static interface CacheClearCallback {
		void onCacheCleared();
	}

	/**
	 * context is used for inflating, preferences, dialogs and navigation; activity is used only
	 * for the finishing check and the version-check result.
	 */
	public SettingAdapter(Context context, Activity activity, CacheClearCallback callback) {
		this.callback = callback;
		this.context = context;
		this.activity = activity;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.settings = AppSettings.getInstance();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data is not exposed; only getView reads the items.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The type passed to addItem goes straight through, so it must be one of the TYPE_ values
		// 0 to 6.
		return items.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_TEXT_ALT + 1;
	}

	/**
	 * Sets the toggle image together with the screen-reader descriptions. An "on" switch is
	 * described by what a tap would do, which is to close it, and the opposite when off.
	 */
	void setSwitchState(TextView itemName, ImageButton imageButton, boolean isOpen, String str) {
		if (isOpen) {
			CommUtils.setBackground(imageButton, R.drawable.image_dialog_switchbtn_open);
			imageButton.setContentDescription("关闭" + str);
			itemName.setContentDescription(str + "功能开启,可以在右侧选择关闭");
		} else {
			CommUtils.setBackground(imageButton, R.drawable.image_dialog_switchbtn_close);
			imageButton.setContentDescription("");
			imageButton.setContentDescription("打开" +str);
			itemName.setContentDescription(str + "功能关闭,可以在右侧选择开启");
		}
	}
	
	void setButtonSwitchImage(ImageButton imageButton, boolean isOpen) {
		if (isOpen) {
			CommUtils.setBackground(imageButton, R.drawable.image_dialog_switchbtn_open);
		} else {
			CommUtils.setBackground(imageButton, R.drawable.image_dialog_switchbtn_close);
		}
	}
	
	void setViewSwitchImage(ImageView imageView, boolean isOpen) {
		if (isOpen) {
			CommUtils.setBackground(imageView, R.drawable.image_dialog_switchbtn_open);
		} else {
			CommUtils.setBackground(imageView, R.drawable.image_dialog_switchbtn_close);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SettingItem item = items.get(position);

		// Every branch follows the same pattern: reuse convertView when its tag holds the matching
		// holder, otherwise inflate a fresh layout and attach a new holder.
		switch (getItemViewType(position)) {
			case TYPE_SWITCH:
				// 用于关闭和打开的Switch选项的ViewHolder模板
				Object objTag = null;
				View switchView = null;
				SwitchHolder holder = null;
				// Example: a convertView from a divider row carries a TitleHolder, so a switch row
				// finds no SwitchHolder and inflates setting_type1 anew.
				if (convertView != null) {
					switchView = convertView;
					objTag = switchView.getTag();
			
					if (objTag != null && objTag instanceof SwitchHolder) {
						holder = (SwitchHolder) objTag;
					}
				}
	
				if (holder == null) {
					holder = new SwitchHolder();
					switchView = inflater.inflate(
							R.layout.setting_type1, null);
				}

				// The view lookups run on every bind, even when the holder is reused.
				holder.itemName = (TextView) switchView.findViewById(R.id.itemName);
				holder.radioName = (TextView) switchView.findViewById(R.id.radioName);
				holder.switchButton = (ImageButton) switchView.findViewById(R.id.imageButton);
				switchView.setTag(holder);
				// The action rides on the button itself, so the click listener can tell which
				// setting it controls.
				holder.switchButton.setTag(item.action);
				holder.itemName.setText(item.title);
				// Cleared first because only the listen-play case fills in a station name;
				// otherwise a recycled row would keep it.
				holder.radioName.setText("");
				// A switch item with any other action gets no toggle image here and keeps whatever
				// the layout or the recycled row last showed.
				switch (item.action) {
					case ACTION_AUTO_PLAY: {
						boolean ret = settings.isAutoPlay();
						setSwitchState(holder.itemName, holder.switchButton, ret, item.title);
						break;
					}
					case ACTION_WIFI_WARNING: {
						boolean ret = settings.isWifiWarningOn();
						setSwitchState(holder.itemName, holder.switchButton, ret, item.title);
						break;
					}
					case ACTION_AUTO_DOWNLOAD: {
						boolean ret = settings.isAutoDownloadEnabled();
						setSwitchState(holder.itemName, holder.switchButton, ret, item.title);
						break;
					}
					case ACTION_PUSH: {
						boolean ret = settings.isEnablePush();
						setSwitchState(holder.itemName, holder.switchButton, ret, item.title);
						break;
					}
					case ACTION_LISTEN_PLAY: {
						PlayManager.init();
						RadioListData radioData = CommUtils.getPlayingRadioList();
	
						// With nothing playing, the row is drawn off whatever the stored setting
						// says, and no station name is shown.
						if (radioData == null || radioData.getCurPlayData() == null) {
							setSwitchState(holder.itemName, holder.switchButton, false, item.title);
						} else {
							holder.radioName.setText("(" + ((GeneralBaseData) radioData.getCurPlayData()).name + ")");
							boolean ret = settings.isListenPlayOn();
							setSwitchState(holder.itemName, holder.switchButton, ret, item.title);
						}
						break;
					}
					case ACTION_LOCK_SCREEN: {
						boolean isOpen = SharedPrefs.getBoolean(context, "LockSreen", false);
						setSwitchState(holder.itemName, holder.switchButton, isOpen, item.title);
						break;
					}
				}
			
				// A final copy so the listener can redraw this row's views. A new listener
				// replaces the old one on each bind.
				final SwitchHolder capturedHolder = holder;
	
				holder.switchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isOpen;
						// The tag was boxed from item.action when the row was bound.
						switch ((Integer) v.getTag()) {
							case ACTION_AUTO_PLAY: {
								// Each toggle flips the stored value and then reads it back, so
								// the image shows what the settings store reports after the write.
								settings.setAutoPlay(!settings.isAutoPlay());
								isOpen = settings.isAutoPlay();
								setSwitchState(capturedHolder.itemName, capturedHolder.switchButton, isOpen, item.title);
								break;
							}
							case ACTION_WIFI_WARNING: {
								settings.setWifiWarningOn(settings.isWifiWarningOn() ? false : true);
								isOpen = settings.isWifiWarningOn();
								setSwitchState(capturedHolder.itemName, capturedHolder.switchButton, isOpen, item.title);
								break;
							}
							case ACTION_AUTO_DOWNLOAD: {
								settings.setAutoDownloadEnabled(settings.isAutoDownloadEnabled() ? false : true);
								isOpen = settings.isAutoDownloadEnabled();
								setSwitchState(capturedHolder.itemName, capturedHolder.switchButton, isOpen, item.title);
								break;
							}
							case ACTION_PUSH: {
								settings.setEnablePush(settings.isEnablePush() ? false : true);
								isOpen = settings.isEnablePush();
								setSwitchState(capturedHolder.itemName, capturedHolder.switchButton, isOpen, item.title);
								break;
							}
							case ACTION_LISTEN_PLAY: {
								PlayManager.init();
								RadioListData radioData = CommUtils.getPlayingRadioList();
	
								// With nothing playing, the click only shows a hint and the stored
								// value is left unchanged.
								if (radioData == null || radioData.getCurPlayData() == null) {
									Toast.makeText(context, "请在直播播放页面设置", Toast.LENGTH_SHORT).show();
								} else {
									settings.setListenPlayOn(settings.isListenPlayOn() ? false : true);
									isOpen = settings.isListenPlayOn();
									setSwitchState(capturedHolder.itemName, capturedHolder.switchButton, isOpen, item.title);
								}
								break;
							}
							case ACTION_LOCK_SCREEN: {
								// The key "LockSreen" must be spelled exactly as in the bind step
								// above, or the two would read different preferences.
								boolean isOpen2 = SharedPrefs.getBoolean(context, "LockSreen", false);
								SharedPrefs.putBoolean(context,"LockSreen",!isOpen2);
								setSwitchState(capturedHolder.itemName, capturedHolder.switchButton, !isOpen2, item.title);
								break;
							}
						}
					}
				});
				convertView = switchView;
				break;
		
			// Divider and section rows are static layouts. Their holders only mark the row kind
			// for reuse.
			case TYPE_DIVIDER: {
				// 用于布局中的分割线的ViewHolder模板
				View dividerView = null;
				Object dividerTag = null;
				TitleHolder dividerHolder = null;
				if (convertView != null) {
					dividerView = convertView;
					dividerTag = dividerView.getTag();
					if (dividerTag != null && dividerTag instanceof TitleHolder) {
						dividerHolder = (TitleHolder) dividerTag;
					}
				}

				if (dividerHolder == null) {
					dividerHolder = new TitleHolder();
					dividerView = inflater.inflate(R.layout.setting_type2, null);
				}

				dividerView.setTag(dividerHolder);
				convertView = dividerView;
				break;
			}

			case TYPE_SECTION:
				Object sectionTag = null;
				ImageHolder imageHolder = null;
				View sectionView = null;

				if (convertView != null) {
					sectionView = convertView;
					sectionTag = sectionView.getTag();

					if (sectionTag != null && sectionTag instanceof ImageHolder) {
						imageHolder = (ImageHolder) sectionTag;
					}
				}

				if (imageHolder == null) {
					imageHolder = new ImageHolder();
					sectionView = inflater.inflate(R.layout.setting_type3, null);
				}

				sectionView.setTag(imageHolder);
				convertView = sectionView;
				break;

			case TYPE_SELECT:				
				// 用于列表项的ViewHolder模板
				View selectView = null;
				Object selectTag = null;
				SwitchItemHolder selectHolder = null;
				if (convertView != null) {
					selectView = convertView;
					selectTag = selectView.getTag();

					if (selectTag != null && selectTag instanceof SwitchItemHolder) {
						selectHolder = (SwitchItemHolder) selectTag;
					}
				}

				if (selectHolder == null) {
					selectHolder = new SwitchItemHolder();
					selectView = inflater.inflate(R.layout.setting_type4, null);
				}

				selectHolder.imageView = (ImageView) selectView.findViewById(R.id.imageView);
				selectHolder.titleText = (TextView) selectView.findViewById(R.id.itemName1);
				selectHolder.selectItem = (RelativeLayout) selectView.findViewById(R.id.seleck_item);

				selectView.setTag(selectHolder);
				// ACTION_ITEM_3 shows the toggle image in place of its icon; ACTION_CHECK_UPDATE_ON_START
				// first gets its icon, which is then replaced by the toggle image.
				if (item.action != ACTION_ITEM_3) {
					// For rows other than ACTION_ITEM_3, iconRes from addItem is drawn as the
					// icon.
					CommUtils.setBackground(selectHolder.imageView, item.iconRes);
				} else {
					setViewSwitchImage(selectHolder.imageView, settings.isCheckUpdate());
				}
				if (item.action == ACTION_CHECK_UPDATE_ON_START) {
					setViewSwitchImage(selectHolder.imageView, settings.isCheckUpdate());
				}

				selectHolder.titleText.setText(item.title);

				// The screen-reader text depends on the action. The start-up update toggle
				// describes its next state, the manual check gives just the title, and every other
				// row reads as "enter the … page".
				if (item.action == ACTION_CHECK_UPDATE_ON_START) {
					if (settings.isCheckUpdate()) {
						selectHolder.selectItem.setContentDescription("关闭" + item.title);
					} else {
						selectHolder.selectItem.setContentDescription("开启" + item.title);
					}
				} else if (item.action == ACTION_CHECK_UPDATE) {
					selectHolder.selectItem.setContentDescription("" + item.title);
				} else {
					selectHolder.selectItem.setContentDescription("进入" + item.title + "页面");
				}

				// Read back by the click listener below to choose the action.
				selectHolder.selectItem.setTag(Integer.valueOf(item.action));
				selectHolder.selectItem.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						
						ImageView imageView;
						// Actions not listed here do nothing on click.
						switch (((Integer) v.getTag()).intValue()) {
							case ACTION_TALK:
								String url = CommUtils.getTalkPageUrl();
								ActivityNavigator.openWebPage(context, url, context.getString(R.string.user_talk), "");
								break;
							case ACTION_NEW_ACTION:
								String url3 = GetConf.getInstance().getActionPagePath();
								ActivityNavigator.openWebPage(context, url3, context.getString(R.string.new_Action), "");
								
								break;
							case ACTION_VERSION_INFO:
								ActivityNavigator.openActivity(context, Version_Info.class);
								break;
							case ACTION_HELP:
								ActivityNavigator.openActivity(context, HelpInfo.class);
								break;
							case ACTION_PLAY_BUFFER:
								ActivityNavigator.openActivity(context, PlayBuffer.class);
								break;
							case ACTION_DOWNLOAD_POSITION:
								ActivityNavigator.openActivity(context, DownLoadPositionSetActivity.class);
								break;
							case ACTION_FEEDBACK:
								ActivityNavigator.openActivity(context, FeedBackActivity.class);
								break;
							case ACTION_RATE_APP:
								rateApp();
								break;
							case ACTION_FLOW_MONITOR:
								ActivityNavigator.openActivity(context, FlowMonitor.class);
								break;
							case ACTION_PRIV_AUTH:
								ActivityNavigator.openActivity(context, PrivAuthActivity.class);
								break;
							case ACTION_STEREO:
								// This case starts from the clicked view's context rather than the
								// adapter's context.
								ActivityNavigator.openActivity(v.getContext(), StereoMain.class);
								break;
							case ACTION_PREFERENCE:{
								Intent intent = new Intent(context, PreferenceActivity.class);
								ActivityNavigator.startActivity(context, intent);
								break;
							}
							// Runs only with a network. The handler is registered before the check
							// starts so the result message reaches this adapter, and the wait
							// dialog is shown afterwards.
							case ACTION_CHECK_UPDATE:
								if (CommUtils.isNetworkAvailable(context)) {
									GetConf.getInstance().SetHandler(messageHandler);
									GetConf.getInstance().CheckNewVersion();
									showWaitDialog();
									break;
								}
								else
								{
									AppLog.showToast(context, context.getString(R.string.Warn_isp), Toast.LENGTH_LONG); //升级检测只允许连接网络时进行;
									break;
								}

							case ACTION_CHECK_UPDATE_ON_START:
								// The row is updated in place: the stored flag is flipped, then
								// the description and toggle image are set from the new value,
								// without notifyDataSetChanged.
								imageView = (ImageView) v.findViewById(R.id.imageView);
								settings.setCheckUpdate(settings.isCheckUpdate() ? false : true);
								if (settings.isCheckUpdate()) {
									v.setContentDescription("关闭" + item.title);
								} else {
									v.setContentDescription("开启" + item.title);
								}
								setSwitchImage(imageView, settings.isCheckUpdate());
								break;
						}
					}
				});

				convertView = selectView;
				break;
			case TYPE_TEXT: {
				// 用于列表项中间带说明文字的ViewHolder模板
				View textView = null;
				Object textTag = null;
				TextItemHolder textHolder = null;
				if (convertView != null) {
					textView = convertView;
					textTag = textView.getTag();

					if (textTag != null && textTag instanceof TextItemHolder) {
						textHolder = (TextItemHolder) textTag;
					}
				}

				if (textHolder == null) {
					textHolder = new TextItemHolder();
					textView = inflater.inflate(R.layout.setting_type7, null);
				}

				textHolder.titleText = (TextView) textView.findViewById(R.id.itemName1);
				textHolder.contentText = (TextView) textView.findViewById(R.id.text);
				textHolder.selectItem = (RelativeLayout) textView.findViewById(R.id.seleck_item);

				textView.setTag(textHolder);
				textHolder.titleText.setText(item.title);
				textHolder.contentText.setText(item.subtitle);
				textHolder.selectItem.setTag(Integer.valueOf(item.action));

				// Setting a listener makes the row clickable even though the click does nothing.
				textHolder.selectItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 此类列表项点击后不做处理
						((Integer) v.getTag()).intValue();
					}
				});
				convertView = textView;
				break;
			}

			case TYPE_EXIT: { // 退出登录ViewHolder模板
				View exitView = null;
				Object exitTag = null;
				ExitHolder exitHolder = null;
				if (convertView != null) {
					exitView = convertView;
					exitTag = exitView.getTag();

					if (exitTag != null && exitTag instanceof ExitHolder) {
						exitHolder = (ExitHolder) exitTag;
					}
				}

				if (exitHolder == null) {
					exitHolder = new ExitHolder();
					exitView = inflater.inflate(R.layout.setting_type8, null);
				}

				exitHolder.exitText = (TextView) exitView.findViewById(R.id.app_exit);

				exitView.setTag(exitHolder);

				// Logging out needs a second confirmation; only the positive button calls logout.
				exitHolder.exitText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context).setTitle("提示") // 设置对话框标题
								.setMessage("确定要退出账号吗?") // 设置显示的内容
								.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 添加确定按钮
									@Override
									public void onClick(DialogInterface dialog, int which) { // 确定按钮的响应事件
										logout();
									}

								}).setNegativeButton("取消", new DialogInterface.OnClickListener() { // 添加返回按钮

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}

								}).show();// 在按键响应事件中显示此对话框
					}
				});

				convertView = exitView;
				break;
			}
			case TYPE_TEXT_ALT: { // 用于列表项中间带说明文字的ViewHolder模板

				View textView2 = null;
				Object textAltTag = null;
				TextItemHolder textAltHolder = null;
				if (convertView != null) {
					textView2 = convertView;
					textAltTag = textView2.getTag();

					if (textAltTag != null && textAltTag instanceof TextItemHolder) {
						textAltHolder = (TextItemHolder) textAltTag;
					}
				}

				if (textAltHolder == null) {
					textAltHolder = new TextItemHolder();
					textView2 = inflater.inflate(R.layout.setting_type9, null);
				}

				textAltHolder.titleText = (TextView) textView2.findViewById(R.id.itemName1);
				textAltHolder.contentText = (TextView) textView2.findViewById(R.id.text);
				textAltHolder.selectItem = (RelativeLayout) textView2.findViewById(R.id.seleck_item);

				textView2.setTag(textAltHolder);
				textAltHolder.titleText.setText(item.title);

				// The content text is chosen by exact title match. A row with any other title
				// keeps whatever text its recycled layout held.
				if (item.title.equals("我的城市")) {
					textAltHolder.contentText.setTextColor(context.getResources().getColor(R.color.default_text_3));
					textAltHolder.contentText.setText(CommUtils.getCityName());
				} else if (item.title.equals("清理缓存")) {
					textAltHolder.contentText.setTextColor(context.getResources().getColor(R.color.comm_list_title_text));
					
					// The size of the image-loader cache directory is measured again on every
					// bind, so it is current after clearing, once the list redraws.
					String fileSizeString = StoragePaths.formatDirSize(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context).getAbsolutePath());
					textAltHolder.contentText.setText(fileSizeString);
				}

				textAltHolder.selectItem.setTag(Integer.valueOf(item.action));

				textAltHolder.selectItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.title.equals("我的城市")) {
							ActivityNavigator.openCitySetting(context);
						}else if (item.title.equals("清理缓存")) {
							
							// The cancel callback does nothing; the confirm callback only notifies
							// the owner through onCacheCleared.
							ConfirmDialog dialog = new ConfirmDialog(context, "温馨提示", "清理缓存不会删除您下载的节目", "取消", "确定", null, null, new ConfirmDialog.ClickCallback() {
								
								@Override
								public void onClick2(View view) {
								}
							}, new ConfirmDialog.ClickCallback() {
								
								@Override
								public void onClick2(View view) {
									callback.onCacheCleared();
								}
							}, null, null, false);
							dialog.show();
						}
					}
				});

				convertView = textView2;
				break;
			}

			default:
				break;
		}
		// For an unknown type, convertView is returned unchanged, possibly null.
		return convertView;
	}

	/** 退出登录按钮的事件处理 **/
	protected void logout() {
		//上报用户登出信息;
		reportLogout();
		
		// The order matters: the logout is reported while the global id is still present, then the
		// user is logged out locally, then the QQ flag is cleared, and only then is the change
		// announced and this screen closed.
		UserManager.getInstance().logout2();
		
		//删除 qq 登录信息;
		SharedPreferences mAuthSharefs = context.getSharedPreferences("SolteTro", 0);
    	mAuthSharefs.edit().putBoolean("qqLogin", false).commit();
    	
		// Announces the change as a broadcast. Receivers must register for this exact action
		// string.
		Intent intent = new Intent("android.login.action.state");
    	context.sendBroadcast(intent);
    	if (context instanceof MineSettingActivity) {
			MineSettingActivity act = (MineSettingActivity) context;
			act.finish();
		}
	}

	/**
	 * 上报登出信息
	 */
	private void reportLogout() {
		try {
			// Example: "abc|def" becomes "abc&def", splits into ["abc", "def"], and only "abc" is
			// reported. An empty id skips the report. Any exception, such as a null id, is logged
			// and the logout goes on.
			String global_id = CommUtils.getGlobalId();
			if (!global_id.equals("")) {
				global_id = global_id.replace("|", "&");
				String global_ids[] = global_id.split("&");
				CommUtils.sendLoginReport(global_ids[0], "", "0", "0", "2");
			}
		} catch (Exception e) {
			AppLog.error(e);
		}
	}

	// 评分
	protected void rateApp() {
		// Opens this package's page in whatever app handles market URIs.
		Uri uri = Uri.parse("market://details?id=InternetRadio.all");

		Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);

		// Without an app store on the device nothing opens.
		ActivityNavigator.startActivity(context, myIntent);
	}
	
	/** 显示等待检测对话框 **/
	public void showWaitDialog()
	{
		View contentView = LayoutInflater.from(context).inflate(R.layout.sync_update_wait,null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(contentView);

		// Each call builds a new dialog and replaces the reference, so the handler can only
		// dismiss the latest one.
		waitDialog = builder.create();

		// The user can close it early. A later dismiss from the handler is then harmless.
		waitDialog.setCanceledOnTouchOutside(true);

		waitDialog.show();
	}

	// 用于添加各种类型设置选项的方法
	public int addItem(int type, String title, int iconRes, int index) {
		// index is not used: items appear in the order they are added. The returned value is
		// always 0. The default action 0 matches no action code, so such a row does nothing on
		// click.
		return addItem(type, title, iconRes, index, 0);
	}

	// 用于添加列表 重载一
	public int addItem(int type, String title, int iconRes, int index,
			int action) {
		SettingItem item = new SettingItem();
		item.type = type;
		item.title = title;
		item.iconRes = iconRes;
		item.action = action;
		this.items.add(item);

		return 0;
	}

	// 用于添加带副标题的列表 重载二
	public int addItem(int type, String title, int iconRes, int index,
			int action, String subtitle) {
		SettingItem item = new SettingItem();
		item.type = type;
		item.title = title;
		item.iconRes = iconRes;
		item.action = action;
		item.subtitle = subtitle;
		// Only TYPE_TEXT rows show the subtitle, and updateFirstItem searches by it.
		this.items.add(item);

		return 0;
	}

	// 图片改变函数
	private void setSwitchImage(ImageView imageView, boolean flag) {
		if (flag) {
			CommUtils.setBackground(imageView, R.drawable.image_dialog_switchbtn_open);
		} else {
			CommUtils.setBackground(imageView, R.drawable.image_dialog_switchbtn_close);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	// 用于更新列表项
	public void updateFirstItem(String text, int itemAction) {
		int i = 0;
		// Finds the first item whose subtitle is non-empty, then replaces its title and action.
		// Items added without a subtitle keep "" and are skipped. If nothing matches, no item
		// changes, but the list still redraws.
		for (; i < items.size(); ++i) {
			SettingItem obj = items.get(i);
			if (!obj.subtitle.equals("")) {
				obj.title = text;
				obj.action = itemAction;
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * One settings row. type selects the layout, action selects behaviour, and subtitle stays ""
	 * unless the subtitle overload of addItem set it.
	 */
	private class SettingItem {
		public int type;
		public String title;
		public String subtitle = "";
		public int iconRes;
		public int action;
	}

}
