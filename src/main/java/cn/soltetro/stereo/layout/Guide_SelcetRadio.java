/*
 * Radio-selection guide overlay built like the scene guide: inflated only while the
 * "boxSelectRadio" flag is on, dimmed, touch-consuming, with the opt-out checkbox and dismiss
 * label; otherwise left empty and GONE.
 */
package cn.soltetro.stereo.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

public class Guide_SelcetRadio extends Guide_Box {

	public Guide_SelcetRadio(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSelectRadio();
	}
	
	private void initSelectRadio(){
		if(shouldShow()){
			LayoutInflater.from(context).inflate(R.layout.layout_box_guide_select, this);
			setDimBackground();
			bindCheckBox();
			bindGoneView();
			setClickable(true);
		}
	}

	@Override
	public String getKey() {
		return "boxSelectRadio";
	}

	@Override
	public String getGoneText() {
		return "我知道啦";
	}
}
