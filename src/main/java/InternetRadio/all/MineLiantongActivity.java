/*
 * Drives a data-package subscription screen as a small state machine: the `state` field picks
 * which layout `updateView` shows and what the action button does next. Network work goes through
 * two `LiantongApi` clients. Each is bound to its own Handler. Replies arrive as Messages whose
 * `what` selects the step and whose `obj` holds a JSON string. The handlers chain the next call
 * along the way: unikey, token, subscription query, order. A confirmed result is written to
 * `LiantongStateHolder` by `saveOrderState` and then reported through `doUnicomDataPackagePage`,
 * whose replies come back on separate handlers. A one-second `MSG_COUNTDOWN` loop on `mainHandler`
 * gates the resend button.
 */
package InternetRadio.all;

import InternetRadio.all.layout.ConfirmDialog;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.doUnicomDataPackageData;
import cn.soltetro.protocol.doUnicomDataPackagePage;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.UnicomAccess;

import com.liantong.LTState;
import com.liantong.LiantongApi;
import com.liantong.LiantongConstants;
import com.liantong.LiantongStateHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen class that overrides `onLTQuery` from its base class. It registers five handlers in
 * `onCreate`, and all of them mutate the same `state`, token and phone fields on the main thread's
 * message queue.
 */
public class MineLiantongActivity extends BaseSecondFragmentActivity {    
    /**
     * Created in `onCreate` and bound to `mainHandler`, so every reply to its calls lands in
     * `mainHandler`'s switch.
     */
    private LiantongApi apiClient;           // Main API client
    /**
     * Stays null until `requestTokenFromNet` or `requestVerifyCode` creates it, bound to
     * `secondHandler`. Any other path that calls it must run after one of those two.
     */
    private LiantongApi backupApiClient;     // Backup API client
    /**
     * Built in `initViews`. Each `showMessage`/`showTip` call may be followed by a
     * `setOnConfirmListener` that replaces the previous confirm action.
     */
    private Dialog_Liantong tipDialog;
    /**
     * Made non-cancelable in `initViews`, so every reply path that ends a request has to call
     * `dismiss` itself or the dialog stays up.
     */
    private Dialog_wait waitDialog;
    
    private LinearLayout initLayout;       // Initial state layout (not subscribed)
    private LinearLayout inputPhoneLayout;   // Phone input layout
    private LinearLayout confirmLayout;    // Phone confirmation layout (pre-subscription)
    private LinearLayout verifyCodeLayout; // Authentication code input layout
    private TextView actionButton;           // Action button
    private TextView titleText;             // Title text
    private TextView subtitleText;          // Subtitle text
    private TextView phoneText;             // Phone number text on the confirmation page
    private TextView phone2Text;           // Phone confirmation text on authentication code page
    private TextView activationText;        // Activation text button
    private TextView resendButton;         // Resend authentication code button
    private ImageView successImage;                  // Subscription success view
    private EditText phoneEdit;              // Phone number input field
    private EditText codeEdit;              // Verification code input field
    private Button unsubscribeButton;        // Unsubscription button
    private TextView subTitle3Text;         // Region title text view
    private TextView text3;                 // Region value text view
    
    /**
     * Created lazily by `requestSubscribeStatus`; its replies go to `subscribeHandler`.
     */
    private doUnicomDataPackagePage subscribePage;        // Subscribe state report
    /**
     * Created lazily by `requestQueryStatus`; its replies go to `queryHandler`, which reads the
     * saved order state back.
     */
    private doUnicomDataPackagePage queryPage;        // Query state report
    /**
     * Created lazily by `requestOrderCheck`; its replies go to `errorHandler`.
     */
    private doUnicomDataPackagePage orderCheckPage;
    
    /**
     * Only `updateView` turns this value into visible layouts, so every assignment here is
     * followed by an `updateView` call before the user sees the change. `xmlClick` reads it to
     * decide what the action button does.
     */
    private int state = 0;                 // Current state
    /**
     * The numbering does not follow the flow order. `STATE_INPUT_PHONE` and `STATE_LOCAL_CHECK`
     * share the phone-input layout, and `STATE_VERIFICATION` and `STATE_RESEND_VERIFICATION` share
     * the code layout. Only the button dispatch tells each pair apart.
     */
    private static final int STATE_INITIAL = 0;                  // Initial state (not subscribed)
    private static final int STATE_INPUT_PHONE = 1;              // Phone input page
    private static final int STATE_CONFIRM = 2;                  // Confirmation page (pre-subscription)
    private static final int STATE_SUBSCRIBED = 3;              // Subscribed state
    private static final int STATE_VERIFICATION = 4;           // Authentication code input page (main interface)
    private static final int STATE_LOCAL_CHECK = 5; // Phone input page (backup interface)
    private static final int STATE_RESEND_VERIFICATION = 6; // Authentication code input page (backup interface)
    
    /**
     * Goes 0 to 3 in `subscribeHandler`. It is reset to 0 on a 1310 success or once the third
     * retry has also failed.
     */
    private int subscribeRetryCount = 0;   // Retries of the subscribe state report
    /**
     * Counts taps on the header; the tenth tap flips AppLog.isDebug and the count starts again
     * at 0.
     */
    private int debugClickCount = 0;       // Header taps towards toggling debug mode
    
    /**
     * Written by both handlers' 991 branch and cleared by `resetToInput` and `resetState`.
     */
    private String unikey = "";           // Unikey returned by the API
    /**
     * Set from the phone field by `requestRegion` or `requestVerifyCode`, or overwritten by
     * `parseToken` from the token's `callNumber`. `saveOrderState` stores whatever it holds at
     * that moment.
     */
    private String phoneNumber = "";          // User input phone number
    /**
     * Cleared at the start of `parseToken` and `parseTokenCode`, so a failed parse never leaves an
     * earlier token in place. The 1999 branch uses its emptiness to choose between the
     * confirmation page and the SMS route.
     */
    private String accessToken = "";         // Access token from authentication
    /**
     * Only the 1999 branch sets it, after the province check passes. It is sent as `prn` in every
     * data-package report, so on routes that never get a 1999 reply it is still the empty string.
     */
    private String provinceName = "";        // Province name from phone info query
    /**
     * Written by `mainHandler` case 992; nothing else in the shown code reads it.
     */
    private String apn = "";                // APN information
    /**
     * Refreshed from the application in `saveOrderState` each time an order state is saved.
     */
    private String imsi = "";               // IMSI information
    private String imei = "";
    
    // Resend button countdown related
    public static final int MSG_COUNTDOWN = 10010;
    /**
     * Each `MSG_COUNTDOWN` tick first decrements and then displays. From 60 the button shows 59
     * after one second, and the tick that reaches 0 re-enables it, 60 seconds after
     * `startCountdown`.
     */
    private int countdownSeconds = 60; // Countdown time set to 60 seconds
    
    /**
     * Overrides `dispatchMessage` and calls `super` first, so posted callbacks and `handleMessage`
     * still run before the switch. It serves `apiClient` replies and the resend countdown.
     */
    private Handler mainHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // The unikey is only the first link of the chain. A successful reply immediately
                // starts `getToken`, whose reply returns as 993.
                case 991 :// return unikey
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            String code = json.getString("returnCode");
                            if (code.equals("000000")) {
                                AppLog.debug("LTApi.MSG_WHAT_UNIKEY json: " + json);
                                unikey = JsonUtils.getString(json, "unikey");
                                // In debug mode the dialog is informational only: `getToken` below
                                // runs right away whether or not the user confirms.
                                if (AppLog.isDebug) {
                                    tipDialog.showMessage("获取unikey ok ， 去取token。 ");
                                    tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            tipDialog.dismiss();
                                        }
                                    });
                                }
                                // Get token with the unikey
                                apiClient.getToken(unikey);
                            } else {
                                // Handle failure - reset to phone input state
                                resetToInput();
                                waitDialog.dismiss();
                                tipDialog.showTip(R.string.liantong_tip_str_11, msg.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                
                // `parseToken` fills both `accessToken` and `phoneNumber`, so the confirmation
                // page later shows the number carried by the token.
                case 993 :// token from the network
                    waitDialog.dismiss();
                    if (parseToken(msg.obj)) {
                        // In debug mode the subscription query waits for the confirm tap.
                        // Otherwise it is sent at once; its reply comes back as 999.
                        if (AppLog.isDebug) {
                            tipDialog.showMessage("获取token ok ， net 取号的。先查下是否已经订购 ");
                            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    tipDialog.dismiss();
                                    // Query subscription status using token
                                    apiClient.querySubscription(accessToken);
                                }
                            });
                        } else {
                            // Query subscription status using token
                            apiClient.querySubscription(accessToken);
                        }
                    } else {
                        // Handle failure - reset to phone input state
                        resetToInput();
                        tipDialog.showTip(R.string.liantong_tip_str_11, msg.obj + "");
                    }
                    break;
                
                // Only a "000000" reply moves to the code-entry page and starts the countdown. Any
                // other code, or a parse error, leaves the screen as it was with no message.
                case 996 : // send verify code.
                    waitDialog.dismiss();
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            AppLog.debug("LTApi.MSG_WHAT_SENDSMS json: " + json);
                            String code = json.getString("returnCode");
                            if (code.equals("000000")) {
                                // Only transition to authentication code page on success
                                state = STATE_VERIFICATION;
                                updateView();
                                // Start resend timer
                                startCountdown();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                
                // The not-subscribed branch leaves the wait dialog open on purpose, because the
                // order reply (994 or 997) dismisses it. Being in `STATE_VERIFICATION` means the
                // user already proved the number by SMS, so the order is confirmed directly rather
                // than requested.
                case 999 : // check if subscribed successfully, return the state.
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        AppLog.debug("LTApi.MSG_WHAT_QUERY json: " + json);

                        // `isSubscribed` also saves the order state and sends the "subscribe"
                        // report when it returns true.
                        if (isSubscribed(json)) {
                            // Show subscribed state
                            state = STATE_SUBSCRIBED;
                            updateView();
                            waitDialog.dismiss();
                        } else {
                            if (state == STATE_VERIFICATION) {
                                apiClient.confirmOrder(accessToken);
                            } else {
                                apiClient.requestOrder(accessToken);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                
                // Both order replies share `handleOrderResult`, which decides between success,
                // already-subscribed and error from the `returnCode`.
                case 994 : // order or cancel order.
                    waitDialog.dismiss();
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            AppLog.debug("LTApi.MSG_WHAT_ORDER json: " + json);
                            handleOrderResult(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                
                case 997 : // order with verify code.
                    waitDialog.dismiss();
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            AppLog.debug("LTApi.MSG_WHAT_OREDERWITHCODE json: " + json);
                            handleOrderResult(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                
                // Only the "apn" field is kept; a missing field throws `JSONException` and leaves
                // `apn` unchanged.
                case 992 : // network info.
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            AppLog.debug("LTApi.MSG_WHAT_GETNET json: " + json);
                            apn = json.getString("apn");
                            if (AppLog.isDebug) {
                                tipDialog.showMessage("getnet ok ");
                                tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        tipDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                
                // Dismissing the wait dialog here ends whatever step was pending; the user starts
                // again from the current page.
                case 990 : // error
                    AppLog.debug("LTApi.MSG_WHAT_ERR json: " + msg.obj);
                    tipDialog.showTip(R.string.liantong_tip_str_3, msg.toString());
                    waitDialog.dismiss();
                    break;
                
                // In debug mode the second `showMessage` replaces the tip's text with the timeout
                // note on the same dialog.
                case 123 : // timeout
                    AppLog.debug("LTApi.MSG_WHAT_DELAY json: " + msg.obj);
                    tipDialog.showTip(R.string.liantong_tip_str_3, msg.toString());
                    waitDialog.dismiss();
                    if (AppLog.isDebug) {
                        tipDialog.showMessage("超时");
                        tipDialog.setOnConfirmListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        });
                    }
                    break;
                
                // On failure the method returns before the break, unlike the other cases; the wait
                // dialog is closed first and the toast tells the user to retry.
                case 9992 : // send verify code.
                    AppLog.debug("LTApi.MSG_WHAT_SENDLOGINCODE " + msg.obj);
                    
                    if (!isSendCodeOk(msg.obj)) {
                        waitDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "发送验证码失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    waitDialog.dismiss();
                    // From here the action button submits the typed code through `apiClient`. A
                    // later 999 that finds no subscription then calls `confirmOrder`.
                    state = STATE_VERIFICATION;
                    updateView();
                    startCountdown();
                    if (AppLog.isDebug) {
                        tipDialog.showMessage("申请短信验证码ok");
                        tipDialog.setOnConfirmListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        });
                    }
                    break;

                // Reply to `queryPhoneInfo`. It carries `returnCode`, `description` and the
                // province fields read below through `JsonUtils`.
                case 1999 : // phone info
                    AppLog.debug("LTApi.MSG_WHAT_QUERY_PHONEINFO " + msg.obj);
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            String returnCode = JsonUtils.getString(json, "returnCode");
                            String description = JsonUtils.getString(json, "description");
                            // This local shadows the field of the same name, which is why the
                            // field is assigned explicitly through `MineLiantongActivity.this`
                            // further down.
                            String provinceName = JsonUtils.getString(json, "provinceName");
                            String provinceId = JsonUtils.getString(json, "provinceId");
                            
                            if (returnCode.equals("000000")) {
                                // An unsupported province ends the flow: the confirm button of the
                                // tip closes the whole screen.
                                if (!UnicomAccess.isSupportedProvince(provinceName)) {
                                    waitDialog.dismiss();
                                    // Province not supported
                                    tipDialog.showTip(R.string.liantong_str_21, returnCode + " errJson " + msg.obj);
                                    tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            tipDialog.dismiss();
                                            finish(); // 直接退出
                                        }
                                    });
                                    // Leaves the switch before `provinceName` is stored, so the
                                    // field keeps its previous value.
                                    break;
                                }
                                
                                MineLiantongActivity.this.provinceName = provinceName;
                                if (AppLog.isDebug) {
                                    tipDialog.showMessage("获取归属地成功，" + MineLiantongActivity.this.provinceName );
                                    tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            tipDialog.dismiss();
                                        }
                                    });
                                }

                                // A token already present and a mobile connection mean the number
                                // came from the network earlier, so no SMS code is needed. For
                                // example, an empty token always goes the SMS way.
                                if (CommUtils.isMobileNetwork(MineLiantongActivity.this) 
                                        && !TextUtils.isEmpty(accessToken) ) {
                                    // A token is already there: go to the confirmation page
                                    waitDialog.dismiss();
                                    state = STATE_CONFIRM;
                                    updateView();

                                } else {
                                    // Otherwise request an SMS verification code
                                    if (AppLog.isDebug) {
                                        tipDialog.showMessage("获取归属地成功，" + MineLiantongActivity.this.provinceName + ",开始申请短信验证码," + phoneNumber );
                                        tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                tipDialog.dismiss();
                                                apiClient.sendLoginCode(phoneNumber);
                                            }
                                        });
                                    }

                                    // Debug mode and normal mode are exclusive here: in debug mode
                                    // the code is requested only from the confirm tap above, never
                                    // twice.
                                    if (!AppLog.isDebug) {
                                        apiClient.sendLoginCode(phoneNumber);
                                    }
                                }
                            } else {
                                waitDialog.dismiss();
                                // Falls back to an empty detail string; `msg.obj` was already
                                // checked non-null above, so this keeps the tip call uniform.
                                String json1 = "";
                                if (msg.obj != null) {
                                    json1 = msg.obj.toString();
                                }
                                tipDialog.showTipText(description, json1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            waitDialog.dismiss();
                            tipDialog.showTip(R.string.liantong_tip_str_3, e.toString());
                        }
                    } else {
                        waitDialog.dismiss();
                        tipDialog.showTip(R.string.liantong_tip_str_3, "msg.obj is null. " + msg);
                    }
                    break;
                    
                // `parseTokenCode` reads only `access_token`, so `phoneNumber` stays the number
                // the user typed.
                case 9991 : // token from verification code
                    AppLog.debug("LTApi.MSG_WHAT_GETTOKEN_CODE received");
                    if (parseTokenCode(msg.obj)) {
                        if (AppLog.isDebug) {
                            tipDialog.showMessage("token 获取ok ，先查询");
                            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    tipDialog.dismiss();
                                    // Query subscription status using token
                                    apiClient.querySubscription(accessToken);
                                }
                            });
                        } else {
                            // Query subscription status using token
                            apiClient.querySubscription(accessToken);
                        }
                    } else {
                        if (AppLog.isDebug) {
                            tipDialog.showMessage("获取token失败," + msg.obj );
                            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    tipDialog.dismiss();
                                }
                            });
                        }
                        waitDialog.dismiss();
                        tipDialog.showTip(R.string.liantong_tip_str_3, msg.obj + "");
                    }
                    break;
                // Each tick schedules the next one a second later, so the loop runs until the
                // count hits 0 or `stopCountdown` removes the pending message.
                case MSG_COUNTDOWN :
                    // 处理倒计时消息
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        // 倒计时结束
                        resendButton.setText("重发");
                        resendButton.setClickable(true);
                        resendButton.setEnabled(true);
                    } else {
                        // 继续倒计时
                        resendButton.setText("重发（" + countdownSeconds + "）");
                        mainHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    }
                    break;
            }
        }
    };
    
    /**
     * Serves `backupApiClient`: the activation/refresh route and the SMS route entered from
     * `STATE_LOCAL_CHECK`. Query replies here go to `onLTQuery` instead of `isSubscribed`, and no
     * order is placed from this handler.
     */
    private Handler secondHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            AppLog.debug("mHandler2.msg " + msg.what);
            switch (msg.what) {
                // Same unikey-to-token step as on `mainHandler`, but the failure path resets to
                // `STATE_LOCAL_CHECK` through `resetState`.
                case 991 :// return unikey
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            String code = json.getString("returnCode");
                            if (code.equals("000000")) {
                                AppLog.debug("LTApi2.MSG_WHAT_UNIKEY json: " + json);
                                unikey = JsonUtils.getString(json, "unikey");
                                // Get token with the unikey
                                backupApiClient.getToken(unikey);
                            } else {
                                // Handle failure - reset to the backup phone input state
                                resetState();
                                waitDialog.dismiss();
                                tipDialog.showTip(R.string.liantong_tip_str_11, msg.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Unlike `mainHandler`'s 999, a null `obj` is skipped here, and the wait dialog
                // stays up until `queryHandler` answers.
                case 999 : // check if subscribed successfully, return the state.
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject((String) msg.obj);
                            AppLog.debug("LTApi.MSG_WHAT_QUERY json: " + json);
                            onLTQuery(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Sets `STATE_RESEND_VERIFICATION` so the action button submits the code through
                // `backupApiClient` rather than `apiClient`.
                case 9992 : // send verify code.
                    AppLog.debug("LTApi.MSG_WHAT_SENDLOGINCODE " + msg.obj);
                    if (!isSendCodeOk(msg.obj)) {
                        waitDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "发送验证码失败，请重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    waitDialog.dismiss();
                    state = STATE_RESEND_VERIFICATION;
                    updateView();
                    startCountdown();
                    if (AppLog.isDebug) {
                        tipDialog.showMessage("申请短信验证码ok");
                        tipDialog.setOnConfirmListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        });
                    }
                    break;
                    
                // A token leads straight to the subscription query. The wait dialog stays open
                // until `onLTQuery`'s report reply reaches `queryHandler`.
                case 993 :
                    if (parseToken(msg.obj)) {
                        // Query subscription status using token
                        backupApiClient.querySubscription(accessToken);
                    } else {
                        // Handle failure - reset to the backup phone input state
                        resetState();
                        waitDialog.dismiss();
                        tipDialog.showTip(R.string.liantong_tip_str_11, msg.toString());
                    }
                    break;
                    
                // Parsed with `parseToken`, so a `callNumber` in the token also replaces
                // `phoneNumber`. On failure the state is kept, so the user can retry the same
                // code.
                case 9991 :
                    if (parseToken(msg.obj)) {
                        // Query subscription status using token
                        backupApiClient.querySubscription(accessToken);
                    } else {
                        waitDialog.dismiss();
                        tipDialog.showTip(R.string.liantong_tip_str_11, msg.toString());
                    }
                    break;

                case 990 : // error
                    AppLog.debug("LTApi.MSG_WHAT_ERR");
                    tipDialog.showTip(R.string.liantong_tip_str_11, msg.toString());
                    waitDialog.dismiss();
                    break;
                    
                // Here a timeout is shown as "no activation record found" rather than as a network
                // error.
                case 123 :// timeout
                    AppLog.debug("LTApi.MSG_WHAT_DELAY handler2");
                    tipDialog.showMessage("未查到您的开通记录");
                    waitDialog.dismiss();
                    break;
            }
        }
    };
    
    /**
     * The five handlers are registered with the base class before any request can run. `apiClient`
     * is built after `initViews`, so the dialogs exist before any reply can arrive. When the
     * config flag is 1 the notice closes the screen both from its button and from any dismissal.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addHandler(mainHandler);
        addHandler(secondHandler);
        addHandler(subscribeHandler);
        addHandler(errorHandler);
        addHandler(queryHandler);
        setContentView(R.layout.activity_liantong);
        initViews();
        apiClient = new LiantongApi(this, mainHandler);
        if (GetConf.getInstance().getUnicomDataTip() == 1) {
            // The service is suspended: show the notice and leave the page
            ConfirmDialog noticeDialog = new ConfirmDialog(this, "提醒",
                    "由于联通暂停包月流量套餐服务，流量包无法继续订购使用，已订购流量包不影响正常使用，给您带来不便敬请谅解。",
                    "返回", "", "", null, new ConfirmDialog.ClickCallback() {
                        @Override
                        public void onClick2(View v) {
                            finish();
                        }
                    }, null, null, null, false);
            noticeDialog.show();
            noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }
    
    /**
     * Resend countdown for primary and backup interfaces
     */
    protected void startCountdown() {
        // 确保之前的倒计时已停止
        stopCountdown();
        // 重置倒计时计数
        countdownSeconds = 60;
        
        // 禁用重发按钮并设置倒计时文本
        resendButton.setClickable(false);
        // `stopCountdown` runs first so only one `MSG_COUNTDOWN` is ever queued. Two queued chains
        // would each decrement, making the count fall two per second.
        resendButton.setEnabled(false);
        resendButton.setText("重发（" + countdownSeconds + "）");
        
        // 开始倒计时
        mainHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
    }
    
    /**
     * Removing the queued message is enough to end the loop, since each tick schedules the next
     * one. The resend button's enabled state is left as it was.
     */
    protected void stopCountdown() {
        // 移除倒计时消息
        mainHandler.removeMessages(MSG_COUNTDOWN);
        // 重置倒计时秒数
        countdownSeconds = 60;
    }
    
    /**
     * Reset state after failure
     */
    protected void resetState() {
        // Backup-route counterpart of `resetToInput`. It clears the same fields but returns to
        // `STATE_LOCAL_CHECK`, so the action button then goes through `requestVerifyCode`.
        state = STATE_LOCAL_CHECK;
        phoneNumber = "";
        unikey = "";
        accessToken = "";
        updateView();
    }
    
    /**
     * Verify code response
     */
    protected boolean isSendCodeOk(Object obj) {
        // String concatenation turns a null `obj` into "null", which fails to parse and leaves
        // `returnCode` empty, so the method returns false. For example, `{"returnCode":"000000"}`
        // returns true.
        String ret = "" + obj;
        String returnCode = "";
        try {
            JSONObject json = new JSONObject(ret);
            returnCode = JsonUtils.getString(json, "returnCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.equals("000000", returnCode);
    }

    /**
     * Parse verification code response for token
     */
    private boolean parseTokenCode(Object obj) {
        // Expects the token nested as `token.access_token`. A success code with no token object
        // still returns false, because `accessToken` was cleared first and stays empty.
        String ret = "" + obj;
        accessToken = "";
        try {
            JSONObject json = new JSONObject(ret);
            String returnCode = JsonUtils.getString(json, "returnCode");
            if (TextUtils.equals("000000", returnCode)) {
                JSONObject token = JsonUtils.getJsonObject(json, "token");
                if (token != null) {
                    accessToken = JsonUtils.getString(token, "access_token");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(accessToken);
    }
    
    /**
     * Parse token from response
     */
    protected boolean parseToken(Object obj) {
        // Uses the throwing getters, so a missing `token` or `access_token` jumps to the catch
        // with `accessToken` still empty. Because `accessToken` is assigned before `callNumber` is
        // read, a token lacking `callNumber` still yields true with `phoneNumber` unchanged.
        String ret = "" + obj;
        accessToken = "";
        try {
            JSONObject json = new JSONObject(ret);
            AppLog.debug("LTApi.MSG_WHAT_GETTOKEN returnCode: " + json.optString("returnCode"));
            String code = json.getString("returnCode");
            if (code.equals("000000")) {
                JSONObject token = json.getJSONObject("token");
                accessToken = token.getString("access_token");
                phoneNumber = token.getString("callNumber");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Consider token valid if not empty
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * Only the first entry whose `productId` matches is examined: "4" gives 2, "1" gives 1,
     * anything else gives 0. For example, `[{productId: PRODUCT_ID, status: "1"}]` saves 1, sends
     * the "subscribe" report through `queryPage` and returns true. A missing `subedProducts` array
     * leaves 0, so the caller goes on to order.
     */
    private boolean isSubscribed(JSONObject json) {
        boolean ret = false;
        
        String returnCode = "";
        try {
            returnCode = json.getString("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
            return ret;
        }
        
        if (returnCode.equals("000000")) {
            // Successfully got subscription status
            AppLog.debug("onLTQuery " + json);
            
            // Check if user is subscribed to the product
            int orderState = 0;
            try {
                JSONArray subedProducts = json.getJSONArray("subedProducts");
                for (int i = 0; i < subedProducts.length(); i++) {
                    JSONObject product = subedProducts.getJSONObject(i);
                    if (product.getString("productId").equals(LiantongConstants.PRODUCT_ID)) {
                        String status = product.getString("status");
                        if (TextUtils.isEmpty(status)) {
                            // 没有状态
                            break;
                        }
                        
                        if (status.equals("4")) {
                            // Status "4" maps to order state 2
                            orderState = 2;
                            break;
                        } else if (status.equals("1")) {
                            // "1" means currently subscribed
                            orderState = 1;
                            break;
                        }
                        // Any other status counts as not subscribed
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Nothing is saved when the product is absent, so a stored earlier state survives a
            // not-subscribed reply on this route.
            if (orderState != 0) {
                // Subscribed
                saveOrderState(orderState);
                requestQueryStatus("subscribe");
            }
            
            ret = orderState != 0;
        }
        
        return ret;
    }
    
    /**
     * Handles the subscription query result of the backup interface.
     * @param json
     */
    @Override
    protected void onLTQuery(JSONObject json) {
        String returnCode = "-1";
        try {
            returnCode = json.getString("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if (returnCode.equals("000000")) {
            // Successfully got subscription status
            AppLog.debug("onLTQuery " + json);

            // Check if user is subscribed to the product
            int orderState = 0;
            try {
                JSONArray subedProducts = json.getJSONArray("subedProducts");
                for (int i = 0; i < subedProducts.length(); i++) {
                    JSONObject product = subedProducts.getJSONObject(i);
                    if (product.getString("productId").equals(LiantongConstants.PRODUCT_ID)) {
                        String status = product.getString("status");
                        if (TextUtils.isEmpty(status)) {
                            // 没有状态
                            break;
                        }
                        
                        if (status.equals("4")) {
                            // Status "4" maps to order state 2
                            orderState = 2;
                            break;
                        } else if (status.equals("1")) {
                            // "1" means currently subscribed
                            orderState = 1;
                            break;
                        }
                        // Any other status counts as not subscribed
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            saveOrderState(orderState);
            String action = "subscribe";
            if (orderState == 0) {
                action = "unsubscribe";
            }
            requestQueryStatus(action);
        } else {
            // Show error for query failure
            waitDialog.dismiss();
            tipDialog.showTip(R.string.liantong_tip_str_11, json.toString());
        }
    }
    
    /**
     * Handle order result (subscription or cancellation)
     */
    protected void handleOrderResult(JSONObject json) {
        // The countdown is stopped whatever the outcome, so after an order reply the resend button
        // no longer counts down. Both "0000" and "000000" count as success.
        AppLog.debug("onOrderResult " + json);
        
        stopCountdown();

        String returnCode = JsonUtils.getString(json, "returnCode");
        if (returnCode.equals("0000") || returnCode.equals("000000")) {
            state = STATE_SUBSCRIBED;
            updateView();
            // Save subscription state
            saveOrderState(1);
            requestSubscribeStatus("subscribe");
        } else if (returnCode.equals("803009") || returnCode.equals("1200")) {
            // User is already subscribed
            tipDialog.showTip(R.string.liantong_tip_str_9, json.toString());
            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            state = STATE_SUBSCRIBED;
            updateView();
            // Save subscription state
            saveOrderState(1);
            requestSubscribeStatus("subscribe");
        } else {
            // Handle specific error messages
            String description = JsonUtils.getString(json, "description");
            // A 770002 reply on the primary code page shows the server's own description, with the
            // raw JSON appended in debug mode. Every other failure gets the generic tip.
            if (state == STATE_VERIFICATION && returnCode.equals("770002") && !TextUtils.isEmpty(description)) {
                if (AppLog.isDebug) {
                    tipDialog.showMessage(description + " \n 详情：" + json);
                } else {
                    tipDialog.showMessage(description);
                }
            } else {
                tipDialog.showTip(R.string.liantong_tip_str_3, "onOrderResult json: " + json);
                tipDialog.setOnConfirmListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        tipDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * The local `LTState` shadows the `state` field. It stores the current `phoneNumber` with the
     * device IMEI/IMSI, refreshing the matching fields as a side effect, and then notifies
     * `UnicomAccess` so other parts read the new value.
     */
    private void saveOrderState(int orderState) {
        LTState state = new LTState();
        state.phoneNumber = phoneNumber;
        imei = SolteTroApplication.getImei();
        imsi = SolteTroApplication.getImsi();
        state.IMEI = imei;
        state.IMSI = imsi;
        state.orderState = orderState;
        LiantongStateHolder.setState(state);
        UnicomAccess.notifyStateChanged();
    }

    private void handleDataPackage(doUnicomDataPackageData item) {
        LTState state = new LTState();
    }
    
    /**
     * Sends the given action with the province to the data package service.
     * @param action
     */
    private void requestSubscribeStatus(String action) {
        // Reuses one page object, so repeated calls, as in the retry loop, share
        // `subscribeHandler`. `uca` carries the action and `prn` the province.
        if (subscribePage == null) {
            subscribePage = new doUnicomDataPackagePage(subscribeHandler, this);
            subscribePage.setShowWaitDialogState(false);
        }
        
        doUnicomDataPackagePage.upDoUnicomDataPackagePageData data = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
        data.uca = action;
        data.prn = provinceName;

        subscribePage.refresh(data);
    }
    
    private void requestQueryStatus(String action) {
        // Kept separate from `subscribePage` so the report's reply is routed to `queryHandler`,
        // which shows the activation outcome instead of retrying.
        if (queryPage == null) {
            queryPage = new doUnicomDataPackagePage(queryHandler, this);
            queryPage.setShowWaitDialogState(false);
        }
        
        doUnicomDataPackagePage.upDoUnicomDataPackagePageData data = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
        data.uca = action;
        data.prn = provinceName;

        queryPage.refresh(data);
    }
    
    /**
     * On 1311 the report is resent until three retries have run. The count goes 0→1→2→3, and the
     * fourth failure resets it without changing the screen. The wait dialog is dismissed after
     * every message, retries included.
     */
    private Handler subscribeHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1310:
                    state = STATE_SUBSCRIBED;
                    updateView();
                    subscribeRetryCount = 0;
                    break;
                case 1311:
                    if (subscribeRetryCount < 3) {
                        requestSubscribeStatus("subscribe");
                        subscribeRetryCount++;
                    } else {
                        // 保留先前状态
                        subscribeRetryCount = 0;
                    }
                    break;
                
                default :
                    break;
            }
            waitDialog.dismiss();
        }
    };
    
    /**
     * Relies on the holder having been written before the report was sent. Both `isSubscribed` and
     * `onLTQuery` call `saveOrderState` first. A non-zero stored order state shows the success
     * message; 0 returns to the initial page.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1310:
                    LTState current = LiantongStateHolder.getState();
                    if (current.orderState != 0) {
                        state = STATE_SUBSCRIBED;
                        tipDialog.setOnConfirmListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        });
                        tipDialog.showMessage("激活成功");
                    } else {
                        tipDialog.showMessage("未查到您的开通记录");
                        tipDialog.setOnConfirmListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                tipDialog.dismiss();
                            }
                        });
                        state = STATE_INITIAL;
                    }
                    updateView();
                    break;
                
                default :
                    break;
            }
            waitDialog.dismiss();
        }
    };
    
    /**
     * Used only by `orderCheckPage`. 1310 and 1311 show different tips, and the trailing `dismiss`
     * runs for every message, including unknown codes.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1310:
                    tipDialog.showTip(R.string.liantong_tip_str_12, msg.toString());
                    waitDialog.dismiss();
                    break;
                case 1311:
                    tipDialog.showTip(R.string.liantong_tip_str_11, msg.toString());
                    waitDialog.dismiss();
                    break;
                case 1312:
                    waitDialog.dismiss();
                    break;
                
                default :
                    break;
            }
            waitDialog.dismiss();
        }
    };
    
    /**
     * Initialize UI components
     */
    private void initViews() {
        // 设置菜单
        mCurActivityShowMenu.add(R.id.menu_exit);
        
        // `initViews` runs before any state is applied. It only finds views and builds the
        // dialogs; `onResume` makes the first `updateView` call.
        initTitleBar();
        setTitle(R.string.liantong_title);
        
        // Ten taps on the header toggle debug mode
        View titleView = findViewById(R.id.liantong_r_1);
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The counter is never reset by time, so ten taps spread over any period still
                // toggle the global `AppLog.isDebug` for the whole app.
                debugClickCount++;
                if (debugClickCount == 10) {
                    debugClickCount = 0;
                    AppLog.isDebug = !AppLog.isDebug;
                    if (AppLog.isDebug) {
                        CommUtils.showToast(getApplicationContext(), "联通免流量调试模式已开启");
                    } else {
                        CommUtils.showToast(getApplicationContext(), "联通免流量调试模式已关闭");
                    }
                }
            }
        });
        
        // Set up layout views
        initLayout = (LinearLayout) findViewById(R.id.liantong_l_1);
        inputPhoneLayout = (LinearLayout) findViewById(R.id.liantong_l_2);
        confirmLayout = (LinearLayout) findViewById(R.id.liantong_l_3);
        verifyCodeLayout = (LinearLayout) findViewById(R.id.liantong_l_4);
        
        // Set up button
        actionButton = (TextView) findViewById(R.id.liantong_btn_tv);
        
        // Set up text views
        titleText = (TextView) findViewById(R.id.liantong_tv_1);
        subtitleText = (TextView) findViewById(R.id.liantong_tv_2);
        subTitle3Text = (TextView) findViewById(R.id.liantong_subTitle3);
        text3 = (TextView) findViewById(R.id.liantong_text3);
        // The resend button starts disabled and is enabled only when a countdown started by
        // `startCountdown` runs out.
        resendButton = (TextView) findViewById(R.id.liantong_btn_code_tv);
        resendButton.setClickable(false);
        resendButton.setEnabled(false);
        phoneText = (TextView) findViewById(R.id.liantong_phone_tv);
        phone2Text = (TextView) findViewById(R.id.liantong_phone2_tv);
        activationText = (TextView) findViewById(R.id.liantong_activation);
        
        successImage = (ImageView) findViewById(R.id.liantong_succes_iv);
        
        // Format the title text using CommUtils
        StringBuilder builder = new StringBuilder(getResources().getString(R.string.liantong_str_3));
        titleText.setText(CommUtils.styleText(builder, 2, 4, 25));
        
        // Set up input fields
        phoneEdit = (EditText) findViewById(R.id.liantong_phone_ev);
        codeEdit = (EditText) findViewById(R.id.liantong_code_ev);
        
        // 初始化界面信息
        tipDialog = new Dialog_Liantong(this);
        // `waitDialog.show` takes a Handler, and each request passes the handler that will receive
        // its reply.
        waitDialog = new Dialog_wait(this);
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        
        unsubscribeButton = (Button) findViewById(R.id.liantong_unsubscribe);

        // Fills the region row from stored data, independent of the current `state`.
        updateRegionText();
    }
    
    /**
     * Show the stored region, if any
     */
    private void updateRegionText() {
        // An empty stored region hides both the label and the value, so the row disappears instead
        // of showing an empty value.
        String region = UnicomAccess.getRegion();
        if (!TextUtils.isEmpty(region)) {
            subTitle3Text.setVisibility(View.VISIBLE);
            text3.setVisibility(View.VISIBLE);
            String regionName = getResources().getString(R.string.liantong_str_22, region);
            text3.setText(regionName);
        } else {
            subTitle3Text.setVisibility(View.GONE);
            text3.setVisibility(View.GONE);
        }
    }

    
    /**
     * Handle button clicks based on current state
     */
    public void xmlClick(View v) {
        
        // Dispatches on the clicked view's id. The action button's meaning depends on `state`; the
        // other ids act the same in every state.
        switch (v.getId()) {
            case R.id.liantong_activation:
            case R.id.liantong_refresh_iv:
                // A SIM that fails the check shows its own tip inside `isUnicomSim`, so nothing
                // more is needed here.
                if (!isUnicomSim()) {
                    return;
                }

                // Without a mobile connection the number cannot come from the network, so the user
                // is sent to type it and get an SMS code through the backup route.
                if (!CommUtils.isMobileNetwork(this)) {
                    state = STATE_LOCAL_CHECK;
                    updateView();
                    return;
                }
                
                requestTokenFromNet();
                break;
                
            case R.id.liantong_btn_tv:
                if (state == STATE_SUBSCRIBED) {
                    ActivityNavigator.openHome(this, "");
                    return;
                }
                
                // Wi-Fi alone is enough to pass this check, because the SMS route works over any
                // network.
                if (!CommUtils.isMobileNetwork(this) && !CommUtils.isWifiConnected(this)) {
                    tipDialog.showTip(R.string.liantong_tip_str_10, "not network.");
                    return;
                }

                if (!isUnicomSim()) {
                    return;
                }
                
                // The initial page never calls the API directly; the dual-SIM dialog's continue
                // button decides which route starts.
                if (state == STATE_INITIAL) {
                    // 给出双卡限制提示
                    showDualSimWarning();
                    return;
                } else if (state == STATE_CONFIRM) {
                    // Pre-subscription state, initiate real subscription
                    waitDialog.show(mainHandler);
                    // The token from the earlier query is reused to confirm the order, and the
                    // reply lands in `mainHandler`.
                    apiClient.confirmOrder(accessToken);
                    return;
                } else if (state == STATE_INPUT_PHONE) {
                    // Phone input state, request region
                    requestRegion();
                    return;
                } else if (state == STATE_LOCAL_CHECK) {
                    // Request a verification code through the backup interface
                    requestVerifyCode();
                    return;
                } else if (state == STATE_RESEND_VERIFICATION) {
                    // 备用接口
                    // Authentication code state, submit code
                    String code = codeEdit.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(this, R.string.liantong_tip_str_8, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    waitDialog.show(secondHandler);
                    
                    if (AppLog.isDebug) {
                        tipDialog.showMessage("开始获取token，phoneNUm " + phoneNumber + " code " + code);
                        tipDialog.setOnConfirmListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                tipDialog.dismiss();
                                backupApiClient.getTokenByCode(phoneNumber, code);
                            }
                        });
                    } else {
                        // The reply comes back on `secondHandler` as 9991, then goes through a
                        // subscription query and `onLTQuery`.
                        backupApiClient.getTokenByCode(phoneNumber, code);
                    }
                    
                    return;
                } else if (state == STATE_VERIFICATION) {
                    // 主接口
                    // Authentication code state, submit code
                    String code = codeEdit.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(this, R.string.liantong_tip_str_8, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    waitDialog.show(mainHandler);
                    
                    if (AppLog.isDebug) {
                        tipDialog.showMessage("开始获取token，phoneNUm " + phoneNumber + " code " + code);
                        tipDialog.setOnConfirmListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                tipDialog.dismiss();
                                apiClient.getTokenByCode(phoneNumber, code);
                            }
                        });
                    } else {
                        // The reply comes back on `mainHandler` as 9991, then goes to the
                        // subscription query. A not-subscribed result there leads to
                        // `confirmOrder`, because `state` is `STATE_VERIFICATION`.
                        apiClient.getTokenByCode(phoneNumber, code);
                    }
                }
                break;
                
            case R.id.liantong_btn_change_tv:
                // Return to phone input state from verification
                resetToInput();
                break;
                
            case R.id.liantong_btn_code_tv:
                // Resend verification code
                requestRegion();
                break;
                
            case R.id.liantong_about:
                // Show about information
                ActivityNavigator.openActivity(this, MineLiantongRulesActivity.class);
                break;
            case R.id.feedback:
                // 意见反馈
                ActivityNavigator.openFeedback(v.getContext(), "");
                break;
                
            case R.id.liantong_unsubscribe:
                // 退订
                if (UnicomAccess.getOrderState() == 0) {
                    CommUtils.showToast(this, R.string.liantong_tip_str_6);
                    break;
                }
                if (UnicomAccess.getOrderState() != 2) {
                    ActivityNavigator.openActivity(this, MineLiantongUnsubscribeActivity.class);
                }
                break;
        }
    }
    
    /**
     * Show warning dialog for dual-SIM phones
     */
    private void showDualSimWarning() {
        // The confirm callback is the second button. On a mobile network it starts the automatic
        // unikey chain; otherwise it shows manual phone entry.
        ConfirmDialog dlg;
        dlg = new ConfirmDialog(this, "温馨提示", "双卡手机目前不能完美支持流量包功能，如果订购可能出现流量计费不准确的情况，请您谅解", "取消",
                "继续", "", null, null, new ConfirmDialog.ClickCallback() {
                    
                    @Override
                    public void onClick2(View v) {
                        if (CommUtils.isMobileNetwork(MineLiantongActivity.this)) {
                            requestApn();
                        } else {
                            state = STATE_INPUT_PHONE;
                            updateView();
                        }
                    }

                }, null, null, false);
        dlg.show();
    }
    
    /**
     * Reset to phone input state
     */
    private void resetToInput() {
        // Clearing the token matters: the 1999 branch then sees an empty token and requests an SMS
        // code instead of jumping to the confirmation page.
        state = STATE_INPUT_PHONE;
        phoneNumber = "";
        unikey = "";
        accessToken = "";
        updateView();
    }
    
    /**
     * Request token from network using backup API
     */
    private void requestTokenFromNet() {
        // The client is created once and reused, so `requestVerifyCode` and this method share one
        // `backupApiClient` and one handler.
        if (backupApiClient == null) {
            backupApiClient = new LiantongApi(this, secondHandler);
        }
        backupApiClient.getUnikey();
        // The dialog is bound to `secondHandler` because the unikey reply arrives there as 991.
        waitDialog.show(secondHandler);
    }
    
    private void requestOrderCheck(String action) {
        if (orderCheckPage == null) {
            orderCheckPage = new doUnicomDataPackagePage(errorHandler, this);
            orderCheckPage.setShowWaitDialogState(false);
        }
        
        doUnicomDataPackagePage.upDoUnicomDataPackagePageData data = new doUnicomDataPackagePage.upDoUnicomDataPackagePageData();
        data.uca = action;
        data.prn = provinceName;

        orderCheckPage.refresh(data);
    }
    

    /**
     * Check if SIM card belongs to China Unicom
     */
    private boolean isUnicomSim() {
        // Returns true for a matching type, an empty type or "unknow", so an unreadable operator
        // is let through. For any other value it shows a tip naming that type and returns false.
        String type = SolteTroApplication.getOperatorsType();
        boolean result = type.equals("China Unicom");
        if (result) {
            AppLog.debug("sim type unicom");
        } else {
            result = TextUtils.isEmpty(type);
            if (result) {
                AppLog.debug("sim type null");
            } else {
                result = TextUtils.equals("unknow", type);
                if (result) {
                    AppLog.debug("sim type unknow");
                } else {
                    Dialog_Liantong dialogTip = new Dialog_Liantong(this);
                    dialogTip.showTip(R.string.liantong_tip_str_1, type + " 不支持");
                }
            }
        }
        return result;
    }
    
    /**
     * Start the main interface flow with the wait dialog shown
     */
    private void requestApn() {
        // Starts the primary unikey step; its reply drives cases 991, then 993, then 999 on
        // `mainHandler`.
        waitDialog.show(mainHandler);
        apiClient.getUnikey();
    }
    
    /**
     * Request region for phone number
     */
    private void requestRegion() {
        // The typed number is validated and stored before the lookup, so the 1999 branch and later
        // `saveOrderState` use it.
        String phone = phoneEdit.getText().toString();
        if (!isValidPhone(phone)) {
            Toast.makeText(this, R.string.liantong_tip_str_7, Toast.LENGTH_SHORT).show();
            return;
        }
        
        this.phoneNumber = phone;
        waitDialog.show(mainHandler);
        if (AppLog.isDebug) {
            tipDialog.showMessage("开始获取归属地" + phoneNumber );
            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                public void onClick(View v) {
                    tipDialog.dismiss();
                    apiClient.queryPhoneInfo(phoneNumber);
                }
            });
        } else {
            apiClient.queryPhoneInfo(phoneNumber);
        }
    }

    /**
     * Request verification code for phone number
     */
    private void requestVerifyCode() {
        // Backup-route counterpart of `requestRegion`. It skips the province lookup and asks for
        // the SMS code directly; the reply arrives as 9992 on `secondHandler`.
        String phone = phoneEdit.getText().toString();
        if (!isValidPhone(phone)) {
            Toast.makeText(this, R.string.liantong_tip_str_7, Toast.LENGTH_SHORT).show();
            return;
        }
        
        this.phoneNumber = phone;
        waitDialog.show(secondHandler);
        
        if (backupApiClient == null) {
            backupApiClient = new LiantongApi(this, secondHandler);
        }
        if (AppLog.isDebug) {
            tipDialog.showMessage("开始获取验证码" +phoneNumber );
            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                public void onClick(View v) {
                    tipDialog.dismiss();
                    backupApiClient.sendLoginCode(phoneNumber);
                }
            });
        } else {
            backupApiClient.sendLoginCode(phoneNumber);
        }
    }
    
    /**
     * Validate phone number format
     */
    public boolean isValidPhone(String phone) {
        // Only length and prefix are checked, not that the rest are digits. For example,
        // "13800000000" (11 chars, leading 1) and "+8613800000000" (14 chars) pass, while any 12-
        // or 13-character input fails.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            return false;
        }
        if (phone.length() == 11) {
            return phone.startsWith("1");
        }
        if (phone.length() == 14) {
            if (phone.startsWith("+861")) {
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    protected void onResume() {
        // Each time the screen returns, a stored non-zero order state forces the subscribed page,
        // replacing any step in progress. A stored 0 keeps the current `state`.
        super.onResume();
        if (UnicomAccess.getOrderState() != 0) {
            state = STATE_SUBSCRIBED;
            unsubscribeButton.setVisibility(View.VISIBLE);
            if (UnicomAccess.getOrderState() == 2) {
                // Order state 2 shows a different label and makes the button non-clickable;
                // `xmlClick` also ignores 2.
                unsubscribeButton.setText(R.string.liantong_btn_str_9);
                unsubscribeButton.setClickable(false);
            } else {
                unsubscribeButton.setText(R.string.liantong_btn_str_7);
                unsubscribeButton.setClickable(true);
            }
        } else {
            // `INVISIBLE` keeps the button's space in the layout, so the page does not shift when
            // it appears. `updateView` never touches this button, so it changes only here.
            unsubscribeButton.setVisibility(View.INVISIBLE);
        }

        updateView();
    }
    
    /**
     * Update view based on current state
     */
    private void updateView() {
        // Hidden first and shown again only in the initial state, so every other state ends with
        // the activation link gone. Each branch sets all four layouts and the success image, so no
        // view from a previous state stays visible.
        activationText.setVisibility(View.GONE);

        if (state == STATE_INITIAL) {
            // Initial state - not subscribed
            initLayout.setVisibility(View.VISIBLE);
            inputPhoneLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            verifyCodeLayout.setVisibility(View.GONE);
            successImage.setVisibility(View.GONE);
            actionButton.setText(R.string.liantong_btn_str_1);
            activationText.setVisibility(View.VISIBLE);
            
        } else if (state == STATE_INPUT_PHONE || state == STATE_LOCAL_CHECK) {
            // Phone input state
            initLayout.setVisibility(View.GONE);
            inputPhoneLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
            verifyCodeLayout.setVisibility(View.GONE);
            successImage.setVisibility(View.GONE);
            actionButton.setText(R.string.liantong_btn_str_2);
            
        } else if (state == STATE_CONFIRM) {
            // Confirmation state (pre-subscription)
            initLayout.setVisibility(View.GONE);
            inputPhoneLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
            verifyCodeLayout.setVisibility(View.GONE);
            successImage.setVisibility(View.GONE);
            phoneText.setText(phoneNumber);
            actionButton.setText(R.string.liantong_btn_str_4);
            
        } else if (state == STATE_SUBSCRIBED) {
            // Subscribed state
            initLayout.setVisibility(View.GONE);
            inputPhoneLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            verifyCodeLayout.setVisibility(View.GONE);
            successImage.setVisibility(View.VISIBLE);
            phoneText.setText(phoneNumber);
            actionButton.setText(R.string.liantong_btn_str_6);
            
        } else if (state == STATE_VERIFICATION || state == STATE_RESEND_VERIFICATION) {
            // Verification code state (main or backup interface)
            initLayout.setVisibility(View.GONE);
            inputPhoneLayout.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            verifyCodeLayout.setVisibility(View.VISIBLE);
            successImage.setVisibility(View.GONE);
            phone2Text.setText(getResources().getString(R.string.liantong_str_11) + phoneNumber);
            actionButton.setText(R.string.liantong_btn_str_1);
        }

    }
    
    @Override
    protected void onDestroy() {
        // Clean up resources
        super.onDestroy();
        // Removing the pending tick stops the countdown from touching `resendButton` after the
        // screen is gone.
        stopCountdown();
    }
}
