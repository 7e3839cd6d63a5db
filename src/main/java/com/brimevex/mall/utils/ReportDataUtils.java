/*
 * Builds flat string maps for analytics events (page views, clicks, impressions, API timing and
 * errors, cart, favourites, SKU panels, upgrades, deeplinks, page leave) and sends each one
 * through sendWithCommon. sendWithCommon merges the fields from commonParams into the event map.
 * While ExpIdsManager is pending, the map is handed to its pending list; otherwise exp_ids is
 * added and the map goes to DataTracker.send. ReportBuilder is the fluent path for events of type
 * "mt" that carry action, value and ext fields, and it ends in the same sendWithCommon call.
 * Superlink events take a separate route to TopicReporter. The only shared static state is the
 * appVersion value that commonParams caches.
 */
package com.brimevex.mall.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.manager.FeatureManager;
import com.solrato.base.config.AppStateUtils;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.ErrorReportSwitch;
import com.solrato.base.utils.NetworkUtils;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.business.goods.view.sku.ReportSkuAttribute;
import com.brimevex.mall.helper.DeviceIdHelper;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.scheme.SchemeUriHelper;
import com.brimevex.mall.smart.SmartPushConfig;
import com.brimevex.mall.tracker.TrackerManager;
import com.report.DataTracker;
import com.report.ExpIdsManager;
import com.report.FakeResImpVO;
import com.report.LinkReportUtils;
import com.report.PageInfo;
import com.report.ReportPage;
import com.report.TopicReporter;
import com.tujin.base.ExceptionReporter;
import com.tujin.base.util.MapUtils;
import com.tujin.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>description：统计打点的上报方法工具类，整理了各自统计的埋点字段</p>
 */
@SuppressWarnings({"unused","all"})
public class ReportDataUtils {


    // Argument holder for reportClickArgs. The constructor does not set goodsId, so code in this
    // package has to assign that field directly for a caller-supplied goods id to reach the click
    // event.
    public static class ClickArgs {
        String goodsId;
        String clickType;
        String clickResult;
        String resId;
        String posId;

        /**
         * Takes the four click fields in the same order that reportClick reads them, apart from
         * the page and goods id.
         */
        public ClickArgs(String clickType, String clickResult, String resId, String posId) {
            this.clickType = clickType;
            this.clickResult = clickResult;
            this.resId = resId;
            this.posId = posId;
        }
    }

    // Unpacks the holder into reportClick with the page given here. clickArgs is dereferenced at
    // once, so it must not be null.
    public static void reportClickArgs(ClickArgs clickArgs, ReportPage page) {
        reportClick(clickArgs.clickType, clickArgs.clickResult, clickArgs.resId, page, clickArgs.posId, clickArgs.goodsId);
    }

    /**
     * pv上报
     * @param map        参数集合
     */
    public static void reportPv(HashMap<String, String> map) {
        // A map that CollectionUtils reports as empty is replaced by a fresh one before the puts
        // below. Otherwise the caller's own map is filled in place, and after the send it also
        // holds type, network and every common field.
        if (CollectionUtils.isEmpty(map)) {
            map = new HashMap<>();
        }
        map.put("type", "pv");

        map.put("network", NetworkUtils.getNetworkType(MainApp.getContext()));
        // The event is still sent when either id is missing. The branch below only raises a
        // diagnostic for it.
        if (!map.containsKey("ref_page_id") || !map.containsKey("page_id")) {
            // A null page_name is turned into "" here, because a switch on a null String throws
            // NullPointerException. Only "login" and "address" skip the diagnostic.
            String pageName = map.get("page_name") == null ? "" : map.get("page_name");
            switch (pageName) {
                case "login":
                case "address":
                    break;

                default:
                    // Only non-release builds build the ReportPVException. It goes through
                    // reportError, which also checks ErrorReportSwitch, and the full map text is
                    // logged under "report-pv".
                    if (!AppStateUtils.isRelease()) {
                        String message = "pv have no ref_page_id or page_id: \n" + map.toString();
                        reportError(new ReportPVException(message));
                        Log.e("report-pv", message);
                    }
                    break;
            }
        }
        // sendWithCommon adds the common fields to this same map. Any key the caller set that also
        // appears in commonParams, such as platform or app_ver, is replaced by the common value.
        sendWithCommon(map);
        emptyReportHook(null, map);

        LogUtils.log("report-pv", formatLog(map));
    }

    // Forwards to ExceptionReporter only while ErrorReportSwitch is enabled; otherwise the
    // throwable is dropped.
    private static void reportError(Throwable t) {
        if (ErrorReportSwitch.isEnabled()) {
            ExceptionReporter.report(t);
        }
    }

    /**
     * app接口请求耗时上报
     *
     * @param pageName         上报页面的page_name
     * @param pageId           上报页面的page_id
     * @param api_name         接口名
     * @param api_method       请求方式，get/post...
     * @param use_time         请求时间，以ms为单位
     */
    public static void reportApiTime(String pageName, String pageId, String api_name,
                                     String api_method, String use_time) {
        //只上报1%，首页接口全部上报
        boolean isHomeBricks = "/v2/home/bricks".equals(api_name);
        // Sampling: Math.random()*100 truncated to int gives 0..99, and only the value 1 passes.
        // For example, 0.0153 gives 1.53, then 1, and is reported; 0.027 gives 2 and returns. That
        // keeps about one call in a hundred, but the home bricks API always passes.
        if ((int) (Math.random() * 100) != 1 && !isHomeBricks) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "api.time");
        // page_name and page_id are written together or not at all. A page name without an id adds
        // neither.
        if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(pageId)) {
            map.put("page_name", pageName);
            map.put("page_id", pageId);
        }
        if (!TextUtils.isEmpty(api_name)) {
            map.put("api_name", api_name);
        }

        if (!TextUtils.isEmpty(api_method)) {
            map.put("api_method", api_method);
        }

        if (!TextUtils.isEmpty(use_time)) {
            map.put("use_time", use_time);
        }

        map.put("network", NetworkUtils.getNetworkType(MainApp.getContext()));

        sendWithCommon(map);
        LogUtils.log("report-api", formatLog(map));
    }

    /**
     * app接口异常上报
     *
     * @param pageName         上报页面的page_name
     * @param pageId           上报页面的page_id，为空时由 page_name 生成
     * @param api_name         接口名
     * @param api_method       请求方式，get/post...
     * @param api_code         应用程序错误码
     * @param api_resp_id      API返回的唯一ID
     * @param msg              返回的消息
     */
    public static void reportApiError(String pageName, String pageId, String api_name, String api_method,
                                      String api_code, String api_resp_id, String msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "api.err");
        if (!TextUtils.isEmpty(pageName)) {
            map.put("page_name", pageName);
            // With a page name but no page id, the id is derived from the name through
            // LinkReportUtils.getPageId. With no page name, neither field is written, even when
            // pageId is given.
            map.put("page_id", TextUtils.isEmpty(pageId) ? LinkReportUtils.getPageId(pageName) : pageId);
        }
        if (!TextUtils.isEmpty(api_name)) {
            map.put("api_name", api_name);
        }

        if (!TextUtils.isEmpty(api_method)) {
            map.put("api_method", api_method);
        }

        if (!TextUtils.isEmpty(api_code)) {
            map.put("api_code", api_code);
        }

        if (!TextUtils.isEmpty(api_resp_id)) {
            map.put("api_resp_id", api_resp_id);
        }
        if (!TextUtils.isEmpty(msg)) {
            map.put("message", msg);
        }


        map.put("network", NetworkUtils.getNetworkType(MainApp.getContext()));

        sendWithCommon(map);
        LogUtils.log("report-api", formatLog(map));
    }

    /**
     * 账户处理及授权
     *
     * @param isNew 是否为首次注册
     */
    public static void reportLogin(String isNew) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "login");
        if (!TextUtils.isEmpty(isNew)) {
            map.put("new", isNew);
        }
        // The login type comes from the login model singleton's current entity, so this should run
        // after that entity holds the login result. An empty value leaves loginType out.
        String loginType = LoginAndRefreshTokenModel.getInstance().getLoginAndRefreshTokenEntity().local_loginType;
        if (!TextUtils.isEmpty(loginType)) {
            map.put("loginType", loginType);
        }
        sendWithCommon(map);

        LogUtils.log("report-other", formatLog(map));
        // The push timeout is cleared only after the login event has been handed to
        // sendWithCommon.
        SmartPushConfig.getInstance().clearTimeout();
    }

    public static void reportClickDetail(String clickType,
                                         String clickResult,
                                         String clickResId,
                                         ReportPage page, String posId,
                                         String goodsId, HashMap<String, String> autoEventParams) {
        // Builds the click map in layers: fixed click fields first, then the page and referring
        // page from ReportPage, then pos_id and a goods id parsed from the res id, and finally
        // autoEventParams. Each later layer can replace keys written by an earlier one.
        HashMap<String, String> map = new HashMap<>();
        MapUtils.put((Map) map, "type", "action.click");
        MapUtils.put((Map) map, "click_type", clickType);
        MapUtils.put((Map) map, "res_id", clickResId);
        MapUtils.put((Map) map, "click_result", clickResult);
        MapUtils.put((Map) map, "goods_id", goodsId);
        // page is optional. Without it, or without its PageInfo parts, the page and ref fields are
        // simply missing from the event.
        if (page != null) {
            PageInfo pageInfo = page.getPageInfo();
            PageInfo refPageInfo = page.getRefPageInfo();
            if (pageInfo != null) {
                MapUtils.put((Map) map, "page_name", pageInfo.pageName);
                MapUtils.put((Map) map, "page_id", pageInfo.pageId);
                MapUtils.put((Map) map, "key_param", pageInfo.keyParam);
            }
            if (refPageInfo != null) {
                MapUtils.put((Map) map, "ref_page_name", refPageInfo.pageName);
                MapUtils.put((Map) map, "ref_page_id", refPageInfo.pageId);
            }
        }
        MapUtils.put((Map) map, "pos_id", posId);
        // goods_id is written a second time, parsed from clickResId by goodsIdFromUri. When the
        // res id is "goods?id=42" and the caller passed "7", the event ends with "42".
        MapUtils.put((Map) map, "goods_id", goodsIdFromUri(clickResId));
        // autoEventParams are merged last with putAll, so they override any field set above, type
        // included.
        if (!CollectionUtils.isEmpty(autoEventParams)) {
            map.putAll(autoEventParams);
        }
        sendWithCommon(map);
        emptyReportHook(page, map);

        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * 点击事件
     *
     * @param clickType   点击资源id、操作，例如bottom.商品列表.加购、bottom.商品列表.购买
     * @param clickResult 商品详情/活动结果
     * @param clickResId  操作资源id
     * @param page        当前页面
     * @param posId       点击按钮的位置
     */
    public static void reportClick(String clickType,
                                   String clickResult,
                                   String clickResId,
                                   ReportPage page,
                                   String posId,
                                   String goodsId) {
        // Same as reportClickDetail with no extra parameters.
        reportClickDetail(clickType, clickResult, clickResId, page, posId, goodsId, null);
    }

    public static void ignoreReport(String page_name, String clickType, String clickResId) {

    }

    /**
     * 分享
     * type	会话端上报的事件类型—share
     * source_page_name	触发分享的页面名称
     * source_page_id	触发分享的页面id
     * share_page_name	上报的页面名称
     * share_key_param	上报页面的key_param
     * ref_page_name	上报页面的引用名称
     * ref_page_id	上报页面的引用id
     * goods_id	商品分享时的商品id
     *
     * @param sourcePageName 触发分享的页面名称
     * @param sourcePageId   触发分享的页面id
     */
    public static void reportShare(ReportPage page,
                                   String sharePageName,
                                   String shareKeyParam,
                                   String reportPageName,
                                   String reportPageId,
                                   String sourcePageName,
                                   String sourcePageId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "action.share");
        if (!TextUtils.isEmpty(sourcePageName)) {
            map.put("source_page_name", sourcePageName);
        }
        if (!TextUtils.isEmpty(sourcePageId)) {
            map.put("source_page_id", sourcePageId);
        }

        if (!TextUtils.isEmpty(sharePageName)) {
            map.put("share_page_name", sharePageName);
        }
        if (!TextUtils.isEmpty(shareKeyParam)) {
            map.put("share_key_param", shareKeyParam);
        }
        // The referring page is written only when both its name and id are non-empty, so a name
        // without an id adds neither field.
        if (!TextUtils.isEmpty(reportPageName) && !TextUtils.isEmpty(reportPageId)) {
            map.put("ref_page_name", reportPageName);
            map.put("ref_page_id", reportPageId);
        }
        // For a goods detail share, shareKeyParam is also sent as goods_id.
        if ("goods_detail".equals(sharePageName)) {
            MapUtils.put((Map) map, "goods_id", shareKeyParam);
        }
        sendWithCommon(map);
        emptyReportHook(page, map);

        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * 曝光事件上报
     * @param pageInfo    当前页面
     * @param reportPosId 广告位id、模块名+位置id，例如：floor_slide.0，1楼广告位、red.1.0.0，红包第一个商品
     * @param reportResId 曝光的商品id、轮播图id，或者曝光的活动资源id
     * @param tData       动态传递的参数
     */
    public static void reportImpression(PageInfo pageInfo,
                                        String reportPosId,
                                        String reportResId,
                                        String tData,
                                        HashMap<String, String> extra) {
        // Impressions need a position, a resource and page info. If any is missing, only an error
        // line is logged and nothing is sent.
        if (TextUtils.isEmpty(reportPosId) || TextUtils.isEmpty(reportResId) || pageInfo == null) {
            Log.e("report-err", "sendImpData: ");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // extra goes in first, so the fixed fields below replace any of its keys with the same
        // name. This is the opposite of the click and strategy reports, where extra parameters
        // win.
        if (!CollectionUtils.isEmpty(extra)){
            map.putAll(extra);
        }
        MapUtils.put((Map) map, "type", "res.imp");
        MapUtils.put((Map) map, "page_name", pageInfo.pageName);
        MapUtils.put((Map) map, "page_id", pageInfo.pageId);
        MapUtils.put((Map) map, "key_param", pageInfo.keyParam);
        MapUtils.put((Map) map, "pos_id", reportPosId);
        MapUtils.put((Map) map, "res_id", reportResId);
        MapUtils.put((Map) map, "tdata", tData);
        // e_time, platform and app_ver are set here, but commonParams supplies the same keys.
        // sendWithCommon then overwrites them, so the common values are what is sent.
        MapUtils.put((Map) map, "e_time", TimeUtils.now() + "");
        MapUtils.put((Map) map, "platform", "54");
        MapUtils.put((Map) map, "app_ver", AppVersionUtils.getVersionName());
        if (!AppStateUtils.isRelease()) {
            map.put("env", "test");
        }
        // A res id such as "goods?id=123" adds goods_id "123". Any other form gives no goods id
        // from goodsIdFromUri.
        MapUtils.put((Map) map, "goods_id", goodsIdFromUri(reportResId));
        sendWithCommon(map);

        LogUtils.log("report-imp", formatLog(map));
    }
    public static void reportImpressionByPage(ReportPage page,
                                        String reportPosId,
                                        String reportResId,
                                        String tData,
                                        HashMap<String, String> extra) {
        // A null page becomes a null PageInfo, which reportImpression's guard rejects without
        // sending.
        reportImpression(page == null ? null : page.getPageInfo(), reportPosId, reportResId, tData, extra);
    }

    /** A resource shown on a page (a floating banner ...): reported as its impression. */
    public static void reportExposure(ReportPage page, String reportPosId, String reportResId, String tData,
                                      HashMap<String, String> extra) {
        // Exposure uses the impression event unchanged. There is no separate event type.
        reportImpressionByPage(page, reportPosId, reportResId, tData, extra);
    }

    /**
     * app在前台和后台切换的时候回调，上报相关数据
     */
    public static void onAppForeground(Context context) {
        // The foreground call goes to DataTracker before the tracker event. The background and
        // back callbacks below notify only TrackerManager.
        DataTracker.onForeground(context);
        TrackerManager.getInstance().onAppEvent("app_foreground");
    }

    /**
     * app在前台和后台切换的时候回调，上报相关数据
     */
    public static void onAppBackground() {
        TrackerManager.getInstance().onAppEvent("app_background");
    }

    /**
     * app在前台和后台切换的时候回调，上报相关数据
     */
    public static void onAppBack() {
        TrackerManager.getInstance().onAppEvent("app_back");

    }

    /**
     * 提醒升级通知
     *
     * @param isConfirm      是否为用户确认，传值为用户点击“安装”与否，“安装”传1，否则传0
     * @param currentVersion 当前版本
     * @param targetVersion  升级版本
     * @param upgradeType    升级类型:强升或普通升级	普通升级-normal，强制升级-force
     */
    public static void reportUpgradeNotify(String isConfirm,
                                           String currentVersion,
                                           String targetVersion,
                                           String upgradeType) {

        HashMap<String, String> map = new HashMap<>();
        map.put("type", "action.upgrade.app.notify");
        // Plain HashMap.put is used, so null arguments are stored as null values rather than left
        // out.
        map.put("user_confirm", isConfirm);
        map.put("curr_version", currentVersion);
        map.put("upgrade_version", targetVersion);
        map.put("upgrade_type", upgradeType);

        sendWithCommon(map);

        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * 升级回调
     *
     * @param version   目标版本
     * @param isSuccess 0-成功；1-失败
     */
    public static void reportUpgradeSuccess(String version, String isSuccess) {

        HashMap<String, String> map = new HashMap<>();
        map.put("type", "action.upgrade.app.succ");
        map.put("version", version);
        map.put("is_upgrade", isSuccess);

        sendWithCommon(map);

        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * IM失败数据上报
     *
     * @param errType     1-发送后收不到回执;2-发送时连接断开;3-IM连接失败
     * @param imErrorCode 错误码
     * @param reason      详细原因
     */
    public static void reportImFail(String errType,
                                    String imErrorCode,
                                    String reason) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "action.IMFail");
        map.put("error_type", errType);
        map.put("reason", reason);

        map.put("network", NetworkUtils.getNetworkType(MainApp.getContext()));
        map.put("im_errorCode", imErrorCode);
        // The IM version is a fixed string in this method, not a value read at runtime.
        map.put("im_version", "1.5.13");

        sendWithCommon(map);

        LogUtils.log("report-other", formatLog(map));
    }


    /**
     * 微信登录失败反馈
     *
     * @param errType 0-错误码：-2，用户已取消；1-微信返回状态码非0（QQ登录反馈时，code为0）
     */
    public static void reportWxLoginFail(String errType) {
        HashMap<String, String> map = new HashMap<>();
        MapUtils.put((Map) map, "type", "action.WxLoginFail");
        MapUtils.put((Map) map, "reason", errType);

        sendWithCommon(map);
        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * H5 JsBridge 动态库加载失败上报
     *
     * @param errType 1:下载失败 2:安装失败 3:其他
     */
    public static void reportH5Upgrade(String oldVersion,
                                       String targetVersion,
                                       String isSuccess,
                                       String errType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "action.upgrade.h5");
        // Device vendor, model and OS version come from DeviceInfoUtils at the time of the call.
        map.put("vendor", DeviceInfoUtils.getVendor());
        map.put("model", DeviceInfoUtils.getModel());
        map.put("os_version", DeviceInfoUtils.getOsVersion());
        map.put("old_version", oldVersion);
        map.put("new_version", targetVersion);
        map.put("succ", isSuccess);
        map.put("error", errType);

        sendWithCommon(map);
        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * 搜索联想按钮点击
     * 点击搜索联想的某个商品，点击商品图标或点击查询结果搜索,联想只统计一次
     *
     * @param content           用户输入的字符内容，去空格
     * @param relativeItemCount 联想商品个数
     * @param relativeIndexId   点击的索引id
     * @param relativeItemId    点击的商品id
     * @param keyPage           页面名称
     * @param keyPageId         页面id
     * @param otherPage         页面key_param
     */
    public static void reportSuggest(String content,
                                     String relativeItemCount,
                                     String relativeItemId,
                                     String relativeIndexId,
                                     String keyPage,
                                     String keyPageId,
                                     String otherPage) {
        // The signature takes the selected item id before the selected index id. Callers must
        // follow that order, since both are plain Strings and a swap compiles without error.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "action.suggest");
        map.put("input", content);
        map.put("suggest_count", relativeItemCount);
        map.put("selected_item", relativeItemId);
        map.put("selected_index", relativeIndexId);
        map.put("page_name", keyPage);
        map.put("page_id", keyPageId);
        map.put("key_param", otherPage);
        sendWithCommon(map);

        LogUtils.log("report-other", formatLog(map));
    }


    /**
     * 搜索拦截上报
     * @param input     关键字，比如 “冰淇淋”
     * @param scheme    待跳转的链接
     * @param posId     位置id，搜索框、首页弹窗、下拉框
     * @param reportPageId 页面id
     */
    public static void reportSearchIntercept(String input, String scheme, String posId, String reportPageId){
        HashMap<String, String> map = new HashMap<>();
        MapUtils.put((Map) map, "type", "action.search.intercept");
        MapUtils.put((Map) map, "keyword", input);
        MapUtils.put((Map) map, "scheme", scheme);
        MapUtils.put((Map) map, "pos_id", posId);
        MapUtils.put((Map) map, "page_id", reportPageId);
        sendWithCommon(map);

        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * 搜索记录上报
     * @param input           用户输入的字符内容
     * @param suggestCount    联想数量
     * @param reportPageId    当前页面id
     */
    public static void reportSearchSuggest(String input, int suggestCount, String reportPageId){
        HashMap<String, String> map = new HashMap<>();
        MapUtils.put((Map) map, "type", "action.search.suggest");
        MapUtils.put((Map) map, "input", input);
        // The count is turned into text by concatenation, so 0 is sent as "0".
        MapUtils.put((Map) map, "suggest_count", suggestCount + "");
        MapUtils.put((Map) map, "page_id", reportPageId);
        sendWithCommon(map);

        LogUtils.log("report-other", formatLog(map));
    }


    /**
     * 加购点击PM
     *
     * @param goodsId       商品id
     * @param goodQuantity  购买数量
     * @param skuId         skuid
     * @param price         商品价格
     */
    public static void reportCartClick(String goodsId, String goodQuantity, String skuId, String price, FakeResImpVO fakePage) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "action.click.cart");
        map.put("goods_id", goodsId);
        map.put("goods_quantity", goodQuantity);
        map.put("sku_id", skuId);
        map.put("price", price);
        // Page, referring page, position, resource and tdata all come from fakePage. With a null
        // fakePage, only the goods fields and the common fields are sent.
        fillFakePage(map, fakePage);

        sendWithCommon(map);
        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * 加购点击PM
     *
     * @param goodsId       商品id
     * @param goodQuantity  购买数量
     * @param skuId         skuid
     * @param price         商品价格
     * @param refPage       当前要显示的页面信息
     * @param realPosId     资源位的位置id
     * @param realResId     资源位id
     */
    public static void reportCartClickWithPage(String goodsId, String goodQuantity, String skuId, String price,
                                               ReportPage refPage, String realPosId, String realResId) {
        // Wraps the page and the real position and resource ids into a FakeResImpVO so that
        // reportCartClick can fill them through fillFakePage.
        reportCartClick(goodsId, goodQuantity, skuId, price,
                new FakeResImpVO.Builder().setPage(refPage).setPosId(realPosId).setResId(realResId).build());
    }

    /**
     * 删除购物车商品埋点
     * @param goodsId           商品id
     * @param goodQuantity      商品购买数量
     * @param skuId             商品skuid
     * @param price             商品价格
     * @param page              页面统计信息
     * @param realPosId         触发按钮点击的位置id
     */
    public static void reportDeleteGoods(String goodsId, String goodQuantity, String skuId, String price,
                                               ReportPage page, String realPosId){
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "action.click.cart_delete");
        map.put("goods_id", goodsId);
        map.put("goods_quantity", goodQuantity);
        map.put("sku_id", skuId);
        map.put("price", price);
        // page is optional here. ref_pos_id is written only when a page is given.
        if (page!=null){
            PageInfo pageInfo = page.getPageInfo();
            PageInfo refPageInfo = page.getRefPageInfo();
            if (pageInfo!=null){
                map.put("page_name", pageInfo.pageName);
                map.put("page_id", pageInfo.pageId);
                map.put("key_param", pageInfo.keyParam);
            }
            if (refPageInfo!=null){
                map.put("ref_page_name", refPageInfo.pageName);
                map.put("ref_page_id", refPageInfo.pageId);
            }
            map.put("ref_pos_id", page.getRefPosId());
        }
        map.put("pos_id", realPosId);
        sendWithCommon(map);
        emptyReportHook(page, map);

        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * 商品收藏/取消收藏埋点
     *
     * @param isAdd         是否添加。传true时上报fav.goods.add，否则上报fav.goods.remove
     * @param goodsId       商品id，传空值则不上报
     * @param productPrice  商品现价
     * @param isGroupPrice  商品价格类型
     * @param posId         收藏商品的位置id，是收藏按钮。pos_id命名规则：模块名、坐标值、子模块的二级坐标值，xx.0.0
     * @param page          ReportPage 对象，上面有当前页面和前置页面数据
     */
    public static void reportCollectGoods(boolean isAdd,
                                    String goodsId,
                                    String productPrice,
                                    String isGroupPrice,
                                    String posId,
                                    ReportPage page) {
        // An empty goods id ends the call before anything is built.
        if (TextUtils.isEmpty(goodsId)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", isAdd?"action.fav.goods.add":"action.fav.goods.remove");
        map.put("goods_id", goodsId);
        map.put("price", productPrice);
        map.put("price_type", isGroupPrice);
        // page is read without a null check, so callers must pass a non-null ReportPage.
        PageInfo pageInfo = page.getPageInfo();
        if (pageInfo!=null){
            MapUtils.put((Map) map, "page_name", pageInfo.pageName);
            MapUtils.put((Map) map, "key_param", pageInfo.keyParam);
            MapUtils.put((Map) map, "page_id", pageInfo.pageId);
        }
        MapUtils.put((Map) map, "pos_id", posId);
        MapUtils.put((Map) map, "ref_pos_id", page.getRefPosId());
        PageInfo refPageInfo = page.getRefPageInfo();
        if (refPageInfo!=null){
            MapUtils.put((Map) map, "ref_page_name", refPageInfo.pageName);
            MapUtils.put((Map) map, "ref_key_param", refPageInfo.keyParam);
            MapUtils.put((Map) map, "ref_page_id", refPageInfo.pageId);
        }
        LogUtils.log("report-other", formatLog(map));
        sendWithCommon(map);
        emptyReportHook(page, map);
    }

    /**
     * 店铺收藏/取消收藏埋点
     *
     * @param isAdd         是否添加。传true时上报fav.mall.add，否则上报fav.mall.remove
     * @param mallId        商家id，传空值则不上报
     * @param posId         收藏商品的位置id，是收藏按钮。pos_id命名规则：模块名、坐标值、子模块的二级坐标值，xx.0.0
     * @param page          ReportPage 对象，上面有当前页面和前置页面数据，为空则不上报
     */
    public static void reportMallFavorite(boolean isAdd, String mallId, String posId, ReportPage page) {
        // Both a mall id and a page are required; otherwise the call returns silently.
        if (TextUtils.isEmpty(mallId) || page==null){
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("type", isAdd?"action.fav.mall.add":"action.fav.mall.remove");
        map.put("mall_id", mallId);

        PageInfo pageInfo = page.getPageInfo();
        if (pageInfo!=null){
            MapUtils.put((Map) map, "page_name", pageInfo.pageName);
            MapUtils.put((Map) map, "key_param", pageInfo.keyParam);
            MapUtils.put((Map) map, "page_id", pageInfo.pageId);
        }
        MapUtils.put((Map) map, "pos_id", posId);
        MapUtils.put((Map) map, "ref_pos_id", page.getRefPosId());
        PageInfo refPageInfo = page.getRefPageInfo();
        if (refPageInfo!=null){
            MapUtils.put((Map) map, "ref_page_name", refPageInfo.pageName);
            MapUtils.put((Map) map, "ref_key_param", refPageInfo.keyParam);
            MapUtils.put((Map) map, "ref_page_id", refPageInfo.pageId);
        }
        LogUtils.log("report-other", formatLog(map));

        sendWithCommon(map);
        emptyReportHook(page, map);
    }

    /**
     * 底部导航栏点击
     *
     * @param tabbarId       当前tab id
     * @param targetTabbarId 目标tab id
     * @param pageInfo       当前页面的信息
     */
    public static void reportBottomTabClick(String tabbarId, String targetTabbarId, PageInfo pageInfo) {
        // The map starts with an initial capacity of 16.
        HashMap<String, String> map = new HashMap<>(16);
        MapUtils.put((Map) map, "type", "action.click.bottom_tabbar");
        MapUtils.put((Map) map, "target_tabbar_id", targetTabbarId);
        MapUtils.put((Map) map, "tabbar_id", tabbarId);
        if (pageInfo != null) {
            MapUtils.put((Map) map, "page_name", pageInfo.pageName);
            MapUtils.put((Map) map, "page_id", pageInfo.pageId);
            MapUtils.put((Map) map, "key_param", pageInfo.keyParam);
        }
        sendWithCommon(map);
        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * 页面离开上报
     *
     * @param pageInfo      当前页面的信息
     * @param refPageInfo   上页面的信息
     * @param refPosId      区域id、模块名+位置id，例如：floor_slide.0，1楼广告位、red.1.0.0，红包第一个商品
     * @param refTData      动态传递的参数
     * @param leaveTime     停留时间
     * @param extraParams   其他参数
     */
    public static void reportPageLeaveInfo(PageInfo pageInfo, PageInfo refPageInfo,
                                           String refPosId, String refTData, long leaveTime, Map<String, String> extraParams) {
        HashMap<String, String> map = new HashMap<>();
        MapUtils.put((Map) map, "type", "action.page.leave");
        // The stay time is sent as a decimal string of the long argument, for example 3500 becomes
        // "3500".
        MapUtils.put((Map) map, "duration", "" + leaveTime);
        if (pageInfo != null) {
            MapUtils.put((Map) map, "page_name", pageInfo.pageName);
            MapUtils.put((Map) map, "page_id", pageInfo.pageId);
            MapUtils.put((Map) map, "key_param", pageInfo.keyParam);
        }

        if (refPageInfo != null) {
            MapUtils.put((Map) map, "ref_page_name", refPageInfo.pageName);
            MapUtils.put((Map) map, "ref_page_id", refPageInfo.pageId);
            MapUtils.put((Map) map, "ref_key_param", refPageInfo.keyParam);
        }
        MapUtils.put((Map) map, "ref_pos_id", refPosId);
        MapUtils.put((Map) map, "ref_tdata", refTData);
        // extraParams are merged after the page fields and can replace them.
        if (!CollectionUtils.isEmpty(extraParams)){
            map.putAll(extraParams);
        }

        sendWithCommon(map);
        LogUtils.log("report-other", formatLog(map));
    }


    /**
     * 商品按钮状态上报
     * {
     * "type":"goods_button_status",     //上报类型
     * "goods_id":"282793",               //商品ID
     * "has_add_cart_btn":"1",            //是否有加购按钮：1有，0没有
     * "button_status":"1",               //按钮状态
     * "reason":"",                       //无权限原因
     *
     * "page_id":"1_2.6.4_商品详情页_72",        //上报页面的page_id（当前页面 id）
     * "page_name":"商品详情页",                  //当前页面名称
     * "key_param":"72",                      //上报的key_param
     * "ref_page_id": "1.2.6.4.3_商品插卡_71",   //上页面的page_id
     * "ref_page_name":"商品插卡",               //上页面的page_name
     * "ref_key_param":"productID=282793"         //上页面的key_param
     * }
     */
    public static void reportGoodsButtonStatus(ReportPage page, String goodsId, String goodsReason, String hasAddCartBtn, String buttonStatus) {
        HashMap<String, String> map = new HashMap<>();
        MapUtils.put((Map) map, "type", "goods_button_status");
        MapUtils.put((Map) map, "has_add_cart_btn", hasAddCartBtn);
        MapUtils.put((Map) map, "button_status", buttonStatus);
        MapUtils.put((Map) map, "goods_id", goodsId);
        MapUtils.put((Map) map, "reason", goodsReason);
        // page is dereferenced directly, so it must be non-null.
        PageInfo pageInfo = page.getPageInfo();
        PageInfo refPageInfo = page.getRefPageInfo();
        if (pageInfo!=null){
            MapUtils.put((Map) map, "page_name", pageInfo.pageName);
            MapUtils.put((Map) map, "page_id", pageInfo.pageId);
            MapUtils.put((Map) map, "key_param", pageInfo.keyParam);
        }
        if (refPageInfo!=null){
            MapUtils.put((Map) map, "ref_page_id", refPageInfo.pageId);
            MapUtils.put((Map) map, "ref_page_name", refPageInfo.pageName);
            MapUtils.put((Map) map, "ref_key_param", refPageInfo.keyParam);
        }

        sendWithCommon(map);

        emptyReportHook(page, map);
        LogUtils.log("report-other", formatLog(map));
    }


    public static class ReportPVException extends Exception {
        public ReportPVException(String message) {
            super(message);
        }
    }

    public static class ReportSessionException extends Exception {

        public ReportSessionException(String message) {
            super(message);
        }
    }

    /**
     * 上报SKU的打开状态
     * @param page 当前页
     * @param goodsId 商品ID
     */
    public static void reportSkuShow(ReportPage page, String goodsId, ReportSkuAttribute attribute, String action_from) {
        HashMap<String, String> map = new HashMap<>();
        MapUtils.put((Map) map, "type", "action.sku.show");
        MapUtils.put((Map) map, "action_from", action_from);
        MapUtils.put((Map) map, "goods_id", goodsId);
        if (attribute != null) {
            MapUtils.put((Map) map, "selected_sku_id", attribute.selected_sku_id);
            MapUtils.put((Map) map, "disabled_sku_ids", attribute.disabled_sku_ids);
            MapUtils.put((Map) map, "selected_spec", attribute.selected_spec);
            MapUtils.put((Map) map, "selected_specs", attribute.selected_specs);
            MapUtils.put((Map) map, "enabled_specs", attribute.enabled_specs);
            MapUtils.put((Map) map, "disabled_specs", attribute.disabled_specs);
        }
        // Unlike reportSkuAction, this method reads page without a null check, so it needs a
        // non-null page.
        PageInfo pageInfo = page.getPageInfo();
        PageInfo refPageInfo = page.getRefPageInfo();
        if (pageInfo!=null){
            MapUtils.put((Map) map, "page_name", pageInfo.pageName);
            MapUtils.put((Map) map, "page_id", pageInfo.pageId);
            MapUtils.put((Map) map, "key_param", pageInfo.keyParam);
        }
        if (refPageInfo!=null){
            MapUtils.put((Map) map, "ref_page_id", refPageInfo.pageId);
            MapUtils.put((Map) map, "ref_page_name", refPageInfo.pageName);
            MapUtils.put((Map) map, "ref_key_param", refPageInfo.keyParam);
        }

        sendWithCommon(map);

        emptyReportHook(page, map);
        LogUtils.log("report-other", formatLog(map));
    }

    /**
     * 上报SKU操作事件 选中SKU/取消选中SKU/购买
     * @param page 当前页
     * @param goodsId 商品ID
     * @param action 当前操作
     */
    public static void reportSkuAction(ReportPage page, String goodsId, ReportSkuAttribute attribute, String action) {
        HashMap<String, String> map = new HashMap<>();
        // The event type is the action argument itself, not a fixed string, so the caller chooses
        // type for select, deselect or buy.
        MapUtils.put((Map) map, "type", action);
        MapUtils.put((Map) map, "goods_id", goodsId);
        if (attribute != null) {
            MapUtils.put((Map) map, "selected_sku_id", attribute.selected_sku_id);
            MapUtils.put((Map) map, "disabled_sku_ids", attribute.disabled_sku_ids);
            MapUtils.put((Map) map, "selected_spec", attribute.selected_spec);
            MapUtils.put((Map) map, "selected_specs", attribute.selected_specs);
            MapUtils.put((Map) map, "enabled_specs", attribute.enabled_specs);
            MapUtils.put((Map) map, "disabled_specs", attribute.disabled_specs);
        }
        // page is optional here; without it, only the goods and SKU fields are sent.
        if (page != null) {
            PageInfo pageInfo = page.getPageInfo();
            PageInfo refPageInfo = page.getRefPageInfo();
            if (pageInfo != null) {
                MapUtils.put((Map) map, "page_name", pageInfo.pageName);
                MapUtils.put((Map) map, "page_id", pageInfo.pageId);
                MapUtils.put((Map) map, "key_param", pageInfo.keyParam);
            }
            if (refPageInfo != null) {
                MapUtils.put((Map) map, "ref_page_id", refPageInfo.pageId);
                MapUtils.put((Map) map, "ref_page_name", refPageInfo.pageName);
                MapUtils.put((Map) map, "ref_key_param", refPageInfo.keyParam);
            }
        }

        sendWithCommon(map);

        emptyReportHook(page, map);
        LogUtils.log("report-other", formatLog(map));
    }


    /**
     * deeplink 接收上报
     */
    public static void reportDeeplinkReceived(ReportPage page, String deeplink, String jumpType) {
        // The goods id for ext3 is parsed from the deeplink's action params, so it is set only
        // when those params take the "goods?id=" form.
        String actionParams = LinkReportUtils.getActionParams(deeplink);
        // Goes through ReportBuilder, so the event has type "mt", with the action plus ext1 to
        // ext4 as raw link, jump type, goods id and transformed scheme.
        builder()
                .setAction("deeplink.received")
                .setExt1(deeplink)
                .setExt2(jumpType)
                .setExt3(goodsIdFromUri(actionParams))
                .setExt4(SchemeUriHelper.transformScheme(deeplink))
                .send();
    }


    // The jump type goes in action2 here, while reportDeeplinkReceived puts it in ext2.
    public static void reportDeeplinkSuccess(String jumpType, String deeplink) {
        // ext2传scheme
        builder()
                .setAction("deeplink.success")
                .setAction2(jumpType)
                .setExt1(deeplink)
                .setExt2(SchemeUriHelper.transformScheme(deeplink))
                .send();
    }


    public static String formatLog(Map<String, String> info) {
        return "";
    }

    /**
     * 用 fakePage 的页面信息和资源位信息填充上报字段
     *
     * @param params   上报字段
     * @param fakePage 页面及资源位信息，为空时不处理
     */
    public static void fillFakePage(Map<String, String> params, FakeResImpVO fakePage) {
        // A null fakePage leaves params unchanged.
        if (fakePage == null) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }
        // Page fields are copied only when the fake page has a current page. ref_pos_id also comes
        // from that page.
        ReportPage page = fakePage.getFakeCurPage();
        if (fakePage.getFakeCurPage() != null) {
            PageInfo pageInfo = page.getPageInfo();
            PageInfo refPageInfo = page.getRefPageInfo();
            if (pageInfo != null) {
                MapUtils.put(params, "page_name", pageInfo.pageName);
                MapUtils.put(params, "page_id", pageInfo.pageId);
                MapUtils.put(params, "key_param", pageInfo.keyParam);
            }
             if (refPageInfo != null) {
                MapUtils.put(params, "ref_page_name", refPageInfo.pageName);
                MapUtils.put(params, "ref_page_id", refPageInfo.pageId);
            }
            MapUtils.put(params, "ref_pos_id", page.getRefPosId());
        }
        // Position, resource and tdata come from fakePage even when it has no current page.
        MapUtils.put(params, "pos_id", fakePage.posId);
        MapUtils.put(params, "res_id", fakePage.resId);
        MapUtils.put(params, "tdata", fakePage.tdata);

    }

    // Merges the common fields into the given map in place. Keys already in the map are replaced
    // by the common values.
    public static void addCommonParams(Map<String, String> commonParams) {
        commonParams.putAll(commonParams());
    }


    // Builds a new map on each call, so e_time is the current time of that call. The app version
    // is the only value cached between calls.
    public static Map<String, String> commonParams() {
        HashMap<String, String> commonInfo = new HashMap<>();
        // The version name is fetched once and kept in appVersion. It is fetched again only while
        // the cached value is empty.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = AppVersionUtils.getVersionName();
        }
        MapUtils.put((Map) commonInfo, "platform", "54");
        MapUtils.put((Map) commonInfo, "app_ver", appVersion);
        MapUtils.put((Map) commonInfo, "e_time", TimeUtils.now() + "");
        // env is "test" only in non-release builds. Release builds pass null for the key.
        MapUtils.put((Map) commonInfo, "env", AppStateUtils.isRelease() ? null : "test");
        MapUtils.put((Map) commonInfo, "features", FeatureManager.getInstance().getFeatures());
        MapUtils.put(commonInfo, "app_session_id", TrackerManager.getInstance().getSessionId());
        MapUtils.put(commonInfo, "oaid", DeviceIdHelper.getInstance().getOaid());
        MapUtils.put((Map) commonInfo, "x-pk", MainApp.getContext().getPackageName());
        // gps is added only when LocationManager returns a non-empty value.
        String gps = LocationManager.getInstance().getGps();
        if (!TextUtils.isEmpty(gps)) {
            MapUtils.put(commonInfo, "gps", gps);
        }

        return commonInfo;
    }


    // Sends every event except the superlink ones. It mutates the map passed in, first adding the
    // common fields and then either queuing the map or stamping exp_ids and sending it.
    public static void sendWithCommon(Map<String, String> sendDataInfo) {
        addCommonParams(sendDataInfo);
        // While experiment ids are pending, the map is handed over without exp_ids and
        // DataTracker.send is not called here.
        if (ExpIdsManager.getInstance().isPending()) {
            ExpIdsManager.getInstance().addPending(sendDataInfo);
        } else {
            MapUtils.put(sendDataInfo, "exp_ids", ExpIdsManager.getInstance().getExpIds());
            DataTracker.send(sendDataInfo);
        }
    }

    // Returns the id query parameter only for keys that start with "goods?id=". For example,
    // "goods?id=88&sku=2" gives "88", while "goods/88", an empty string or null gives null.
    public static String goodsIdFromUri(String key) {
        String productId = null;
        if (TextUtils.isEmpty(key)) {
            return productId;
        }

        Uri uri = Uri.parse(key);
        // Uri.parse reads the whole key, but the query is checked only after the prefix test. A
        // key with an id parameter in any other position gives null.
        if (key.startsWith("goods?id=")) {
            productId = uri.getQueryParameter("id");
        }
        return productId;
    }

    /**
     * 页面离开上报
     *
     * @param page     当前页面
     * @param duration 页面停留时间
     * @param params   其他参数
     */
    public static void reportPageLeave(ReportPage page, long duration, Map<String, String> params) {
        // Same event type as reportPageLeaveInfo, but it takes page, referring page, ref_pos_id
        // and ref_tdata from the ReportPage instead of separate arguments.
        HashMap<String, String> map = new HashMap<>();
        MapUtils.put((Map) map, "type", "action.page.leave");
        MapUtils.put((Map) map, "duration", duration + "");

        if (page != null) {
            PageInfo pageInfo = page.getPageInfo();
            if (pageInfo != null) {
                MapUtils.put((Map) map, "page_name", pageInfo.pageName);
                MapUtils.put((Map) map, "page_id", pageInfo.pageId);
                MapUtils.put((Map) map, "key_param", pageInfo.keyParam);
            }

            PageInfo refPageInfo = page.getRefPageInfo();
            if (refPageInfo != null) {
                MapUtils.put((Map) map, "ref_page_name", refPageInfo.pageName);
                MapUtils.put((Map) map, "ref_page_id", refPageInfo.pageId);
                MapUtils.put((Map) map, "ref_key_param", refPageInfo.keyParam);
            }
            MapUtils.put((Map) map, "ref_pos_id", page.getRefPosId());
            MapUtils.put((Map) map, "ref_tdata", page.getRefTData());
        }
        // params are merged after the page fields and can override them.
        if (!CollectionUtils.isEmpty(params)) {
            map.putAll(params);
        }
        sendWithCommon(map);
        emptyReportHook(page, map);
        LogUtils.log("report-other", formatLog(map));
    }


    private static void emptyReportHook(ReportPage page, Map<String, String> map) {

    }


    public static void reportStrategyResponse(ReportPage page, String posId, String resId, String tdata,
                                              HashMap<String, String> extra, String responseResult,
                                              String reason, String reasonType) {
        // An empty position or resource returns without a log line. A null page or PageInfo logs
        // and returns.
        if (TextUtils.isEmpty(posId) || TextUtils.isEmpty(resId)) {
            return;
        }
        if (page == null) {
            Log.e("report-erro", "sendStrategyResponse: ");
            return;
        }
        PageInfo pageInfo = page.getPageInfo();
        if (pageInfo == null) {
            Log.e("report-erro", "sendStrategyResponse: ");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        MapUtils.put((Map) map, "type", "strategy_response");
        MapUtils.put((Map) map, "response_result", responseResult);
        MapUtils.put((Map) map, "reason", reason);
        MapUtils.put((Map) map, "reason_type", reasonType);
        MapUtils.put((Map) map, "page_name", pageInfo.pageName);
        MapUtils.put((Map) map, "page_id", pageInfo.pageId);
        MapUtils.put((Map) map, "pos_id", posId);
        MapUtils.put((Map) map, "res_id", resId);
        MapUtils.put((Map) map, "tdata", tdata);
        // extra is merged last, so it can override type and every field above.
        if (!CollectionUtils.isEmpty(extra)) {
            map.putAll(extra);
        }

        sendWithCommon(map);

        emptyReportHook(page, map);
        LogUtils.log("report-o", formatLog(map));
    }

    /**
     * 应用权限检查。
     */
    public static void reportPrivileges(String privilegesData) {
        // Nothing is sent for empty privilege data.
        if (!TextUtils.isEmpty(privilegesData)) {
            builder().setAction("app_privileges")
                .setExt1(privilegesData)
                .send();
        }
    }

    /**
     * 页面恢复上报。
     */
    public static void reportPageResume(String link) {
        // Nothing is sent for an empty link.
        if (!TextUtils.isEmpty(link)) {
            builder().setAction("page_resume")
                .setExt1(link)
                .send();
        }
    }

    /**************************权益归因上报**********************************************/

    public static void reportSuperLink(String event_type, Map<String, String> params) {
        // Uses the default topic and no extra topic.
        reportSuperLinkFull(event_type, params, null, true);
    }

    // Does not go through sendWithCommon, so these events get no exp_ids and are not held while
    // ExpIdsManager is pending.
    public static void reportSuperLinkFull(String event_type, Map<String, String> mainBody,
                                            String otherTopic, boolean useMainTopic) {
        // Starts from a copy of the common fields, so the common values can be replaced by the
        // event fields below, the reverse of sendWithCommon.
        HashMap<String, String> params = new HashMap<>(commonParams());
        params.put("counter_type", event_type);
        params.put("type", "superlink");
        params.put("app_id", "YOUR_APP_ID");
        params.put("source_id", "YOUR_SOURCE_ID");
        // mainBody is merged last and can override counter_type, type, app_id and source_id.
        if (mainBody != null && !mainBody.isEmpty()) {
            params.putAll(mainBody);
        }
        // With useMainTopic, the map goes to the named topic: otherTopic if non-empty, else
        // "wlx_superlink_log". For example, with otherTopic null and useMainTopic true, the map
        // goes to "wlx_superlink_log" and then to the single-argument report below.
        if (useMainTopic) {
            TopicReporter.report(TextUtils.isEmpty(otherTopic) ? "wlx_superlink_log" : otherTopic, params, null);
        }
        // The topic key is added after the topic-specific report call, so only the single-argument
        // report below sees it.
        if (!TextUtils.isEmpty(otherTopic)) {
            params.put("topic", otherTopic);
        }
        // This call runs whatever useMainTopic is, so with useMainTopic true the event is handed
        // to TopicReporter twice.
        TopicReporter.report(params);
        LogUtils.log("report-o", "reportSuperLinkEvent:" + formatLog(params));
    }

    // Each call returns a new builder, so params are never shared between events.
    public static ReportBuilder builder() {
        return new ReportBuilder();
    }

    // The same builder under the name the bind pages use.
    public static ReportBuilder newEvent() {
        return builder();
    }

    // The user's type after a login: "1" a new user, "0" one who was registered before.
    public static void reportUserType(String isNew) {
        // Sends an "mt" event with action "user_type" and the flag as value.
        builder().setAction("user_type").value(isNew).send();
    }

    // The builder under the name the cart rows use.
    public static ReportBuilder getInstance() {
        // Despite its name, this is not a singleton: each call returns a fresh builder.
        return builder();
    }

    // Collects fields for one "mt" event in params and sends them with send or report. Each setter
    // writes one key, and calling a setter again for the same key replaces the earlier value.
    public static class ReportBuilder {
        /**
         * Event fields. The constructor sets type "mt", and sendWithCommon adds the common fields
         * to this same map on send.
         */
        HashMap<String, String> params = new HashMap<>();
        /**
         * The last non-null page given to withPage or its aliases; it is passed along on send.
         */
        ReportPage page;


        /**
         * type is set first, so a later setter for "type" would be the only way to change it.
         */
        ReportBuilder() {
            params.put("type", "mt");

        }

        /**
         * Hands this builder's own map to sendWithCommon. Calling send again re-merges fresh
         * common fields into the same map and sends it once more.
         */
        public void send() {
            sendWithCommon(params);
            emptyReportHook(page, params);
            LogUtils.log("report-mt", formatLog(params));
        }


        /**
         * @param page 包含PageInfo和refPageInfo
         */
        public ReportBuilder withPage(ReportPage page) {
            // A null page leaves the builder unchanged. A second call writes the new page's fields
            // over the old ones, but fields the new page lacks keep their earlier values.
            if (page == null) {
                return this;
            }
            this.page = page;
            PageInfo pageInfo = page.getPageInfo();
            if (pageInfo != null) {
                MapUtils.put((Map) params, "page_name", pageInfo.pageName);
                MapUtils.put((Map) params, "page_id", pageInfo.pageId);
                MapUtils.put((Map) params, "key_param", pageInfo.keyParam);
            }
            PageInfo refPageInfo = page.getRefPageInfo();
            if (refPageInfo != null) {
                MapUtils.put((Map) params, "ref_page_name", refPageInfo.pageName);
                MapUtils.put((Map) params, "ref_page_id", refPageInfo.pageId);
                MapUtils.put((Map) params, "ref_key_param", refPageInfo.keyParam);
            }
            // ref_pos_id and ref_tdata are written from the page even when it has no PageInfo or
            // referring PageInfo.
            MapUtils.put((Map) params, "ref_pos_id", page.getRefPosId());
            MapUtils.put((Map) params, "ref_tdata", page.getRefTData());
            return this;
        }

        /** The event's id, which the action field carries. */
        public ReportBuilder setEventId(String eventId) {
            // Writes the same "action" key as setAction, event and action, so the last of these
            // calls decides the value.
            return setAction(eventId);
        }

        public ReportBuilder setPage(ReportPage page) {
            return withPage(page);
        }

        public void report() {
            send();
        }

        /**
         * @param reportPosId 区域id、模块名+位置id，例如：floor_slide.0，1楼广告位、red.1.0.0，红包第一个商品
         */
        public ReportBuilder setPosId(String reportPosId) {
            MapUtils.put((Map) params, "pos_id", reportPosId);
            return this;
        }


        public ReportBuilder setGoodsId(String value) {
            MapUtils.put((Map) params, "goods_id", value);
            return this;
        }

        public ReportBuilder setSkuId(String value) {
            MapUtils.put((Map) params, "sku_id", value);
            return this;
        }

        public ReportBuilder setAction(String value) {
            MapUtils.put((Map) params, "action", value);
            return this;
        }

        // with/event/action/value: the same builder in the form the account pages call.
        public ReportBuilder with(ReportPage page) {
            return withPage(page);
        }

        public ReportBuilder event(String value) {
            return setAction(value);
        }

        public ReportBuilder action(String value) {
            return setAction(value);
        }

        public ReportBuilder value(String value) {
            MapUtils.put((Map) params, "value", value);
            return this;
        }

        // page/value1..value4: the form the chat screen calls; the values go as ext1..ext4.
        public ReportBuilder page(ReportPage page) {
            return withPage(page);
        }

        public ReportBuilder value1(String value) {
            return setExt1(value);
        }

        public ReportBuilder value2(String value) {
            return setExt2(value);
        }

        public ReportBuilder value3(String value) {
            return setExt3(value);
        }

        public ReportBuilder value4(String value) {
            return setExt4(value);
        }

        /**
         * A secondary action field; deeplink success uses it for the jump type.
         */
        public ReportBuilder setAction2(String value) {
            MapUtils.put((Map) params, "action2", value);
            return this;
        }

        /**
         * The ext1 to ext10 setters are free-form slots. Their meaning is set by each caller;
         * deeplink reports, for example, put the raw link in ext1.
         */
        public ReportBuilder setExt1(String value) {
            MapUtils.put((Map) params, "ext1", value);
            return this;
        }

        public ReportBuilder setExt2(String value) {
            MapUtils.put((Map) params, "ext2", value);
            return this;
        }

        public ReportBuilder setExt3(String value) {
            MapUtils.put((Map) params, "ext3", value);
            return this;
        }

        public ReportBuilder setExt4(String value) {
            MapUtils.put((Map) params, "ext4", value);
            return this;
        }

        public ReportBuilder setExt5(String value) {
            MapUtils.put((Map) params, "ext5", value);
            return this;
        }


        public ReportBuilder setExt6(String value) {
            MapUtils.put((Map) params, "ext6", value);
            return this;
        }

        public ReportBuilder setExt7(String value) {
            MapUtils.put((Map) params, "ext7", value);
            return this;
        }

        public ReportBuilder setExt8(String value) {
            MapUtils.put((Map) params, "ext8", value);
            return this;
        }


        public ReportBuilder setExt9(String value) {
            MapUtils.put((Map) params, "ext9", value);
            return this;
        }

        public ReportBuilder setExt10(String value) {
            MapUtils.put((Map) params, "ext10", value);
            return this;
        }

    }


    // Version name cached by commonParams. It stays null until the first call, then is reused
    // until it is found empty.
    private static String appVersion;
}
