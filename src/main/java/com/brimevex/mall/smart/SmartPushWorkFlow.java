/*
 * Per-page driver of smart push that decides when to ask the server whether a push should be
 * shown, and then shows it. On page entry, if no cool-down is running and the page's scene is
 * listed in the config, a view_time wait strategy becomes a timer bound to the page lifecycle.
 * When that timer runs out, or when the bound leave lifecycle emits for a view_back or link
 * strategy, consumeStrategy requests a decision from the server. A positive answer starts the
 * cool-down in SmartPushConfig, shows a notification on the top activity and fires the feedback
 * callback. Only one wait timer is held at a time, in disposables; call setPageKey before a
 * request if page_key should be sent.
 */
package com.brimevex.mall.smart;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.github.sola.libs.basic.net.HttpRequest;
import com.github.sola.libs.basic.net.observer.ARequestObserver;
import com.github.sola.libs.utils.stack.ActivityStackManager;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.smart.push.SmartPushNotifier;
import com.brimevex.mall.smart.params.ASPPStrategyDTO;
import com.brimevex.mall.smart.params.SPPRespondPushStrategyDTO;
import com.brimevex.mall.smart.params.SPPRespondStrategyDTO;
import com.brimevex.mall.smart.params.SPPSceneFixBackStrategyDTO;
import com.brimevex.mall.smart.params.SPPSceneStrategyItemDTO;
import com.brimevex.mall.smart.params.SPPWaitStrategyDTO;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.solrato.base.lifecycle.LifecycleBinder;
import com.report.MTActivityEvent;
import com.report.PageInfo;
import com.report.ReportPage;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SmartPushWorkFlow {

    /**
     * Holds the current wait-timer subscription; it is cleared, not disposed, so the same
     * container can take later subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set once a wait timer has fired and never reset, so each instance runs the view_time
     * strategy at most once.
     */
    private boolean hasTriggered = false;
    private String pageKey;
    /**
     * Replaced only when a wait strategy is scheduled; whichever callback is stored is called
     * after any notification this instance shows.
     */
    private FeedbackCallback feedbackCallback;

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    /**
     * Lighter entry point that schedules nothing: it only reports the route from the referring
     * page to SmartPushConfig, which counts goods_detail visits for the link strategy.
     */
    public void startWorkFlow(SmartLifecycleOwner owner) {
        if (owner == null || SmartPushConfig.getInstance().isCoolingDown()) {
            return;
        }
        LogUtils.debug( "SMART_PUSH_LOG", "==> start work flow:[" + owner.toString() + "]");
        String scene = getPageName(owner);
        if (TextUtils.isEmpty(scene)) {
            LogUtils.debug( "SMART_PUSH_LOG", "==> work flow 无法获取到页面到scene信息:[" + owner.toString() + "]");
            return;
        }
        PageInfo prevPage = owner.getRefPageInfo();
        // Without a referring page there is no route to count.
        if (prevPage != null) {
            SmartPushConfig.getInstance()
                    .onPageRouted(scene, prevPage.pageName);
        }

    }

    /**
     * 页面入口，进行刺激策略相关逻辑
     */
    public void startWorkFlowWithEvent(SmartLifecycleOwner owner,MTActivityEvent anchorEvent, boolean shouldHandleLeaveStrategy) {
        startWorkFlow(owner, null,anchorEvent,null,shouldHandleLeaveStrategy,0);
    }

    /**
     * Entry point for the wait and leave strategies; an empty pageName is taken from the owner's
     * PageInfo. The leave strategy is handled whenever shouldHandleLeaveStrategy is set, even when
     * the wait step was skipped because of hasTriggered or an unlisted scene, and both steps share
     * the same start time.
     */
    public void startWorkFlow(SmartLifecycleOwner ownerOrGetter,String pageName, MTActivityEvent anchorEvent, FeedbackCallback callback, boolean shouldHandleLeaveStrategy, long anchorTimestamp) {
        if (ownerOrGetter == null || SmartPushConfig.getInstance().isCoolingDown()) {
            return;
        }
        if(TextUtils.isEmpty(pageName)){
            pageName = getPageName(ownerOrGetter);
        }
        if (TextUtils.isEmpty(pageName)) {
            LogUtils.debug( "SMART_PUSH_LOG", "==> work flow 无法获取到页面到scene信息:[" + ownerOrGetter.toString() + "]");
            return;
        }
        // Start time in milliseconds, passed down only for the consume log line.
        long targetTimestamp = System.currentTimeMillis();
        String pageScenes = SmartPushConfig.getInstance().getScenes();
        // The scenes value is a single string, so contains is a substring test on it; it is null
        // before the config is loaded, which skips the wait step.
        if (!TextUtils.isEmpty(pageScenes) && pageScenes.contains(pageName) && !hasTriggered) {
            SPPSceneStrategyItemDTO strategyItem = SmartPushConfig.getInstance().getSceneStrategy(pageName, "view_time");
            if (strategyItem == null) {
                LogUtils.debug( "SMART_PUSH_LOG", "==> work flow 未命中Wait策略:[" + pageName + "," + ownerOrGetter.toString() + "]");
            } else {
                // Set only here, so a callback passed with an unlisted scene or without a
                // view_time item is dropped and any earlier one stays.
                this.feedbackCallback = callback;
                handleWaitStrategy(ownerOrGetter,anchorEvent,pageName,strategyItem,targetTimestamp,anchorTimestamp);
            }
        }

        if (shouldHandleLeaveStrategy) {
            handleLeaveStrategy(ownerOrGetter,pageName,targetTimestamp);
        }
    }

    public void handlePageLeave(SmartLifecycleOwner owner, String scene) {
        // Runs the leave strategy with the current time, without checking the cool-down.
        handleLeaveStrategy(owner,scene, System.currentTimeMillis());
    }

    /**
     * Cancels a pending wait timer; leave subscriptions are not held here and are not affected.
     */
    public void disposeAll() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    private void handleWaitStrategy(SmartLifecycleOwner ownerOrGetter, MTActivityEvent anchorEvent, String scene, SPPSceneStrategyItemDTO sceneStrategyItem, long targetTimestamp, long anchorTimestamp){
        LogUtils.debug( "SMART_PUSH_LOG", "==> work flow 命中Wait策略:[" + scene + "," + ownerOrGetter.toString() + "," + anchorTimestamp + "]");
        // Only the second element of the current strategy pair is inspected; any type other than
        // SPPWaitStrategyDTO only logs.
        ASPPStrategyDTO<?> dto = sceneStrategyItem.getCurrentStrategy().second;
        if (dto instanceof SPPWaitStrategyDTO) {
            scheduleWaitStrategy(ownerOrGetter,anchorEvent,anchorTimestamp, (SPPWaitStrategyDTO) dto, sceneStrategyItem, targetTimestamp);
        } else {
            LogUtils.debug( "SMART_PUSH_LOG", "==> work flow 未命中wait策略:[" + dto + "," + ownerOrGetter.toString() + "]");
        }
    }

    private void scheduleWaitStrategy(SmartLifecycleOwner ownerOrGetter, MTActivityEvent anchorEvent, long anchorTimestamp, SPPWaitStrategyDTO dto, SPPSceneStrategyItemDTO sceneStrategyItem, long targetTimestamp) {
        if (dto == null || ownerOrGetter == null) {
            return;
        }
        // result() is measured on the same scale as anchorTimestamp, since their gap is divided by
        // the 500 ms step below; a null result schedules nothing.
        Long waitTime = dto.result();
        if (waitTime == null) {
            return;
        }

        // When anchorTimestamp is already at or past the wait time, nothing is scheduled, so the
        // wait path requests no push.
        if(anchorTimestamp >= waitTime){
            return;
        }

        final long step = 500L;
        // Number of 500 ms ticks, rounded down: a wait of 3200 with an anchor of 1000 gives 2200 /
        // 500 = 4 ticks, so the push fires after 2000 ms.
        long takeCount = (waitTime - anchorTimestamp) / step;

        Observable<Long> timerObservable;
        // A remaining wait under one tick, such as wait 1300 with anchor 1000 giving 0 ticks,
        // becomes a single immediate item; Long.MAX_VALUE passes the progress test below at once.
        if (takeCount <= 0) {
            timerObservable = Observable.just(Long.MAX_VALUE);
        } else {
            timerObservable = Observable.interval(step, TimeUnit.MILLISECONDS);
        }
        // take(0) would let nothing through, and with a count of 1, realTakeCount - 1 = 0 lets
        // that single item fire.
        if (takeCount <= 0) {
            takeCount = 1;
        }
        // Bound through LifecycleBinder to the owner's lifecycle and anchorEvent; a null result
        // starts no timer.
        Observable<Long> boundObservable = LifecycleBinder.bind(ownerOrGetter.getCustomLifecycle(),anchorEvent,timerObservable);
        if (boundObservable != null) {
            if (disposables != null) {
                // Clearing first cancels any earlier wait timer of this instance, so a new
                // schedule replaces the old one instead of running beside it.
                disposables.clear();
            }
            final long realTakeCount = takeCount;
            boundObservable
                    .take(realTakeCount)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ARequestObserver<Long>() {
                        @Override
                        protected void handleData(Long data) {
                            handleTick(data);
                        }

                        protected void handleTick(Long progress) {
                            if (progress == null) {
                                return;
                            }
                            LogUtils.debug( "SMART_PUSH_LOG", "==> strategy consumer running :[" +
                                    progress + "," + sceneStrategyItem + "," + realTakeCount + "]");
                            // Fires on the last tick: with 4 ticks the values run from 0 to 3, and
                            // 3 >= 3 triggers; the timer is then cleared.
                            if (progress >= realTakeCount - 1) {
                                consumeStrategy(sceneStrategyItem.getScene(), sceneStrategyItem.getCurrentStrategy(),targetTimestamp);
                                hasTriggered = true;
                                if (disposables != null) {
                                    disposables.clear();
                                }
                            }
                        }

                        @Override
                        protected void handleError(String message, int code) {
                            super.handleError(message, code);
                            LogUtils.error( "SMART_PUSH_LOG", "==> strategy onError [" + message + "," + code + "]");
                        }

                        @Override
                        protected void onStart(Disposable disposable) {
                            super.onStart(disposable);
                            // Registering the subscription here lets disposeAll and a later
                            // schedule cancel this timer.
                            disposables.add(disposable);
                        }
                    });
        }

    }

    private void handleLeaveStrategy(SmartLifecycleOwner ownerOrGetter, String scene, final long targetTimestamp) {
        // The view_back item for this scene comes from the config; the link strategy is added only
        // when the owner is a goods_detail page reached from search_result.
        SPPSceneStrategyItemDTO prevLeaveStrategy = SmartPushConfig.getInstance().getSceneStrategy(scene, "view_back");
        SPPSceneStrategyItemDTO linkStrategy = null;
        if (SmartPushConfig.getInstance().hasLinkStrategy()) {
            PageInfo pageInfo = ownerOrGetter.getPageInfo();
            PageInfo refPageInfo = ownerOrGetter.getRefPageInfo();
            if(pageInfo != null && refPageInfo != null){
                if ("goods_detail".equals(pageInfo.pageName) && "search_result".equals(refPageInfo.pageName) ) {
                    linkStrategy = SmartPushConfig.getInstance().getLinkStrategy();
                }
            }
        }
        // With neither strategy there is nothing to act on at leave.
        if(prevLeaveStrategy == null && linkStrategy == null){
            LogUtils.debug( "SMART_PUSH_LOG", "==> work flow 未命中Leave策略:[ " + scene + "," + ownerOrGetter.toString() + "]");
            return;
        }
        LogUtils.debug( "SMART_PUSH_LOG", "==> work flow 命中Leave策略:[ " + scene + "," + ownerOrGetter.toString() + "]");
        Observable<SPPSceneFixBackStrategyDTO> boundObservable = observeLeaveLifecycle(ownerOrGetter, prevLeaveStrategy, linkStrategy);

        if (boundObservable != null) {
            boundObservable.subscribe(new ARequestObserver<SPPSceneFixBackStrategyDTO>() {
                @Override
                protected void handleData(SPPSceneFixBackStrategyDTO data) {
                    handleFixBack(data);
                }

                protected void handleFixBack(SPPSceneFixBackStrategyDTO fixBack) {
                    // SPPSceneFixBackStrategyDTO chooses which of the two strategies applies; a
                    // null item means nothing is requested.
                    SPPSceneStrategyItemDTO effectiveItem = fixBack.getEffectiveItem();
                    if (effectiveItem != null) {
                        consumeStrategy(effectiveItem.getScene(), effectiveItem.getCurrentStrategy(),targetTimestamp);
                    }
                }

                @Override
                protected void handleError(String message, int code) {
                    super.handleError(message, code);
                    LogUtils.debug( "SMART_PUSH_LOG", "==> msg:[" + message + "," + code + "]");
                }
            });
        }

    }

    private Observable<SPPSceneFixBackStrategyDTO> observeLeaveLifecycle(SmartLifecycleOwner ownerOrGetter, SPPSceneStrategyItemDTO prevLeaveStrategy, SPPSceneStrategyItemDTO linkStrategy) {
        Observable<MTActivityEvent> lifecycleObservable = null;
        // A fragment follows its host activity's lifecycle, and only when that host is itself a
        // SmartLifecycleOwner; otherwise no leave handling happens.
        if (ownerOrGetter instanceof RxFragment) {
            Context context = ((RxFragment) ownerOrGetter).getContext();
            if (context instanceof SmartLifecycleOwner) {
                lifecycleObservable = ((SmartLifecycleOwner) context).getCustomLifecycle();
            }
        } else {
            lifecycleObservable = ownerOrGetter.getCustomLifecycle();
        }
        if (lifecycleObservable != null) {
            // A single item carrying both candidate strategies is emitted through the lifecycle
            // binding and delivered on the main thread.
            Observable<SPPSceneFixBackStrategyDTO> contentObservable = Observable.just(new SPPSceneFixBackStrategyDTO(prevLeaveStrategy, linkStrategy));
            Observable<SPPSceneFixBackStrategyDTO> boundObservable = LifecycleBinder.bind(lifecycleObservable, contentObservable);
            if (boundObservable != null) {
                return boundObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }

        } else {
            LogUtils.debug( "SMART_PUSH_LOG", "==> work flow 命中Leave策略 observable为空[" + ownerOrGetter + "]");
        }
        // Null tells handleLeaveStrategy to subscribe nothing.
        return null;
    }

    private void consumeStrategy(String scene, Pair<String, ASPPStrategyDTO<?>> action, long targetTimestamp) {
        if (action == null) {
            LogUtils.debug( "SMART_PUSH_LOG", "==> strategy consumer action is NULL");
            return;
        }
        ASPPStrategyDTO<?> target = action.second;
        if (target == null) {
            LogUtils.debug( "SMART_PUSH_LOG", "==> strategy consumer result is NULL");
            return;
        }
        LogUtils.debug( "SMART_PUSH_LOG", "==> strategy consumer :[" + scene + "," + action + "," + targetTimestamp + "]");
        // Only respond type 1 leads to a server request, with the pair's first element as the
        // action name; other types only log.
        int type = target.respondType();
        if (type == 1) {
            requestStrategy(scene, action.first);
        } else {
            LogUtils.debug( "SMART_PUSH_LOG", "==> strategy consumer 无效策略命中 :[" + type + "]");
        }

    }

    private void requestStrategy(String scene, String action) {
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("scene",scene);
        params.put("action",action);
        // page_key is sent only after setPageKey has set a non-empty value.
        if(!TextUtils.isEmpty(pageKey)){
            params.put("page_key",pageKey);
        }
        HttpRequest.getInstance()
                .url("/v1/ads_platform/intelligence_reach_strategy")
                .params(params)
                .toObservable(SPPRespondStrategyDTO.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ARequestObserver<SPPRespondStrategyDTO>() {
                    @Override
                    protected void handleData(SPPRespondStrategyDTO data) {
                        onRespond(data);
                    }

                    protected void onRespond(SPPRespondStrategyDTO responseBean) {
                        handleRespond(scene, action, responseBean);
                    }
                });
    }

    private void handleRespond(String scene, String action, SPPRespondStrategyDTO respondStrategyDTO) {
        // A missing answer, or one that asks for no push, ends here without touching the
        // cool-down; it is reported only when it is non-null, has tData and asks for reporting.
        if (respondStrategyDTO == null || !respondStrategyDTO.isNeedPushShow()) {
            LogUtils.debug( "SMART_PUSH_LOG", "==> 策略命中，push数据结构异常[" + respondStrategyDTO + "]");
            if(respondStrategyDTO != null && !TextUtils.isEmpty(respondStrategyDTO.getTData()) && respondStrategyDTO.isReport()){
                Context activityContext = getActivityContext();
                ReportPage reportPage = null;
                if(activityContext instanceof ReportPage){
                    reportPage = (ReportPage) activityContext;
                }
                ReportDataUtils.reportStrategyResponse(reportPage, "intelligence_reach.push", scene + "." + action, respondStrategyDTO.getTData(),
                        null, "0", "", "");
            }
            return;
        }
        // The cool-down starts before the activity check, so it runs even when no notification can
        // be shown; a null timeout keeps the existing deadline.
        SmartPushConfig.getInstance().setTimeout(respondStrategyDTO.getTimeOut());
        LogUtils.debug( "SMART_PUSH_LOG", "==> 策略命中，触达Notification显示[" + respondStrategyDTO + "]");
        MainApp context = MainApp.getContext();

        SPPRespondPushStrategyDTO pushStrategyDTO = respondStrategyDTO.getPushInfo();

        SmartPushNotifier pushNotifier = new SmartPushNotifier(context);
        Context actContext = getActivityContext();
        // Both the notification and the feedback callback need a top activity; without one nothing
        // is shown.
        if (actContext != null) {
            pushNotifier.show(actContext, pushStrategyDTO, scene + "." + action, respondStrategyDTO.getTData());
            if(feedbackCallback != null){
                feedbackCallback.feedback();
            }
        } else {
            LogUtils.debug( "SMART_PUSH_LOG", "==> 真实场景ctx无效[" + actContext + "]");
        }
    }

    private Context getActivityContext() {
        // Only an Activity at the top of the stack counts; anything else gives null.
        Context topActivity = ActivityStackManager.getInstance().getTopActivity();
        if (topActivity instanceof Activity) {
            return topActivity;
        }
        return null;
    }

    private String getPageName(SmartLifecycleOwner ownerOrGetter) {
        String pageName = "";
        if (ownerOrGetter == null) {
            return pageName;
        }
        PageInfo pageInfo = ownerOrGetter.getPageInfo();
        // Returns an empty string for a null owner or PageInfo; pageName itself may still be
        // empty, which the callers check.
        return pageInfo == null ? "" : pageInfo.pageName;
    }
}
