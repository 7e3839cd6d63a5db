/*
 * Runs a one-tap phone-number login: onCreate registers MsgReceiver, then initAuthSdk builds the
 * custom page, hands it to authHelper and starts a request whose result reaches tokenListener. A
 * 103000 result with a token goes to loginWithToken, which POSTs it through CmccPassportApi for a
 * ticket; loginWithTicket gives the ticket to LoginAndRefreshTokenModel. On success, action 10007
 * is broadcast to several screens, this activity included, so MsgReceiver starts the IM login and
 * ImLoginCallback publishes login events, then routes to a bind screen or closes. Every failure
 * ends in onAuthFailed, every exit in closeAuthPage, and onDestroy unregisters the receiver.
 */
package com.brimevex.mall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmic.sso.sdk.a_2.a_3;
import com.cmic.sso.sdk.b.a_2;
import com.cmic.sso.sdk.b.c_2;
import com.cmic.sso.sdk.b.d;
import com.cmic.sso.sdk.b.e;
import com.inno.innosdk.pb.InnoMain;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.solrato.base.bus.RxBus;
import com.solrato.base.config.AppStateUtils;
import com.solrato.base.model.PersonModel;
import com.solrato.base.utils.SpUtils;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.app.R;
import com.brimevex.mall.entity.LoginAndRefreshTokenEntity;
import com.brimevex.mall.entity.LoginTicketEntity;
import com.brimevex.mall.entity.response.ImAccountEntity;
import com.brimevex.mall.event.goods.GoodsEvents;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.model.CollectModel;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.UserInfoModel;
import com.brimevex.mall.utils.ChatLauncher;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.LoadingUtils;
import com.brimevex.mall.utils.PushActionRouter;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.UrlConfig;
import com.report.DataTracker;
import com.report.LinkReportUtils;
import com.report.Report;
import com.tujin.base.net.Response;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

@Report(pageName = "login", keyParam = "quickly_phone_login")
/**
 * 本机一键登录
 */
public class LoginQuicklyPhoneActivity extends BaseActivity {
    /**
     * Passed as the last argument of the start call at the end of initAuthSdk and compared against
     * authType in tokenListener, so results carrying any other code are ignored.
     */
    private final int tokenRequestCode = 22222;
    private final int otherRequestCode = 11111;
    /**
     * Created in initAuthSdk before the start call that receives it, so it is never null when
     * results arrive.
     */
    private e tokenListener;
    private a_2 authHelper;
    /**
     * Kept so onDestroy can unregister exactly the instance registered in onCreate.
     */
    private MsgReceiver msgReceiver;
    /**
     * Found in the inflated custom layout by bindViews; it stays null until then, which is why the
     * show and hide helpers check for null.
     */
    private ImageView loadingView;
    a_3 authPageConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickly_login);
        // The receiver is registered before initAuthSdk runs, so the 10007 broadcast that
        // loginWithTicket sends to this activity's own action can always be delivered.
        msgReceiver = new MsgReceiver();
        IntentFilter msgFilter = new IntentFilter("LoginQuicklyPhoneActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(msgReceiver, msgFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below Android 13 only a sender holding this signature permission (this app) reaches the receiver.
            registerReceiver(msgReceiver, msgFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Everything after this point is driven by SDK callbacks rather than by onCreate.
        initAuthSdk();
    }

    private void initAuthSdk() {
        // Passes true on non-release builds and false on release builds.
        a_2.a(!AppStateUtils.isRelease());
        authHelper = a_2.a(LoginQuicklyPhoneActivity.this);
        authHelper.a(new d() {
            @Override
            public void a(String reqID, JSONObject jsonObject) {
                // Only this reqID is acted on: it reports a page view with argument 2 and a
                // login_auth event carrying the reqID. Every other reqID is ignored.
                if ("200087".equals(reqID)) {
                    reportPV(2);
                    ReportDataUtils.builder().with(LoginQuicklyPhoneActivity.this).event("login_auth").value(reqID).report();
                }
            }
        });
        tokenListener = new e() {
            @Override
            public void a(int authType, JSONObject s) {
                // Any exception while reading the result, including one thrown by loginWithToken,
                // is caught below and treated like a failed authorization.
                try {
                    if (s != null) {
                        Log.d("tokenlistener", "requestCode" + authType + "resultCode" + s.optString("resultCode"));
                        // Defaults to an empty string, so a result without resultCode never
                        // matches the two known codes and falls into the failure branch.
                        String resultCode = "";
                        if (s.has("resultCode")) {
                            resultCode = s.optString("resultCode");
                        }
                        if (authType == tokenRequestCode) {
                            // This code closes the activity without showing the fallback toast or
                            // calling onAuthFailed.
                            if ("200020".equals(resultCode)) {
                                if (!isFinishing()) {
                                    finish();
                                }
                            } else if ("103000".equals(resultCode)) {
                                if (s.has("token"))
                                    loginWithToken(s.optString("token"));
                            } else {
                                // Passes false, so no toast appears; the failure is reported as
                                // login_auth only when the result carries no token.
                                onAuthFailed(false);
                                if (!s.has("token")) {
                                    ReportDataUtils.builder().with(LoginQuicklyPhoneActivity.this).event("login_auth").value(resultCode).report();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("tokenlistener", e.toString());
                    onAuthFailed(false);
                }

            }
        };
        // Inflated with a null parent because the view is handed to authPageConfig rather than
        // attached to this activity's layout.
        View customView = LayoutInflater.from(this).inflate(R.layout.layout_quickly_phone_login, null);
        // Must run before the page is shown, because the back, switch-number and WeChat handlers
        // and loadingView all come from this layout.
        bindViews(customView);
        // Both agreement links are built on UrlConfig.getBaseUrl(), so they point at whichever
        // base URL that call returns.
        String agreementUrl = UrlConfig.getBaseUrl() + "page/user_agreement_com_shoppingcat_awsl";
        String privacyUrl = UrlConfig.getBaseUrl() + "page/privacy_policy_com_shoppingcat_awsl";
        authPageConfig = new a_3();
        authPageConfig.a("base_right_in", "base_left_out").b("base_left_in", "base_right_out");
        authPageConfig.a(customView);
        authPageConfig.b(0xFF202020).a(20)
                .c(142)
                .a("umcsdk_login_btn_bg")
                .a("本机号码一键登录", 0xFFFFFFFF, 16)
                .d(208)
                .a(DensityUtils.px2dp(DensityUtils.getScreenWidth(this)), 42)
                .b(30, 30)
                .b("umcsdk_check_image")
                .c("umcsdk_uncheck_image")
                .a("umcsdk_check_image", "umcsdk_uncheck_image", 14, 14)
                .a(new c_2() {
                    @Override
                    public void a(Context context, JSONObject jsonObject) {
                        // The first callback only shows the loading image; hiding it is left to
                        // closeAuthPage.
                        showLoadingImage();
                    }

                    @Override
                    public void b(Context context, JSONObject jsonObject) {
                        // The second callback only reports a click on login.quickly.phone and
                        // changes no state.
                        ReportDataUtils.reportClick("login.quickly.phone", "1", "", LoginQuicklyPhoneActivity.this, null, null);
                    }
                })
                .a("阅读并同意《用户服务协议》和《隐私政策》及 $$《运营商条款》$$",
                        "《用户服务协议》", agreementUrl,
                        "《隐私政策》", privacyUrl)
                .a(12, 0xFF999999, 0xFF1394FF, true)
                .e(329);
        authPageConfig.c(0, 0)
                .f(0xFFFFFFFF);
        // The finished configuration is applied to authHelper before the start call below, so the
        // custom view and handlers are in place when results arrive.
        authHelper.a(authPageConfig.a());
        authHelper.a("YOUR_CMCC_APP_ID", "YOUR_CMCC_APP_KEY", tokenListener, tokenRequestCode);
    }

    /**
     * Exchanges the token for a ticket. The request runs on the io scheduler and its callbacks run
     * on the main thread, so onAuthFailed and loginWithTicket touch views safely.
     */
    private void loginWithToken(String token) {
        CmccPassportApi cmccPassportApi = ApiServiceFactory.create(CmccPassportApi.class);
        Map<String, String> param = new HashMap<String, String>();
        param.put("token", token);
        param.put("appid", "YOUR_CMCC_APP_ID");
        // Headers come from LinkReportUtils.getParams; the JSON body holds only the token and
        // appid pair built above.
        cmccPassportApi.passportAuth(LinkReportUtils.getParams(null, this), param).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<LoginTicketEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<LoginTicketEntity> value) {
                        // Success needs all three conditions: a non-null response, code 0 and a
                        // data payload. For example, code 0 with null data still goes to
                        // onAuthFailed.
                        if (value != null && Integer.valueOf(value.getCode()) == 0 && value.getData() != null) {
                            loginWithTicket(value.getData().ticket);
                        } else {
                            // Passing true shows the toast, unlike the SDK-side failures, which
                            // pass false.
                            onAuthFailed(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onAuthFailed(true);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null check guards the unregister; msgReceiver is assigned at the start of onCreate.
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
    }

    /**
     * Completes the login with the server ticket. Success does not finish this activity directly;
     * it relies on the self-addressed broadcast reaching MsgReceiver.
     */
    private void loginWithTicket(String ticket) {
        LoginAndRefreshTokenModel.getInstance().login(this, new LoginAndRefreshTokenModel.ILoginCallback() {
            @Override
            public void onSuccess(LoginAndRefreshTokenEntity data) {
                // The same keyParam is sent in the three login-screen broadcasts, and MsgReceiver
                // compares it with quickly_phone_login to decide between IM login and closing.
                String loginSign = getPageInfo().keyParam;
                Intent loginQuicklyPhonIntent = new Intent("LoginActivity");
                loginQuicklyPhonIntent.putExtra("what", 10007);
                loginQuicklyPhonIntent.putExtra("key_params", loginSign);
                loginQuicklyPhonIntent.putExtra("loginType", "quickly_phone");
                sendBroadcast(loginQuicklyPhonIntent);

                Intent loginPhonIntent = new Intent("LoginPhoneActivity");
                loginPhonIntent.putExtra("what", 10007);
                loginPhonIntent.putExtra("key_params", loginSign);
                loginPhonIntent.putExtra("loginType", "quickly_phone");
                sendBroadcast(loginPhonIntent);

                // This broadcast targets this activity's own action and is the one that triggers
                // the IM login in MsgReceiver.
                Intent myIntent = new Intent("LoginQuicklyPhoneActivity");
                myIntent.putExtra("what", 10007);
                myIntent.putExtra("key_params", loginSign);
                myIntent.putExtra("loginType", "quickly_phone");
                sendBroadcast(myIntent);

                // The browser, WebViewDialog and HomeH5Frgt broadcasts carry only the what code,
                // with no key_params or loginType.
                Intent browserIntent = new Intent("BrowserActivity");
                browserIntent.putExtra("what", 10007);
                sendBroadcast(browserIntent);

                Intent h5Intent = new Intent("WebViewDialog");
                h5Intent.putExtra("what", 10007);
                sendBroadcast(h5Intent);

                Intent homeH5Intent = new Intent("HomeH5Frgt");
                homeH5Intent.putExtra("what", 10007);
                sendBroadcast(homeH5Intent);
                // Posted alongside the broadcasts so EventBus subscribers refresh as well.
                EventBus.getDefault().post(new GoodsEvents.LoginRefreshEvent());
                ReportDataUtils.builder().with(LoginQuicklyPhoneActivity.this).event("login.success").report();
            }

            @Override
            public void onFail(Throwable t) {
                onAuthFailed(true);
            }
        }, ticket, "", 5, "");
    }

    /**
     * Used as the first callback of the page configuration; when bindViews has not yet set
     * loadingView it does nothing.
     */
    private void showLoadingImage() {
        //加载中
        if (loadingView == null) return;
        ImageLoader.getInstance().load(this, R.drawable.ic_bear, loadingView);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Called from closeAuthPage on every exit path so the loading image never outlives the page.
     */
    private void hideLoadingImage() {
        if (loadingView == null) return;
        loadingView.setVisibility(View.GONE);
    }

    private void bindViews(View customView) {
        // These ids must exist in layout_quickly_phone_login; findViewById would otherwise return
        // null and the listener setup would throw.
        loadingView = customView.findViewById(R.id.loading_iv);
        ImageView imBack = customView.findViewById(R.id.im_back);
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportDataUtils.reportClick("close", "1", null, LoginQuicklyPhoneActivity.this, null, null);
                // The back button closes without calling onAuthFailed, so ChatLauncher is not
                // launched.
                closeAuthPage();
            }
        });
        TextView tvSwitch = customView.findViewById(R.id.tv_switch_phone_num);
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportDataUtils.reportClick("switch_phone_number", "1", "", LoginQuicklyPhoneActivity.this, null, null);
                // Switching number follows the quiet failure path: no toast, then
                // ChatLauncher.launch and close.
                onAuthFailed(false);
            }
        });
        View btWeiChartLogin = customView.findViewById(R.id.bt_wechat_login);
        btWeiChartLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWechatLoginClick();
            }
        });
    }

    /**
     * Only closes the auth page; nothing else happens here.
     */
    private void onWechatLoginClick() {
        closeAuthPage();
    }

    /**
     * Common exit point: hides the loading image, calls authHelper.c() when authHelper exists, and
     * finishes unless the activity is already finishing, so repeated calls do not finish twice.
     */
    private void closeAuthPage() {
        hideLoadingImage();
        if (authHelper != null) {
            authHelper.c();
        }
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * The flag only decides whether the toast appears; ChatLauncher.launch and closeAuthPage
     * always run.
     */
    private void onAuthFailed(boolean isLoadingShow) {
        if (isLoadingShow) {
            ToastUtils.show(this, "一键登录不成功，跳转至手机验证码登录方式", 0, false);
        }
        ChatLauncher.launch(this, "", "0", this);
        closeAuthPage();
    }

    /**
     * Called from ImLoginCallback after a successful IM login; it reads the login entity stored by
     * LoginAndRefreshTokenModel.
     */
    private void reportLoginInfo() {
        LoginAndRefreshTokenEntity info = LoginAndRefreshTokenModel.getInstance().getLoginAndRefreshTokenEntity();
        HashMap<String, Object> valueMap = new HashMap<>();
        valueMap.put("action", "login");
        valueMap.put("source", "android");
        // Without a login entity, InnoMain and DataTracker still receive action and source, but no
        // member_id, user id or user type.
        if (info != null) {
            valueMap.put("member_id", info.getUid_h());
        }
        InnoMain.changeValueMap(valueMap);
        if (info != null) {
            DataTracker.setUserId(info.getUid_h());
        }
        DataTracker.setCommonParams(valueMap);
        if (info != null) {
            ReportDataUtils.reportUserType(info.isN() ? "1" : "0");
        }
    }

    /**
     * Retrofit interface created through ApiServiceFactory in loginWithToken; the headers and body
     * map are supplied per call.
     */
    interface CmccPassportApi {
        @POST("/thirdpartyauth/cmcc/passport/auth")
        io.reactivex.Observable<com.tujin.base.net.Response<LoginTicketEntity>> passportAuth(@HeaderMap Map<String, String> header,
                                                                                             @Body Map<String, String> param);

    }

    /**
     * Handles the IM login started by MsgReceiver. Both outcomes check getIsNeedBind to choose a
     * bind screen or close.
     */
    class ImLoginCallback implements BrinotiaIMModel.IBuyerIMInfoCallback {

        @Override
        public void onSuccess(ImAccountEntity accountEntity) {
            // The event, alias and reload work runs only for a non-null entity with code 0, but
            // the bind routing below runs in every case.
            if (accountEntity != null && accountEntity.getCode() == 0) {
                // RESULT_OK is set only when the launching intent carried main=true.
                if (getIntent().getBooleanExtra("main", false)) {
                    setResult(RESULT_OK);
                }
                // The same value is saved under user_alias and passed to
                // PushActionRouter.setAlias.
                SpUtils.put("user_alias", accountEntity.getData().getA());
                PushActionRouter.setAlias(MainApp.getContext(), accountEntity.getData().getA());
                reportLoginInfo();
                EventBus.getDefault().post(new LoginActivity.LoginEvents.LoginSuccessEvent());
                com.solrato.base.model.PersonModel eventModel = new PersonModel();
                eventModel.type = "event_login_success";
                RxBus.getInstance().post("event_my", eventModel);
                RxBus.getInstance().post("event_login_success", 10001);
                // The collect ID and user info reloads run only when a profile exists and the
                // model reports a logged-in state.
                if (UserInfoModel.getInstance().getUserProfile() != null
                        && LoginAndRefreshTokenModel.getInstance().getIsLogin()) {
                    CollectModel.getInstance().getCollectGoodsIds(LoginQuicklyPhoneActivity.this);
                    CollectModel.getInstance().getCollectShopIds(LoginQuicklyPhoneActivity.this);
                    UserInfoModel.getInstance().loadUserInfo(LoginQuicklyPhoneActivity.this, null);
                }
            }
            // 101 opens BindMobileAfterLoginActivity and 100 opens BindWeChatAfterLoginActivity;
            // any other value just closes. In this method the 101 branch calls finish() directly
            // instead of closeAuthPage.
            int isNeedBind = LoginAndRefreshTokenModel.getInstance().getIsNeedBind();
            if (isNeedBind == 101) {
                BindMobileAfterLoginActivity.launch(LoginQuicklyPhoneActivity.this, null, LinkReportUtils.getParams(LoginQuicklyPhoneActivity.this, null));
                LoginQuicklyPhoneActivity.this.finish();
            } else if (isNeedBind == 100) {
                BindWeChatAfterLoginActivity.launch(LoginQuicklyPhoneActivity.this, LinkReportUtils.getParams(LoginQuicklyPhoneActivity.this, null), null);
                closeAuthPage();
            } else {
                closeAuthPage();
            }
            // Dismissed after routing here, but first in onFailed.
            LoadingUtils.dismiss();
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            LoadingUtils.dismiss();
            int isNeedBind = LoginAndRefreshTokenModel.getInstance().getIsNeedBind();
            if (isNeedBind == 101) {
                BindMobileAfterLoginActivity.launch(LoginQuicklyPhoneActivity.this, null, LinkReportUtils.getParams(LoginQuicklyPhoneActivity.this, null));
                closeAuthPage();
            } else if (isNeedBind == 100) {
                BindWeChatAfterLoginActivity.launch(LoginQuicklyPhoneActivity.this, LinkReportUtils.getParams(LoginQuicklyPhoneActivity.this, null), null);
                closeAuthPage();
            } else {
                closeAuthPage();
            }
        }
    }

    /**
     * Registered with the action LoginQuicklyPhoneActivity, so it receives the broadcast sent by
     * loginWithTicket and any other sender of that action.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // A missing what extra defaults to 0 and is ignored, as is every value except 10007.
            int what = intent.getIntExtra("what", 0);
            if (what == 10007) {
                String loginReportParams = intent.getStringExtra("key_params");
                // Only key_params exactly equal to quickly_phone_login starts the IM login; a
                // 10007 broadcast with any other or missing key_params closes the page instead.
                if ("quickly_phone_login"
                        .equals(loginReportParams)) {
                    BrinotiaIMManager.getInstance().login(new ImLoginCallback(), LinkReportUtils.getPageParams(LoginQuicklyPhoneActivity.this));
                    // Copies the loginType extra, quickly_phone when sent by loginWithTicket, onto
                    // the current login entity right after the IM login call.
                    LoginAndRefreshTokenModel.getInstance().getLoginAndRefreshTokenEntity().local_loginType = (intent.getStringExtra("loginType"));
                } else {
                    closeAuthPage();
                }
            }
        }
    }
}
