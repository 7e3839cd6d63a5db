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
     * Built independently of the main index. A class listed in both would be resolved by whichever
     * index EventBus consults first.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Lookups match the exact Class object. Instances of subclasses miss this map unless they
        // are listed separately.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // MAIN delivers the callback on the Android main thread. A handler that touches views or
        // WebView state relies on this.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.webview.JsToNative.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAiclkDpSuccess", com.brimevex.mall.webview.JsToNative.JsSyncCallbackEvent.class, ThreadMode.MAIN),
        }));

        // Both login events are delivered on the main thread. Entries without MAIN run on the
        // posting thread instead, which may be a background thread.
        putIndex(new SimpleSubscriberInfo(com.manager.FeatureManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("userLoginOut", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("userLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.webview.process.action.OpenMiniProgram.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("reviceOpenResult", com.brimevex.mall.webview.process.action.OpenMiniProgram.OpenResult.class, ThreadMode.MAIN),
        }));

        // No ThreadMode is given, so onUpdateConfig runs on the posting thread. It must not assume
        // it is on the main thread.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.webview.X5Helper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUpdateConfig", com.solrato.entity.EntityEvents.ConfigUpdateEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.report.ExpIdsManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("userLoginOut", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class),
            new SubscriberMethodInfo("userLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class),
        }));

        // Subscribing to PrimeStateEvent here as well as in FeatureManager-related classes means
        // one post reaches every listed subscriber. Delivery order between them is not fixed by
        // this table.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.home.view.MTWebView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("userLoginOut", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("userLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("primeTagStatusChanged", com.manager.FeatureManager.PrimeStateEvent.class, ThreadMode.MAIN),
        }));

        // The five onEvent entries are overloads told apart only by the event class. Removing one
        // entry stops that event type from reaching the activity, even though the method still
        // exists.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.goods.activity.GoodsDetailsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", com.brimevex.mall.event.bus.GoodsEvents.GoodsEventA.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.brimevex.mall.event.bus.GoodsEvents.GoodsEventB.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.brimevex.mall.event.bus.GoodsEvents.GoodsEventC.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.brimevex.mall.event.bus.GoodsEvents.GoodsEventD.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onEvent", com.brimevex.mall.event.bus.GoodsEvents.GoodsEventE.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("refreshByJs", com.brimevex.mall.webview.process.action.PageNeedRefreshActionProcess.PageNeedRefreshEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.frgt.HomeDispatcherFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFeatureUpdate", com.manager.FeatureManager.PrimeStateEvent.class),
        }));

        // Both login and logout go to the same overloaded method name. This works only while
        // matching overloads exist for both parameter types.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.helper.LoginRefreshHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLoginAfterRefresh", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLoginAfterRefresh", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class, ThreadMode.MAIN),
        }));

        // Background and foreground handlers run on the posting thread. Any ordering between them
        // follows the order in which the events are posted.
        putIndex(new SimpleSubscriberInfo(com.solrato.base.helper.CallYouBackNotifyHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("appGoBackGround", com.solrato.entity.EntityEvents.AppBackgroundEvent.class),
            new SubscriberMethodInfo("appGoForeGround", com.solrato.entity.EntityEvents.AppForegroundEvent.class),
            new SubscriberMethodInfo("onLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class),
            new SubscriberMethodInfo("onLogout", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.common.view.StaggeredGridItemView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("hideNegativeLayout", com.brimevex.mall.business.common.controller.StaggeredGridItemController.HideEvent.class, ThreadMode.MAIN),
        }));

        // ConfigUpdateEvent is also handled by X5Helper and ConfigUpdateHelper. Every registered
        // subscriber receives each post.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.pool.PreloadPool.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class),
            new SubscriberMethodInfo("notifyPreload", com.solrato.entity.EntityEvents.ConfigUpdateEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.activity.SettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("checkUpdateResult", com.brimevex.mall.manager.UpdateManager.CheckResultEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.frgt.OrderlistFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRefreshListfragment", com.brimevex.mall.event.bus.OrderUpdateEvent.RefreshListEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.webview.process.action.WxPayActionProcessor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("revicePayResult", com.brimevex.mall.webview.process.action.WxPayActionProcessor.PayResult.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.model.CommonModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAPPDied", com.solrato.entity.EntityEvents.AppDiedEvent.class),
        }));

        // The event type is a generic wrapper class. Every MessageWrap posted anywhere reaches
        // addSearchWord while the activity is registered.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.search.activity.SearchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("addSearchWord", com.brimevex.mall.entity.MessageWrap.class, ThreadMode.MAIN),
        }));

        // Seven handlers, all on the main thread. Adding a handler to the class without an entry
        // here means it is ignored whenever this index is used.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.frgt.switcher.AIndexDispatcherFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFloatAction", com.brimevex.mall.frgt.event.FloatActionEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRefreshByJs", com.brimevex.mall.webview.process.action.PageNeedRefreshActionProcess.PageNeedRefreshEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAfterLoginRefresh", com.brimevex.mall.activity.LoginActivity.LoginEvents.LoginSuccessEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAfterLogoutRefresh", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUpdateGradientPriceStatus", com.brimevex.mall.business.common.event.GradientPriceStatusUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUpdateFlashSaleStatus", com.brimevex.mall.business.common.event.FlashSaleStatusUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUpdateFlashSaleWhenTabChecked", com.brimevex.mall.business.common.event.FlashSaleTabCheckEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.manager.PrimeStateNotifier.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPrimeStateChange", com.manager.FeatureManager.PrimeStateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.business.my.view.UserInfoViewNew.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", com.brimevex.mall.activity.LoginActivity.LoginEvents.LogoutEvent.class),
            new SubscriberMethodInfo("onUserCentVisible", com.brimevex.mall.business.my.event.OnUserCenterVisible.class),
        }));

        // The handlers are named send… but are registered as receivers of these event types.
        // Posting OrderUpdateEvent or CollectChangeEvent invokes them.
        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.webview.H5BindEventHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("sendOrderUpdateEvent", com.brimevex.mall.event.bus.OrderUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("sendCollectChangeEvent", com.brimevex.mall.event.bus.CollectChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.brimevex.mall.config.update.ConfigUpdateHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateConfig", com.solrato.entity.EntityEvents.ConfigUpdateEvent.class),
        }));

    }

    /**
     * A later put for the same class overwrites an earlier one rather than merging the method
     * lists.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * An absent class yields null rather than an empty info, so EventBus can fall back to
     * reflection or to another index.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
