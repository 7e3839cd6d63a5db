/*
 * Runs the app's launch screen: it decides whether and when to leave for the main page, the login
 * page or a deep-link target. It keeps a deep link from the launch intent, and when the activity
 * is not the task root it routes that link at once and finishes. On the first resume it runs a
 * chain: privacy agreement, root check, one-time initialization, an optional phone-state
 * permission request, then navigation. Navigation shows an optional advertisement with a skip
 * countdown, or starts a polling timer that waits briefly for feature and common data before
 * routing. The shared flags isPaused, needsImeiPermission and navigationDisposable let the
 * lifecycle callbacks resume or stop this chain.
 */
package com.brimevex.mall;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.github.sola.libs.basic.core.LibReleaser;
import com.github.sola.libs.basic.net.observer.ARequestObserver;
import com.gyf.barlibrary.ImmersionBar;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.brinotia.innotechpush.BrinotiaPushMethod;
import com.manager.DeepLinkResolver;
import com.manager.FeatureManager;
import com.solrato.base.router.ArouterHelper;
import com.solrato.base.utils.WindowUtils;
import com.brimevex.mall.agreement.AgreementManager;
import com.brimevex.mall.business.main.helper.CommonHelper;
import com.brimevex.mall.entity.CommonEntity;
import com.brimevex.mall.helper.css.ThemeHelper;
import com.brimevex.mall.init.InitManager;
import com.brimevex.mall.launch.AdvertisingImageVo;
import com.brimevex.mall.launch.AdvertisingLoader;
import com.brimevex.mall.launch.DeviceAgreementDialog;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.model.DeepLinkModel;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.scheme.SchemeUriHelper;
import com.brimevex.mall.security.SecurityChecker;
import com.brimevex.mall.tracker.LaunchTracker;
import com.brimevex.mall.tracker.TrackerManager;
import com.brimevex.mall.utils.ContextInitializer;
import com.brimevex.mall.utils.ImeiReporter;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.PermissionUtils;
import com.brimevex.mall.utils.PushActionRouter;
import com.brimevex.mall.utils.ReportDataUtils;
import com.report.LinkReportUtils;
import com.report.PageInfo;
import com.report.Report;
import com.report.ReportActivity;
import com.shoppingcat.awsl.R;
import com.tujin.base.ExceptionReporter;
import com.tujin.base.expand.glide.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Launch page reported under the name "launch"; getRefPageInfo supplies the page info built for
 * that same name.
 */
@Report(pageName = "launch", opportunity = 3)
public class SplashActivity extends ReportActivity {

    /**
     * Doubles as a start-once guard for the navigation polling timer. The ready check disposes it
     * but leaves it non-null, so later startNavigationTimeout calls do nothing; only the error
     * handler and back press reset it to null.
     */
    Disposable navigationDisposable = null;
    /**
     * Set in onPause so the next onResume knows it is a return, not the first show, and skips the
     * agreement and status-bar setup.
     */
    private boolean isPaused;
    private ImmersionBar statusBarConfig;
    private String schemeUrl;
    private DeviceAgreementDialog permissionGuard = new DeviceAgreementDialog();
    /**
     * Keeps syncInit to one run per activity instance even if the security and permission step is
     * reached again.
     */
    private boolean syncInitDone = false;

    private PageInfo pageInfo = LinkReportUtils.createPageInfo("launch");
    private CompositeDisposable disposables = new CompositeDisposable();
    private AdvertisingLoader advertisingLoader = new AdvertisingLoader();
    /**
     * Starts false and no shown code sets it true, so requestImeiPermission goes straight to
     * navigation unless this changes.
     */
    private boolean needsImeiPermission = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        LaunchTracker.getInstance().onLaunchStart();

        // The intent data is read before super.onCreate so the deep link is already known to the
        // not-task-root branch below.
        Intent intentStart = getIntent();
        if (intentStart != null) {

            Uri uri;

            // getData is guarded so any failure while reading the intent simply means no deep
            // link.
            try {
                uri = intentStart.getData();
            } catch (Exception ignored) {
                uri = null;
            }

            LogUtils.debug("launch start for data:[" + (uri == null ? "" : uri.toString()) + "]");

            // Only URIs whose scheme starts with "solrato" are kept as a deep link. Any other data
            // is ignored.
            if (uri != null && uri.getScheme() != null && uri.getScheme().startsWith("solrato")) {
                this.schemeUrl = uri.toString();
            }
        }

        super.onCreate(savedInstanceState);

        // Not being task root means the splash was launched on top of an existing task; it then
        // routes a pending deep link directly and finishes without the agreement or ad flow.
        if (!isTaskRoot()) {

            if (!TextUtils.isEmpty(schemeUrl)) {

                LogUtils.debug("launch deeplink 触达跳转:[" + schemeUrl + "]");

                DeepLinkModel.bindDeepLinkChannel(schemeUrl);

                PageRouter.of(DeepLinkResolver.getInstance().resolve(schemeUrl)).from(this).navigate();
                ReportDataUtils.reportDeeplinkReceived(this, schemeUrl, "3");

                this.finishSplash();
            }

            this.finishSplash();

            return;
        }

        LogUtils.debug(getClass().getSimpleName() + " onCreate done");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from a pause, for example from a permission dialog or system settings, resumes
        // the waiting flow instead of restarting it: it asks again for the permission, or
        // navigates if the phone permission is now granted.
        if (isPaused) {
            LogUtils.debug("launch onResume: [" + isPaused + "," + needsImeiPermission + "]");
            isPaused = false;

            if (this.needsImeiPermission) {

                this.requestImeiPermission();

            } else {

                // 用户已授权，返回应用界面继续任务
                if (hasPhonePermission()) {
                    doNavigation();
                }
            }

            return;
        }

        statusBarConfig = ImmersionBar.with(this);

        statusBarConfig.a(true, 0.3f).b(0).b();

        // The page view is reported 200 ms after the first resume, posted on the decor view so it
        // runs on the main thread.
        this.getWindow().getDecorView().postDelayed(this::reportPageView, 200);

        this.checkPrivacyAgreement();
    }

    private void reportPageView() {
        this.reportPV(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dialogs are dismissed here so none outlive the destroyed activity window.
        if (permissionGuard != null) {
            permissionGuard.dismissIfShowing();
        }

        AgreementManager.getInstance().dismissAll();

        if (statusBarConfig != null) {
            statusBarConfig.c();
        }

        if (advertisingLoader != null) {
            advertisingLoader.release();
        }

        ImeiReporter.uploadImei();

        LibReleaser.release();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Stops the ad countdown and the navigation timer so that leaving with back cannot trigger
        // a later route to the main or login page.
        if (disposables != null) {
            disposables.clear();
        }

        if (navigationDisposable != null) {
            navigationDisposable.dispose();
            navigationDisposable = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public PageInfo getRefPageInfo() {
        return pageInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1092 is the request code used in requestImeiPermission; an empty result array, which
        // Android gives for an interrupted request, is ignored.
        if (requestCode == 1092 && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                needsImeiPermission = false;

                LogUtils.debug("permission on success :[" + permissions + "]");

                // 若IMEI权限已开启，通过权限判断重新拉取
                if (hasPhonePermission()) {
                    ContextInitializer.getInstance().initDevice(this);
                    ImeiReporter.uploadImei();
                }

                doNavigation();

                return;
            }

            this.onPermissionDenied(false, permissions);
        }
    }

    // 检查隐私，开启权限请求
    private void checkPrivacyAgreement() {
        if (AgreementManager.getInstance().isAgreed()) {
            checkSecurityAndInit();
        } else {
            // Accepting the agreement continues with the security check; declining finishes the
            // splash.
            AgreementManager.getInstance().showAgreementDialog(this, this::checkSecurityAndInit, this::finishSplash);
        }
    }

    private void checkSecurityAndInit() {

        // On a rooted device the flow stops at the root dialog, and no initialization or
        // navigation follows.
        if (!SecurityChecker.isRooted()) {
            startInitAndPermission();
            return;
        }

        LogUtils.debug("====> Security Check find root system to close App <====");
        AgreementManager.getInstance().showRootDialog(this);
    }

    private void startInitAndPermission() {

        if (!syncInitDone) {
            syncInitDone = true;
            syncInit();
        }

        requestImeiPermission();
    }

    private void syncInit() {
        LogUtils.debug("launch sync init clz:" + SplashActivity.this.toString());

        // Starts the shared loads; checkReadyToNavigate later polls FeatureManager.isReady and
        // CommonModel.isDataFromNet before routing.
        ThemeHelper.init();

        if (!TextUtils.isEmpty(schemeUrl)) {
            ReportDataUtils.reportDeeplinkReceived(this, schemeUrl, "3");
        }

        new CommonHelper().loadCommonData(this);

        FeatureManager.getInstance().startLoad();
        WindowUtils.setupWindow(this.getWindow());
        BrinotiaPushMethod.launcher(SplashActivity.this);

        // Logged-in users with a valid token are logged into IM; an expired token logs IM out
        // instead. Logged-out users skip IM entirely.
        if (LoginAndRefreshTokenModel.getInstance().getIsLogin()) {
            //登录过的用户才进行im状态监听
            if (!LoginAndRefreshTokenModel.getInstance().tokenNeedUpdate()) {
                BrinotiaIMModel.getInstance().check();
                BrinotiaIMManager.getInstance().login(null);
            } else {
                BrinotiaIMModel.getInstance().logOut();
            }
        }

        // InitManager is prepared, started and then attached to this activity, in that order.
        InitManager.getInstance().prepare(this);
        InitManager.getInstance().start();
        InitManager.getInstance().attach(this);
    }

    private void requestImeiPermission() {

        LogUtils.debug("launch permission request clz:" + SplashActivity.this.toString());

        // Only this branch shows the system permission dialog; its result arrives in
        // onRequestPermissionsResult with code 1092.
        if (this.needsImeiPermission) {

            ImeiReporter.saveLastRequestTime();

            needsImeiPermission = true;

            LogUtils.debug("launch imei permission request: [" + false + "," + needsImeiPermission + "]");

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1092);

            return;
        }

        LogUtils.debug("launch imei permission no request :" + SplashActivity.this.toString());
        doNavigation();
    }

    /**
     * Reads perms[0], so the array must not be empty. For the phone permission it navigates if the
     * permission has been granted meanwhile; otherwise it shows the guard dialog, whose callback
     * calls doNavigation again.
     */
    private void onPermissionDenied(boolean alreadyGuard, String[] perms) {
        needsImeiPermission = false;

        LogUtils.debug("permission on onDenied :[" + Arrays.toString(perms) + "," + alreadyGuard + "]");

        if (Objects.equals(perms[0], Manifest.permission.READ_PHONE_STATE)) {

            if (hasPhonePermission()) {
                doNavigation();
            } else {
                permissionGuard.show(this, this::doNavigation);
            }

            return;
        }

        doNavigation();
    }

    private boolean hasPhonePermission() {
        return PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PermissionChecker.PERMISSION_GRANTED;
    }

    private void doNavigation() {

        LogUtils.debug("launch do navigation");

        // 没有同意协议，就不能跳转，直接退出
        if (!AgreementManager.getInstance().isAgreed()) {

            Exception exception = new Exception("launch to main，but unAgreement");
            ExceptionReporter.report(exception);

            return;
        }

        // Once the guard dialog has appeared, navigation waits until the phone permission is
        // actually granted. Until then it returns, and the next resume or dialog callback tries
        // again.
        if (permissionGuard.hasShown()) {

            if (PermissionUtils.isGranted(this, Manifest.permission.READ_PHONE_STATE)) {
                permissionGuard.markHandled();
                this.navigateToAdOrMain();
            }

            return;
        }

        this.navigateToAdOrMain();
    }

    private void navigateToAdOrMain() {

        // With no ad to show, it goes straight to the polling timer.
        if (!shouldShowAd()) {
            startNavigationTimeout();
            return;
        }

        this.loadAdvertising();
    }

    private void loadAdvertising() {

        // Either callback ends in navigation: showAdvertising shows the ad or starts the timer,
        // and onAdLoadFailed starts the timer.
        advertisingLoader.load(this, this::showAdvertising, this::onAdLoadFailed);
    }

    private void showAdvertising(AdvertisingImageVo advertisement) throws Exception {

        String paths = advertisement.getLocalPath();
        // An ad without a local image path is treated like no ad, and the flow moves on to the
        // navigation timer.
        if (TextUtils.isEmpty(paths)) {

            LogUtils.debug("AdvertisingManager", "==> limit onSuccess in Splash maps is NULL");
            startNavigationTimeout();

        } else {

            LogUtils.debug("AdvertisingManager", "==> limit onSuccess in Splash maps is not NULL" + " [" + paths + "]");

            ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_splash_advertising, null, false);
            addAdImageView(rootView, advertisement);
            // The ad layout replaces the content view; the whole root is clickable, and the skip
            // button is looked up inside it.
            setContentView(rootView);

            rootView.setOnClickListener(v -> onAdClicked(advertisement, v));

            startSkipCountDown(advertisement.getId(), (TextView) rootView.findViewById(R.id.id_btn_skip), advertisement.getCountDownTime());

            // Event code 0 is reported when the ad is shown; a click reports 3.
            advertisingLoader.reportEvent(this, 0);
            advertisingLoader.markShown();
        }
    }

    private void onAdClicked(AdvertisingImageVo advertisement, View v) {

        String targetUrl = advertisement.getTargetUrl();

        // Clicks on ads without a target URL do nothing. Otherwise the main page opens with the
        // target URL, plus this page's referral parameters, as its launch schema and source "4".
        if (!TextUtils.isEmpty(targetUrl)) {

            ArouterHelper.getInstance().build("/main/main", SplashActivity.this)
                    .withString("launch_schema", String.valueOf(SchemeUriHelper.appendRefParams(Uri.parse(targetUrl), this.getPageInfo(), null)))
                    .withString("launch_schema_source", "4")
                    .navigation(SplashActivity.this);

            // The countdown is cleared so it cannot start the navigation timer after this page has
            // already been left.
            if (disposables != null) {
                disposables.clear();
            }

            finishSplash();

            advertisingLoader.reportEvent(this, 3);
        }
    }

    private void onAdLoadFailed(String msg) throws Exception {
        startNavigationTimeout();

        LogUtils.error("AdvertisingManager", msg);
    }

    private void addAdImageView(ViewGroup rootView, AdvertisingImageVo advertisement) {

        if (rootView == null || advertisement == null) {
            return;
        }

        LogUtils.debug("==> splash show adversion image:[" + advertisement + "]");

        final int width = advertisement.getImageViewWidth();
        final int height = advertisement.getImageViewHeight();
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // FIT_XY stretches the image to the exact width and height given by the ad data.
        imageView.setAdjustViewBounds(true);
        Bitmap bitmap = advertisement.getLocalBmp();
        // A bitmap already decoded by the loader is used directly; otherwise the image is loaded
        // from the local file path.
        if (bitmap == null) {
            ImageLoader.with(this).load(new File(advertisement.getLocalPath())).into(imageView);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.START;

        // Index 0 puts the image beneath the layout's own children, so the skip button stays on
        // top.
        rootView.addView(imageView, 0, lp);
    }

    private void startSkipCountDown(String advertisementId, TextView mBtnSkip, int countDownTime) {

        if (mBtnSkip == null) {
            return;
        }

        mBtnSkip.setText(getString(R.string.splash_skip_txt, countDownTime));

        mBtnSkip.setOnClickListener(this::onSkipClicked);

        // Emits 0, 1, … countDownTime-1, one per second. With countDownTime 5 the button shows 5,
        // then 4, 3, 2, 1, 0; at aLong 3 (5 minus 3 is 2) the navigation timer starts and an
        // automatic skip is reported. Countdown values below 2 never reach that branch.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(countDownTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ARequestObserver<Long>() {

                    @Override
                    protected void handleData(Long aLong) {

                        LogUtils.debug("==> count down :[" + aLong + "]");

                        if ((countDownTime - aLong) == 2) {

                            startNavigationTimeout();
                            advertisingLoader.reportSkip(SplashActivity.this, false);
                        }

                        mBtnSkip.setText(getString(R.string.splash_skip_txt, countDownTime - 1 - aLong));
                    }

                    @Override
                    protected void onStart(Disposable d) {
                        super.onStart(d);
                        // Each countdown subscription is kept in disposables so that back press
                        // and ad clicks can cancel it.
                        disposables.add(d);
                    }
                });
    }

    private void onSkipClicked(View v) {

        // Safe to call even if the countdown later starts the timer, because
        // startNavigationTimeout ignores repeat calls; true marks a manual skip, the countdown
        // path passes false.
        startNavigationTimeout();
        advertisingLoader.reportSkip(this, true);
    }

    private void startNavigationTimeout() {

        if (navigationDisposable == null) {

            // 每10毫秒检查一次是否就绪，最后一次时无论是否就绪都跳转
            int totalTime = 50;
            // After a 100 ms delay, ticks arrive every 10 ms with t from 0 to 49. Routing happens
            // at the first tick where both loads are ready, and at the latest on t = 49, roughly
            // 600 ms after the start.
            navigationDisposable = Observable.interval(10, TimeUnit.MILLISECONDS)
                    .delay(100, TimeUnit.MILLISECONDS)
                    .take(totalTime)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(t -> checkReadyToNavigate(totalTime, t), this::onNavigationTimeoutError);

            return;
        }

        LogUtils.debug("timeout navigation find disposable is not NULL");
    }

    private void checkReadyToNavigate(int totalTime, Long t) throws Exception {

        boolean featureInitReady = FeatureManager.getInstance().isReady();
        boolean commonInitReady = CommonModel.getInstance().isDataFromNet();
        // With totalTime 50, timeout is true only for t ≥ 49, the last tick emitted by take(50).
        boolean timeout = t >= totalTime - 1;

        if (!(featureInitReady && commonInitReady) && !timeout) {

            LogUtils.debug("waiting api index:[" + t + "," + featureInitReady + "," + commonInitReady + "]");
            return;
        }

        LogUtils.debug("splash check ready:[" + featureInitReady + "," + commonInitReady + "," + timeout + "]");

        // 判断是否需要进入登录页面
        CommonEntity.FunctionConf functionConf = CommonModel.getInstance().getCommonEntity().functions;

        // Goes to the main page when no function configuration is present or when launch login is
        // off; otherwise it takes the login route.
        if (functionConf == null || !functionConf.isLaunch_login()) {
            navigateToMain();
        } else {
            navigateToLogin();
        }

        // Disposing stops the remaining ticks, so navigation happens once per timer.
        if (navigationDisposable != null) {
            navigationDisposable.dispose();
        }
    }

    private void onNavigationTimeoutError(Throwable t) throws Exception {

        // Clearing the field lets a later startNavigationTimeout start a fresh timer after an
        // error.
        if (navigationDisposable != null) {
            navigationDisposable.dispose();
            navigationDisposable = null;
        }
    }

    private void navigateToMain() {

        // launch_schema carries the saved deep link, which is null when none came with the intent;
        // the splash finishes only once the router reports arrival.
        ArouterHelper.getInstance().build("/main/main", SplashActivity.this)
                .withString("launch_schema", this.schemeUrl)
                .navigation(SplashActivity.this, new NavCallback() {

                    @Override
                    public void onArrival(Postcard postcard) {
                        finishSplash();
                    }
                });

    }

    private void navigateToLogin() {

        boolean checkResult = LoginAndRefreshTokenModel.getInstance().checkIsForceLogin();
        LogUtils.debug("splash force login check result:[" + checkResult + "]");

        // When checkIsForceLogin returns true, the main page is used instead of the login page.
        if (checkResult) {
            navigateToMain();
            return;
        }

        TrackerManager.getInstance().onLoginRoute();

        // Opens login for result with request code 1025, sliding in from the bottom, and finishes
        // the splash on arrival.
        ArouterHelper.getInstance().build("/app_support/login", SplashActivity.this)
                .withString("launch_schema", this.schemeUrl)
                .withTransition(com.brinotia.imui.R.anim.push_bottom_in, com.brinotia.imui.R.anim.anim_none) // 底部划入动画
                .navigation(SplashActivity.this, 1025, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {

                        LogUtils.debug("splash nav callback:[" + checkResult + "]");

                        finishSplash();
                    }
                });

    }

    private void finishSplash() {

        if (permissionGuard != null) {
            // Records the permission dialog time kept by DeviceAgreementDialog before the activity
            // closes.
            TrackerManager.getInstance().recordDialogTime(DeviceAgreementDialog.getDialogTime());
        }

        finish();
        // Both transition animations use anim_none, so the splash closes without a visible
        // animation.
        overridePendingTransition(com.brinotia.imui.R.anim.anim_none, com.brinotia.imui.R.anim.anim_none);
    }

    private boolean shouldShowAd() {

        // A pending deep link disables the ad so that the link target opens without delay.
        if (!TextUtils.isEmpty(this.schemeUrl)) {
            return false;
        }

        // The ad is also skipped when isRootedDevice is true; that method returns
        // PushActionRouter.isActive().
        return !isRootedDevice();
    }

    private boolean isRootedDevice() {
        return PushActionRouter.isActive();
    }
}
