/*
 * Runs third-party SDK start-up off the main thread: init() maps the context through initTask on
 * the RxJava io scheduler, and the subscriber ignores the result. initSdks registers the JS
 * callbacks (deep link, plus clipboard when its switch is on) and then starts the Inno SDK with
 * the member id and channel in its value map. When the SDK reports an open id, onInnoCallback
 * records it for tracking, experiments and preferences, requests a device id, and starts push if
 * the context is the Application. StartupManager also calls initPush and terminatePush directly.
 */
package com.brimevex.mall.agreement;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.github.sola.libs.basic.net.observer.ARequestObserver;
import com.inno.innosdk.pb.InnoMain;
import com.inno.innosdk.pb.Option;
import com.inno.yodasdk.pb.Yoda;
import com.brinotia.imui.R;
import com.brinotia.innotechpush.BrinotiaPushManager;
import com.brinotia.innotechpush.PushHostConfig;
import com.manager.AccountManager;
import com.manager.SessionManager;
import com.solrato.base.config.AppStateUtils;
import com.solrato.base.utils.PrivilegeSwitches;
import com.solrato.base.utils.SpUtils;
import com.solrato.clipboard.ClipboardUtils;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.helper.DeepLinkHelper;
import com.brimevex.mall.helper.DeviceHelper;
import com.brimevex.mall.helper.DeviceIdHelper;
import com.brimevex.mall.model.DeepLinkModel;
import com.brimevex.mall.model.DeviceModel;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.utils.ChannelUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.webview.process.action.CopyActionProcessor;
import com.report.DataTracker;
import com.report.ExpIdsManager;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and keeps no state of its own; every piece of state lives in the
 * helpers and singletons it calls.
 */
class AppBootstrap {
    /**
     * Returns at once, because subscribeOn(Schedulers.io()) moves initTask onto an io thread.
     */
    public static void init(final Context context) {
        Observable.just(context)
                .map(new Function<Context, Object>() {
                    @Override
                    public Object apply(Context ctx) throws Exception {
                        return initTask(ctx);
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(new ARequestObserver<Object>() {
                    @Override
                    protected void handleData(Object o) {
                        // do nothing
                    }
                });
    }

    /**
     * Returns true only so that the map step has a non-null value, since RxJava 2 rejects null
     * from map.
     */
    private static Boolean initTask(Context context) throws Exception {
        initSdks(context);
        return true;
    }

    private static void initSdks(Context context) {
        initJsCallbacks();
        // The channel is read once and captured by the callback lambda, so the value map and
        // onInnoCallback always see the same channel.
        String channelName = ChannelUtils.getChannel();
        Option option = new Option();
        option.setTurl("https://usr-api.innotechx.com");
        option.setRurl("https://show-api.innotechx.com");
        // The uid is read when this line runs, not when the SDK later uses the value.
        InnoMain.setValueMap("member_id", LoginAndRefreshTokenModel.getInstance().getUid_h());
        InnoMain.setValueMap("ch", channelName);
        // The lambda adds the context and channel to the SDK's openId, isNew and emark arguments.
        // The SDK decides the thread it runs on.
        InnoMain.startInno(context, "demoapp", option, (openId, isNew, emark) -> onInnoCallback(context, channelName, openId, isNew, emark), new InnoSdkCallback());
        DeviceIdHelper.getInstance().sync();
        Yoda.init(context, "demoapp", 2, AppStateUtils.getEnvironment());
    }

    /**
     * The steps run in a fixed order: tracking user info, experiment open id, persisted values,
     * device id request, then push. Exceptions from push start-up are swallowed so that they do
     * not leave this SDK callback.
     */
    private static void onInnoCallback(Context context, String channelName, String openId, int isNew, String emark) {
        LogUtils.d("BlackBoxTools", "inno callback openid：" + openId + " isNew：" + isNew + " emark：" + emark);
        DataTracker.setUserInfo(context, openId, "demoapp", channelName, Integer.toString(isNew));
        ExpIdsManager.getInstance().setOpenId(openId);
        SpUtils.putString("open_id_key", openId);
        SpUtils.putInt("is_new_key", isNew);
        onOpenIdReady(openId);
        try {
            // With a non-Application context, push is skipped without any log.
            if (context instanceof Application) {
                initPush((Application) context);
            }
        } catch (Exception ignored) {
        }
    }

    private static void onOpenIdReady(String openId) {
        // A null or empty open id is not added to the crash report, but it is still handed to
        // DeviceHelper below.
        if (!TextUtils.isEmpty(openId)) {
            CrashReport.putUserData(MainApp.getContext(), "open_id", openId);
        }
        DeviceHelper.getInstance().setOpenId(openId);
        // Account and session are refreshed on both paths. Only a success also records the device
        // id and uploads the device source with the deep-link channel.
        DeviceHelper.getInstance().requestDeviceId(new DeviceHelper.SessionCallback() {
            @Override
            public void onSuccess(String deviceId) {
                CrashReport.putUserData(MainApp.getContext(), "deviceId", deviceId);
                DeviceModel.getInstance().upDeviceSource(null, DeepLinkModel.getDeeplinkChannelName());
                AccountManager.getInstance().refresh();
                SessionManager.getInstance().refresh();
            }

            @Override
            public void onFailure(Throwable throwable) {
                AccountManager.getInstance().refresh();
                SessionManager.getInstance().refresh();
            }
        });
    }

    /**
     * The icon and host provider are set first so that they are already in place when initPushSDK
     * runs.
     */
    public static void initPush(Application application) {
        BrinotiaPushManager.pushIcon = R.mipmap.mt_ic_launcher;
        PushHostConfig.setPushHost(new PushHostProvider());
        BrinotiaPushManager.getInstance().initPushSDK(application);
    }

    public static void terminatePush() {
        BrinotiaPushManager.getInstance().terminate();
    }

    private static void initJsCallbacks() {
        InnoMain.setJSReturnCallback(AppBootstrap::onDeepLink);
        initClipboard();
    }

    /**
     * Binds the deep-link channel, sets the SDK value map's action to "upjsReturn", dispatches the
     * link, and reports its receipt with source "2".
     */
    private static void onDeepLink(String deeplink) {
        LogUtils.d("BlackBoxTools", "==> inno sdk deeplink:" + deeplink);
        DeepLinkModel.bindDeepLinkChannel(deeplink);
        Map<String, Object> params = new HashMap<>(1);
        params.put("action", "upjsReturn");
        InnoMain.changeValueMap(params);
        DeepLinkHelper.getInstance().handle(deeplink);
        ReportDataUtils.reportDeeplinkReceived(null, deeplink, "2");
    }

    private static void initClipboard() {
        // When the switch is off, no paste callback is registered with the SDK at all.
        if (PrivilegeSwitches.isClipboardEnabled()) {
            LogUtils.d("PRIVILEGED_INFO", "剪切板功能正常开启");
            InnoMain.setJSPasteBoardCallback(AppBootstrap::onClipboardPaste);
        } else {
            LogUtils.d("PRIVILEGED_INFO", "剪切板功能开关关闭");
        }
    }

    /**
     * Hands back null for text the app copied itself. If the app copied "X", a paste of "X"
     * returns null and clears both the stored copy and the system clipboard. A later paste of "X"
     * no longer matches the now-null field, so it returns the normalized "X".
     */
    private static String onClipboardPaste(String item) {
        LogUtils.d("PRIVILEGED_INFO", "==> inno sdk 剪贴板内容:" + ResourceUtils.normalize(item));
        if (!TextUtils.isEmpty(item) && item.equals(CopyActionProcessor.clipboardContent)) {
            CopyActionProcessor.clipboardContent = null;
            ClipboardUtils.clearClipboard(MainApp.getContext());
            return null;
        }
        return ResourceUtils.normalize(item);
    }
}
