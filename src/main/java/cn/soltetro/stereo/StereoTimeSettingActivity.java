/*
 * Lets the user pick a play time on hour and minute wheels, turn the schedule on or off, and
 * choose weekdays on StereoDateSettingActivity. Weekdays arrive as the "day" extra, go to the date
 * screen as "stereo_weeks" with request code 11200, and are read back only when that screen
 * answers with result code 11201. Confirm returns RESULT_OK with "timeStamp", "time" and "day",
 * where "day" is null when the switch is off. The back key and the title back button close the
 * screen with a slide-out animation and set no result.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.alarm.wheel.AbstractWheel;
import cn.soltetro.alarm.wheel.OnWheelClickedListener;
import cn.soltetro.alarm.wheel.adpaters.NumericWheelAdapter;
import cn.soltetro.utils.CommUtils;

import java.util.Calendar;

public class StereoTimeSettingActivity extends BaseFragmentActivity implements View.OnClickListener{

	private AbstractWheel hourWheel;
	private AbstractWheel minuteWheel;
	
	private TextView dateText;
	private View dateLayout;
	private ImageView switchButton;
	
	private TextView confirmButton;
	
	/**
	 * Stays null until an Intent supplies a non-empty array; set to null on confirm when the
	 * switch is off.
	 */
	private int[] weeks = null;
	
	/**
	 * Starts on; it decides which settings rows are visible and whether weekdays are returned.
	 */
	boolean enabled = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stereo_setting_time_activity);
		// loadDays() must run before initViews(), because updateDaysText() there reads weeks.
		initState();
		initTitleBar();
		loadDays(getIntent());
		initViews();
		initWheels();
	}
	
	public void loadDays(Intent intent){
		if(intent != null){
			int[] w = intent.getIntArrayExtra("day");
			// A missing or empty array is ignored, so weeks keeps its earlier value.
			if(w != null && w.length > 0){
				weeks = w;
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

	private void initState() {
		
	}
	
	private void initViews() {
		setTitle("定时播放");
		mRight2Btn.setVisibility(View.GONE);
		
		hourWheel = (AbstractWheel) findViewById(R.id.stereo_time_setting_hour);
		minuteWheel = (AbstractWheel) findViewById(R.id.stereo_time_setting_mins);
		
		confirmButton = (TextView) findViewById(R.id.stereo_time_confirm);
		confirmButton.setOnClickListener(this);
		
		dateText = (TextView) findViewById(R.id.stereo_time_date_to);
		dateLayout = findViewById(R.id.stereo_time_setting_date_layout);
		
		switchButton = (ImageView) findViewById(R.id.stereo_time_option);
		
		dateLayout.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		
		updateDaysText();
		updateSwitch();
	}
	
	private void initWheels(){
		// Hours run 0-23 and minutes 0-59 with two digits; cyclic wheels wrap, e.g. 59 scrolls on
		// to 00.
		hourWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		hourWheel.setCyclic(true);

		minuteWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
		minuteWheel.setCyclic(true);
		
		Calendar current = Calendar.getInstance();
		
		int hour = current.get(Calendar.HOUR_OF_DAY);
		int minute = current.get(Calendar.MINUTE);
		
		// Both adapters start at 0, so an item index equals its value; at 14:05 the wheels open on
		// items 14 and 5.
		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);

		// A click on an item scrolls the wheel to that item
		OnWheelClickedListener wheelListener = new OnWheelClickedListener() {

			@Override
			public void onItemClicked(AbstractWheel wheel, int oldValue) {
				wheel.setCurrentItem(oldValue, true);
			}
		};
		
		hourWheel.addClickingListener(wheelListener);
		minuteWheel.addClickingListener(wheelListener);
	}
	
	private void updateDaysText(){
		// Receives null when no weekdays are set.
		String daysString = StereoUtils.weekdaysToString(weeks);
		dateText.setText(daysString);
	}
	
	private void updateSwitch(){
		if(enabled){
			CommUtils.setImage(switchButton, R.drawable.image_dialog_switchbtn_open);
		}else{
			CommUtils.setImage(switchButton, R.drawable.image_dialog_switchbtn_close);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
		case R.id.title_left_img:
			this.closeActivity();
			
			break;
		case R.id.stereo_time_option:
			// Flips the flag and its icon, then shows or hides the rows to match.
			if(enabled){
				CommUtils.setImage(switchButton, R.drawable.image_dialog_switchbtn_close);
				enabled = false;
			}else{
				CommUtils.setImage(switchButton, R.drawable.image_dialog_switchbtn_open);
				enabled = true;
			}
			
			toggleSettingsVisibility();
			
			break;
		case R.id.stereo_time_setting_date_layout:
			Intent intent = new Intent(this, StereoDateSettingActivity.class);
			intent.putExtra("stereo_weeks", weeks);
			// The request code 11200 is matched again in onActivityResult().
			this.startActivityForResult(intent, 11200);
			this.overridePendingTransition(R.anim.push_right_in, R.anim.no_anim);
			
			break;
		case R.id.stereo_time_confirm:
			
			// With the switch off the weekdays are dropped, so the "day" extra is null.
			if(!enabled){
				weeks = null;
			}
			
			// Item indexes equal the hour and minute because both adapters start at 0.
			int hour = hourWheel.getCurrentItem();
			int minute = minuteWheel.getCurrentItem();
			Intent data = new Intent();
			
			String time = StereoUtils.formatTime(hour, minute);
			
			// getTimeOfDay takes hour first, like formatTime.
			data.putExtra("timeStamp", StereoUtils.getTimeOfDay(hour, minute));
			data.putExtra("day", weeks);
			data.putExtra("time", time);
			this.setResult(RESULT_OK, data);
			this.closeActivity();
			
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the date screen's own result code 11201 is accepted, not RESULT_OK; the returned
		// array may be null.
		if(requestCode == 11200  && resultCode == 11201){
			weeks = data.getIntArrayExtra("stereo_weeks");
			updateDaysText();
			updateSwitch();
		}
	}
	
	private void closeActivity(){
		this.finish();
		this.overridePendingTransition(R.anim.no_anim, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			// Back is handled here so closing uses the same animation; returning true consumes the
			// key.
			case KeyEvent.KEYCODE_BACK:
			    this.closeActivity();
			    result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	private void toggleSettingsVisibility(){
		// All seven rows share one visibility: shown when enabled, GONE otherwise.
		if(enabled){
			this.findViewById(R.id.stereo_time_line3).setVisibility(View.VISIBLE);
			this.findViewById(R.id.stereo_time_line2).setVisibility(View.VISIBLE);
			this.findViewById(R.id.stereo_time_line4).setVisibility(View.VISIBLE);
			this.findViewById(R.id.stereo_time_setting_date_layout).setVisibility(View.VISIBLE);
			this.findViewById(R.id.stereo_time_line1).setVisibility(View.VISIBLE);
			this.findViewById(R.id.stereo_time_line5).setVisibility(View.VISIBLE);
			this.findViewById(R.id.stereo_time_setting_mainlayout).setVisibility(View.VISIBLE);
		}else{
			this.findViewById(R.id.stereo_time_line3).setVisibility(View.GONE);
			this.findViewById(R.id.stereo_time_line2).setVisibility(View.GONE);
			this.findViewById(R.id.stereo_time_line4).setVisibility(View.GONE);
			this.findViewById(R.id.stereo_time_setting_date_layout).setVisibility(View.GONE);
			this.findViewById(R.id.stereo_time_line1).setVisibility(View.GONE);
			this.findViewById(R.id.stereo_time_line5).setVisibility(View.GONE);
			this.findViewById(R.id.stereo_time_setting_mainlayout).setVisibility(View.GONE);
		}
	}

}
