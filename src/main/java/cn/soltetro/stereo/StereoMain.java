/*
 * Shows the speaker control list. The list view gets a StereoListAdapter that is fed the
 * activity's scene and connection lists, and StereoManager results reach this screen as
 * stereoHandler messages. Incoming scenes and connections are merged so each entry keeps its
 * isplay flag, deep-copied into the fields, then pushed to the adapter by refreshList. Connect and
 * play messages rewrite the flags on the entry whose MAC matches the current device. The local
 * handler only scrolls the list to a position that the adapter asks for.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.stereo.data.Stereo;
import cn.soltetro.stereo.data.StereoConnect;
import cn.soltetro.stereo.data.StereoScene;
import cn.soltetro.stereo.db.StereoDao;
import cn.soltetro.utils.ActivityNavigator;
import cn.fensaRo.utils.BoxState;
import cn.fensaRo.utils.DevInfo;

import java.util.ArrayList;
import java.util.List;

public class StereoMain extends StereoBaseActivity {
	
	ListView stereoListView;
	StereoListAdapter adapter;
	
	public List<Stereo> stereos = new ArrayList<Stereo>();
	/**
	 * updateScenes and updateConnects replace these lists wholesale, while message cases 4, 6 and
	 * 17 edit connects entries in place.
	 */
	public List<StereoScene> scenes = new ArrayList<StereoScene>();
	public List<StereoConnect> connects = new ArrayList<StereoConnect>();
	
	/**
	 * This handler is passed to the adapter in initAdapter. A message with what 992 scrolls to
	 * msg.arg1, and isFinishing drops messages that arrive while the screen is closing.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!isFinishing()){
				switch (msg.what) {
				case 992:
					selectPosition(msg.arg1);
					break;
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stereo_main);
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_set));
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_exit));
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_stereo_add));
		mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_stereo_sceneadd));
		initTitleBar();
		setTitleLeftShow();
		setTitle("音箱控制中心");
		// The list view has to exist before initAdapter attaches the adapter to it.
		initListView();
		StereoManager.getInstance(this).startSync();
		initAdapter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void selectPosition(int pos){
		stereoListView.setSelection(pos);
	}
	
	public void initListView(){
		stereoListView = (ListView)findViewById(R.id.stereo_listview);
		stereoListView.setDivider(null);
	}
	
	public void initAdapter(){
		adapter = new StereoListAdapter(this,handler);
		stereoListView.setAdapter(adapter);
	}
	
	/**
	 * Assumes initAdapter has already run, since it calls the adapter directly.
	 */
	public void refreshList(){
		adapter.setData(scenes, connects);
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.menu_stereo_add:{
			if(mMenuPopWindow != null){
				mMenuPopWindow.dismiss();
			}
			ActivityNavigator.openActivity(v.getContext(), AddDeviceActivity.class);
			break;
		}
		case R.id.menu_stereo_sceneadd:{
			// The scene editor opens only when a device is connected and there are fewer than 10
			// alarm items; otherwise a toast is shown. The menu popup is dismissed in every
			// branch.
			if(StereoManager.getInstance(this).getCurrentDevice()==null){
				Toast.makeText(this, "尚未连接音箱", Toast.LENGTH_SHORT).show();
			}else if(StereoManager.getInstance(this).getAlarmItems().size()>=10){
				Toast.makeText(this, "最多绑定十个定时", Toast.LENGTH_SHORT).show();
			}else{
					intent = new Intent(this, SenceActivity.class);
					intent.putExtra("forwhat","new");
					startActivity(intent);
				}
			if(mMenuPopWindow != null){
				mMenuPopWindow.dismiss();
			}
			break;
		}
		default:
			break;
		}
	}
	
	
	/**
	 * Installs the base class's stereoHandler. Cases 4 and 6 set isplay to 0 or 1 on connections
	 * whose non-empty MAC equals the current device's, and nothing changes when no device is
	 * current.
	 */
	@Override
	protected void initContent(){
		stereoHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4:
					//连接
					DevInfo nowdev=StereoManager.getInstance(StereoMain.this).getCurrentDevice();
					for(int i=0;i<connects.size();i++){
						if(!TextUtils.isEmpty(connects.get(i).getMac())&&(nowdev!=null)&&(connects.get(i).getMac().equals(nowdev.devMacString))){						
							connects.get(i).setisplay(0);							
						}
					}
					break;
			
				case 6:
					//未连接			
					DevInfo nowdev1=StereoManager.getInstance(StereoMain.this).getCurrentDevice();
					for(int i=0;i<connects.size();i++){
						if(!TextUtils.isEmpty(connects.get(i).getMac())&&(nowdev1!=null)&&(connects.get(i).getMac().equals(nowdev1.devMacString))){						
							connects.get(i).setisplay(1);							
						}
					}
					break;
				case 16392:
					updateConnects(StereoManager.getInstance(StereoMain.this).getConnects());
					break;
				case 16400:
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					break;
				case 16190://更新场景
					updateScenes(StereoManager.getInstance(StereoMain.this).getScenes());
					refreshList();
					break;
				case 17:
					//播放
					BoxState state = StereoManager.getInstance(StereoMain.this).boxManager.getPlayState();
					// Flags are rewritten only when the state is "play": the current device's
					// entry gets 0 and every other entry gets 1. For example, with A current and B
					// not, A becomes 0 and B becomes 1. Any other state leaves the flags as they
					// were.
					if(state!=null&&state.state.equals("play")){
					DevInfo nowdev2=StereoManager.getInstance(StereoMain.this).getCurrentDevice();
						for(int i=0;i<connects.size();i++){
							if(!TextUtils.isEmpty(connects.get(i).getMac())&&(nowdev2!=null)&&(connects.get(i).getMac().equals(nowdev2.devMacString))){						
								connects.get(i).setisplay(0);							
							}else{
								connects.get(i).setisplay(1);							
							}
						}
					}
					refreshList();
					// falls through
				case 16393:
					refreshList();
					break;
				}
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		StereoDao.release();
	}
	
	/**
	 * Copies each old isplay flag onto the incoming entry with the same MAC, so a sync does not
	 * reset play markers. An incoming entry with a null MAC keeps its own flag.
	 */
	public void updateConnects(List<StereoConnect> stereoConnects){
		// If several old entries share a MAC, the flag from the last one wins.
		for(int i=0;i<stereoConnects.size();i++){
			for(int j=0;j<connects.size();j++){
				if(stereoConnects.get(i).getMac()!=null&&stereoConnects.get(i).getMac().equals(connects.get(j).getMac())){
					stereoConnects.get(i).setisplay(connects.get(j).getisplay());
				}
			}
		}
		// If deepCopy throws, the exception is swallowed, connects keeps its old list and the list
		// is not redrawn.
		try {
			connects = StereoUtils.deepCopy(stereoConnects);
			refreshList();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Carries each old scene's isplay over to the incoming scene with the same non-null id; scenes
	 * without an id keep their own flag. If the copy fails, the old list stays and nothing is
	 * redrawn.
	 */
	public void updateScenes(List<StereoScene> stereoScenes){
		for(int i=0;i<stereoScenes.size();i++){
			for(int j=0;j<scenes.size();j++){
				if(stereoScenes.get(i).getId()!=null){
					if(stereoScenes.get(i).getId().equals(scenes.get(j).getId())){
						stereoScenes.get(i).isplay = scenes.get(j).isplay;
					}
				}
			}
		}
		try {
			scenes = StereoUtils.deepCopy(stereoScenes);
			refreshList();
		} catch (Exception e) {
		}
	}
}
