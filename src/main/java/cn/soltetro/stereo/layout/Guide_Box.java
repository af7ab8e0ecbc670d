/*
 * Base for one-time guide overlays: each subclass names a preference key, shouldShow() reads it
 * (default true) and sets visibility, bindCheckBox() stores the user's opt-out under that key, and
 * bindGoneView() hides the box for the current screen only, without touching the stored flag.
 */
package cn.soltetro.stereo.layout;

import InternetRadio.all.R;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.SharedPrefs;

public abstract class Guide_Box extends RelativeLayout{

	public Context context;
	public Guide_Box(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}
	
	abstract public String getKey();
	
	abstract public String getGoneText();
	
	public boolean shouldShow(){
		boolean isShow = SharedPrefs.getBoolean(context, getKey(), true);
		setVisibility(isShow ? VISIBLE : GONE);
		return isShow;
	}
	
    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    }
	
	/**
	 * Needs an inflated layout containing R.id.checkBox; the flag is stored inverted, so ticking
	 * the box writes false and later shouldShow() calls hide the guide.
	 */
	public void bindCheckBox(){
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				SharedPrefs.putBoolean(context, getKey(), !isChecked);				
			}
		});
	}
	
	public void bindGoneView(){
		TextView gone = (TextView) findViewById(R.id.goneView);
		gone.setText(getGoneText());
		gone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setVisibility(GONE);
			}
		});
	}
	
	public void setDimBackground(){
		// TRANSPARENT is 0, so this yields 0xC8000000, black at alpha 200 of 255.
		setBackgroundColor(Color.TRANSPARENT - 0x38000000) ;
	}

}
