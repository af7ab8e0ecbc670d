/*
 * Shows settings for one speaker connection passed in as the serializable extra "Stereo": its
 * name, an auto-play lock switch, a delete button and four shortcut slots. Tapping a slot records
 * selectedIndex and opens SelectPlayActivity. The returned rid is looked up in the collection
 * database, turned into a CollectionBean and bound to that slot through StereoManager as a live or
 * album program. Replies arrive on stereoHandler, which updates the name, fills slot texts from
 * the device's play items and reports whether binding succeeded. In onCreate, the placeholder
 * items must exist before initViews builds the rows, and the views must exist before
 * loadStereoFromIntent writes to them.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;
import InternetRadio.all.bean.CollectionBean;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.stereo.data.StereoConnect;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.fensaRo.utils.AlbumPlayName;
import cn.fensaRo.utils.BoxCommand;
import cn.fensaRo.utils.LivePlayName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StereoSettingActivity extends StereoBaseActivity {
	
	/**
	 * Used as the request code when opening StereoRenameActivity, which also sends it back as its
	 * result code.
	 */
	public static final int REQUEST_CODE_RENAME = 10003;
	private LinearLayout shortcutLayout;
	private TextView infoTitle;
	private View infoLayout;
	private View lockLayout;
	private ImageView lockOption;
	private TextView deleteButton;
	/**
	 * Row views in slot order, so index i lines up with shortcutItems, playItems and
	 * selectedIndex.
	 */
	private List<View> shortcutViews = new ArrayList<View>();
	/**
	 * Slot of the last tapped shortcut; bindCollection sends it as the key index, and case 11
	 * relabels that row.
	 */
	private int selectedIndex = 0;
	StereoConnect stereo;
	private CollectionBean collection;
	/**
	 * Filled only once, from the first case-13 message that arrives while the list is empty.
	 */
	private List<BoxCommand> playItems = new ArrayList<BoxCommand>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stereo_setting_activity);
		addDefaultShortcuts();//增加默认快捷键
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_set));
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_exit));
		initTitleBar();
		initViews();
		loadStereoFromIntent(getIntent());
		requestSync();
	}
	/**
	 * The title and switch image are set only when the stereo has a non-empty name. An automatic
	 * value of 1 shows the closed image and any other value the open one; with an empty name the
	 * layout defaults stay.
	 */
	public void loadStereoFromIntent(Intent intent) {
		if (intent != null) {
			stereo = (StereoConnect) intent.getSerializableExtra("Stereo");
			if(!TextUtils.isEmpty(stereo.getName())){
				infoTitle.setText(stereo.getName());
				if(stereo.getAutomatic()==1){
					lockOption.setImageResource(R.drawable.image_dialog_switchbtn_close);
				}else{
					lockOption.setImageResource(R.drawable.image_dialog_switchbtn_open);
				}
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initViews() {
		setTitle("设置客厅音箱");
		shortcutLayout = (LinearLayout) findViewById(R.id.stereo_setting_shortcut_item_layout);
		infoTitle = (TextView) findViewById(R.id.stereo_setting_info_title);
		buildShortcuts();
		infoLayout = findViewById(R.id.stereo_setting_info_layout);
		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openForResult(StereoSettingActivity.this, new Intent(StereoSettingActivity.this, StereoRenameActivity.class),REQUEST_CODE_RENAME);
			}
		});
		lockOption = (ImageView) findViewById(R.id.stereo_setting_lock_option);
		// Toggles automatic between 1 and 0, updates the image to match, then saves the whole
		// connection through StereoManager.
		lockOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(stereo.getAutomatic()==1){
					stereo.setAutomatic(0);
					lockOption.setImageResource(R.drawable.image_dialog_switchbtn_open);
				}
				else{
					stereo.setAutomatic(1);
					lockOption.setImageResource(R.drawable.image_dialog_switchbtn_close);
					}
				StereoManager.getInstance(StereoSettingActivity.this).saveConnect(stereo);
			}
		});
		lockLayout = findViewById(R.id.stereo_setting_lock_layout);
		lockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		deleteButton = (TextView) findViewById(R.id.stereo_setting_delete_confirm);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a connection with a non-empty MAC is deleted, but the screen closes either
				// way.
				if(stereo != null && !TextUtils.isEmpty(stereo.getMac())) {
					StereoManager.getInstance(StereoSettingActivity.this).deleteConnect(stereo);
				}
				finish();
			}
		});
		
		// The guide background takes the same visibility as the guide overlay.
		findViewById(R.id.guide_bg).setVisibility(findViewById(R.id.guide_set).getVisibility());
	}

	private void buildShortcuts() {
		
		if(shortcutLayout != null){
			// Icons follow position: slots 0 to 3 get icon1 to icon4, and any later slot keeps
			// icon1.
			for(int i=0;i<shortcutItems.size();i++){
				ShortcutItem item = shortcutItems.get(i);
				View itemView = LayoutInflater.from(this).inflate(R.layout.stereo_setting_shortcut_item, null,false);
				ImageView icon = (ImageView) itemView.findViewById(R.id.stereo_setting_shortcut_icon);
				TextView title = (TextView) itemView.findViewById(R.id.stereo_setting_shortcut_title);
				TextView desc = (TextView) itemView.findViewById(R.id.stereo_setting_shortcut_desc);
				String ts="";
				if(item != null && item.title != null) {
					ts=item.title;
				}
				String cs="";
				if(item != null && item.description != null) {
					cs=item.description;
				}
				desc.setText(cs);
				title.setText(ts);
				int id = R.drawable.stereo_setting_shortcut_icon1;
				if(i==0) {
					id = R.drawable.stereo_setting_shortcut_icon1;
				} else if (i==1) {
					id = R.drawable.stereo_setting_shortcut_icon2;
				} else if (i==2){
					id = R.drawable.stereo_setting_shortcut_icon3;
				} else if (i==3){
					id = R.drawable.stereo_setting_shortcut_icon4;
				}
				icon.setImageResource(id);
				shortcutLayout.addView(itemView);
				shortcutViews.add(itemView);
				// Captured per row so that each listener records its own slot. Request code 0 is
				// the one that onActivityResult routes to loadCollection.
				final int index = i;
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedIndex = index;
						Intent intent = new Intent(StereoSettingActivity.this,SelectPlayActivity.class);
						StereoSettingActivity.this.startActivityForResult(intent, 0);
	                	overridePendingTransition(R.anim.push_right_in, R.anim.no_anim);
					}
				});
			}
		}
		
	}
	private void requestSync() {
		StereoManager.getInstance(this).sendCommand(100);
	}
	private void refreshShortcutTexts() {
		// Rows beyond the end of playItems keep their text, so with 4 rows and 2 items only rows 0
		// and 1 change. Types 0 and 1 take the name from the "cnm" field and type 2 from "an"; any
		// other type blanks both texts.
		for(int i=0;i<shortcutViews.size();i++){
			
			if(i<playItems.size()){
				View view = shortcutViews.get(i);
				BoxCommand command = playItems.get(i);
				String desc = "";
				String title = "";
				if(command.type == 0) {
					title = JsonUtils.formatName(command.data, "cnm");
					desc="电台";
				} else if(command.type == 1) {
					title = JsonUtils.formatName(command.data, "cnm");
					desc = "回播";
				} else if(command.type == 2) {
					title = JsonUtils.formatName(command.data, "an");
					desc = "专辑";
				}
				TextView tt = (TextView) view.findViewById(R.id.stereo_setting_shortcut_title);
				TextView dd = (TextView) view.findViewById(R.id.stereo_setting_shortcut_desc);
				dd.setText(desc);
				tt.setText(title);
			}
		}
	}
	private void setShortcutText(int index, String title, String desc) {
		// An index outside the row list is ignored.
		if(index >= 0 && index < shortcutViews.size()) {
			View view = shortcutViews.get(index);
			TextView tt = (TextView) view.findViewById(R.id.stereo_setting_shortcut_title);
			TextView dd = (TextView) view.findViewById(R.id.stereo_setting_shortcut_desc);
			dd.setText(desc);
			tt.setText(title);
		}
	}
	private void bindCollection() {
		if(collection != null){
			// A "radio" collection is bound as a live program with its url and type 0. Anything
			// else is treated as an album: a ChannelAddress that is not already an album detail
			// URL is rebuilt from the rid's chapter list, and the album is sent with type 2 and an
			// empty id.
			if(collection.rtp.equals("radio")){
				LivePlayName liveNmae = new LivePlayName(collection.rid,"live",collection.ChannelName,"radio",collection.logo);
				StereoManager.getInstance(this).playLiveProgram(collection.rid, selectedIndex, collection.url, 0, liveNmae);
			}else{
				String detailUrl = collection.ChannelAddress;
				if(!StereoUtils.isAlbumDetailsUrl(detailUrl)){
					detailUrl = StereoUtils.buildAlbumUrl(StereoUtils.newAlbumChaptersList(detailUrl, collection.rid),"1",false);
				}
				AppLog.debug("bindKeyAlbum detailUrl " +detailUrl +" album id " + collection.rid +" album name " + collection.ChannelName);
				AlbumPlayName nullname = new AlbumPlayName(collection.rid,"",collection.ChannelName,"chapter","",collection.logo);
				StereoManager.getInstance(this).playAlbumProgram("", selectedIndex, detailUrl, 2, nullname);
			}
		}
	}
	/**
	 * Looks up a fixed rid in the collection database. On a hit, it builds a live-play JSON of
	 * cid, cli, cnm and ctp and sends it with the stored url.
	 */
	void testPlay() {
		AppLog.debug("testPlay start");
		String cid = "100001";
		String name = "";
		String url = "";
		Cursor cursor = CollectionManager.getInstance().queryByRid(AppDatabaseHelper.getInstance(getApplicationContext()), cid);
		if(cursor.moveToFirst())  {
			AppLog.debug("testPlay init jo");
			url = cursor.getString(cursor.getColumnIndex("url"));
			name = cursor.getString(cursor.getColumnIndex("name"));
			JSONObject jo = new JSONObject();
			try {
				jo.put("cid",cid);
				jo.put("cli", "live");
				jo.put("cnm", name);
				jo.put("ctp", "radio");
			} catch (JSONException e) {
				e.printStackTrace();
				AppLog.debug("testPlay init jo err " + e);
			}
			
			AppLog.debug("testPlay play ,name " + jo);
			StereoManager.getInstance(StereoSettingActivity.this).sendPlayData(jo, cid, url, 0, false);
		}else{
			cursor.close();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Neither branch checks resultCode, so the rename screen's own result code still works. A
		// null data intent is ignored.
		if(requestCode==0){//进入选择播放界面
			if(data != null){
				String rid = data.getStringExtra("rid");
				if(!TextUtils.isEmpty(rid)){
					loadCollection(rid);
				}
			}
		}else if(requestCode == REQUEST_CODE_RENAME){
			if(data != null){
				String name = data.getStringExtra("name");
				setInfoTitle(name);
			}
		}
	}
	private void setInfoTitle(String name) {
		// Looks up the title view again if it has not been bound yet.
		if(infoTitle == null){
			infoTitle = (TextView) findViewById(R.id.stereo_setting_info_title);
		}
		infoTitle.setText(name);
		
	}
	/**
	 * When no row matches rid, the cursor is closed and collection keeps its previous value, so
	 * nothing is bound.
	 */
	private void loadCollection(String rid) {
		Cursor cursor = CollectionManager.getInstance().queryByRid(AppDatabaseHelper.getInstance(getApplicationContext()), rid);
		
		if(cursor.moveToFirst())  {
			collection = new CollectionBean();                        
			collection.rtp = cursor.getString(cursor.getColumnIndex("rtp"));
			collection.rid = cursor.getString(cursor.getColumnIndex("rid"));
			int myIndex = cursor.getInt(cursor.getColumnIndex("myindex"));
			collection.index = Integer.toString(myIndex);
			collection.ChannelID = collection.rid;
			
			collection.ChannelName = cursor.getString(cursor.getColumnIndex("name"));
			collection.ChannelEnName = cursor.getString(cursor.getColumnIndex("ename"));
			// The url column fills both ChannelAddress and url, the logo column fills both
			// RadioLogo and logo, and ChannelID repeats rid.
			collection.ChannelAddress = cursor.getString(cursor.getColumnIndex("url"));
			collection.url = cursor.getString(cursor.getColumnIndex("url"));
			collection.RadioLogo = cursor.getString(cursor.getColumnIndex("logo"));
			collection.logo = cursor.getString(cursor.getColumnIndex("logo")); //冗余一个
			collection.sn = cursor.getString(cursor.getColumnIndex("sn"));
			collection.newest_chap_id = cursor.getString(cursor.getColumnIndex("newest_chap_id"));
			collection.newest_chap_name = cursor.getString(cursor.getColumnIndex("newest_chap_name"));
			collection.newest_chap_time = cursor.getString(cursor.getColumnIndex("newest_chap_time"));
			// The cursor is closed before binding, since bindCollection reads only the bean.
			cursor.close();
			bindCollection();
			
        }else{
			cursor.close();
        }
		
		
	}
	
	/**
	 * Title and description pair for one placeholder shortcut row.
	 */
	@Deprecated
	class ShortcutItem {
		String title = "";
		String description = "";
		public ShortcutItem(String t, String d) {
			title = t;
			description = d;
		}
	}
	private List<ShortcutItem> shortcutItems = new ArrayList<ShortcutItem>();
	
	/**
	 * Creates four placeholder items titled 标题0 to 标题3, which fixes the shortcut row count at
	 * four.
	 */
	@Deprecated
	private void addDefaultShortcuts(){
		for(int i=0;i<4;i++){
			ShortcutItem item = new ShortcutItem("标题"+i, "说明"+i);
			shortcutItems.add(item);
		}
	}

	@Override
	protected void initContent() {
		// Case 16 shows the box name from boxManager, and case 13 casts msg.obj to a BoxCommand
		// list and relabels the rows from it. Case 11 relabels the selected row with the bound
		// collection's name and newest chapter name, and case 12 only shows a failure toast.
		stereoHandler = new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 16://更新盒子名字
							String boxname = StereoManager.getInstance(StereoSettingActivity.this).boxManager.getDeviceName();
							TextView infoTitle=(TextView) findViewById(R.id.stereo_setting_info_title);
							infoTitle.setText(boxname);
							break;
						case 13://更新播放项
							List<BoxCommand> items = (List<BoxCommand>)msg.obj;
							if(playItems.size()<=0){
								playItems.clear();
								playItems.addAll(items);
							}
							refreshShortcutTexts();
							break;
						case 11://绑定成功,刷新shortcut播放名字
							if(collection != null){
								setShortcutText(selectedIndex, collection.ChannelName, collection.newest_chap_name);
							}
							Toast.makeText(StereoSettingActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
							break;
						case 12:
							Toast.makeText(StereoSettingActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
							break;
						}
						
					}
				};
		
	}
}
