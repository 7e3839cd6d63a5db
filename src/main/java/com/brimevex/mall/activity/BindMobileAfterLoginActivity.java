/*
 * Lets a logged-in user attach a phone number to the account. Typing an 11-character number
 * enables the code button, a successful send starts a 60-second resend countdown, and submitting
 * number plus code calls UserInfoModel.updateUserMobile. The countdown runs on a java.util.Timer
 * whose CountdownTask posts a message each second to the handler, which decrements
 * countdownSeconds and redraws the button. countingDown stops the text watchers from overwriting
 * the countdown label. A broadcast with action "BindPhoneActivity" and what=10000 starts the same
 * countdown, and both skip and a successful bind relaunch the optional login_back intent before
 * finishing.
 */
package com.brimevex.mall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrato.base.utils.CollectionUtils;
import com.brimevex.mall.app.R;
import com.brimevex.mall.entity.CommonEntity;
import com.brimevex.mall.entity.request.PhoneParamEntity;
import com.brimevex.mall.entity.response.RewardCoinsResponse;
import com.brimevex.mall.entity.response.SendIdentifyingCodeResponse;
import com.brimevex.mall.listener.ResponseListener;
import com.brimevex.mall.listener.StringResponseListener;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.SendIdentifyingCodeModel;
import com.brimevex.mall.model.UserInfoModel;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ChatLauncher;
import com.brimevex.mall.utils.StatusBarUtils;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.LoadingUtils;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.LogUtils;
import com.report.Report;
import com.report.ReportDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录后绑定手机号界面
 */
@Report(opportunity = 0, pageName = "bind_mobile", keyParam = "login.success")
public class BindMobileAfterLoginActivity extends BaseActivity {

    /**
     * Time of the most recent send or broadcast-triggered countdown; being static it is shared by
     * every instance of this activity.
     */
    private static long lastSendTimeMillis;

    @BindView(2131429282)
    EditText mEtPhone;

    @BindView(2131429286)
    EditText mEtValidateCode;

    @BindView(2131427806)
    TextView mGetVerificationCode;

    @BindView(2131429124)
    TextView mBtn;

    @BindView(2131428722)
    View status_bar_view;

    @BindView(2131427459)
    ImageView bt_clear_text;

    @BindView(2131427458)
    ImageView bt_clear_phone_text;

    @BindView(2131429126)
    TextView tv_bind_text;

    private int countdownSeconds = 60; // 验证码倒计时60s
    /**
     * Text colours as ARGB ints: disabled/enabled for the submit button, gray/active for the code
     * button.
     */
    private int disabledColor = -23880;
    private int enabledColor = -1;
    private int grayTextColor = -33894;
    private int activeTextColor = -61880;

    MsgReceiver msgReceiver;

    /**
     * A new Timer is created for each countdown; it is cancelled when the count reaches zero and
     * in onDestroy.
     */
    Timer countdownTimer = null;

    /**
     * True while a countdown runs; the phone watcher checks it so typing neither re-enables the
     * code button nor replaces the "重新发送(n)" label mid-countdown.
     */
    private boolean countingDown = false;
    /**
     * Optional intent passed by the caller under "login_back"; it is launched when the user skips
     * or the success dialog closes.
     */
    private Intent loginBackIntent;
    /**
     * -1 means the login_back intent had no "intnet_request_code" extra, so it is started without
     * expecting a result.
     */
    private int requestCode = -1;

    public static void launch(Context context, Parcelable loginBack, HashMap<String, String> baseReportParams) {
        Intent intent = new Intent(context, BindMobileAfterLoginActivity.class);
        // Report parameters are attached only when the map has entries.
        if (!CollectionUtils.isEmpty(baseReportParams)) {
            intent.putExtra("base_activity_key", baseReportParams);
        }
        if (loginBack != null) {
            intent.putExtra("login_back", loginBack);
        }
        // When already logged in the screen opens directly; otherwise the intent is handed to
        // ChatLauncher.startAfterLogin.
        if (LoginAndRefreshTokenModel.getInstance().getIsLogin()) {
            context.startActivity(intent);
        } else {
            ChatLauncher.startAfterLogin(context, intent, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile_afterlogin);
        ButterKnife.bind(this);
        msgReceiver = new MsgReceiver();
        // Registered here and unregistered in onDestroy; this receiver can start the resend
        // countdown.
        registerReceiver(msgReceiver, new IntentFilter("BindPhoneActivity"));
        loginBackIntent = getIntent().getParcelableExtra("login_back");
        StatusBarUtils.setHeight(this.status_bar_view, StatusBarUtils.getStatusBarHeight(this));
        StatusBarUtils.setup(this.status_bar_view);
        initViews();
    }

    private void initViews() {

        // The optional bind_text from the shared reward-point config fills the hint line; a null
        // reward point or empty text hides it.
        CommonEntity.RewardPoint rewardPoint = CommonModel.getInstance().getCommonEntity().getReward_point();
        String bindText = "";
        if (rewardPoint != null) {
            bindText = rewardPoint.bind_text;
        }
        if (TextUtils.isEmpty(bindText)) {
            // INVISIBLE rather than GONE keeps the line's space in the layout.
            tv_bind_text.setVisibility(View.INVISIBLE);
        } else {
            tv_bind_text.setVisibility(View.VISIBLE);
            tv_bind_text.setText(bindText);
        }

        mEtPhone.addTextChangedListener(phoneWatcher);
        mEtValidateCode.addTextChangedListener(codeWatcher);
        // Both buttons start disabled; the watchers enable them once the inputs qualify.
        mGetVerificationCode.setEnabled(false);
        mBtn.setEnabled(false);
        mBtn.setTextColor(disabledColor);
        mGetVerificationCode.setTextColor(grayTextColor);
    }

    // 倒计时消息
    private static final int COUNTDOWN_TIME_TICK = 2016032910;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so all
     * view changes happen here while the TimerTask, which runs on the Timer's own thread, only
     * sends messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case COUNTDOWN_TIME_TICK:
                    // The timer fires once with no delay, so 60 becomes 59 at once; after 60 ticks
                    // the count reaches 0, the label returns to the default text and the timer is
                    // cancelled.
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        mGetVerificationCode.setText(ResourceUtils.getString(R.string.get_validation_code));
                        countdownTimer.cancel();
                    } else {
                        mGetVerificationCode.setText(String.format("重新发送(%s)", countdownSeconds));
                    }
                    // Runs after every tick: at zero it clears countingDown and re-enables the
                    // button, otherwise it keeps the button gray and disabled.
                    refreshGetCodeButton();
                    break;
                default:
                    break;
            }
        }
    };

    private void refreshGetCodeButton() {
        if (mGetVerificationCode == null) {
            return;
        }
        if (countdownSeconds <= 0) { // 当倒计时小于或等于0时，重新设置按钮显示和可点击状态
            if (countdownTimer != null) {
                countingDown = false;
                countdownTimer.cancel();
            }
            mGetVerificationCode.setTextColor(activeTextColor);
            mGetVerificationCode.setEnabled(true);
            mGetVerificationCode.setText(R.string.get_validation_code);
        } else {
            mGetVerificationCode.setTextColor(grayTextColor);
            mGetVerificationCode.setEnabled(false);
        }
    }

    /**
     * The code button is enabled only when the phone field has at least 11 characters and no
     * countdown is running; submit additionally needs a non-empty code.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows whenever the field is not empty.
            if (s.length() < 1) {
                bt_clear_phone_text.setVisibility(View.INVISIBLE);
            } else {
                bt_clear_phone_text.setVisibility(View.VISIBLE);
            }
            // Under 11 characters both buttons are disabled, but only outside a countdown; during
            // a countdown nothing here changes, including the submit button.
            if (s.length() < 11) {
                if (!countingDown) {
                    mGetVerificationCode.setTextColor(grayTextColor);
                    mGetVerificationCode.setEnabled(false);
                    mBtn.setEnabled(false);
                    mBtn.setTextColor(disabledColor);
                    mGetVerificationCode.setText(R.string.get_validation_code);
                }
            } else {
                if (!countingDown) {
                    mGetVerificationCode.setTextColor(activeTextColor);
                    mGetVerificationCode.setEnabled(true);
                    if (mEtValidateCode.getText().length() > 0) {
                        mBtn.setEnabled(true);
                        mBtn.setTextColor(enabledColor);
                    } else {
                        mBtn.setEnabled(false);
                        mBtn.setTextColor(disabledColor);
                    }
                    mGetVerificationCode.setText(R.string.get_validation_code);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Submit is enabled from this field only when the code is non-empty and the phone has exactly
     * 11 characters.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() < 1) {
                mBtn.setEnabled(false);
                mBtn.setTextColor(disabledColor);
                bt_clear_text.setVisibility(View.GONE);
            } else {
                bt_clear_text.setVisibility(View.VISIBLE);
                if (mEtPhone.getText().length() == 11) {
                    mBtn.setEnabled(true);
                    mBtn.setTextColor(enabledColor);
                } else {
                    mBtn.setEnabled(false);
                    mBtn.setTextColor(disabledColor);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Scheduled at a fixed 1000 ms period; each run only sends COUNTDOWN_TIME_TICK, so the
     * decrement and view updates happen on the handler's thread.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.what = COUNTDOWN_TIME_TICK;
            handler.sendMessage(message);
        }
    }

    /**
     * 获取验证码
     */
    @OnClick(2131427806)
    public void getValidationCodeClick(View view) {
        ReportDataUtils.reportClick("send_verification_code", "1", null, this, null, null);
        // Restores the default label and re-enables the button once the request ends either way;
        // after a successful send the countdown ticks that follow disable it again.
        final Runnable resetRunnable = new Runnable() {
            @Override
            public void run() {
                mGetVerificationCode.setText(R.string.get_validation_code);
                mGetVerificationCode.setEnabled(true);
            }
        };
        // Disabled while the request is in flight so repeated taps cannot send again.
        mGetVerificationCode.setText("获取中");
        mGetVerificationCode.setEnabled(false);

        SendIdentifyingCodeModel.getInstance().sendLoginedVerifyCode(this, new StringResponseListener() {
            @Override
            public void onSuccess(int statusCode, String responseInfo) {
                // Posted through the handler so the view changes run on its thread, whichever
                // thread delivers this callback.
                handler.post(resetRunnable);
                LogUtils.debug("solrato", "发送短信验证码字符串：" + responseInfo);
                if (!TextUtils.isEmpty(responseInfo)) {
                    SendIdentifyingCodeResponse sendIdentifyingCodeResponse = JsonUtils.fromJson(responseInfo, SendIdentifyingCodeResponse.class);
                    if (sendIdentifyingCodeResponse != null) {
                        // Code 0 starts a fresh 60-second countdown with a new Timer and
                        // CountdownTask, and sets countingDown so the watchers leave the button
                        // alone.
                        if (sendIdentifyingCodeResponse.getCode() == 0) {
                            lastSendTimeMillis = System.currentTimeMillis();
                            countdownTimer = new Timer();
                            countingDown = true;
                            countdownTask = new CountdownTask();
                            countdownSeconds = 60;
                            countdownTimer.schedule(countdownTask, 0L, 1000);
                        } else if (sendIdentifyingCodeResponse.getCode() == 400005) {
                            // For code 400005 the typed phone number is passed to
                            // ChatLauncher.startWithPhone and no countdown starts.
                            ChatLauncher.startWithPhone(BindMobileAfterLoginActivity.this, mEtPhone.getText().toString().trim(), true, 2);
                        } else {
                            // Any other code shows the server message; a blank or unparsed
                            // response changes nothing beyond the label reset.
                            ToastUtils.show(sendIdentifyingCodeResponse.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                handler.post(resetRunnable);
                ToastUtils.show("发送短信验证码失败：" + error.getMessage());
            }
        }, "", mEtPhone.getText().toString(), 2, "");
    }

    /**
     * Handles two skip controls: it reports bind.skip, relaunches login_back when present (for a
     * result when it carries a request code), and always finishes.
     */
    @OnClick({2131427976, 2131429185})
    public void close(View view) {
        ReportDataUtils.reportClick("bind.skip", "1", null, this, null, null);
        if (loginBackIntent != null) {
            requestCode = loginBackIntent.getIntExtra("intnet_request_code", -1);
            if (requestCode != -1) {
                startActivityForResult(loginBackIntent, requestCode);
            } else {
                startActivity(loginBackIntent);
            }
            finish();
        } else {
            finish();
        }
    }

    @OnClick(2131427459)
    public void clearVCode(View view) {
        // Clearing fires codeWatcher, which hides this icon and disables submit.
        mEtValidateCode.getText().clear();
    }

    @OnClick(2131427458)
    public void clearPhone(View view) {
        // Clearing fires phoneWatcher, which hides the icon and, outside a countdown, disables
        // both buttons.
        mEtPhone.getText().clear();
    }

    /**
     * Submits the trimmed phone and code with intent 2; every callback path dismisses the loading
     * indicator first.
     */
    @OnClick(2131429124)
    public void updateUserMobile(View view) {
        // These empty checks are a fallback, since submit stays disabled until both fields hold
        // text.
        if (TextUtils.isEmpty(mEtPhone.getText())) {
            ToastUtils.show("新手机号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(mEtValidateCode.getText())) {
            ToastUtils.show("短信验证码不能为空");
            return;
        }
        ReportDataUtils.reportClick("bind.phone", "1", null, this, null, null);
        PhoneParamEntity phoneParamEntity = new PhoneParamEntity();
        phoneParamEntity.code = mEtValidateCode.getText().toString().trim();
        phoneParamEntity.intent = 2;
        phoneParamEntity.mobile = mEtPhone.getText().toString().trim();
        LoadingUtils.show(this, "加载中");
        UserInfoModel.getInstance().updateUserMobile(this, new ResponseListener() {
            @Override
            public void onSuccess(final int statusCode, final Object obj) {
                LoadingUtils.dismiss();
                // A null result only hides the loader and leaves the screen unchanged.
                if (obj == null) {
                    return;
                }
                // The result is cast to RewardCoinsResponse; code 0 means bound, and any other
                // code shows the fail dialog with the server message.
                RewardCoinsResponse response = (RewardCoinsResponse) obj;
                if (response.getCode() == 0) {
                    ReportDataUtils.newEvent().with(BindMobileAfterLoginActivity.this).action("bind_phone.success").send();
                    showBindSuccessDialog();
                } else {
                    showBindFailDialog(response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                LoadingUtils.dismiss();
                // With a null error only the loader is hidden and no dialog appears.
                if (error != null) {
                    showBindFailDialog(error.getMessage());
                }
            }
        }, phoneParamEntity);
    }

    private int dialogCountdown = 3;  //dialog 倒计时时间(s)

    private void showBindSuccessDialog() {
        // Callbacks can arrive after the user has left, so no dialog is shown on a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        dialogCountdown = 3; //重置倒计时
        final ReportDialog dialog = new ReportDialog(this, R.style.MTDialog);
        dialog.setContentView(R.layout.dialog_bind_success);
        dialog.setPageName("dialog.bind_success");
        dialog.setKeyParam("phone");
        dialog.show();
        // Not cancelable, so the back key cannot close it; the countdown does.
        dialog.setCancelable(false);

        final TextView timerText = (TextView) dialog.findViewById(R.id.tv_timer);
        timerText.setText("开启购物猫猫购物之旅" + dialogCountdown);


        // A local Handler, separate from the tick handler field, drives the dialog timer.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The first run is immediate: 3 is replaced by 2, then 1 and 0 follow a second
                // apart, and one second after 0 the dialog is dismissed and the activity finishes,
                // about three seconds in all.
                if (dialogCountdown == 0) {
                    dialog.dismiss();
                    finish();
                } else {
                    dialogCountdown--;
                    timerText.setText("开启购物猫猫购物之旅" + dialogCountdown);
                    handler.postDelayed(this, 1000);
                }
            }
        });

        // Dismissal relaunches login_back under the same request-code rule as close, then
        // finishes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ReportDataUtils.newEvent().with(dialog).action("bind_success_dialog.close").send();
                if (loginBackIntent != null) {
                    requestCode = loginBackIntent.getIntExtra("intnet_request_code", -1);
                    if (requestCode != -1) {
                        startActivityForResult(loginBackIntent, requestCode);
                    } else {
                        startActivity(loginBackIntent);
                    }
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    private void showBindFailDialog(String errorMsg) {
        if (isFinishing()) {
            return;
        }
        final ReportDialog dialog = new ReportDialog(this, R.style.MTDialog);
        dialog.setContentView(R.layout.dialog_bind_fail);
        dialog.setPageName("dialog.bind_phone.fail");
        dialog.show();
        // Not cancelable, so only the bt_close button below dismisses it.
        dialog.setCancelable(false);

        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        // An empty message keeps the layout's default text.
        if (!TextUtils.isEmpty(errorMsg)) {
            tv_content.setText(errorMsg);
        }

        dialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportDataUtils.reportClick("dialog.bind_phone.fail.close", "1", null, dialog, null, null);
                dialog.dismiss();
            }
        });
    }

    /**
     * Set on each successful send; the broadcast path schedules its own unnamed task instead.
     */
    private CountdownTask countdownTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag and cancels the timer so no further ticks are scheduled after destroy.
        countingDown = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        if (msgReceiver != null) {
            // Pairs with the registration in onCreate.
            unregisterReceiver(msgReceiver);
        }
    }

    /**
     * Only what=10000 acts, restarting the 60-second countdown the same way a successful send
     * does; a missing extra reads as 0 and is ignored.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            int what = intent.getIntExtra("what", 0);
            switch (what) {
                case 10000:
                    lastSendTimeMillis = System.currentTimeMillis();
                    countdownTimer = new Timer();
                    countdownSeconds = 60;
                    countingDown = true;
                    countdownTimer.schedule(new CountdownTask(), 0, 1000);
                    break;
                default:
                    break;
            }
        }
    }
}
