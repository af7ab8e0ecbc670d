/*
 * Scene guide overlay that inflates only while the "boxScene" flag is on, then dims the
 * background, wires the opt-out checkbox and dismiss label, and consumes touches; with the flag
 * off it stays empty and GONE.
 */
package cn.soltetro.stereo.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

public class Guide_Scene extends Guide_Box {
	
	public Guide_Scene(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScene();
	}

	private void initScene()
	{
		if(shouldShow()){
			LayoutInflater.from(context).inflate(R.layout.layout_box_guide_scene, this);
			setDimBackground();
			bindCheckBox();
			bindGoneView();
			setClickable(true);
		}
	}

	@Override
	public String getKey() {
		return "boxScene";
	}

	@Override
	public String getGoneText() {
		return "我知道啦";
	}

}
