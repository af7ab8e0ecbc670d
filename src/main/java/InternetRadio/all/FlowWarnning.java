/*
 * Edits the data limit in MB, typed in a text field, and the warning percentage, picked on a seek
 * bar, both stored in AppSettings. The bar runs from 0 to 50 and is offset by 50, so it covers 50
 * to 100 percent. OK saves both values, calls TrafficStats.reloadSettings and goes back; Cancel
 * goes back without saving.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.AppSettings;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.TrafficStats;

/**
 * 流量预警情况页面
 * 
 */
public class FlowWarnning extends BaseSecondFragmentActivity {
	
	private EditText trafficKeyInput;// 流量总数
	private Button okButton;//OK按钮
	private Button cancelButton;//Cancel按钮
	private SeekBar trafficSeekBar;//流量预警值
	
	AppSettings flowSettings = AppSettings.getInstance();

	/**
	 * Warning percentage between 50 and 100, updated when the user releases the bar and saved on
	 * OK.
	 */
	private int trafficThreshold = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True picks the layout without the _land suffix.
		if (SolteTroApplication.getScreenOrientation()) {
			setContentView(R.layout.traffic_monitoring_warning);
		} else {
			setContentView(R.layout.traffic_monitoring_warning_land);
		}
		
		mCurActivityHideMenu.add(R.id.menu_set);
		mCurActivityHideMenu.add(R.id.menu_account);
		mCurActivityHideMenu.add(R.id.menu_my_integral);
		initTitleBar();
		
		initViews();
		initControls();
	}

	private void initViews() {
		setTitle("流量监控");
		okButton = (Button) findViewById(R.id.Button_OK);
		cancelButton = (Button) findViewById(R.id.Button_Cancel);
		trafficSeekBar = (SeekBar) findViewById(R.id.traffic_seekbar);
	    trafficKeyInput = (EditText) findViewById(R.id.traffic_key_id);
	}
	
	private void initControls() {
		
		// Bar position 0 to 50 plus the offset of 50 gives 50 to 100 percent.
		trafficSeekBar.setMax(50);
		
		// 上次保存的流量预警值
		int traffic = flowSettings.getMaxNumber();
		// A limit that is not positive shows as 30.
		if (traffic <= 0) {
			traffic = 30;
		}
		trafficKeyInput.setText(""+traffic);
		
		trafficThreshold = flowSettings.getTrafficPercentage();
		// A percentage that is not positive defaults to 90, which sets the bar to position 40.
		if (trafficThreshold <=0) {
			trafficThreshold = 90;
		}
		trafficSeekBar.setProgress(trafficThreshold - 50);
		trafficSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trafficThreshold changes only when a drag ends, so if the bar was never moved,
				// the loaded or default percentage is saved.
				flowSettings.setTrafficPercentage(trafficThreshold);
				flowSettings.setMaxNumber(
						CommUtils.parseInt(trafficKeyInput.getText().toString()));
				
				TrafficStats.reloadSettings();// 重新设置次值
			    ActivityNavigator.goBack(FlowWarnning.this);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    ActivityNavigator.goBack(FlowWarnning.this);
			}
		});
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 当拖动条滚动时,通知该方法
			// progress 当前进度

		}
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 当拖动条开始滚动时,通知该方法

		}
		public void onStopTrackingTouch(SeekBar seekBar) {
			AppLog.debug("当前进度：" + trafficSeekBar.getProgress());
			// For example, bar position 35 gives 85 percent.
			trafficThreshold = trafficSeekBar.getProgress() + 50;
		}
	}
}
