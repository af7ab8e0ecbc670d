/*
 * Edits one speaker scene, either a blank new one or a deep copy of a scene passed in, and shows
 * it in a list header above one row per speaker connection, with a save button in the footer.
 * Header taps open separate screens for name and image, time, and play content, and
 * onActivityResult writes their results into the scene and calls refreshHeader again. The adapter
 * holds the same scene object, so choosing a speaker in a row changes the scene that save then
 * checks. Save runs a chain of checks and, if all pass, binds the scene to a source slot and
 * finishes.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.stereo.data.StereoConnect;
import cn.soltetro.stereo.data.StereoScene;
import cn.soltetro.utils.CommUtils;
import cn.fensaRo.utils.DevInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SenceActivity extends StereoBaseActivity {
	
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell which
	 * sub-screen returned.
	 */
	static final int REQUEST_SCENE_NAME = 0;
	static final int REQUEST_TIME = 1;
	static final int REQUEST_PLAY = 2;
	
	ListView sceneList;
	View headerView;
	ImageView topImage;
	TextView nameText;
	LinearLayout timeLayout;
	TextView timeText;
	LinearLayout contentLayout;
	ImageView headImage;
	TextView titleText;
	TextView subtitleText;
	View footerView;
	Button saveButton;
	
	StereoScene scene;
	/**
	 * The scene as received; edits go only to its copy in scene.
	 */
	StereoScene originalScene;
	SenceAdapter adapter;
	String forWhat;
	
	public List<StereoConnect> connects =new ArrayList<StereoConnect>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sence);
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_set)); 
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_exit)); 
		initTitleBar();
		setTitleLeftShow();
		// Header and footer must be inflated before applyIntent and initListView, because
		// refreshHeader sets their views and listeners.
		initHeaderView();
		initFooterView();
		applyIntent(getIntent());
		// the activity is already finishing when no scene could be read
		if(scene == null){
			return;
		}

		// Replaces connects with the result of StereoUtils.copyConnects on the manager's current
		// list.
		loadConnects();
		initListView();
		bindAdapter();
	}
	public void loadConnects(){
		connects = StereoUtils.copyConnects(StereoManager.getInstance(this).getConnects());
	}
	public void initListView(){
		adapter=new SenceAdapter(this);
		sceneList = (ListView)findViewById(R.id.secce_list);
		// refreshHeader reads scene, so this runs only after applyIntent has set it.
		refreshHeader();
		sceneList.setDivider(null);
		// The count checks keep repeated calls from adding the header or footer a second time, and
		// both are added before setAdapter.
		if(sceneList.getHeaderViewsCount()==0)
		{
			sceneList.addHeaderView(headerView);
		}
		if(sceneList.getFooterViewsCount()==0)
		{
			sceneList.addFooterView(footerView);
		}
		sceneList.setAdapter(adapter);
	}
	
	public void bindAdapter(){
		// Passes the activity's own scene object, so a speaker chosen in the adapter is stored in
		// this scene.
		adapter.setData(connects,scene);
	}
	
	private void applyIntent(Intent data){
		forWhat = data.getStringExtra("forwhat");
		// A "new" extra builds a blank scene with a fresh id, placeholder name and column name,
		// the first built-in image marker and a seven-entry all-zero day array; any other value,
		// or no extra, edits a passed scene.
		if(!TextUtils.isEmpty(forWhat) && forWhat.equals("new")){
			setTitle("添加场景");
			scene = new StereoScene();
			scene.setId(StereoUtils.createUniqueId());
			scene.setName("未命名场景");
			scene.setColumnname("暂无节目");
			scene.setSceneimage("##image1##");
			scene.setDate(new int[]{0,0,0,0,0,0,0});
		}else{
			setTitle("场景信息");
			originalScene = (StereoScene)data.getSerializableExtra("StereoScene");
			if(originalScene != null){
				// Edits work on a deep copy, so originalScene keeps its values if the user leaves
				// without saving.
				scene = StereoUtils.deepCopy(originalScene);
			}else{
				// scene stays null here, which makes onCreate stop before loading connects or
				// building the list.
				Toast.makeText(this, "场景信息有误", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	private void initHeaderView(){
		headerView = LayoutInflater.from(this).inflate(R.layout.senceheadview,null);
		topImage = (ImageView)headerView.findViewById(R.id.scene_top_image);
		nameText = (TextView)headerView.findViewById(R.id.scene_name);
		timeLayout = (LinearLayout)headerView.findViewById(R.id.sence_timelayout);
		timeText = (TextView)headerView.findViewById(R.id.sence_timeshow);
		contentLayout = (LinearLayout)headerView.findViewById(R.id.content_layout);
		headImage = (ImageView)headerView.findViewById(R.id.sence_headImage);
		titleText = (TextView)headerView.findViewById(R.id.title);
		subtitleText = (TextView)headerView.findViewById(R.id.subtitle);
	}
	private void initFooterView(){
		footerView = LayoutInflater.from(this).inflate(R.layout.sencefootview,null);
		saveButton = (Button)footerView.findViewById(R.id.sence_save);
	}
	
	private void refreshHeader(){
		// The two marker strings choose built-in drawables, and any other value is a file path. A
		// missing file falls back to the first marker and is written back into the scene, so the
		// settings screen later gets the marker and not the dead path. An empty value leaves the
		// top image as it was.
		if(!TextUtils.isEmpty(scene.getSceneimage())){
			if(scene.getSceneimage().equals("##image1##")){
				CommUtils.setImage(topImage,R.drawable.scene_backgroudimage_1);
			}else if(scene.getSceneimage().equals("##image2##")){
				CommUtils.setImage(topImage,R.drawable.scene_backgroudimage_2);
			}else{
				try {
					File cachePath = new File(scene.getSceneimage());
					if (cachePath.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(scene.getSceneimage());
						topImage.setImageBitmap(bm);
					}else{
						CommUtils.setImage(topImage,R.drawable.scene_backgroudimage_1);
						scene.setSceneimage("##image1##");
					}
				} catch (Exception e) {
					//图片读取失败
				}
  			}
		}
		nameText.setText(scene.getName());
		// Listeners are set again on each refresh, and each reads scene when clicked, so they open
		// sub-screens with the latest values.
		topImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(SenceActivity.this, SenceSetting.class);
				intent.putExtra("name", scene.getName());
				intent.putExtra("imagefile", scene.getSceneimage());
				startActivityForResult(intent, REQUEST_SCENE_NAME);    
			}
		});
		timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SenceActivity.this,StereoTimeSettingActivity.class);
				intent.putExtra("day", scene.getDate());
				startActivityForResult(intent, REQUEST_TIME);
			}
		});
		// The time shows only with a non-empty time and at least five day entries; e.g. a
		// seven-entry array with a time gives the weekdays text, three spaces, then the time, and
		// otherwise the unset label shows.
		if(!TextUtils.isEmpty(scene.getTime()) && scene.getDate()!=null && scene.getDate().length >=5){
			timeText.setText(StereoUtils.weekdaysToString(scene.getDate())+"   "+scene.getTime());
		}else
			timeText.setText("未设置");
		if(TextUtils.isEmpty(scene.getColumnlogo()))
		{
			CommUtils.setImage(headImage,R.drawable.playbar_defualt);
		}else
		{
			CommUtils.displayImage(headImage, scene.getColumnlogo(),SolteTroApplication.getRadioOption());
		} 
		titleText.setText(scene.getColumnname());
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SenceActivity.this, EditPlayActivity.class);
				intent.putExtra("sence_play", scene);
				startActivityForResult(intent, REQUEST_PLAY);
			}
		});
		// Checks run in this order and the first failure shows its toast without saving: a
		// non-empty name other than the placeholder, a column URL and name, a current device, a
		// scene speaker MAC equal to that device's MAC, a free alarm time, and a slot index of
		// zero or more. On success the slot is offset by four, so index 0 binds at 4.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DevInfo newDev = StereoManager.getInstance(SenceActivity.this).getCurrentDevice();
				int checkRt = StereoUtils.parseSourceIndex(SenceActivity.this, scene.bindkey);
				String name = nameText.getText().toString();
				if(TextUtils.isEmpty(name) || name.equals("未命名场景")){
					Toast.makeText(SenceActivity.this, "请输入场景名称", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(scene.getColumnurl()) || TextUtils.isEmpty(scene.getColumnname())){
					Toast.makeText(SenceActivity.this, "请选择播放内容", Toast.LENGTH_SHORT).show();
				}
				else if(newDev == null){
					Toast.makeText(SenceActivity.this, "请连接音箱", Toast.LENGTH_SHORT).show();
				}
				// 音箱是否连接
				else if(newDev == null || TextUtils.isEmpty(scene.getStereomac()) || !scene.getStereomac().equals(newDev.devMacString)){
					Toast.makeText(SenceActivity.this, "请选择音箱", Toast.LENGTH_SHORT).show();
				}
				else if(!StereoManager.getInstance(SenceActivity.this).isAlarmFree(scene)){
					Toast.makeText(SenceActivity.this, "时间冲突，请重新选择时间", Toast.LENGTH_SHORT).show();
				}else if(checkRt < 0){
					Toast.makeText(SenceActivity.this, "场景超上限", Toast.LENGTH_SHORT).show();
				}else{
					StereoManager.getInstance(SenceActivity.this).bindSceneSource(scene, 4+checkRt);
					finish();
				}
			}
		});
		
		// isradio 0 and 2 get labels, and any other value clears the subtitle.
		if(scene.getIsradio()==0){
			subtitleText.setText("直播");
		}else if(scene.getIsradio()==2){
			subtitleText.setText("专辑");
		}else{
			subtitleText.setText("");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK leave the scene unchanged.
		if(resultCode==RESULT_OK){
			switch(requestCode){
				case REQUEST_SCENE_NAME:
					scene.setName(data.getStringExtra("name"));
					scene.setSceneimage(data.getStringExtra("imagefile"));
					refreshHeader();
					break;
				case REQUEST_TIME:
					scene.setDate(data.getIntArrayExtra("day"));
					scene.setTime(data.getStringExtra("time"));
					// A missing timestamp extra stores 0.
					scene.alarmTimeStamp = data.getLongExtra("timeStamp",0l);
					refreshHeader();
					break;
				case REQUEST_PLAY:
					scene.column_playMode = data.getIntExtra("playway", 0);
					scene.isradio = data.getIntExtra("isradio", 0);
					scene.setColumnurl(data.getStringExtra("url"));
					scene.setColumnlogo(data.getStringExtra("logourl"));
					scene.columnId = data.getStringExtra("columnId");
					scene.setColumnname(data.getStringExtra("columnname"));
					// The "name" extra is parsed as JSON and stored as text; if parsing fails the
					// previous JSON name stays, while the other play fields above are already
					// applied.
					try{
						JSONObject jsonObject = new JSONObject(data.getStringExtra("name"));
						scene.setJsonName(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					refreshHeader();  
					break;
			}
		}
	}
	private void noop(){
	}
	
	@Override
	protected void initContent() {
		// One message code reloads the connection list and rebinds the adapter, ignoring any
		// exception; the other shows a toast.
		stereoHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 16392:
						try{
							connects = StereoUtils.copyConnects(StereoManager.getInstance(SenceActivity.this).getConnects());
							bindAdapter();
						}catch(Exception e){
						}
						break;
					case 16396:{
						Toast.makeText(SenceActivity.this, "未连接音箱", Toast.LENGTH_SHORT).show();
						
					}break;
				}
			}				
		};
	}
}
