/*
 * Runs a two-step guide: while the stored flag is on, step 1 shows a dimmed guide image whose done
 * button switches to step 2, the add-device layout with a dismiss label and a don't-show-again
 * checkbox.
 */
package cn.soltetro.stereo.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

public class Guide_AddDevices extends Guide_Box {
	private int step = 1;
	
	public Guide_AddDevices(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshView();
	}

	private void refreshView()
	{
		// shouldShow() runs before the step test, so every refresh, step 2 included, resets
		// visibility from the stored flag.
		if(shouldShow() && step == 1){
			LayoutInflater.from(context).inflate(R.layout.layout_box_gudie_main, this);
			showGuideImage();
			setDimBackground();
			setClickable(true);
			bindDoneButton();
		}else{
			// Drops the step 1 views; with the flag off this branch still inflates, but
			// shouldShow() has already made the box GONE.
			removeAllViews();
			LayoutInflater.from(context).inflate(R.layout.layout_box_adddevice, this);
			bindGoneView();
			bindCheckBox();
		}
	}
	
	private void showGuideImage()
	{
		ImageView image = (ImageView) findViewById(R.id.imageView1);
    	CommUtils.setImage(image, R.drawable.image_guide_box_2);
	}
	@Override
	public String getKey() {
		return "addDevice";
	}

	@Override
	public String getGoneText() {
		return "我知道啦";
	}
	
	public void bindDoneButton()
	{
		TextView doneView = (TextView) findViewById(R.id.goneView);
		doneView.setText("我做完啦");
		doneView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				step = 2;
				refreshView();
			}
		});
	}
}
