/*
 * Shows data usage: today's and this month's mobile and Wi-Fi totals, mobile use against a limit
 * set in megabytes, the warning level and the amount left. onCreate records a traffic snapshot,
 * looks up the views, attaches the listeners, fills in the initial state and then starts a Timer.
 * After one second, and then every two seconds, the Timer posts MSG_REFRESH to refreshHandler,
 * which redraws the numbers on the UI thread. Two switch images toggle flags in the shared
 * AppSettings. One row opens FlowWarnning to edit the limit and percentage. The carrier row opens
 * either a manage page or an order page, depending on UnicomAccess.getAllowState. The Timer is
 * cancelled in onDestroy.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppSettings;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.TrafficStats;
import cn.soltetro.utils.UnicomAccess;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 流量使用情况页面
 * 
 */
@SuppressLint("HandlerLeak")
public class FlowMonitor extends BaseSecondFragmentActivity {
	public static RelativeLayout rootLayout;
	
	/**
	 * Shared settings singleton holding the limit in MB, the warning percentage and the two switch
	 * flags; FlowWarnning writes to the same instance.
	 */
	AppSettings flowSettings = AppSettings.getInstance();

	/**
	 * Posted by the refresh timer task.
	 */
	private static final int MSG_REFRESH = 2;

	/**
	 * Labels rewritten on every refresh with today's and this month's mobile and Wi-Fi totals.
	 */
	TextView todayMobileText;
	TextView todayWifiText;
	TextView monthMobileText;
	TextView monthWifiText;
	TextView usedText;
	TextView surplusText;
	TextView warningText;
	TextView trafficNumberText;
	RelativeLayout availableMaxLayout;
	ImageView flowEmptyView;
	
	/**
	 * Replaced by startRefreshTimer and cancelled in onDestroy.
	 */
	Timer refreshTimer = null;
	ImageView trafficMonitorSwitch;// 流量监控总开关
	ImageView trafficSwitch;// 流量信息通知下拉通知栏开关
	SeekBar seekBar = null;
	EditText keyInput = null;
	Button confirmButton = null;
	Button cancelButton = null;

	private ProgressBar usageProgressBar;
	
    private RelativeLayout flowButtonLayout;
    private TextView flowStatusText;
    private LinearLayout flowControlLayout;
    private TextView tipText;
	
	@SuppressLint("HandlerLeak")
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message message) {
			if (isFinishing())
				return;
			switch (message.what) {
			case MSG_REFRESH: {
				refreshUsageData();
			}
				break;
			}
			super.handleMessage(message);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHandler(refreshHandler);
		setContentView(R.layout.traffic_activity_monitoring);
	    

		// Stores a fresh snapshot in the static TrafficStats.startSnapshot each time this page is
		// created, before any usage is read.
		TrafficStats.startSnapshot = TrafficStats.snapshot();// 启动时
		
		mCurActivityShowMenu.add(R.id.menu_exit);

		initTitleBar();

		// Order matters: initListeners and initUsageState use the views found here, and the timer
		// starts last, so its first tick sees a filled-in page.
		initViews();

		initListeners();

		initUsageState();// 初始化流量使用情况

		startRefreshTimer();
	}
	
	@Override
    public void onClick(View view) {
	    super.onClick(view);
        switch (view.getId()) {
            case R.id.button_lt_flow : {
                // A nonzero allow state means the service is on, which opens the manage page;
                // otherwise the order page opens.
                boolean bOK = UnicomAccess.getAllowState() != 0;
                if (bOK) {
                    ActivityNavigator.openFlowManagePage(view.getContext());
                } else {
                    ActivityNavigator.openFlowOrderPage(view.getContext());
                }
            }
            break;
        }
    }
	
    /**
     * Sets the status label and tip for the current allow state and hides the flow_control block
     * when the service is on. It is called from initViews, so it shows the state at the moment the
     * page opens.
     */
    private void updateFlowStatus() {
        boolean bOK = UnicomAccess.getAllowState() != 0;
        if (bOK) {
            flowStatusText.setText("已开通");
            flowControlLayout.setVisibility(View.GONE);
            tipText.setText(getResources().getString(R.string.lt_text_1));
        }else {
            flowStatusText.setText("未开通");
            flowControlLayout.setVisibility(View.VISIBLE);
            tipText.setText(getResources().getString(R.string.lt_text_0));
        }
    }

	private void initViews() {
		setTitle("流量监控");
		
		//免流量相关
		flowButtonLayout = (RelativeLayout)findViewById(R.id.button_lt_flow);
		flowButtonLayout.setOnClickListener(this);
		flowStatusText = (TextView)this.findViewById(R.id.lt_flow_tv);
		flowControlLayout = (LinearLayout)this.findViewById(R.id.flow_control);
		tipText = (TextView)this.findViewById(R.id.lt_tip);
		// Needs the four carrier views looked up just above.
		updateFlowStatus();
		
		scrollView = (ScrollView)findViewById(R.id.sv);
		flowEmptyView = (ImageView) findViewById(R.id.flow_empty);
		availableMaxLayout = (RelativeLayout) findViewById(R.id.button_available_max);
		trafficMonitorSwitch = (ImageView) findViewById(R.id.TrafficMonitoringOnOff);
		trafficSwitch = (ImageView) findViewById(R.id.TrafficOnOff);
		todayMobileText = (TextView) findViewById(R.id.today_flush_23G);
		todayWifiText = (TextView) findViewById(R.id.today_flush_wifi);
		monthMobileText = (TextView) findViewById(R.id.cur_month_flush_23g);
		monthWifiText = (TextView) findViewById(R.id.cur_month_flush_wifi);
		trafficNumberText = (TextView) findViewById(R.id.Traffic_number);
		usedText = (TextView) findViewById(R.id.use_id);
		surplusText = (TextView) findViewById(R.id.Surplus_id);
		warningText = (TextView) findViewById(R.id.Warning_id);
		usageProgressBar = (ProgressBar) findViewById(R.id.progressBarHorizontal);
		
		scrollView.setOnTouchListener(this);
	}
	private ScrollView scrollView;

	/**
	 * The TimerTask runs on the timer's own thread, so it only posts a message and leaves all view
	 * work to refreshHandler. Any existing timer is cancelled first, so repeated calls do not
	 * stack timers. The first tick comes after 1000 ms, then one every 2000 ms.
	 */
	public void startRefreshTimer() {
		TimerTask refreshTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_REFRESH;
				refreshHandler.sendMessage(message);
			}
		};

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(refreshTask, 1000, 2000);
		}
	}

	private void initListeners() {
		// Swaps the background on press and release only for a view whose id is BtnBack; any other
		// id falls to default. It returns false so the touch is not consumed and the click
		// listeners set below still fire.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				switch (v.getId()) {
				case R.id.BtnBack:
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						CommUtils.setBackground(v, R.drawable.playbutton_ground);
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						CommUtils.setBackground(v, R.drawable.background);
					}
					break;
				default:
					break;
				}
				return false;
			}
		};

		trafficMonitorSwitch.setOnTouchListener(touchListener);
		trafficSwitch.setOnTouchListener(touchListener);
		availableMaxLayout.setOnTouchListener(touchListener);
		flowEmptyView.setOnTouchListener(touchListener);
		// The empty image asks for confirmation before usage data is cleared.
		flowEmptyView.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        showGprsDialog();
		    }
		});

		// Opens the page where the limit and warning percentage are edited.
		availableMaxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openActivity(FlowMonitor.this,
						FlowWarnning.class);
			}
		});
		
		trafficMonitorSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开关
				if (flowSettings.isTrafficControl()) {
					flowSettings.setTrafficControl(false);
					CommUtils.setImage(FlowMonitor.this, trafficMonitorSwitch, R.drawable.image_dialog_switchbtn_close);
				} else {
					flowSettings.setTrafficControl(true);
					CommUtils.setImage(FlowMonitor.this, trafficMonitorSwitch, R.drawable.image_dialog_switchbtn_open);
				}
			}
		});

		trafficSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 开关
				if (flowSettings.isCheckOverflow()) {
					flowSettings.setCheckOverflow(false);
					CommUtils.setImage(FlowMonitor.this, trafficSwitch, R.drawable.image_dialog_switchbtn_close);
				} else {
					flowSettings.setCheckOverflow(true);
					CommUtils.setImage(FlowMonitor.this, trafficSwitch, R.drawable.image_dialog_switchbtn_open);
				}
			}
		});
	}

	/**
	 * Sets the bar max to the limit in MB and the secondary progress to the mobile MB used when
	 * the page opened. It also sets both switch images from the stored flags, then refreshes once
	 * so the labels are filled before the first timer tick.
	 */
	private void initUsageState() {
		// 初始化流量使用状况
		TrafficStats trafficStats = new TrafficStats();
		usageProgressBar.setMax(flowSettings.getMaxNumber());
		// Used mobile bytes shown in MB to match the limit unit, e.g. 52428800 bytes gives 50.
		usageProgressBar.setSecondaryProgress((int) (trafficStats.getUsed().mobile / 1024 / 1024));
		if (flowSettings.isTrafficControl())
            CommUtils.setImage(this, trafficMonitorSwitch, R.drawable.image_dialog_switchbtn_open);
        else
            CommUtils.setImage(this, trafficMonitorSwitch, R.drawable.image_dialog_switchbtn_close);
        
        if (flowSettings.isCheckOverflow())
            CommUtils.setImage(this, trafficSwitch, R.drawable.image_dialog_switchbtn_open);
        else
            CommUtils.setImage(this, trafficSwitch, R.drawable.image_dialog_switchbtn_close);
		
		refreshUsageData();
	}

	/**
	 * Reads a new TrafficStats on each call and rewrites every number on the page. The primary bar
	 * tracks the current mobile use, while the secondary bar keeps the value from page open.
	 */
	private void refreshUsageData() {
	    
	    TrafficStats trafficStats = new TrafficStats();

	    // Integer division truncates to whole MB, so 1.9 MB of use shows as 1.
	    usageProgressBar.setProgress((int) (trafficStats.getUsed().mobile
                / 1024 / 1024));

		// 已使用流量
		usedText.setText(getString(R.string.Have_used) + formatBytes(trafficStats.getUsed().mobile));

		// An allow state of 0 shows the raw mobile totals; otherwise today's and this month's
		// mobile figures come from the unicomMobile counters. Wi-Fi uses the same counters in both
		// cases.
		if ( UnicomAccess.getAllowState() == 0 ) {// 没开通联通流量统计
			todayMobileText.setText(formatBytes(trafficStats.getToday().mobile));
			monthMobileText.setText(formatBytes(trafficStats.getMonth().mobile));
		} else {// 开通联通流量统计
			todayMobileText.setText(formatBytes(trafficStats.getToday().unicomMobile));// 移动
			monthMobileText.setText(formatBytes(trafficStats.getMonth().unicomMobile));// 移动
		}
		
		todayWifiText.setText(formatBytes(trafficStats.getToday().wifi));// WIFI
		monthWifiText.setText(formatBytes(trafficStats.getMonth().wifi));// WIFI
		trafficNumberText.setText(formatMegabytes(flowSettings.getMaxNumber()));
		// Warning level = limit × percentage / 100; for example, a limit of 30 at 90 percent gives
		// 27, shown as "27MB".
		warningText.setText(getString(R.string.Have_warning)
				+ formatMegabytes((double) flowSettings.getMaxNumber()
						* flowSettings.getTrafficPercentage() / 100.0));
		// Remaining = limit minus used MB as a double, so it goes negative past the limit: 30 −
		// 35.5 gives "-5.5MB".
		surplusText.setText((getString(R.string.Have_Surplus) + formatMegabytes(
				(flowSettings.getMaxNumber() - (trafficStats.getUsed().mobile / 1024.0 / 1024.0)))));
	}

	/**
	 * The callers pass megabyte amounts. Values below 1024 print as MB, values below 1024×1024 are
	 * divided by 1024 and print as GB, and larger values print as TB. The pattern gives at most
	 * two decimals, so 1536 becomes "1.5GB".
	 */
	private String formatMegabytes(double bytes) {
		DecimalFormat df = new DecimalFormat("###.##");
		if (bytes < 1024) {
			String p = df.format(new Float(bytes).doubleValue())
					+ "MB";
			return p;
		} else if (bytes < 1024 * 1024) {
			String p = df.format(new Float(bytes / 1024).doubleValue())
					+ "GB";
			return p;
		} else {
			String p = df.format(new Float(bytes / (1024 * 1024)).doubleValue())
					+ "TB";
			return p;
		}
	}
	
	/**
	 * Byte counts below 1 MiB print as KB, then MB, GB and TB, each divided by the matching power
	 * of 1024. For example, 512 gives "0.5KB" and 52428800 gives "50MB"; the two upper bounds use
	 * long arithmetic.
	 */
	private String formatBytes(double bytes) {
		DecimalFormat df = new DecimalFormat("###.##");
		if (bytes < 1024 * 1024) {
			String p = df.format(new Float(bytes / 1024).doubleValue())
					+ "KB";
			return p;
		} else if (bytes < 1024 * 1024 * 1024) {
			String p = df
					.format(new Float(bytes / (1024 * 1024)).doubleValue())
					+ "MB";
			return p;
		} else if (bytes < 1024L * 1024 * 1024 * 1024) {
			String p = df.format(
					new Float(bytes / (1024 * 1024 * 1024)).doubleValue())
					+ "GB";
			return p;
		} else {
			String p = df.format(
					new Float(bytes / (1024L * 1024 * 1024 * 1024)).doubleValue())
					+ "TB";
			return p;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks once the page is gone; refreshHandler also drops any tick already
		// queued while the activity is finishing.
		super.onDestroy();
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
	
	/**
	 * Nothing is stopped or cleared unless the user confirms; the shown numbers pick up the
	 * cleared data on the next timer tick.
	 */
	private void showGprsDialog() {
	    new AlertDialog.Builder(this)
        .setMessage(R.string.GPRS_Message)
        .setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                PlayManager.stop(FlowMonitor.this);
                TrafficStats.clear();
            }
        })
        .setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /* User clicked Cancel */
            }
        }).show();
	}
}
