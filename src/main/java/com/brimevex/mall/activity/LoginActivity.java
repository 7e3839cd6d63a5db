/*
 * Phone and sms-code login screen. sendCode asks for a code and starts a one-second countdown on
 * the get-code button. login validates the fields and calls the login model, which leads to
 * onLoggedIn. onLoggedIn broadcasts the login to the listening pages, posts the EventBus events,
 * logs in to IM, reports, and then picks the next screen before finishing. A receiver registered
 * in onCreate and unregistered in onDestroy ends this screen when a login with a different key
 * param arrives on its action.
 */
package com.brimevex.mall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.brimevex.mall.app.R;
import com.brimevex.mall.business.main.MainActivity;
import com.brimevex.mall.entity.LoginAndRefreshTokenEntity;
import com.brimevex.mall.entity.response.SendIdentifyingCodeResponse;
import com.brimevex.mall.event.goods.GoodsEvents;
import com.brimevex.mall.listener.StringResponseListener;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.SendIdentifyingCodeModel;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.LoadingUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brinotia.im.BrinotiaIMManager;
import com.report.LinkReportUtils;
import com.report.Report;
import com.solrato.base.router.ArouterHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * The login screen (/app_support/login): phone number and sms code, or the one-tap login of the
 * device's number (LoginQuicklyPhoneActivity). A login tells the pages as the one-tap login does
 * (the 10007 broadcasts, LoginRefreshEvent, the IM login) and with LoginSuccessEvent, answers RESULT_OK and then
 * opens the page given to start after it or the bind screen the server asks for. A login made on
 * the one-tap page closes this one with RESULT_OK. Opened by the start (login at launch), it goes
 * on to the main screen.
 */
@Route(path = "/app_support/login")
@Report(pageName = "login", keyParam = "phone_login")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A non-empty value here pre-fills the phone field, both on create and on a new intent.
     */
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_LOGIN_TYPE = "login_type";
    /**
     * When true, onLoggedIn opens no bind screen.
     */
    public static final String EXTRA_FROM_BIND = "from_bind";
    /**
     * An Intent stored here is started after login and takes precedence over any bind screen.
     */
    public static final String EXTRA_AFTER_LOGIN = "after_login";

    /** The pages that listen for a login (what=10007), by their broadcast actions. */
    private static final String[] LOGIN_ACTIONS = {"LoginActivity", "LoginPhoneActivity", "LoginQuicklyPhoneActivity",
            "BrowserActivity", "WebViewDialog", "HomeH5Frgt"};
    /**
     * The countdown length, in one-second ticks.
     */
    private static final int CODE_SECONDS = 60;

    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mTvGetCode;
    /**
     * Created on the UI thread, so the countdown runs on the main looper and may touch views.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set by a successful sendCode and decremented by mCountdown on each tick.
     */
    private int mSecondsLeft;
    private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A login made elsewhere (the one-tap page) ends this one.
            if (intent.getIntExtra("what", 0) == 10007
                    && !getPageInfo().keyParam.equals(intent.getStringExtra("key_params"))) {
                // onLoggedIn broadcasts to this same action with this page's key param. The key
                // comparison above makes this screen ignore its own login, so continueLaunch does
                // not run twice.
                LoginActivity.this.setResult(RESULT_OK);
                continueLaunch();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEtPhone = findViewById(R.id.et_login_phone);
        mEtCode = findViewById(R.id.et_login_code);
        mTvGetCode = findViewById(R.id.tv_login_get_code);
        mTvGetCode.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_login_quickly).setOnClickListener(this);
        findViewById(R.id.iv_login_close).setOnClickListener(this);
        // Pre-fills the phone field from the intent that started this screen.
        fillPhone(getIntent());
        // From API 33 the receiver is registered not exported. Earlier versions require the sender
        // to hold a permission named after this package.
        IntentFilter filter = new IntentFilter("LoginActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes the later getIntent reads in continueLaunch and onLoggedIn
        // use the new extras. The phone field changes only when the new phone is non-empty.
        setIntent(intent);
        fillPhone(intent);
    }

    private void fillPhone(Intent intent) {
        String phone = intent.getStringExtra(EXTRA_PHONE);
        if (!TextUtils.isEmpty(phone)) {
            mEtPhone.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login_get_code) {
            sendCode();
        } else if (id == R.id.tv_login) {
            login();
        } else if (id == R.id.tv_login_quickly) {
            ReportDataUtils.reportClick("login.quickly", "1", null, this, null, null);
            startActivity(new Intent(this, LoginQuicklyPhoneActivity.class));
        } else if (id == R.id.iv_login_close) {
            finish();
        }
    }

    private void sendCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号码不能为空");
            return;
        }
        ReportDataUtils.reportClick("send_verification_code", "1", null, this, null, null);
        // Disabled before the request so it cannot be sent twice. Failure re-enables it at once,
        // and success re-enables it when the countdown ends.
        mTvGetCode.setEnabled(false);
        SendIdentifyingCodeModel.getInstance().sendVerifyCode(this, new StringResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Code 0 means the sms was sent. When parsing yields null, the raw response text
                // is shown instead of a message.
                SendIdentifyingCodeResponse answer = JsonUtils.fromJson(response, SendIdentifyingCodeResponse.class);
                if (answer != null && answer.getCode() == 0) {
                    mSecondsLeft = CODE_SECONDS;
                    // post runs the first tick at once, so the button shows 60 immediately.
                    mHandler.post(mCountdown);
                } else {
                    mTvGetCode.setEnabled(true);
                    ToastUtils.show(answer == null ? response : answer.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                mTvGetCode.setEnabled(true);
                ToastUtils.show("发送短信验证码失败：" + error.getMessage());
            }
        }, "", phone, "");
    }

    /** The get-code button counts the seconds until a new code may be asked for. */
    private final Runnable mCountdown = new Runnable() {
        @Override
        public void run() {
            // Starting from 60, ticks show 60 down to 1 while the value drops to 0. The next tick
            // restores the label and enables the button, about 60 seconds later.
            if (mSecondsLeft <= 0) {
                mTvGetCode.setText(R.string.get_validation_code);
                mTvGetCode.setEnabled(true);
                return;
            }
            // Post-decrement shows the current value and then lowers it for the next tick.
            mTvGetCode.setText(String.format("重新发送(%s)", mSecondsLeft--));
            mHandler.postDelayed(this, 1000);
        }
    };

    private void login() {
        String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        // The phone is checked before the code, so only the first empty field is reported.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("短信验证码不能为空");
            return;
        }
        ReportDataUtils.reportClick("login.phone", "1", null, this, null, null);
        // The loading dialog is dismissed in both callbacks before anything else happens.
        LoadingUtils.show(this, "登录中");
        LoginAndRefreshTokenModel.getInstance().login(this, new LoginAndRefreshTokenModel.ILoginCallback() {
            @Override
            public void onSuccess(LoginAndRefreshTokenEntity data) {
                LoadingUtils.dismiss();
                // Set before onLoggedIn because each broadcast sends it as loginType.
                data.local_loginType = "phone";
                onLoggedIn(data);
            }

            @Override
            public void onFail(Throwable t) {
                LoadingUtils.dismiss();
                ToastUtils.show(t.getMessage());
            }
        }, code, phone, 1, "");
    }

    /** The login at launch (SplashActivity): after it the app goes on to the main screen with the launch link. */
    private void continueLaunch() {
        // Runs only when the launch schema extra is present, passing it on to /main/main.
        // Otherwise it does nothing.
        if (getIntent().hasExtra(MainActivity.KEY_LAUNCH_SCHEMA)) {
            ArouterHelper.getInstance().build("/main/main", this)
                    .withString(MainActivity.KEY_LAUNCH_SCHEMA, getIntent().getStringExtra(MainActivity.KEY_LAUNCH_SCHEMA))
                    .navigation(this);
        }
    }

    private void onLoggedIn(LoginAndRefreshTokenEntity data) {
        // One broadcast per action, each carrying what=10007, this page's key param and the login
        // type, so every receiver can tell where the login came from.
        for (String action : LOGIN_ACTIONS) {
            Intent intent = new Intent(action);
            intent.putExtra("what", 10007);
            intent.putExtra("key_params", getPageInfo().keyParam);
            intent.putExtra("loginType", data.local_loginType);
            sendBroadcast(intent);
        }
        EventBus.getDefault().post(new GoodsEvents.LoginRefreshEvent());
        EventBus.getDefault().post(new LoginEvents.LoginSuccessEvent());
        BrinotiaIMManager.getInstance().login(null, LinkReportUtils.getPageParams(this));
        // Reports "1" when isN() is true and "0" otherwise.
        ReportDataUtils.reportLogin(data.isN() ? "1" : "0");
        ReportDataUtils.builder().with(this).event("login.success").report();
        // The result is set before any navigation, so the caller receives RESULT_OK once this
        // screen finishes.
        setResult(RESULT_OK);

        // Runs before the choice below, so the main screen and the next page may both be started.
        continueLaunch();
        Parcelable next = getIntent().getParcelableExtra(EXTRA_AFTER_LOGIN);
        int needBind = LoginAndRefreshTokenModel.getInstance().getIsNeedBind();
        // An after-login Intent wins. Otherwise, unless the screen was opened from a bind,
        // needBind 101 opens the mobile bind, 100 opens BindWeChatAfterLoginActivity, and any
        // other value opens nothing.
        if (next instanceof Intent) {
            startActivity((Intent) next);
        } else if (!getIntent().getBooleanExtra(EXTRA_FROM_BIND, false)) {
            if (needBind == 101) {
                BindMobileAfterLoginActivity.launch(this, null, LinkReportUtils.buildReportParams(null, this));
            } else if (needBind == 100) {
                BindWeChatAfterLoginActivity.launch(this, LinkReportUtils.buildReportParams(null, this), null);
            }
        }
        // The screen always closes after a login, whichever branch ran.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so it no longer updates the button after destroy. It also
        // unregisters the receiver registered in onCreate.
        mHandler.removeCallbacks(mCountdown);
        unregisterReceiver(mLoginReceiver);
    }

    /**
     * Holder for the login event types. The private constructor keeps it from being instantiated.
     */
    public static final class LoginEvents {

        private LoginEvents() {
        }

        /**
         * Posted when a user has logged in.
         */
        public static class LoginSuccessEvent {
        }

        /**
         * Posted when the user has logged out.
         */
        public static class LogoutEvent {
        }
    }
}
