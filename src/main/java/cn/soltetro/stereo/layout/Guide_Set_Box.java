/*
 * Device-settings guide overlay that inflates only while the "setDevice" flag is on and, whenever
 * it is hidden, also hides a separate guide_bg view in the current activity.
 */
package cn.soltetro.stereo.layout;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class Guide_Set_Box extends Guide_Box {

	public Guide_Set_Box(Context context, AttributeSet set) {
		super(context, set);
		initSetBox();
	}
	
	private void initSetBox()
	{
		if(shouldShow()){
			LayoutInflater.from(context).inflate(R.layout.layout_box_guide_set, this);
			setClickable(true);
			bindGoneView();
			bindCheckBox();
			setDimBackground();
		}
	}
	
    @Override
    public void setVisibility(int visibility) {
    	// Runs for every GONE, including the one shouldShow() sets during construction when the
    	// flag is off, so the background hides too; the application's mContext must be an Activity
    	// for the cast.
    	if(visibility == GONE){
    		Activity activity = (Activity) SolteTroApplication.mContext;
    		View bgView =activity.findViewById(R.id.guide_bg);
			if(bgView != null){
				bgView.setVisibility(View.GONE);
			}
    	}
    	super.setVisibility(visibility);
    }
    
	@Override
	public String getKey() {
		return "setDevice";
	}

	@Override
	public String getGoneText() {
		return "我知道啦";
	}

}
