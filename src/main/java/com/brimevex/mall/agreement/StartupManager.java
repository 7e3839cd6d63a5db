/*
 * Gates app start-up on the user agreement: onCreate, startPush and terminate act only when
 * AgreementManager reports agreed. startAll sets up core SDKs on the calling thread, starts
 * initDelayed on an io thread, and then, without waiting, sets up features, lifecycle callbacks,
 * the login subscription and deferred init. initDelayed fans out three more independent io tasks
 * (stats refresh, step counter with downloader and picker, IM) and then handles the token, React
 * views, templates and app state. CPC ad setup runs separately on the background executor through
 * startCpcInBackground, which does not check the agreement.
 */
package com.brimevex.mall.agreement;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.github.sola.libs.basic.component.service.BaseService;
import com.github.sola.libs.basic.component.service.ServiceManager;
import com.github.sola.libs.basic.debug.DebugLogger;
import com.github.sola.libs.basic.executor.AppExecutors;
import com.github.sola.libs.basic.net.observer.ARequestObserver;
import com.github.sola.libs.utils.env.EnvUtils;
import com.iclicash.advlib.trdparty.feedback.LogFeedbackHelper;
import com.imnjh.imagepicker.SImagePicker;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.R;
import com.manager.AccountManager;
import com.manager.DeviceIdManager;
import com.manager.FeatureManager;
import com.manager.SessionManager;
import com.solrato.base.bus.RxBus;
import com.solrato.base.config.AppStateUtils;
import com.solrato.base.utils.SpUtils;
import com.solrato.lib.support.encode.EncodeHelper;
import com.solrato.middle.dynamic.resource.DynamicResourceService;
import com.solrato.middle.libs.cpc.CpcAdManager;
import com.solrato.middle.libs.cpc.CpcConfig;
import com.solrato.middle.libs.cpc.CpcParamsProvider;
import com.solrato.protocol.location.LocationVO;
import com.solrato.protocol.shake.ShakeService;
import com.solrato.step.StepManager;
import com.brimevex.mall.app.AppConfig;
import com.brimevex.mall.app.AppStateMonitor;
import com.brimevex.mall.bridge.ShakeProtocolImpl;
import com.brimevex.mall.download.DownloadConfig;
import com.brimevex.mall.download.DownloadManager;
import com.brimevex.mall.helper.DeviceIdHelper;
import com.brimevex.mall.helper.ThirdPartyHelper;
import com.brimevex.mall.info.report.InfoReporter;
import com.brimevex.mall.loader.picker.PickerImageLoader;
import com.brimevex.mall.model.DeepLinkModel;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.MemberModel;
import com.brimevex.mall.pool.WebViewPoolManager;
import com.brimevex.mall.smart.SmartPushConfig;
import com.brimevex.mall.template.TemplateManager;
import com.brimevex.mall.tracker.TrackerManager;
import com.brimevex.mall.utils.ChannelUtils;
import com.brimevex.mall.utils.ContextInitializer;
import com.brimevex.mall.utils.PermissionStateReporter;
import com.brimevex.mall.utils.WeChatApiManager;
import com.brimevex.mall.utils.cpc.CpcCompatUtils;
import com.brimevex.mall.webview.H5PreRequestHelper;
import com.report.DataTracker;
import com.report.ExpIdsManager;
import com.valnevel.MainSubscriberInfoIndex;
import com.valnevel.WebSubscriberInfoIndex;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tujin.location.LocationManager;
import com.tujin.base.view.react.ReactView;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * A single shared instance is obtained only through getInstance.
 */
public class StartupManager {
    /**
     * The holder idiom creates the instance lazily on first call, with thread safety coming from
     * JVM class initialization.
     */
    public static StartupManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * When the agreement is not yet given, nothing starts; startAll is reached only through this
     * method.
     */
    public void onCreate(Context context) {
        if (AgreementManager.getInstance().isAgreed()) {
            startAll(context);
        }
    }

    public void startPush(Application context) {
        if (AgreementManager.getInstance().isAgreed()) {
            AppBootstrap.initPush(context);
        }
    }

    /**
     * The parameter is unused; returning true gives the map step a non-null value.
     */
    private Boolean runStatsTask(Boolean aBoolean) throws Exception {
        reportStartup();
        return true;
    }

    /**
     * Tears down the parts that agreed start-up brings up: push, IM and the step counter.
     */
    public void terminate() {
        if (AgreementManager.getInstance().isAgreed()) {
            AppBootstrap.terminatePush();
            BrinotiaIMManager.getInstance().onTerminate();
            StepManager.getInstance().release();
        }
    }

    /**
     * The work runs on AppExecutors' background executor, not the Rx io scheduler.
     */
    public void startCpcInBackground(final Context context) {
        AppExecutors.background().execute(() -> StartupManager.this.runCpcTask(context));
    }

    private static class InstanceHolder {
        static final StartupManager instance = new StartupManager();
    }

    private void startAll(Context context) {
        initCoreSdks(context);
        Observable.just(context)
                .map(new Function<Context, Object>() {
                    @Override
                    public Object apply(Context context) throws Exception {
                        return runAsyncStartup(context);
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new ARequestObserver<Object>() {
                    @Override
                    protected void handleData(Object o) {
                        // do nothing
                    }
                });
        initFeatures(context);
        initLifecycle(context);
        subscribeLoginEvent();
        DeferredInitializer.init(context);
    }

    private Boolean runAsyncStartup(Context context) throws Exception {
        initDelayed(context);
        return true;
    }

    private void initCoreSdks(Context context) {
        FeatureManager.getInstance().init();
        WeChatApiManager.registerWxApi(context);
        initTbs();
        // 预留
        initReserved(context);
        // This runs before the io task starts, so encoding is ready for the asynchronous steps.
        EncodeHelper.init(context, "demoapp", 4);
        DebugLogger.getInstance().setMaxSize(1048576L);
        // The service may be absent, in which case shake setup is skipped. Debug builds pass 2 and
        // release builds pass 0.
        ShakeService service = (ShakeService) ServiceManager.getInstance().getService("SHAKE-SUPPORT");
        if (service != null) {
            service.init(context, new ShakeProtocolImpl(), AppStateUtils.isDebug() ? 2 : 0);
            service.setLevel(5);
        }
        // instanceof also rejects a null lookup result.
        BaseService dynamicResourceService = ServiceManager.getInstance().getService("DYNAMIC_RESOURCES");
        // Dynamic resources are disabled in debug builds and enabled otherwise.
        if (dynamicResourceService instanceof DynamicResourceService) {
            ((DynamicResourceService) dynamicResourceService).setEnabled(!AppStateUtils.isDebug());
        }

        // A stored value of 0 is treated as never having been opened. On a fresh install the
        // default 0 sets firstOpenApp to true, while a stored value such as 120 sets it to false.
        // This class only reads the key and never writes it.
        int lastVersionCode = SpUtils.getInt("open_app_version", 0);
        DeepLinkModel.firstOpenApp = lastVersionCode == 0;

        // EventBus throws if a default instance already exists. The catch then keeps the existing
        // bus, which will not have these indexes.
        try {
            EventBus.builder()
                    .addIndex(new MainSubscriberInfoIndex())
                    .addIndex(new WebSubscriberInfoIndex())
                    .installDefaultEventBus();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the calling thread while initDelayed may still be running on io.
     */
    private void initFeatures(Context context) {
        DeviceIdHelper.getInstance().init(context);
        // 权限状态上报
        PermissionStateReporter.reportPermissionState();
        WebViewPoolManager.getInstance().init();
        ThirdPartyHelper.getInstance().init();
        SmartPushConfig.getInstance().reloadConfig();
    }

    /**
     * 在 IO 线程中执行的启动任务
     */
    private void initDelayed(Context context) {
        // Crash reporting is initialized before the SDKs that follow it in this method.
        TrackerManager.getInstance().log("====>异步启动流程start<====");
        ContextInitializer.getInstance().init(context);
        //异常捕捉
        CrashReport.initCrashReport(context, AppConfig.BUGLY_APP_ID, false);
        // AppBootstrap.init schedules its own io task, so this call returns quickly.
        AppBootstrap.init(context);
        DataTracker.init(context);
        H5PreRequestHelper.initConfig();
        InfoReporter.getInstance().start();
        // 启动对应的任务
        Observable.just(true)
                .map(new Function<Boolean, Object>() {
                    @Override
                    public Object apply(Boolean aBoolean) throws Exception {
                        return runStatsTask(aBoolean);
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new ARequestObserver() {
                    @Override
                    protected void handleData(Object o) {
                        // The cast holds because runStatsTask always returns true.
                        onResult((Boolean) o);
                    }

                    protected void onResult(Boolean aBoolean) {
                    }
                });
        Observable.just(context)
                .map(new Function<Context, Object>() {
                    @Override
                    public Object apply(Context context) throws Exception {
                        return runStepInit(context);
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new ARequestObserver() {
                    @Override
                    protected void handleData(Object o) {
                        onResult((Boolean) o);
                    }

                    protected void onResult(Boolean aBoolean) {
                    }
                });
        Observable.just(context)
                .map(new Function<Context, Object>() {
                    @Override
                    public Object apply(Context context) throws Exception {
                        return runImInit(context);
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new ARequestObserver() {
                    @Override
                    protected void handleData(Object o) {
                        onResult((Boolean) o);
                    }

                    protected void onResult(Boolean aBoolean) {
                    }
                });
        // 客户端刷新 token
        if (LoginAndRefreshTokenModel.getInstance().tokenNeedUpdate()) {
            LoginAndRefreshTokenModel.getInstance().updateToken(true);
        }
        //RN封装init
        try {
            ReactView.init(context);
            ReactView.addSysParam("channel", ChannelUtils.getChannel());
        } catch (Exception ignored) {
        }
        TemplateManager.getInstance().init();
        // Re-applies whatever state is current at the end of delayed start-up.
        AppStateUtils.applyState(AppStateUtils.getCurrentState());
    }

    private Boolean runStepInit(Context context) throws Exception {
        initStepAndDownloads(context);
        return true;
    }

    private Boolean runImInit(Context context) throws Exception {
        initIm(context);
        return true;
    }

    /**
     * Sets these two loader options in the web view SDK's settings map.
     */
    private void initTbs() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }

    /**
     * Runs on io. Account and session are also refreshed from AppBootstrap's device-id callback,
     * so they may refresh more than once during start-up.
     */
    private void reportStartup() {
        ExpIdsManager.getInstance().fetch();
        AccountManager.getInstance().refresh();
        SessionManager.getInstance().refresh();
    }

    private void initStepAndDownloads(Context context) {
        // null is passed as the second argument.
        StepManager.getInstance().init(context, null);

        // downloader
        initDownloader(context);
        // image picker
        initImagePicker(context);
    }

    /**
     * Catching Throwable also traps Errors, so an IM failure is printed instead of ending the io
     * task with an error.
     */
    private void initIm(Context context) {
        try {
            BrinotiaIMManager.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Both notification type and API type are set to 1 before the manager is initialized.
     */
    private void initDownloader(Context context) {
        DownloadConfig config = new DownloadConfig();
        config.setNotificationType(1);
        config.setApiType(1);
        DownloadManager.getInstance().init(context, config);
    }

    private void initImagePicker(Context context) {
        // The picker is configured only when resources are available. The builder chain sets the
        // context, the image loader and a white color.
        if (context.getResources() != null) {
            SImagePicker.a(new com.imnjh.imagepicker.d.a_2()
                    .a(context)
                    .a(new PickerImageLoader())
                    .a(context.getResources().getColor(R.color.white))
                    .a());
        }
    }

    /**
     * Activity callbacks are registered only for an Application context, but AppStateMonitor
     * starts either way.
     */
    private void initLifecycle(Context context) {
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
        }
        AppStateMonitor.getInstance().start();
    }

    private void initReserved(Context context) {
    }

    /**
     * Listens for login-success events carrying an Integer, subscribing on io.
     */
    private void subscribeLoginEvent() {
        RxBus.getInstance()
                .toObservable("event_login_success", Integer.class)
                .subscribeOn(Schedulers.io())
                .subscribe(new ARequestObserver() {
                    @Override
                    protected void handleData(Object o) {
                        onLoginSuccess((Integer) o);
                    }

                    protected void onLoginSuccess(Integer integer) {
                        // Only code 10001 starts the reward-coin schedule; null or any other code
                        // is ignored.
                        if (integer != null && integer == 10001) {
                            MemberModel.getInstance().rewardCoinScheduleStart();
                        }
                    }
                });
    }

    private void runCpcTask(Context context) {
        reportCpc(context);
    }

    /**
     * Times everything from config creation through CpcCompatUtils.apply. A start at 1000 ms and
     * an end at 1250 ms track a duration of "250" under "cpc_duration".
     */
    private void reportCpc(Context context) {
        long start = System.currentTimeMillis();
        CpcConfig cpcConfig = new CpcConfig(
                EnvUtils.getInstance().getAppId(),
                context.getPackageName()
        );
        // The slot id is overridden only when CpcCompatUtils asks for a custom slot.
        if (CpcCompatUtils.needCustomSlot()) {
            cpcConfig.setSlotId("CPC_APP_ID_PLACEHOLDER");
        }
        CpcAdManager.getInstance().init(context, cpcConfig, new CpcParamsProvider() {
            @Override
            public Bundle getExtraParams() {
                Bundle bundle = new Bundle();
                bundle.putString("memberid", LoginAndRefreshTokenModel.getInstance().getUid_h());
                bundle.putString("qk_dtu_id", DeviceIdManager.getInstance().getDtuId());

                bundle.putBoolean("is_only_awaken_ads", true);

                // 上传地理位置
                LocationVO locationVO = LocationManager.getInstance().getLastLocation();
                // Location keys are added only when a last location exists. The city is added only
                // when the poi map has a non-empty "city".
                if (locationVO != null) {
                    bundle.putDouble("key_latitude", locationVO.getLatitude());
                    bundle.putDouble("key_longitude", locationVO.getLongitude());
                    bundle.putLong("key_location_time", locationVO.getTime());

                    Map<String, String> poi = locationVO.getPoi();

                    if (!poi.isEmpty()) {
                        String city = poi.get("city");

                        if (!TextUtils.isEmpty(city)) {
                            bundle.putString("key_location_city", city);
                        }
                    }
                }

                return bundle;
            }

            @Override
            public boolean isEnabled() {
                return CpcCompatUtils.isCpcEnabled();
            }
        });
        CpcCompatUtils.apply();
        // Routes ad log feedback into DebugLogger through logFeedback.
        LogFeedbackHelper.setLogFeedbackListener(StartupManager::logFeedback);
        ArrayMap map = new ArrayMap<>();
        map.put("duration", (System.currentTimeMillis() - start) + "");
        TrackerManager.getInstance().track("cpc_duration", map);
    }

    /**
     * Every message is logged under the fixed code 68.
     */
    private static void logFeedback(String msg) {
        DebugLogger.getInstance().log(68, msg);
    }
}
