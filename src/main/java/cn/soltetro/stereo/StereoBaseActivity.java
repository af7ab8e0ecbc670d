/*
 * Base for screens that talk to StereoManager: when GetConf reports a sound box, onCreate
 * registers the subclass's stereoHandler with StereoManager and onDestroy unregisters it.
 */
package cn.soltetro.stereo;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;

import cn.soltetro.utils.GetConf;

/**
 * 
 * @className: StereoBaseActivity
 * @classDescription:  所有数播基类，所有数播Activity集成此类。主要功能：注册disponser的handler
 */
public abstract class StereoBaseActivity extends BaseSecondFragmentActivity{
	protected Handler stereoHandler;		//数播handler
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initContent runs before registration, so subclasses must assign stereoHandler there for
		// a non-null handler to be registered.
		initContent();
		if(GetConf.getInstance().gethavesond_box()){
			StereoManager.getInstance(this);
			StereoManager.getInstance(this).addListener(stereoHandler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(GetConf.getInstance().gethavesond_box()){
			//数播注销
			StereoManager.getInstance(this).unregisterHandler(stereoHandler);
		}
	}
	
	/**
	 * 
	 * @functionName: initContent
	 * @functionDescription: 初始化界面
	 * @void
	 */
	protected abstract void initContent();
	
}
