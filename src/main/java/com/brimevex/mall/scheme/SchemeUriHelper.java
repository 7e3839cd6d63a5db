/*
 * Static helpers that rewrite app-scheme URIs and web links by adding referral query parameters,
 * refreshing common web parameters, building scheme URIs, and turning incoming links into their
 * final route. transformScheme runs two steps in order: rewritePathParam turns a root link's path
 * parameter into a real route, then resolveEmbeddedLink turns a page link that wraps another URL
 * into that URL. The second step goes through buildUriWithRefParams, which calls appendRefParams.
 * Most methods clear the query and add it back by name, which controls parameter order and drops
 * chosen names. Because getQueryParameter returns the first value, a repeated parameter keeps only
 * one value.
 */
package com.brimevex.mall.scheme;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.inno.innosdk.pb.InnoMain;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.SpUtils;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.helper.DeviceHelper;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.tracker.TrackerManager;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.UrlConfig;
import com.manager.FeatureManager;
import com.report.ExpIdsManager;
import com.report.LinkReportUtils;
import com.report.PageInfo;
import com.report.ReportParams;
import com.report.ResImp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * scheme 及链接参数的拼接与转换
 */
public class SchemeUriHelper {

    /**
     * 为uri追加来源页面参数
     *
     * @param uri 原uri
     * @param referencePageInfo 上一个页面的信息
     * @param resImp  上一个页面点击的位置的信息
     * @return 增加了来源页面参数之后的新uri
     */
    public static Uri appendRefParams(Uri uri, PageInfo referencePageInfo, ResImp resImp) {
        // Null input returns the URI unchanged, which may be null.
        if (uri == null || referencePageInfo == null) {
            return uri;
        }

        // If either ref_page_id or ref_page_name is already present, the URI counts as already
        // tagged and is returned as is, so earlier referral data is never overwritten.
        boolean noRefParams = TextUtils.isEmpty(uri.getQueryParameter("ref_page_id")) &&
                TextUtils.isEmpty(uri.getQueryParameter("ref_page_name"));

        if (!noRefParams) {
            return uri;
        }

        Uri.Builder builder = uri.buildUpon();
        // The query is cleared so the generated referral parameters come first and the original
        // parameters follow.
        builder.clearQuery();

        HashMap<String, String> referenceMap = LinkReportUtils.buildRefParams(referencePageInfo, resImp);

        if (!CollectionUtils.isEmpty(referenceMap)) {
            for (Map.Entry<String, String> entry : referenceMap.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        // The five referral names are skipped because the generated map supplies them. Each other
        // name is added back once, with its first value.
        for (String name : uri.getQueryParameterNames()) {
            // 防止重复增加
            switch (name) {
                case "ref_page_name":
                case "ref_page_id":
                case "ref_key_param":
                case "ref_pos_id":
                case "ref_tdata":
                    break;
                default:
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                    break;
            }
        }

        return builder.build();
    }

    /**
     * Returns the URL unchanged when it is empty, has no scheme, or has a scheme other than file,
     * http or https. A custom app-scheme link, for example, gets no common parameters.
     */
    public static String appendCommonParams(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();

            if (TextUtils.isEmpty(scheme)) {
                return url;
            }

            if (!"file".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)
                    && !"https".equalsIgnoreCase(scheme)) {
                return url;
            }

            Set<String> queryNames = uri.getQueryParameterNames();
            Uri.Builder builder = uri.buildUpon();

            builder.clearQuery();

            // Names matched by CommonUrlParam.contains are dropped here and added again below with
            // current values, so a reloaded page never carries two copies.
            for (String name : queryNames) {
                // 公共参数先移除， 下面统一追加
                if (MTWebView.CommonUrlParam.contains(name)) {
                    continue;
                }

                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }

            // 设备号
            String deviceId = DeviceHelper.getInstance().getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                builder.appendQueryParameter(MTWebView.CommonUrlParam.x_device.value, deviceId);
            }

            // exp_ids 实验Id, 同步至H5
            String expIds = ExpIdsManager.getInstance().getExpIds();
            if (!TextUtils.isEmpty(expIds)) {
                builder.appendQueryParameter(MTWebView.CommonUrlParam.exp_ids.value, expIds);
            }

            // openId
            String openId = SpUtils.getString("open_id_key", "");
            if (!TextUtils.isEmpty(openId)) {
                builder.appendQueryParameter(MTWebView.CommonUrlParam.openid.value, openId);
            }

            // tk
            String tk = InnoMain.loadInfo(context);
            if (!TextUtils.isEmpty(tk)) {
                builder.appendQueryParameter(MTWebView.CommonUrlParam.tk.value, tk);
            }

            // uid_h
            String uid_h = LoginAndRefreshTokenModel.getInstance().getUid_h();
            if (!TextUtils.isEmpty(uid_h)) {
                builder.appendQueryParameter(MTWebView.CommonUrlParam.uid_h.value, uid_h);
            }

            // app_session_id
            String sessionId = TrackerManager.getInstance().getSessionId();
            if (!TextUtils.isEmpty(sessionId)) {
                builder.appendQueryParameter(MTWebView.CommonUrlParam.app_session_id.value, sessionId);
            }

            // 添加Xfeature
            String feature = FeatureManager.getInstance().getFeature();
            if (feature != null) {
                builder.appendQueryParameter(MTWebView.CommonUrlParam.x_feature.value, feature);
            }

            // 包名
            String payId = MainApp.getContext().getPackageName();
            if (payId != null) {
                builder.appendQueryParameter(MTWebView.CommonUrlParam.x_pk.value, payId);
            }

            // x_plt
            builder.appendQueryParameter(MTWebView.CommonUrlParam.x_plt.value, Integer.toString(54));

            // url is reassigned only after the build succeeds, so any exception above returns the
            // original string.
            url = builder.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * 给链接加上refParams参数
     *
     * @param url   待拼接原始链接
     * @param refParams  参数键值对
     * @return 结果uri
     */
    public static Uri buildUriWithRefParams(@NonNull String url, Map<String, String> refParams) {
        // The parsed URL is first passed through SchemeUriRewriter; with no ref parameters, the
        // rewritten URI is returned without other changes.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Uri rawUri = SchemeUriRewriter.rewrite(Uri.parse(url));

        if (CollectionUtils.isEmpty(refParams)) {
            return rawUri;
        }

        // The five ref keys fill PageInfo and ResImp, and appendRefParams decides whether they are
        // applied. Missing keys become null fields.
        PageInfo referencePageInfo = new PageInfo();
        referencePageInfo.pageName = refParams.get("ref_page_name");
        referencePageInfo.pageId = refParams.get("ref_page_id");
        referencePageInfo.keyParam = refParams.get("ref_key_param");

        ResImp resImp = new ResImp();
        resImp.posId = refParams.get("ref_pos_id");
        resImp.tdata = refParams.get("ref_tdata");

        Uri newUri = appendRefParams(rawUri, referencePageInfo, resImp);

        // appendRefParams returns null only when given a null URI, so this branch follows a null
        // result from the rewriter.
        if (newUri == null) {
            return null;
        }

        Uri.Builder builder = newUri.buildUpon();
        Set<String> newUriQueryNames = newUri.getQueryParameterNames();
        // Non-referral entries are added only when the URI lacks that name, so values already in
        // the link win over values in the map.
        for (String paramName : refParams.keySet()) {
            if (!TextUtils.equals(paramName, "ref_page_name")
                    && !TextUtils.equals(paramName, "ref_page_id")
                    && !TextUtils.equals(paramName, "ref_key_param")
                    && !TextUtils.equals(paramName, "ref_pos_id")
                    && !TextUtils.equals(paramName, "ref_tdata")
                    && !newUriQueryNames.contains(paramName)) {
                builder.appendQueryParameter(paramName, refParams.get(paramName));
            }
        }
        return builder.build();

    }

    /**
     * 用 schemePath 和 scheme 参数拼接成 scheme
     *
     * @param schemePath  scheme路径
     * @param params      需要拼到路由参数右边的参数
     * @return  拼接好的 scheme
     */
    public static Uri buildSchemeUri(@NonNull String schemePath, Map<String, String> params) {
        if (TextUtils.isEmpty(schemePath)) {
            return null;
        }

        // The path becomes the host of a fixed custom scheme, so "detail" with {id=1} yields that
        // scheme's "detail" host with query id=1.
        Uri.Builder builder = Uri.parse("brimevex://" + schemePath).buildUpon();

        if (!CollectionUtils.isEmpty(params)) {
            for (Map.Entry<String,String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.build();
    }

    /**
     * 这个方法可以为 GO_SPLIT 跳转生效
     *
     * @param inputUrl inputUrl
     * @return 转换后的链接
     */
    public static String transformScheme(String inputUrl) {
        // Returns null for empty or unparsable input. Each stage is logged so a wrong route can be
        // traced from the original link to the final one.
        if (TextUtils.isEmpty(inputUrl)) {
            return null;
        }

        Uri uri = null;

        try {
            uri = Uri.parse(inputUrl);
        } catch (Exception ignore) {
            // ignore
        }

        if (uri == null) {
            return null;
        }

        LogUtils.debug("==> scheme transform O:[" + uri.toString() + "]");

        // Jump splitPage
        Uri splitUri = rewritePathParam(uri);
        LogUtils.debug("==> scheme transform GO_SPLIT:[" + splitUri.toString() + "]");

        // RouterJump externalPageUrl
        Uri pageUri = resolveEmbeddedLink(splitUri);
        // Falls back to the input string if the page step yields null.
        String url = pageUri != null ? pageUri.toString() : inputUrl;

        LogUtils.debug("==> scheme transform PATH:[" + url + "]");

        return url;
    }

    /**
     * Uses the host, or the encoded path when there is no host, strips one leading slash, and
     * compares the result case-insensitively with the root name. An empty target is never root.
     */
    private static boolean isRootUri(Uri uri) {
        String target = uri.getHost();

        if (TextUtils.isEmpty(target)) {
            target = uri.getEncodedPath();
        }

        if (TextUtils.isEmpty(target)) {
            return false;
        }

        String schemePath = target.startsWith("/") ? target.substring(1) : target;

        return "".equalsIgnoreCase(schemePath);
    }

    /**
     * 识别 外链
     */
    public static boolean isExternalLink(String originUrl) {
        // Empty or unparsable input counts as external. When a scheme is present it decides on its
        // own: the link is external unless the scheme starts with the fixed prefix, and that check
        // is case-sensitive.
        if (TextUtils.isEmpty(originUrl)) {
            return true;
        }

        Uri uri = null;

        try {
            uri = Uri.parse(originUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uri == null) {
            return true;
        }

        String scheme = uri.getScheme();
        String url = uri.getPath();

        if (TextUtils.isEmpty(scheme) && TextUtils.isEmpty(url)) {
            return true;
        }

        if (!TextUtils.isEmpty(scheme)) {
            return !scheme.startsWith("solrato");
        }

        // Only schemeless links reach this point; their path, with one leading slash removed, is
        // checked by the final contains tests.
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        if (url.startsWith("/")) {
            url = url.substring(1);
        }

        return url.contains("") || url.contains("/");
    }

    /**
     * 归一链接 ， 不影响结构
     *
     * @param originUrl  原始链接
     * @return 归一化后的链接
     */
    public static String normalizeLink(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }

        // An external link is stored whole, percent-encoded with Uri.encode, after the result
        // prefix.
        boolean isExternal = isExternalLink(originUrl);
        Uri uri = null;
        String result = "";

        try {
            uri = Uri.parse(originUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uri == null) {
            return originUrl;
        }

        if (isExternal) {
            result = result + Uri.encode(originUrl);
        } else {
            // An internal link keeps only its host, or its encoded path when there is no host,
            // plus its query parameters. The scheme is dropped and the name is rebuilt on a fixed
            // prefix.
            String rawUrl = uri.getHost();

            if (TextUtils.isEmpty(rawUrl)) {
                rawUrl = uri.getEncodedPath();
            }

            if (TextUtils.isEmpty(rawUrl)) {
                return "";
            }

            if (rawUrl.startsWith("/")) {
                rawUrl = rawUrl.substring(1);
            }

            if (rawUrl == null) {
                return "";
            }

            Uri.Builder builder = Uri.parse("" + rawUrl).buildUpon();

            // Query parameters are added back in order, each with its first value.
            for (String name : uri.getQueryParameterNames()) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }

            result = builder.build().toString();
        }

        return result;
    }

    /**
     * 重写 path 中的路径参数， 改写为实际的调用路径
     *
     * @param uri  原始 uri
     * @return 重写后， 返回 最终的 路由调用
     */
    private static Uri rewritePathParam(Uri uri) {
        // Only root links with a non-empty path parameter are rewritten; anything else comes back
        // unchanged.
        if (!isRootUri(uri)) {
            return uri;
        }

        String path = uri.getQueryParameter("path");

        if (TextUtils.isEmpty(path)) {
            return uri;
        }

        // The path value becomes a leading-slash route. A root link with path=goods/detail&id=7
        // becomes /goods/detail?id=7. clearQuery also drops any query embedded in the path value
        // itself.
        Uri.Builder ruleUrlBuilder = Uri.parse("/" + path).buildUpon();

        ruleUrlBuilder.clearQuery();

        Set<String> params = uri.getQueryParameterNames();

        for (String key : params) {
            // The path parameter and blank names are skipped so only the route's own arguments
            // carry over.
            if (TextUtils.isEmpty(key) || "path".equalsIgnoreCase(key)) {
                continue;
            }

            ruleUrlBuilder.appendQueryParameter(key, uri.getQueryParameter(key));
        }

        return ruleUrlBuilder.build();
    }

    /**
     * A page link has the target "page", taken from the host or the path with one leading slash
     * removed, plus a non-empty embedded-link parameter. The other shapes return false.
     */
    private static boolean isPageLink(Uri uri) {
        String target = uri.getHost();

        if (TextUtils.isEmpty(target)) {
            target = uri.getEncodedPath();
        }
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        String virtualSchemePath = target.startsWith("/") ? target.substring(1) : target;
        return "page".equalsIgnoreCase(virtualSchemePath) && !TextUtils.isEmpty(uri.getQueryParameter(""));
    }

    /**
     * 1. 识别出 目标路径 为 page
     * <p>
     * 2. 内嵌链接， 转换为 普通链接  path = 内嵌链接
     *
     * @param portalUri 原始 uri
     * @return 结果
     */
    private static Uri resolveEmbeddedLink(Uri portalUri) {
        // Only page links are converted; the embedded URL is read again below and checked for
        // emptiness as a second guard.
        if (!isPageLink(portalUri)) {
            return portalUri;
        }

        String externalPageUrl =  portalUri.getQueryParameter("");
        if (TextUtils.isEmpty(externalPageUrl)) {
            return portalUri;
        }

        // 带 scheme 的链接不做转换
        if (!TextUtils.isEmpty(portalUri.getScheme())) {
            return portalUri;
        }

        // The embedded URL is made absolute by parseToBuilder when it is relative.
        String path = parseToBuilder(externalPageUrl).build().toString();

        Map<String, String> params = new HashMap<>();

        for (String name : portalUri.getQueryParameterNames()) {
            if (TextUtils.isEmpty(name)
                    || "".equalsIgnoreCase(name)
                    || "path".equalsIgnoreCase(name)) {
                continue;
            }

            // 只保留上报相关的参数
            if (ReportParams.Filter.isReportParam(name)) {
                params.put(name,portalUri.getQueryParameter(name));
            }
        }

        // The carried report parameters go through buildUriWithRefParams, so the target is also
        // rewritten by SchemeUriRewriter and gets referral tags when it has none.
        return buildUriWithRefParams(path, params);
    }

    private static Uri.Builder parseToBuilder(String url) {
        Uri uri = null;

        try {
            uri = Uri.parse(url);
        } catch (Exception ignore) {
            // ignore
        }

        // A failed parse is treated like a relative path.
        if (uri == null) {
            return buildRelativeBuilder(url);
        }

        String host = uri.getHost();
        String scheme = uri.getScheme();

        // 相对路径
        if (TextUtils.isEmpty(host) && TextUtils.isEmpty(scheme)) {
            return buildRelativeBuilder(url);
        }

        return uri.buildUpon();
    }

    private static Uri.Builder buildRelativeBuilder(String url) {
        // One leading slash is removed and the rest is joined straight onto UrlConfig.getBaseUrl()
        // with no slash added. "/a/b" becomes the base plus "a/b", so the result depends on how
        // the base URL ends.
        String path = url.startsWith("/") ? url.substring(1) : url;

        return Uri.parse(UrlConfig.getBaseUrl() + path).buildUpon();
    }
}
