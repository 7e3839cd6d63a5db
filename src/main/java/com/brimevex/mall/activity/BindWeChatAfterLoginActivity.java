/*
 * Offers a logged-in user a way to link a WeChat account through WxAuthManager, with skip controls
 * that simply finish. The first tap on the main button starts authorization. Success shows a
 * non-cancelable dialog that counts down three seconds and then finishes. Failure sets bindFailed
 * and rewrites the texts, so the same button then skips. The handler field drives the dialog
 * countdown, is cleared in onDestroy, and is recreated by showBindSuccessDialog when null.
 */
package com.brimevex.mall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.sola.libs.basic.net.error.b_2;
import com.brimevex.mall.app.R;
import com.brimevex.mall.entity.response.RewardCoinsResponse;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ChatLauncher;
import com.brimevex.mall.utils.StatusBarUtils;
import com.brimevex.mall.utils.LoadingUtils;
import com.brimevex.mall.wxapi.auth.WxAuthManager;
import com.report.Report;
import com.report.ReportDialog;

import java.util.HashMap;

/**
 * 绑定微信
 */
@Report(opportunity = 0, pageName = "bind_wechat", keyParam = "login.success")
public class BindWeChatAfterLoginActivity extends BaseActivity {
    @BindView(2131428722)
    View status_bar_view;

    /**
     * Once a bind attempt fails, this switches the main button from starting authorization to
     * skipping.
     */
    private boolean bindFailed = false;

    @BindView(2131429323)
    TextView wechet_layout;

    @BindView(2131429199)
    TextView tv_title;

    @BindView(2131429201)
    TextView tv_title_dsc;

    @BindView(2131429179)
    TextView tv_reason;

    @BindView(2131429180)
    TextView tv_reason_dsc;

    public static void launch(Context context, HashMap<String, String> baseReportParams, Parcelable loginBack) {
        Intent intent = new Intent(context, BindWeChatAfterLoginActivity.class);
        // Unlike the phone screen, the report map is always attached, even when null or empty.
        intent.putExtra("base_activity_key", baseReportParams);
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
        setContentView(R.layout.activity_bind_wechat_afterlogin);
        ButterKnife.bind(this);
        StatusBarUtils.setHeight(this.status_bar_view, StatusBarUtils.getStatusBarHeight(this));
        StatusBarUtils.setup(this.status_bar_view);
    }

    @OnClick({2131428151, 2131428669})
    public void close(View view) {
        ReportDataUtils.reportClick("bind.skip", "1", null, this, null, null);
        finish();
    }

    Handler handler = new Handler();

    /**
     * Pending callbacks are removed before the field is set to null, so a queued countdown
     * runnable does not run again after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @OnClick(2131429323)
    public void BindWeChat(View view) {
        if (bindFailed) {
            ReportDataUtils.reportClick("bind.skip", "1", null, this, null, null);
            finish();
        } else {
            //跳微信授权
            ReportDataUtils.reportClick("bind.wechat", "1", null, this, null, null);
            LoadingUtils.show(this, "跳转微信中");
            // The method references receive the outcome, and each first hides the loading
            // indicator shown above.
            WxAuthManager.getInstance().login(this::onBindSuccess, this::onBindFailure);
        }
    }

    //绑定成功 显示成功 dialog，倒计时3s 关闭当前页面
    private void onBindSuccess(RewardCoinsResponse response) throws Exception {
        LoadingUtils.dismiss();
        bindFailed = false;
        ReportDataUtils
                .newEvent()
                .with(this)
                .action("bind_wechat.success")
                .send();
        showBindSuccessDialog();
    }

    //绑定失败 更换UI
    private void onBindFailure(b_2 e) throws Exception {
        LoadingUtils.dismiss();
        // Remembered so the next tap on the main button skips instead of retrying.
        bindFailed = true;
        ReportDataUtils
                .newEvent()
                .with(this)
                .action("bind_wechat.fail")
                .send();
        showBindFailureUi();
    }

    //绑定失败 更换UI
    private void showBindFailureUi() {
        // The button label is also replaced with a skip text, matching what the next tap does.
        tv_title.setText("绑定失败");
        tv_title_dsc.setText("可能由于您曾使用微信帐号登录过购物猫猫");
        wechet_layout.setText("跳过绑定，开启购物猫猫购物之旅");
        tv_reason.setVisibility(View.GONE);
        tv_reason_dsc.setText("您可以自行关注购物猫猫官方公众号，获取第一线优惠促销信息");
    }

    private int countdownSeconds = 3;

    //dialog 绑定成功
    private void showBindSuccessDialog() {
        if (isFinishing()) {
            return;
        }
        countdownSeconds = 3; //重置倒计时
        final ReportDialog dialog = new ReportDialog(this, R.style.MTDialog);
        dialog.setContentView(R.layout.dialog_bind_success);
        dialog.setPageName("dialog.bind_success");
        dialog.setKeyParam("phone");
        dialog.show();
        dialog.setCancelable(false);

        final TextView timerText = (TextView) dialog.findViewById(R.id.tv_timer);
        timerText.setText("开启购物猫猫购物之旅" + countdownSeconds);

        // Recreated when onDestroy has already cleared it, so the countdown has a handler to post
        // to.
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The first run is immediate: 3 is replaced by 2, then 1 and 0 follow a second
                // apart, and one second after 0 the dialog is dismissed and the activity finishes.
                if (countdownSeconds == 0) {
                    dialog.dismiss();
                    finish();
                } else {
                    countdownSeconds--;
                    timerText.setText("开启购物猫猫购物之旅" + countdownSeconds);
                    handler.postDelayed(this, 1000);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ReportDataUtils.newEvent().with(dialog).action("bind_success_dialog.close").send();
                // Unlike the phone screen, no login_back intent is read here; closing the dialog
                // only finishes.
                finish();
            }
        });
    }
}
