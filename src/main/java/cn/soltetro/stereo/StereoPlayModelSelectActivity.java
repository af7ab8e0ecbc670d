/*
 * Lets the user choose how playback starts and returns the choice to the caller. The new-mode row
 * returns RESULT_OK with extra "playway" set to 1, the continue row returns 0, and either tap
 * finishes the activity at once.
 */
package cn.soltetro.stereo;

import InternetRadio.all.R;
import InternetRadio.all.lib.BaseFragmentActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class StereoPlayModelSelectActivity extends BaseFragmentActivity {
	
	private View newModeLayout;
	private View continueModeLayout;
	
	private ImageView newModeSelect;
	private ImageView continueModeSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stereo_playmodel_select_activity);
		initTitleBar();
		initViews();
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
		setTitle("选择播放方式");
		newModeLayout = findViewById(R.id.stereo_playmodel_new_layout);
		continueModeLayout = findViewById(R.id.stereo_playmodel_continue_layout);
		
		newModeSelect = (ImageView) findViewById(R.id.stereo_playmodel_new_select);
		continueModeSelect = (ImageView) findViewById(R.id.stereo_playmodel_continue_select);
		doNothing();
		// The check-mark swap shows only briefly because finish follows immediately. The result
		// has to be set before finish so that the caller receives it.
		newModeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(newModeSelect.getVisibility() == View.GONE) newModeSelect.setVisibility(View.VISIBLE);
				continueModeSelect.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.putExtra("playway", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
		
		continueModeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(continueModeSelect.getVisibility() == View.GONE) continueModeSelect.setVisibility(View.VISIBLE);
				newModeSelect.setVisibility(View.GONE);
				Intent intent = new Intent();
				// 0 marks continue mode, the counterpart of the new-mode row's 1.
				intent.putExtra("playway", 0);
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
	}
	
	private void doNothing() {
		
	}
}
