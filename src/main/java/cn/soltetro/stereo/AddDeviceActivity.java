/*
 * Pairs a new speaker box over Wi-Fi. The user confirms the network and enters its password, the
 * password is handed to StereoManager, and a ConnectDialog shows progress while a 90-second
 * timeout runs. Replies arrive on stereoHandler, built in initContent: code 16394 carries the
 * box's IP, port and MAC, code 1 reports failure, and the timeout comes back as MSG_PAIR_TIMEOUT.
 * Every outcome, including the dialog's cancel button, ends in handlePairResult, which clears the
 * timeout first. On success it connects to the box three seconds later and offers a bind dialog
 * whose second button opens NewPlayActivity with the box guide.
 */
package cn.soltetro.stereo;

import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.fensaRo.utils.WifiUtils;

import org.json.JSONObject;

/**
 * 添加新设备界面
 *
 */
public class AddDeviceActivity extends StereoBaseActivity {

    private EditText wifiEdit, pwdEdit;
    private ConnectDialog connectDialog;
    /**
     * Filled from the 16394 reply and read three seconds after success by the delayed connectToBox
     * call. They keep earlier values (null and 0 at first) if a reply carries no payload.
     */
    private String deviceIp, deviceMac;
    private int devicePort;
    private Dialog_BindOk bindDialog;
    private static final String BAIDU_URL = "www.baidu.com";

    /**
     * Only MSG_PAIR_TIMEOUT is ever posted to stereoHandler, so it must not clash with the box
     * codes handled there. The other four are passed straight to handlePairResult as outcome
     * selectors.
     */
    private static final int
            MSG_PAIR_TIMEOUT = 9981,
            PAIR_SUCCESS = 2220,
            PAIR_CANCEL = 2221,
            PAIR_FAILED = 2222,
            CONNECT_TIMEOUT = 2223;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddevice);
        initViews();
    }

    private void initViews() {
        mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_set));
        mCurActivityShowMenu.add(Integer.valueOf(R.id.menu_exit));
        initTitleBar();
        setTitle("添加新设备");

        wifiEdit = findViewById(R.id.wifi);
        pwdEdit = findViewById(R.id.pwd);
        wifiEdit.setText(WifiUtils.getSsid(AddDeviceActivity.this));
        bindDialog = new Dialog_BindOk(AddDeviceActivity.this);
        // The first button only closes the dialog. The second opens the player screen with the box
        // guide flag and finishes this activity, so back does not return to pairing.
        bindDialog.setButtonListeners(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              bindDialog.dismiss();
                                          }
                                      },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AddDeviceActivity.this, NewPlayActivity.class);
                        intent.putExtra("showBoxGuide", true);
                        ActivityNavigator.startActivity(v.getContext(), intent);
                        bindDialog.dismiss();
                        finish();
                    }
                });
    }

    public void xmlClick(View view) {
        switch (view.getId()) {
            case R.id.url:
                ActivityNavigator.openWebPage(view.getContext(), BAIDU_URL,"音箱连接","");
                    break;
            case R.id.start:
                startPairing();
                break;
        }
    }

    private void startPairing() {
        // The check trims the text, so a password of only spaces is refused, but sendWifiConfig
        // sends the untrimmed text: " abc " passes and is sent with its spaces.
        if (TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (!CommUtils.isWifiConnected(this)) {
            Toast.makeText(this, "请设置WIFI", Toast.LENGTH_SHORT).show();
        } else {
            sendWifiConfig();
            connectDialog = new ConnectDialog(AddDeviceActivity.this);
            connectDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handlePairResult(PAIR_CANCEL);
                }
            });
            // Arms the 90 000 ms timeout; if no result reaches handlePairResult first, the handler
            // turns it into CONNECT_TIMEOUT, which toasts, closes the dialog and cancels smart
            // config.
            Message pairTimeoutMsg = new Message();
            pairTimeoutMsg.what = MSG_PAIR_TIMEOUT;
            stereoHandler.sendMessageDelayed(pairTimeoutMsg, 90000);
            connectDialog.show();
        }
    }

    private void sendWifiConfig() {
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) pwd = "null";
        StereoManager.getInstance(this).startBoxPlayback(pwd, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot fire into a destroyed activity.
        stereoHandler.removeMessages(MSG_PAIR_TIMEOUT);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void handlePairResult(int pairResult) {
        // Cleared for every outcome so a later timeout cannot override a success, cancel or
        // failure already reported.
        stereoHandler.removeMessages(MSG_PAIR_TIMEOUT);
        switch (pairResult) {
            case PAIR_SUCCESS:
                connectDialog.setConnected(true);
                Toast.makeText(AddDeviceActivity.this, "配对成功", Toast.LENGTH_SHORT).show();
                // Connection starts 3000 ms after success using the captured MAC, IP and port; the
                // port becomes text by concatenation, e.g. 8080 becomes "8080".
                stereoHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StereoManager.getInstance(AddDeviceActivity.this).connectToBox(deviceMac, deviceIp, "" + devicePort);
                    }
                }, 3000);
                bindDialog.show();
                break;
            case PAIR_CANCEL:
                // Cancel and timeout both stop smart config on the box manager; a reported failure
                // only closes the dialog.
                connectDialog.setConnected(false);
                StereoManager.getInstance(this).boxManager.cancelSmartConfig();
                break;
            case PAIR_FAILED:
                connectDialog.setConnected(false);
                Toast.makeText(AddDeviceActivity.this, "配对失败", Toast.LENGTH_SHORT).show();
                break;
            case CONNECT_TIMEOUT:
                Toast.makeText(AddDeviceActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                connectDialog.setConnected(false);
                StereoManager.getInstance(this).boxManager.cancelSmartConfig();
                break;
        }
    }

    @Override
    protected void initContent() {
        // Cases run after super.dispatchMessage, so posted Runnables such as the delayed
        // connectToBox call still run normally through the same handler.
        stereoHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    // device info received from the box
                    case 16394:
                        // A reply without a payload still counts as success, leaving the device
                        // fields at their previous values.
                        if (msg.obj != null) {
                            JSONObject obj = (JSONObject) msg.obj;
                            deviceIp = JsonUtils.getString(obj, "devIP");
                            devicePort = JsonUtils.getInt(obj, "devPort");
                            deviceMac = JsonUtils.getString(obj, "devMac");
                        }
                        handlePairResult(PAIR_SUCCESS);
                        break;
                    // box connection failed
                    case 1:
                        handlePairResult(PAIR_FAILED);
                        break;
                    case MSG_PAIR_TIMEOUT:
                        handlePairResult(CONNECT_TIMEOUT);
                        break;
                }
            }
        };
    }
}
