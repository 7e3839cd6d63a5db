/*
 * Maps a second set of subscriber classes to their handler methods, built the same way: a static
 * block fills a shared class-to-info map once at load, putIndex keys each SimpleSubscriberInfo by
 * its subscriber class, and getSubscriberInfo reads it back. Every entry is pinned to
 * ThreadMode.MAIN except those of SettingActivity and CommonModel, which run on the posting
 * thread.
 */
package com.valnevel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * EventBus subscriber index, mapping each subscriber class to its subscriber methods.
 */
public class WebSubscriberInfoIndex implements SubscriberInfoIndex {
    /**
     * Filled only during static initialization and read-only afterwards, so lookups from any
     * thread see all nine entries.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag lets EventBus also search superclasses; the event type here is a class
        // nested inside the subscriber itself.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.webview.JsToNative.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAiclkDpSuccess", com.brimevex.mall.webview.JsToNative.JsSyncCallbackEvent.class, ThreadMode.MAIN),
        }));

        // Both login events reach FeatureManager on the main thread, whichever thread posts them.
        putIndex(new SimpleSubscriberInfo(com.manager.FeatureManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("userLoginOut", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("userLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.webview.process.action.OpenMiniProgram.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("reviceOpenResult", com.brimevex.mall.webview.process.action.OpenMiniProgram.OpenResult.class, ThreadMode.MAIN),
        }));

        // MTWebView receives FeatureManager.PrimeStateEvent as well as both login events, all
        // delivered on the main thread.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.home.view.MTWebView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("userLoginOut", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("userLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("primeTagStatusChanged", com.manager.FeatureManager.PrimeStateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.common.view.StaggeredGridItemView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("hideNegativeLayout", com.brimevex.mall.business.common.controller.StaggeredGridItemController.HideEvent.class, ThreadMode.MAIN),
        }));

        // No ThreadMode is given, so checkUpdateResult runs on the thread that posts
        // CheckResultEvent.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.activity.SettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("checkUpdateResult", com.brimevex.mall.manager.UpdateManager.CheckResultEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.webview.process.action.WxPayActionProcessor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("revicePayResult", com.brimevex.mall.webview.process.action.WxPayActionProcessor.PayResult.class, ThreadMode.MAIN),
        }));

        // onAPPDied has no ThreadMode either, so it runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.model.CommonModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAPPDied", com.solrato.entity.AppEvents.AppDiedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.webview.H5BindEventHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("sendOrderUpdateEvent", com.brimevex.mall.event.model.OrderUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("sendCollectChangeEvent", com.brimevex.mall.event.model.CollectChangeEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * A repeated subscriber class would overwrite its earlier entry, because HashMap.put replaces
     * the existing value.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Unlisted classes give null, so EventBus gets no indexed methods for them from this
        // index.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
