/*
 * Answers EventBus's question of which methods on a given class receive which event types, so
 * registration can read a ready list instead of scanning the class. A static block fills one
 * shared map once, when the class loads. It passes each SimpleSubscriberInfo to putIndex, which
 * keys it by its subscriber class, and getSubscriberInfo only reads the map afterwards. Each
 * SubscriberMethodInfo names a method and the single event type it takes, and adds a thread mode
 * where delivery must happen on the main thread.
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
public class MainSubscriberInfoIndex implements SubscriberInfoIndex {
    /**
     * Written only inside the static initializer, which the JVM completes before any caller can
     * use the class, so later reads from any thread see the finished map.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag tells EventBus to also check this class's superclasses for indexed info.
        // Entries without a ThreadMode use the library default POSTING, running on the thread that
        // posted the event, while refreshByjs is forced onto the main thread.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.mine.MyFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class),
            new SubscriberMethodInfo("onLogout", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class),
            new SubscriberMethodInfo("refreshUserInfo", com.brimevex.mall.business.my.event.RefreshUserInfoFromH5.class),
            new SubscriberMethodInfo("clickedOpenNotify", com.solrato.entity.EntityEvents.OpenNotifyEvent.class),
            new SubscriberMethodInfo("refreshByjs", com.brimevex.mall.webview.process.action.PageNeedRefreshActionProcess.PageNeedRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onPrimeStateChange", com.manager.FeatureManager.PrimeStateEvent.class),
        }));

        // Only updateShoppingCartCount is pinned to ThreadMode.MAIN here; the other four handlers
        // run on whichever thread posts their event.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.main.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateShoppingCartCount", com.brimevex.mall.badge.CartBadgeManager.ShoppingCartCountEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("checkUpdateResult", com.brimevex.mall.manager.UpdateManager.CheckResultEvent.class),
            new SubscriberMethodInfo("userLoginOut", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class),
            new SubscriberMethodInfo("userLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class),
            new SubscriberMethodInfo("updateInnoIMUnreadCount", com.brinotia.im.bean.UpdateUnreadCount.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.live.FloatWindowService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPlayVideo", com.brimevex.mall.view.FullScreenBanner.PlayVideoEvent.class),
            new SubscriberMethodInfo("onAppBackGround", com.solrato.entity.EntityEvents.AppBackgroundEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.live.LiveRoomActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("userLoginOut", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class),
            new SubscriberMethodInfo("userLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class),
            new SubscriberMethodInfo("showFloatLiveWindow", com.brimevex.mall.event.live.FloatLiveWindowEvent.class),
            new SubscriberMethodInfo("onNetStateChanged", com.solrato.base.utils.NetWorkStateObserver.NetworkStateEvent.class),
        }));

        // loginChanged is listed twice, once for LoginSuccessEvent and once for LogoutEvent; each
        // entry is resolved by method name together with its event type, so the class needs a
        // loginChanged overload for each of the two types.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.shoppingcar.ShoppingCarFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("refreshByJs", com.brimevex.mall.webview.process.action.PageNeedRefreshActionProcess.PageNeedRefreshEvent.class),
            new SubscriberMethodInfo("loginChanged", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class),
            new SubscriberMethodInfo("loginChanged", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class),
            new SubscriberMethodInfo("reCalculatePrice", com.solrato.entity.EntityEvents.PriceRecalculateEvent.class),
            new SubscriberMethodInfo("refreshCart", com.solrato.entity.EntityEvents.JuHeSkuSelectEvent.class),
            new SubscriberMethodInfo("onCartChange", com.brimevex.mall.base.event.CartEvents.CartChangeEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.msgcenter.ChatFrgt.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class),
            new SubscriberMethodInfo("onLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class),
            new SubscriberMethodInfo("onNetStateChanged", com.solrato.base.utils.NetWorkStateObserver.NetworkStateEvent.class),
            new SubscriberMethodInfo("onIMLoginStateChanged", com.brinotia.im.bean.IMLoginStateChangedEvent.class),
        }));

    }

    /**
     * HashMap.put replaces an earlier value, so listing the same subscriber class twice would keep
     * only the later entry.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A class with no entry, such as a subscriber not listed here, yields null; whether
        // EventBus then tries another index or reflection depends on how the bus was built.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
