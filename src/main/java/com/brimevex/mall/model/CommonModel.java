/*
 * Eager singleton holding the app's common configuration entity, cached in shared preferences and
 * fetched from the network. loadData only fetches and hands the raw response to the caller's
 * listener; it never calls setCommonEntity itself. setCommonEntity applies the location interval,
 * agreement version, shake-service and tracking switches, and persists the entity as JSON on an IO
 * thread. getCommonEntity falls back to that cached JSON and then to a default object. The class
 * also pairs a server-time snapshot with the monotonic clock so that currentSvrTime can estimate
 * the server's current time.
 */
package com.brimevex.mall.model;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.solrato.base.utils.AgreementUtils;
import com.solrato.base.utils.SpUtils;
import com.solrato.cache.CacheDirUtils;
import com.solrato.entity.AppEvents;
import com.solrato.protocol.shake.ShakeService;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.entity.CommonEntity;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.listener.HttpResponseListener;
import com.brimevex.mall.tracker.TrackerManager;
import com.brimevex.mall.utils.AppUrlConfig;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.RequestParamFactory;
import com.brimevex.mall.utils.TimeUtils;
import com.report.DataTracker;
import com.report.LinkReportUtils;
import com.report.ReportPage;
import com.socks.okhttp.plus.b.a_2;
import com.socks.okhttp.plus.b_2;
import com.socks.okhttp.plus.c.c_2;
import com.tujin.location.LocationManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class CommonModel {
    /**
     * Shared-preference keys for the persisted entity JSON and the price-instruction string.
     */
    private static String COMMON_ENTITY = "common_entity_new";
    private static String PRICE_INSTRUCTION = "price_instruction";
    /**
     * Created when the class loads, so the constructor reads the cached entity and registers for
     * event-bus events before any caller uses the instance.
     */
    private static CommonModel instance = new CommonModel();
    public static boolean commonDataLoaded = false;
    private CommonEntity commonEntity;
    /**
     * Defaults to the device clock at class load, so currentSvrTime gives a device-based estimate
     * until setSvrTime is called.
     */
    private long svrTime = System.currentTimeMillis();
    private long elapsedRealtime = SystemClock.elapsedRealtime();
    private Boolean searchHide;

    private boolean isDataFromNet = false;
    private Integer hide_chat_complain = null;

    private CommonModel() {
        getCacheCommonEntity();
        EventBusHelper.register(this);
    }

    public boolean isDataFromNet() {
        return isDataFromNet;
    }

    public static CommonModel getInstance() {
        return instance;
    }

    public void loadData(ReportPage p, final HttpResponseListener iHttpResponse) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "54");
        int version = SpUtils.getInt("last_agreement_version", -1);
        // The agreement version is sent only after setCommonEntity has stored one; the -1 default
        // means none is stored yet.
        if(version >= 0){
            map.put("agreement_version", String.valueOf(version));
        }
        // Set as soon as the request is issued, not when it completes.
        CommonModel.commonDataLoaded = true;
        b_2.b()
                .a(LinkReportUtils.buildReportTag(null, p))
                .a(AppUrlConfig.Urls.COMMON_URL + RequestParamFactory.buildQueryString(map))
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String userJson) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onSuccess(statusCode, userJson);
                        }
                        TrackerManager.getInstance().log("==> load common data onSuccess");
                        isDataFromNet = true;
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(t);
                        }

                        // Set on failure as well as success, so it marks that a request finished
                        // rather than that data arrived.
                        isDataFromNet = true;
                    }
                });
    }

    public void loadPriceInstructionData(ReportPage p, final HttpResponseListener iHttpResponse, String url) {
        // An empty URL returns without calling the listener at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        b_2.b()
                .a(LinkReportUtils.buildReportTag(null, p))
                .a(url)
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String userJson) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onSuccess(statusCode, userJson);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(t);
                        }
                    }
                });
    }

    /**
     * Returns null when there is no entity, when the address version is empty, or when the
     * download throws IOException. The file goes under a directory named after the version, so a
     * new version gets a new path.
     */
    public File getAddrFile() {
        File file = null;
        if (commonEntity != null && !TextUtils.isEmpty(commonEntity.getAddrs_ver())) {
            try {
                file = new com.socks.okhttp.plus.c.b_2(
                        getAddrParentFileName(), "addrs.json")
                        .d(b_2.b().a(commonEntity.getAddrs_url()).a());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Precondition: commonEntity must be non-null, or this throws NullPointerException;
     * getAddrFile checks that before calling.
     */
    public String getAddrParentFileName() {
        return CacheDirUtils.getDiskCacheDir(MainApp.getContext()) + File.separator + commonEntity.getAddrs_ver() + File.separator;
    }

    public void setCommonEntity(CommonEntity ce) {
        commonEntity = ce;
        // loc_interval is in seconds; for example 30 becomes a 30000 ms location interval. Zero or
        // a negative value leaves the current interval unchanged.
        if (ce != null && commonEntity.loc_interval > 0) {
            LocationManager.getInstance().setInterval(commonEntity.loc_interval * 1000L);
        }
        if (ce != null) {
            // For example, stored 3 and received 4: the new content is saved, agreement is reset
            // to not agreed, and the entity's content is cleared. When the stored value is -1, the
            // version is only recorded.
            int version = SpUtils.getInt("last_agreement_version", -1);
            SpUtils.putInt("last_agreement_version", ce.agreement_version);
            if(version < ce.agreement_version && version != -1){
                SpUtils.putString("agreement_content", ce.agreement_content);
                AgreementUtils.setAgreed(false);
                // Cleared before the asynchronous save below, so the persisted JSON also lacks the
                // content.
                ce.agreement_content = "";
            }
            // Serialization and the blocking commit run on an IO thread; both the result and any
            // error are ignored.
            Observable.just(ce)
                    .map(new Function<CommonEntity, Boolean>() {
                        @Override
                        public Boolean apply(CommonEntity entity) {
                            String json = JsonUtils.toJson(entity);
                            return MainApp.getSharePrefer().edit().putString(COMMON_ENTITY, json).commit();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean value) {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {

                        }
                    });
            uploadDebugCommon();

        }
    }

    public int getHomeListStyle(){
        return getCommonEntity().home_list_style;
    }

    /**
     * Never returns null, but the fallback default object is not stored, so changes made to it are
     * lost.
     */
    @NonNull
    public CommonEntity getCommonEntity() {
        if (commonEntity == null) {
            getCacheCommonEntity();
        }
        if (commonEntity == null) {
            return new CommonEntity();
        }
        return commonEntity;
    }

    /**
     * On malformed JSON the exception is printed and the field keeps its previous value.
     */
    private void getCacheCommonEntity() {
        String json = MainApp.getSharePrefer().getString(COMMON_ENTITY, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                commonEntity = JsonUtils.fromJson(json, CommonEntity.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The shake service is enabled unless debug_close is set, and failures to look it up are
     * ignored. Tracking is turned off only when data_track_close equals 1.
     */
    private void uploadDebugCommon() {
        if (commonEntity != null) {
            CommonEntity.FunctionConf functions = commonEntity.getFunctions();
            if (functions != null) {
                try {
                    ShakeService service = com.github.sola.libs.basic.c.a.c_2.a().a("SHAKE-SUPPORT", ShakeService.class);
                    service.setEnabled(!functions.isDebug_close());
                } catch (Exception e) {

                }
            }

            DataTracker.setTrackClosed(commonEntity.data_track_close == 1);
        }
    }

    public void setPriceInstruction(String jsonObject) {
        // commit() writes synchronously on the calling thread.
        MainApp.getSharePrefer().edit().putString(PRICE_INSTRUCTION, jsonObject).commit();
    }

    public String getPriceInstruction() {
        return MainApp.getSharePrefer().getString(PRICE_INSTRUCTION, "");
    }

    /**
     * Records the server time and the current monotonic clock reading together, so that
     * currentSvrTime can measure the time passed since.
     */
    public void setSvrTime(long serverTime) {
        svrTime = TimeUtils.normalizeTime(serverTime);
        setElapsedRealtime();
    }

    /**
     * 取得服务器时间
     */
    public long getSvrTime() {
        return svrTime;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public void setElapsedRealtime() {
        this.elapsedRealtime = SystemClock.elapsedRealtime();
    }

    /**
     * Uses elapsedRealtime, so changes to the device clock do not affect it. Example: snapshot
     * 1,000,000 taken at elapsed 5,000, now at elapsed 8,000, gives 1,003,000.
     */
    public long currentSvrTime() {
        return CommonModel.getInstance().getSvrTime() + (SystemClock.elapsedRealtime() - getElapsedRealtime());
    }

    public void resetSearchBarHideStatus() {
        searchHide = null;
    }

    /**
     * Clears the cached flag so that the next hideTouSuBtn call re-reads it from the entity.
     */
    @Subscribe
    public void onAPPDied(AppEvents.AppDiedEvent event) {
        hide_chat_complain = null;
    }

    /**
     * Caches the entity's value on the first call until the app-died event; returns true only when
     * it equals 1.
     */
    public boolean hideTouSuBtn(){
        if (hide_chat_complain == null){
            hide_chat_complain = getCommonEntity().hide_chat_complain;
        }
        return hide_chat_complain == 1;
    }
}
