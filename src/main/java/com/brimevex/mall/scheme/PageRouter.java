/*
 * Resolves one link into one screen: a RouteBuilder collects the link, extra params and the source
 * page's report data, and navigate() picks the target from the link's shape. A bare page name or
 * an app-scheme link goes to openPage, which opens an ARouter path from PAGE_PATHS or a class
 * named in PAGE_ACTIVITIES, passing the link's query, the params and the ref params as string
 * extras. An http(s) link or a relative H5 path goes to openUrl, which opens BrowserActivity with
 * the params and ref params appended to the URL; unknown targets show a toast and give false.
 */
package com.brimevex.mall.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.UrlConfig;
import com.report.LinkReportUtils;
import com.report.PageInfo;
import com.report.ReportPage;
import com.report.ResImp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 页面路由: 页面名 (goods, live ...), app scheme 链接 (brimevex://goods?id=1), 站内相对路径与 http(s) 链接
 * 统一从这里打开. 页面名走 ARouter 路径, 链接进 BrowserActivity; 带上来源页面的上报参数.
 */
public class PageRouter {

    private static final String TAG = "PageRouter";

    /** 参数 requestCode 有值时以 startActivityForResult 打开 */
    private static final String REQUEST_CODE = "requestCode";

    /** 页面名 → ARouter 路径 */
    private static final Map<String, String> PAGE_PATHS = new HashMap<>();

    /** 页面名 → 没有 ARouter 路径的页面 */
    private static final Map<String, String> PAGE_ACTIVITIES = new HashMap<>();

    static {
        // Keys are the page names used as a bare link or as the host of an app-scheme link; a name
        // present in both maps resolves through PAGE_PATHS first.
        PAGE_PATHS.put("main", "/main/main");
        PAGE_PATHS.put("goods", "/app_support/goodsdetail");
        PAGE_PATHS.put("live", "/main/live");
        PAGE_PATHS.put("newgoods", "/main/newgoods");
        PAGE_PATHS.put("order_search", "/main/order_search");
        PAGE_PATHS.put("alitapreviewcamera", "/alitacamera/camerapreviewactivity");
        // These open by class name after a runtime check that the class exists, so a page whose
        // class is absent from the build is reported as not there.
        PAGE_ACTIVITIES.put("chat_shop", "com.brinotia.imui.activity.NewChatActivity");
        PAGE_ACTIVITIES.put("goods_assess", "com.brimevex.mall.business.assessgoods.AssessGoodsActivity");
        PAGE_PATHS.put("login", "/app_support/login");
        PAGE_ACTIVITIES.put("setting", "com.brimevex.mall.activity.SettingActivity");
    }

    /**
     * All the static factories are equivalent: each wraps the raw link or page name, which is
     * interpreted only in navigate().
     */
    public static RouteBuilder of(String link) {
        return new RouteBuilder(link);
    }

    public static RouteBuilder page(String page) {
        return new RouteBuilder(page);
    }

    public static RouteBuilder url(String url) {
        return new RouteBuilder(url);
    }

    public static RouteBuilder build(String link) {
        return new RouteBuilder(link);
    }

    public static RouteBuilder open(String page) {
        return new RouteBuilder(page);
    }

    public static RouteBuilder route(String link) {
        return new RouteBuilder(link);
    }

    public static RouteBuilder create(String link) {
        return new RouteBuilder(link);
    }

    public static RouteBuilder fromUrl(String url) {
        return new RouteBuilder(url);
    }

    public static RouteBuilder fromPath(String page) {
        return new RouteBuilder(page);
    }

    /** 一次跳转: 目标, 参数, 来源页面; 打开后返回是否找到了目标页面 */
    public static class RouteRequest {

        final String mLink;
        /**
         * Insertion order is kept, so appended query parameters follow the order of the withParam
         * calls; a repeated key keeps its last value.
         */
        final Map<String, String> mParams = new LinkedHashMap<>();
        /**
         * Source page: it gives a context when navigate() gets none, and it normally supplies
         * mRefPage.
         */
        ReportPage mPage;
        PageInfo mRefPage;
        /**
         * Source position and tdata, which resImpOf() packs with mRefPage into the ref params.
         */
        String mRefPosId;
        String mRefTData;

        RouteRequest(String link) {
            mLink = link;
        }

        /**
         * The open, start and go variants all end here; the result is true when a target was
         * opened.
         */
        public boolean navigate() {
            return navigate(null);
        }

        public boolean navigate(Context context) {
            return PageRouter.navigate(this, context);
        }

        public boolean open() {
            return navigate(null);
        }

        public boolean open(Context context) {
            return navigate(context);
        }

        public boolean start() {
            return navigate(null);
        }

        public boolean start(Context context) {
            return navigate(context);
        }

        public boolean startFrom(Activity activity) {
            return navigate(activity);
        }

        public boolean openWith(Activity activity) {
            return navigate(activity);
        }

        public boolean go() {
            return navigate(null);
        }

        public boolean go(Context context) {
            return navigate(context);
        }
    }

    public static class RouteBuilder extends RouteRequest {

        RouteBuilder(String link) {
            super(link);
        }

        /** 来源页面: 上报参数取它的页面信息, 没有传 context 时从它所在的 Activity 打开 */
        public RouteBuilder from(ReportPage page) {
            // A later withRefPage overrides the page info taken here, and a null page clears only
            // mPage.
            mPage = page;
            if (page != null) {
                mRefPage = page.getPageInfo();
            }
            return this;
        }

        public RouteBuilder withPage(ReportPage page) {
            return from(page);
        }

        public RouteBuilder setPage(ReportPage page) {
            return from(page);
        }

        public RouteBuilder setReportPage(ReportPage page) {
            return from(page);
        }

        public RouteBuilder setReport(ReportPage page) {
            return from(page);
        }

        public RouteBuilder report(ReportPage page) {
            return from(page);
        }

        public RouteBuilder report(PageInfo pageInfo) {
            return withRefPage(pageInfo);
        }

        public RouteBuilder withPageInfo(PageInfo pageInfo) {
            return withRefPage(pageInfo);
        }

        public RouteBuilder withRefPage(PageInfo pageInfo) {
            mRefPage = pageInfo;
            return this;
        }

        /** 来源位置 (ref_pos_id) */
        public RouteBuilder from(String posId) {
            return withRefPosId(posId);
        }

        public RouteBuilder setSource(String posId) {
            return withRefPosId(posId);
        }

        public RouteBuilder withPosId(String posId) {
            return withRefPosId(posId);
        }

        public RouteBuilder withParam(String posId) {
            return withRefPosId(posId);
        }

        public RouteBuilder withRefPosId(String posId) {
            mRefPosId = posId;
            return this;
        }

        public RouteBuilder withTdata(String tdata) {
            return withRefTData(tdata);
        }

        public RouteBuilder withRefTData(String tdata) {
            mRefTData = tdata;
            return this;
        }

        public RouteBuilder withParam(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        public RouteBuilder param(String key, String value) {
            return withParam(key, value);
        }

        public RouteBuilder putExtra(String key, String value) {
            return withParam(key, value);
        }

        public RouteBuilder withId(String id) {
            return withParam("id", id);
        }

        public RouteBuilder id(String id) {
            return withParam("id", id);
        }

        /**
         * Copies all entries, replacing same keys; null adds nothing.
         */
        public RouteBuilder withParams(Map<String, String> params) {
            if (params != null) {
                mParams.putAll(params);
            }
            return this;
        }
    }

    private static boolean navigate(RouteRequest request, Context context) {
        // Context chain: the caller's context, then the source page's activity, then the
        // application context.
        if (context == null) {
            context = contextOf(request.mPage);
        }
        if (context == null) {
            context = MainApp.getContext();
        }

        // A link that is empty after SchemeUriHelper.transformScheme has nothing to open, so the
        // result is false and no toast is shown.
        String link = SchemeUriHelper.transformScheme(request.mLink);
        if (TextUtils.isEmpty(link)) {
            LogUtils.debug(TAG, "empty link");
            return false;
        }
        LogUtils.debug(TAG, "route:[" + link + "] params:" + request.mParams);

        Uri uri = SchemeUriRewriter.rewrite(Uri.parse(link));
        String scheme = uri.getScheme();

        if (TextUtils.isEmpty(scheme)) {
            // path keeps the query, so "help/faq.html?a=1" is appended whole to the base URL
            // below.
            String path = link.startsWith("/") ? link.substring(1) : link;
            String name = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
            // 不带 / 和 . 的是页面名 (goods, /goods?id=1), 否则是站内 H5 的相对路径
            if (!name.contains("/") && !name.contains(".")) {
                // For example, "/goods?id=1" gives the name goods, and its query id=1 becomes an
                // extra.
                return openPage(context, name, uri, request);
            }
            // For example, "/help/faq.html" has a "." in its name, so it becomes <base
            // URL>help/faq.html and takes the browser branch below.
            uri = Uri.parse(UrlConfig.getBaseUrl() + path);
            scheme = uri.getScheme();
        }

        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return openUrl(context, uri, request);
        }
        if (SchemeUriRewriter.SCHEME.equalsIgnoreCase(scheme)) {
            // After rewriting, the page name sits in the host.
            return openPage(context, uri.getHost(), uri, request);
        }
        // Any other scheme, such as tel:, is reported as not there.
        return notThere(link);
    }

    private static boolean openUrl(Context context, Uri uri, RouteRequest request) {
        // Params are appended as query parameters, so a key already in the URL appears twice.
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> entry : request.mParams.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        Uri target = SchemeUriHelper.appendRefParams(builder.build(), request.mRefPage, resImpOf(request));

        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", target.toString());
        // Passed -1, so the browser is never started for a result, even when requestCode is set.
        return startActivity(context, intent, -1);
    }

    private static boolean openPage(Context context, String page, Uri uri, RouteRequest request) {
        // Later puts replace earlier ones: the link query first, then withParam values, then ref
        // params; goods?id=1 with withParam("id", "2") opens with id 2.
        Bundle extras = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            extras.putString(name, uri.getQueryParameter(name));
        }
        for (Map.Entry<String, String> entry : request.mParams.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        // Ref params, including the position and tdata, are added only when a ref page is set.
        if (request.mRefPage != null) {
            Map<String, String> refParams = LinkReportUtils.buildRefParams(request.mRefPage, resImpOf(request));
            if (refParams != null) {
                for (Map.Entry<String, String> entry : refParams.entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }
            }
        }

        int requestCode = -1;
        try {
            // requestCode=7 gives 7 and an absent key gives -1; "x" throws and keeps -1, and any
            // value below zero opens without a result.
            requestCode = Integer.parseInt(extras.getString(REQUEST_CODE, "-1"));
        } catch (NumberFormatException ignore) {
            // 没有 requestCode 时直接打开
        }

        String path = PAGE_PATHS.get(page);
        if (path != null) {
            // The flag is read right after navigation() returns, so only an onLost call made
            // before that counts as not found.
            boolean[] lost = {false};
            NavCallback callback = new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                }

                @Override
                public void onLost(Postcard postcard) {
                    lost[0] = true;
                }
            };
            Postcard postcard = ARouter.getInstance().build(path).with(extras);
            // A result is possible only from an Activity; otherwise the request code is dropped.
            if (requestCode >= 0 && context instanceof Activity) {
                postcard.navigation((Activity) context, requestCode, callback);
            } else {
                postcard.navigation(context, callback);
            }
            // True unless onLost ran; in that case notThere shows the toast and gives false.
            return !lost[0] || notThere(page);
        }

        String activity = PAGE_ACTIVITIES.get(page);
        if (activity != null && classExists(activity)) {
            Intent intent = new Intent().setClassName(context, activity).putExtras(extras);
            return startActivity(context, intent, requestCode);
        }
        return notThere(page);
    }

    private static Context contextOf(ReportPage page) {
        // A Fragment not attached to an activity gives null here, and navigate() then falls back
        // to the application context.
        if (page instanceof Activity) {
            return (Context) page;
        }
        if (page instanceof Fragment) {
            return ((Fragment) page).getActivity();
        }
        return null;
    }

    private static ResImp resImpOf(RouteRequest request) {
        ResImp resImp = new ResImp();
        resImp.posId = request.mRefPosId;
        resImp.tdata = request.mRefTData;
        return resImp;
    }

    private static boolean startActivity(Context context, Intent intent, int requestCode) {
        if (!(context instanceof Activity)) {
            // On Android, starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        // True once started; an exception from startActivity is not caught here.
        return true;
    }

    /** 页面还没有加入这个版本: 提示并返回 false */
    private static boolean notThere(String page) {
        LogUtils.debug(TAG, "no route for page:[" + page + "]");
        // The toast appears for every unresolved page or link, including unknown schemes.
        ToastUtils.show("该页面暂未开放");
        return false;
    }

    private static boolean classExists(String className) {
        try {
            // Class.forName loads the class by name and also initializes it.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
