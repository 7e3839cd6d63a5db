/*
 * Process-wide holder of the smart push settings: the strategy config fetched from the server, the
 * link strategy taken from it, a counter of goods_detail visits in the current page chain, and the
 * cool-down deadline after a shown push. SmartPushWorkFlow reads strategies and the cool-down from
 * here and sets the deadline. Until the request started by reloadConfig has answered, scene
 * lookups return null and the link-strategy methods do nothing.
 */
package com.brimevex.mall.smart;

import android.text.TextUtils;

import com.github.sola.libs.basic.net.HttpRequest;
import com.github.sola.libs.basic.net.observer.ARequestObserver;
import com.solrato.base.utils.SpUtils;
import com.brimevex.mall.smart.params.SPPConfigDTO;
import com.brimevex.mall.smart.params.SPPSceneStrategyItemDTO;
import com.brimevex.mall.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

public class SmartPushConfig {

    private SPPConfigDTO config;
    private SPPSceneStrategyItemDTO linkStrategy;

    private boolean strategyTriggered = false;
    private boolean pageChainEnabled = false;
    private int routerCount = 0;

    /**
     * Seconds since the epoch; 0 means no cool-down.
     */
    private long timeoutTimestamp = 0;

    public static SmartPushConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void reloadConfig(){
        fetchGlobalConfig();
    }

    private void fetchGlobalConfig() {
        // The request runs on the io scheduler and the result is handled on the main thread, so
        // config and linkStrategy are written only there.
        HttpRequest.getInstance()
                .url("/v1/ads_platform/intelligence_reach_action")
                .params(Collections.singletonMap("scene", "all")).cache(false)
                .toObservable(SPPConfigDTO.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ARequestObserver<SPPConfigDTO>() {
                    @Override
                    protected void handleData(SPPConfigDTO bean) {
                        handleConfig(bean);
                    }

                    protected void handleConfig(SPPConfigDTO responseBean) {
                        updateConfig(responseBean);
                    }
                });
    }

    /**
     * Timestamps are in seconds. True while the cool-down is still active, that is while now is
     * before timeoutTimestamp. A value of 0 is never active.
     */
    public boolean isCoolingDown(){
        long currentTimestamp = System.currentTimeMillis()/1000;
        return currentTimestamp < this.timeoutTimestamp;
    }

    public void clearTimeout(){
        this.timeoutTimestamp = 0;
    }

    public void setTimeout(Long timeoutTimestamp) {
        if (timeoutTimestamp == null) {
            return;
        }
        // A null timeout leaves the current deadline untouched; a given value is kept in memory
        // and also stored under sp_key_sys_timeout through SpUtils.
        this.timeoutTimestamp = timeoutTimestamp;
        SpUtils.put("sp_key_sys_timeout", this.timeoutTimestamp);
    }

    private void updateConfig(SPPConfigDTO config) {
        this.config = config;
        this.linkStrategy = config.getLinkStrategy();
        LogUtils.debug( "SMART_PUSH_LOG", "==> global config update :[" + config + "]");
    }

    public void onPageRouted(String scene,String prevScene){
        if (!hasLinkStrategy()) {
            return;
        }
        if(TextUtils.isEmpty(scene) || TextUtils.isEmpty(prevScene)){
            return;
        }
        // Only goods_detail visits are counted, and only after resetPageChain(true); prevScene is
        // only checked for emptiness.
        if("goods_detail".equals(scene) && pageChainEnabled){
            routerCount++;
            LogUtils.debug( "SMART_PUSH_LOG", "==> global page router count++ :[" + routerCount+"]");
        }
    }

    public boolean hasLinkStrategy() {
        return linkStrategy != null;
    }

    public SPPSceneStrategyItemDTO getLinkStrategy() {
        return linkStrategy;
    }

    public void resetPageChain(boolean enabled){
        if(!hasLinkStrategy()){
            return;
        }
        // Once a link strategy exists, each call zeroes the counter whatever enabled is; for
        // example, after three counted visits resetPageChain(true) starts again from 0.
        pageChainEnabled = enabled;
        strategyTriggered = false;
        routerCount = 0;
        LogUtils.debug( "SMART_PUSH_LOG", "==> global page 链路数据清空 :[" + pageChainEnabled+","+routerCount+"]");
    }

    public boolean hasReachedRouterCount(int target){
        // For example, with target 3 this is true from the third counted goods_detail visit on,
        // and it is always false without a link strategy.
        return hasLinkStrategy() && routerCount >= target;
    }

    public SPPSceneStrategyItemDTO getSceneStrategy(String scene, String action){
        if(this.config == null || TextUtils.isEmpty(scene)){
            return null;
        }
        // The action is passed through unchecked; how an item is matched is left to the config
        // object.
        return config.getItem(scene, action);
    }

    public String getScenes() {
        return config == null ? null : config.getScenes();
    }

    private static class SingletonHolder {
        //单例初始化
        private static final SmartPushConfig INSTANCE = new SmartPushConfig();
    }
}
