/*
 * Shows traffic counters from TrafficStats and their cost, refreshing them every two seconds, and
 * offers feedback, detail and share actions. onCreate finds the views, creates the counters object
 * and draws once. It then starts a Timer whose task posts MSG_REFRESH to refreshHandler, so the
 * views are only updated on the main thread. onDestroy cancels the timer.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommon;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.TrafficStats;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的-爱上无限流量包
 */
public class MineLiantongFlowActivity extends BaseFragmentActivity {
    private static final int MSG_REFRESH = 2;
    private TextView curFlowText;
    private TextView curMoneyText;
    private TextView monthFlowText;
    private TextView monthMoneyText;
    private TrafficStats flowManager;
    private String shareText = "我开通了爱上无限流量包，用爱上Radio收听节目，流量全免，小伙伴们赶紧试一试吧~";
    private String shareUrl = "http://www.listen.example/website/wap/20150623/index.html?m=";
    private double usedFlow = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liantong_flow);
		
		initViews();
		flowManager = new TrafficStats();
		TrafficStats.instance = TrafficStats.getInstance();
		refreshFlowViews();
		startRefreshTimer();
	}
	
	private void initViews() {
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("爱上无限流量包");
		curFlowText = (TextView)findViewById(R.id.cur_flow);
		curMoneyText = (TextView)findViewById(R.id.cur_money);
		monthFlowText = (TextView)findViewById(R.id.month_flow);
		monthMoneyText = (TextView)findViewById(R.id.month_money);
	}
	
	private void refreshFlowViews() {
		// Wi-Fi bytes feed the cur_* views and mobile bytes feed the month_* views.
		double wifiFlow = this.flowManager.getWifiTraffic().bytes;
		double mobileFlow = this.flowManager.getMobileTraffic().bytes;
		AppLog.debug("FlushFlow refershFlow " + wifiFlow + "--" + mobileFlow +
				" wifi " + this.flowManager.getWifiTraffic().info +
				" month " + this.flowManager.getMonthTraffic().info);
		curFlowText.setText(formatFlowSize(wifiFlow));
		monthFlowText.setText(formatFlowSize(mobileFlow));
		curMoneyText.setText(formatMoney(wifiFlow));
		monthMoneyText.setText(formatMoney(mobileFlow));
		usedFlow = wifiFlow;
	}
	
	/**
	 * Charges 0.3 per megabyte with two decimals; for example, 10485760 bytes is 10 MB and shows
	 * "3.00元".
	 */
	private String formatMoney(double flowSize) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(flowSize / 1024 / 1024 * 0.3) + "元";
	}
	
    /**
     * Picks the largest binary unit below the value: below 1024² KB, below 1024³ MB, below 1024⁴
     * GB, else TB. For example, 1572864 bytes shows "1.5MB", and "###.##" drops trailing zeros, so
     * 2048 shows "2KB".
     */
    private String formatFlowSize(double fileS) {
        DecimalFormat df = new DecimalFormat("###.##");
        String fileSizeString = "";
        if (fileS < 1048576) {
            // The quotient passes through Float, so it is rounded to float precision before
            // formatting.
            fileSizeString = df.format(new Float(fileS / 1024).doubleValue())
                    + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format(new Float(fileS / 1048576).doubleValue())
                    + "MB";
        } else if (fileS < 1099511627776L) {
            fileSizeString = df.format(
                    new Float(fileS / 1073741824).doubleValue()).concat("GB");
        } else {
            fileSizeString = df.format(new Float(fileS / 1099511627776L).doubleValue())
                    .concat("TB");
        }
        return fileSizeString;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no refresh messages are posted after destruction.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    Timer timer = null;
    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Ignores refresh ticks that arrive while the activity is finishing.
            if (!isFinishing()) {
                switch (msg.what) {
                case MSG_REFRESH:
                	refreshFlowViews();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        }
    };
    
    public void startRefreshTimer() {
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = MSG_REFRESH;
                refreshHandler.sendMessage(message);
            }
        };
        // A cancelled Timer cannot be scheduled again, so a new one is created; repeated calls
        // still leave a single running timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer == null) {
            timer = new Timer();
            // The first refresh comes 1000 ms after the start, then one every 2000 ms.
            timer.schedule(task, 1000, 2000);
        }
    }

	/**
	 * Public with a single View parameter, the signature android:onClick handlers need. It
	 * dispatches on the clicked view's id.
	 */
	public void xmlClick(View view) {
		// The shared link is the page address with the mobile MB count appended.
		String url = shareUrl + (long) (flowManager.getMobileTraffic().bytes / 1024 / 1024);
		// The share data is built on every click but is used only by the five share cases.
		SharedData sd = new SharedData();
        sd.title = shareText;
        sd.subTitle = "爱上Radio";
        sd.share_url = url;
        sd.longStr = shareText + " " + sd.share_url;
        sd.play_url = url;
		switch(view.getId()) {
		case R.id.feedback:
	    	ActivityNavigator.openFeedback(view.getContext(), "");
			break;
		case R.id.lt_detail:
			ActivityNavigator.openLiantongDetail(this);
			break;
        case R.id.share_wxq:
            ThirdPartyCommon.getInstance().share(
                    ShareMode.WECHATRINF, wechatHandler, this, sd);
            break;
        case R.id.share_sina:
            ThirdPartyCommon.getInstance().share(
                    ShareMode.SINA, wechatHandler, this, sd);
            break;
        case R.id.share_qqz:
            ThirdPartyCommon.getInstance().share(
                    ShareMode.QQZONE, wechatHandler, this, sd);
            break;
        case R.id.share_qq:
            ThirdPartyCommon.getInstance().share(
                    ShareMode.QQ, wechatHandler, this, sd);
            break;
        case R.id.share_txwb:
            ThirdPartyCommon.getInstance().share(
                    ShareMode.QQ_WB, wechatHandler, this, sd);
            break;
		}
	}
	
    /**
     * Receives share results; message code 608009 shows a toast asking the user to install the
     * missing client.
     */
    private Handler wechatHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 608009: {
                CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
            }
                break;
            }
        }
    };
}
