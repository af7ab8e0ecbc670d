/*
 * Runs a step-by-step unsubscribe flow for a China Unicom data package, and `step` picks which of
 * four layouts is shown. From the confirm screen (3) it reads the saved local phone number, or
 * asks the user to type it (4), then requests an SMS login code (2). It then trades that code for
 * an access token and calls unsubscribe with it. `liantongApi` is built with `timerHandler`, so
 * its replies are handled there; that handler also runs the resend countdown. A successful
 * unsubscribe updates the saved state and refreshes the data-package page, whose OK reply on
 * `dataHandler` moves the screen to step 1 (done). Debug builds add a confirm dialog before each
 * network call.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.doUnicomDataPackagePage;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.UnicomAccess;

import com.liantong.LTState;
import com.liantong.LiantongApi;
import com.liantong.LiantongStateHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class MineLiantongUnsubscribeActivity extends BaseSecondFragmentActivity {
    private LiantongApi liantongApi;

    private LinearLayout layoutStep1;
    private LinearLayout layoutStep2;
    private LinearLayout layoutStep3;
    private LinearLayout layoutStep4;
    private TextView phoneText;
    private EditText phoneEdit;
    private String phoneNumber;
    private EditText codeEdit;
    private TextView codeButton;
    private TextView actionButton;
    /**
     * Starts at 3, the confirm screen; updateStepView maps 1..4 to layoutStep1..4, while the flow
     * runs 3, then 4 if needed, then 2, then 1.
     */
    private int step = 3;

    private String operatorPhone;
    private String operatorCode;
    private String operatorToken;
    /**
     * Set only by parseTokenResult, which clears it first, so it is empty after any failed token
     * reply.
     */
    private String accessToken;

    private Dialog_Liantong tipDialog;
    private Dialog_wait waitDialog;

    private doUnicomDataPackagePage dataPackagePage;

    /**
     * The `what` value for the one-second countdown ticks that this activity posts to
     * timerHandler.
     */
    public final static int MSG_COUNTDOWN = 10010;
    /**
     * Seconds left before the resend button is enabled again; startCountdown and cancelCountdown
     * both reset it to 60.
     */
    private int countdownSeconds = 60;

    /**
     * Receives replies from liantongApi by their `what` codes, plus the countdown ticks; every
     * branch runs on the main thread, so it can touch views directly.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 123: // error message
                    tipDialog.showTip(R.string.liantong_tip_str_4, msg.toString());
                    waitDialog.dismiss();
                    break;
                // A failed request only closes the wait dialog and shows no tip.
                case 990: // request failed
                    waitDialog.dismiss();
                    break;
                case 995: // unsubscribe result
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            AppLog.debug("LTApi.MSG_WHAT_unsubscribe json: " + json);
                            String returnCode = JsonUtils.getString(json, "returnCode");
                            // The wait dialog is not closed here on success; dataHandler closes it
                            // once the data-package refresh replies. A parse error is ignored,
                            // which leaves the dialog open.
                            handleUnsubscribeResult(returnCode);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 996: // verification code sent
                    waitDialog.dismiss();
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            String returnCode = json.getString("returnCode");
                            // On "000000" it moves to step 2 and returns, so the failure tip below
                            // is skipped; any other code, a missing key or a parse error falls
                            // through to the tip.
                            if (returnCode.equals("000000")) {
                                step = 2;
                                updateStepView();
                                phoneText.setText(getResources().getString(R.string.liantong_str_11) + phoneNumber);
                                startCountdown();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    tipDialog.showTip(R.string.liantong_tip_str_4, "" + msg.what);
                    break;
                case 998: // result handled like an unsubscribe result
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            // Unlike the 995 branch, getString throws here when "returnCode" is
                            // missing, so nothing else is handled for that reply.
                            String returnCode = json.getString("returnCode");
                            handleUnsubscribeResult(returnCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 9991: // token result
                    AppLog.debug("LTApi.MSG_WHAT_GETTOKEN_CODE " + msg.obj);
                    // parseTokenResult also replaces phoneNumber with the "callNumber" from the
                    // token reply.
                    if (parseTokenResult(msg.obj)) {
                        // The debug path closes the wait dialog and waits for the user to confirm
                        // before unsubscribing; the release path calls unsubscribe at once, with
                        // the wait dialog still up.
                        if (AppLog.isDebug) {
                            tipDialog.showMessage("获取token ok , 退订 token " + accessToken);
                            waitDialog.dismiss();
                            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    tipDialog.dismiss();
                                    waitDialog.show(timerHandler);
                                    liantongApi.unsubscribe(accessToken);
                                }
                            });
                        } else {
                            liantongApi.unsubscribe(accessToken);
                        }
                    } else {
                        waitDialog.dismiss();
                        tipDialog.showTip(R.string.liantong_tip_str_4, "" + msg.obj);
                    }
                    break;
                case 9992: // login code sent
                    AppLog.debug("LTApi.MSG_WHAT_SENDLOGINCODE " + msg.obj);
                    if (isSmsSendOk(msg.obj)) {
                        if (AppLog.isDebug) {
                            tipDialog.showMessage("申请短信验证码ok");
                            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    tipDialog.dismiss();
                                }
                            });
                        }
                        // The same step-2 switch as the 996 branch, reached here through the
                        // login-code reply.
                        step = 2;
                        updateStepView();
                        phoneText.setText(getResources().getString(R.string.liantong_str_11) + phoneNumber);
                        startCountdown();
                    } else {
                        Toast.makeText(getApplicationContext(), "发送验证码失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    // Closed on both outcomes, after the step change or the toast.
                    waitDialog.dismiss();
                    break;
                case MSG_COUNTDOWN:
                    // Each tick lowers the count and posts the next tick one second later, until
                    // it reaches 0 and the button is enabled again. For example, starting at 60,
                    // the first tick shows 59 and the sixtieth tick stops the chain.
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        codeButton.setText("重发");
                        codeButton.setClickable(true);
                        codeButton.setEnabled(true);
                    } else {
                        codeButton.setText("重发（" + countdownSeconds + "）");
                        timerHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any parse failure leaves returnCode as "", so the check returns false; a null obj becomes
     * the text "null", which fails to parse.
     */
    protected boolean isSmsSendOk(Object obj) {
        String returnCode = "";
        try {
            JSONObject json = new JSONObject("" + obj);
            returnCode = JsonUtils.getString(json, "returnCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.equals("000000", returnCode);
    }

    private boolean parseTokenResult(Object obj) {
        // Cleared before parsing so that a bad reply cannot leave an earlier token in place and be
        // reported as success.
        accessToken = "";
        try {
            JSONObject json = new JSONObject("" + obj);
            String returnCode = JsonUtils.getString(json, "returnCode");
            if (TextUtils.equals("000000", returnCode)) {
                JSONObject tokenobj = JsonUtils.getJsonObject(json, "token");
                if (tokenobj != null) {
                    accessToken = JsonUtils.getString(tokenobj, "access_token");
                    phoneNumber = JsonUtils.getString(tokenobj, "callNumber");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success means only that a non-empty access_token was read; returnCode must also have
        // been "000000" for it to be read.
        return !TextUtils.isEmpty(accessToken);
    }

    protected void startCountdown() {
        // Removing pending ticks first ensures that a resend never starts a second tick chain
        // running alongside the first.
        cancelCountdown();
        countdownSeconds = 60;
        codeButton.setClickable(false);
        codeButton.setEnabled(false);
        codeButton.setText("重发（" + countdownSeconds + "）");
        timerHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
    }

    protected void cancelCountdown() {
        timerHandler.removeMessages(MSG_COUNTDOWN);
        countdownSeconds = 60;
    }

    protected void handleUnsubscribeResult(String returnCode) {
        // Both codes count as success. The data-package refresh starts first, then the saved
        // state's orderState is set to 2 and stored, and then the allow state is updated.
        if (returnCode.equals("000000")
                || returnCode.equals("803022")) {
            refreshDataPackage();
            LTState ltState = LiantongStateHolder.getState();
            ltState.orderState = 2;
            LiantongStateHolder.saveState(ltState);
            UnicomAccess.updateAllowState();
        } else {
            // Any other code, including the "" that requestSmsCode passes for an invalid phone,
            // closes the wait dialog and shows the code in a tip.
            waitDialog.dismiss();
            tipDialog.showTip(R.string.liantong_tip_str_4, "onResult returnCode: " + returnCode);
        }
    }

    private void requestSmsCode() {
        String phoneNum = phoneNumber;
        // An invalid number reuses the failure branch of handleUnsubscribeResult, so the user sees
        // a tip with an empty returnCode.
        if (!isValidPhone(phoneNum)) {
            handleUnsubscribeResult("");
            return;
        }
        phoneNumber = phoneNum;
        waitDialog.show(timerHandler);
        // The reply comes back to timerHandler as code 9992.
        liantongApi.sendLoginCode(phoneNumber);
    }

    /**
     * Accepts only two forms: 11 characters starting with "1", or 14 characters starting with
     * "+861". Any other length, 12 or 13 included, returns false.
     */
    public boolean isValidPhone(String phone) {
        boolean flag = false;
        if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
            // plain mobile number
            if (phone.length() == 11) {
                flag = phone.startsWith("1");
            }
            // mobile number with country code
            else if (phone.length() == 14) {
                flag = phone.startsWith("+861");
            }
        }
        return flag;
    }

    private void refreshDataPackage() {
        // Created once and then reused, with its own wait dialog switched off because this screen
        // already shows one.
        if (dataPackagePage == null) {
            dataPackagePage = new doUnicomDataPackagePage(dataHandler, this);
            dataPackagePage.setShowWaitDialogState(false);
        }
        doUnicomDataPackagePage.upDoUnicomDataPackagePageData upData = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
        upData.uca = "unsubscribe";
        dataPackagePage.refresh(upData);
    }

    /**
     * Handles replies from the data-package refresh. Only the OK code (1310) moves the screen to
     * step 1, and every reply, including ones not listed, closes the wait dialog.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1310:
                    AppLog.debug("doUnicomDataPackagePage.MSG_WHAT_OK");
                    step = 1;
                    updateStepView();
                    break;
                case 1311:
                    AppLog.debug("doUnicomDataPackagePage.MSG_WHAT_FAIL");
                    break;
                case 1312:
                    AppLog.debug("doUnicomDataPackagePage.MSG_WHAT_DATA_NOT_CHANGE");
                    break;
            }
            waitDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLog.info("onCreate " + this);
        super.onCreate(savedInstanceState);

        addHandler(timerHandler);
        addHandler(dataHandler);
        setContentView(R.layout.activity_liantongunsubscribe);
        bindViews();

        tipDialog = new Dialog_Liantong(this);
        // Built after tipDialog but before waitDialog; this is fine, because its replies come back
        // later as handler messages.
        liantongApi = new LiantongApi(this, timerHandler);
        waitDialog = new Dialog_wait(this);
        // With both flags false, only code can close the wait dialog, so each reply path has to
        // dismiss it.
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        initTitleBar();
        setTitle(R.string.liantong_title);

        layoutStep1 = (LinearLayout) findViewById(R.id.subscribe_l_1);
        layoutStep2 = (LinearLayout) findViewById(R.id.subscribe_l_2);
        layoutStep3 = (LinearLayout) findViewById(R.id.subscribe_l_3);
        layoutStep4 = (LinearLayout) findViewById(R.id.subscribe_l_4);
        actionButton = (TextView) findViewById(R.id.subscribe_btn_tv);
        codeButton = (TextView) findViewById(R.id.subscribe_code_tv);
        phoneText = (TextView) findViewById(R.id.subscribe_phone_tv);
        codeEdit = (EditText) findViewById(R.id.subscribe_code_et);
        phoneEdit = (EditText) findViewById(R.id.subscribe_phone_et);
    }

    /**
     * The single action button does what the current step needs, and the resend button
     * (subscribe_code_tv) asks for an SMS code again for the current phoneNumber.
     */
    public void xmlClick(View view) {
        switch (view.getId()) {
            case R.id.subscribe_btn_tv:
                if (step == 1) {
                    ActivityNavigator.goBack(MineLiantongUnsubscribeActivity.this);
                } else if (step == 3) {
                    loadLocalSubscription();
                } else if (step == 2) {
                    // The wait dialog is shown before the check, so submitVerifyCode has to
                    // dismiss it again when the code is empty.
                    waitDialog.show(timerHandler);
                    submitVerifyCode();
                } else if (step == 4) {
                    // phone number entered by the user
                    phoneNumber = phoneEdit.getText().toString();
                    requestSmsCode();
                }
                break;
            case R.id.subscribe_code_tv:
                requestSmsCode();
                break;
        }
    }

    /**
     * Sends the phone number and the typed code to getToken; the reply comes to timerHandler as
     * 9991.
     */
    private void submitVerifyCode() {
        final String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            waitDialog.dismiss();
            Toast.makeText(this, R.string.liantong_tip_str_8, Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (AppLog.isDebug) {
                tipDialog.showMessage("获取token phoneNum " + phoneNumber + " ,code " + code);
                waitDialog.dismiss();
                tipDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        tipDialog.dismiss();
                        waitDialog.show(timerHandler);
                        liantongApi.getToken(phoneNumber, code);
                    }
                });
            } else {
                liantongApi.getToken(phoneNumber, code);
            }
        }
    }

    public void submitUnsubscribe() {
        final String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.liantong_tip_str_8, Toast.LENGTH_SHORT).show();
            return;
        } else {
            liantongApi.loginByCode(phoneNumber, code);
        }
    }

    private boolean checkOperator() {
        String operator = SolteTroApplication.getOperatorsType();
        if (!operator.equals("China Unicom")) {
            tipDialog.showTip(R.string.liantong_tip_str_1, operator + " 不支持");
            return false;
        }
        return true;
    }

    private boolean checkGprsNetwork() {
        String netType = com.ming.app.util.net.NetworkUtil.getNetworkType(this);
        if (!netType.equals("gprs")) {
            tipDialog.showTip(R.string.liantong_tip_str_5, "非Gprs网络");
            return false;
        }
        return true;
    }

    /**
     * Starts the flow from the subscription saved on the device; with no saved state or no phone
     * number, it stops with a tip.
     */
    private void loadLocalSubscription() {
        LTState ltState = LiantongStateHolder.getState();
        if (ltState == null || TextUtils.isEmpty(ltState.phoneNumber)) {
            tipDialog.showTipText("获取不到本机的订购信息", "无本机记录");
            return;
        }

        final String phone = ltState.phoneNumber;
        // A number containing '*' cannot be sent, so the flow switches to step 4 and asks the user
        // to type it.
        if (phone.contains("*")) {
            // masked number, ask the user to enter it
            step = 4;
            updateStepView();
            return;
        }

        // Shown before the debug dialog, so on the debug path it stays behind the dialog until
        // requestSmsCode shows it again.
        waitDialog.show(timerHandler);
        if (AppLog.isDebug) {
            tipDialog.showMessage("获取本机订购数据成功，本机订购信息" + phone);
            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    phoneNumber = phone;
                    requestSmsCode();
                }
            });
        } else {
            phoneNumber = phone;
            requestSmsCode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the current step's layout each time the screen resumes, including the first
        // show after onCreate.
        updateStepView();
    }

    private void updateStepView() {
        if (step == 1) {
            layoutStep1.setVisibility(View.VISIBLE);
            layoutStep2.setVisibility(View.GONE);
            layoutStep3.setVisibility(View.GONE);
            // Only step 1 hides the resend button; the other steps leave it as it was.
            codeButton.setVisibility(View.GONE);
            layoutStep4.setVisibility(View.GONE);
            actionButton.setText(R.string.done);
        } else if (step == 3) {
            layoutStep1.setVisibility(View.GONE);
            layoutStep2.setVisibility(View.GONE);
            layoutStep3.setVisibility(View.VISIBLE);
            layoutStep4.setVisibility(View.GONE);
            actionButton.setText(R.string.yes);
        } else if (step == 2) {
            layoutStep1.setVisibility(View.GONE);
            layoutStep2.setVisibility(View.VISIBLE);
            layoutStep3.setVisibility(View.GONE);
            layoutStep4.setVisibility(View.GONE);
            actionButton.setText(R.string.liantong_btn_str_8);
        } else if (step == 4) {
            layoutStep1.setVisibility(View.GONE);
            layoutStep2.setVisibility(View.GONE);
            layoutStep3.setVisibility(View.GONE);
            layoutStep4.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.yes);
        }
    }


}
