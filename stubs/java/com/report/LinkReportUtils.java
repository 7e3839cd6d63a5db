// Stand-in for the maker's event-tracking library (com.report): builds report params, headers and tags from page info.
package com.report;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LinkReportUtils {
    // Prefix of the headers that carry the report params of an API call.
    public static final String HEADER_PREFIX = "X-Report-";

    private static final AtomicLong sPageSeq = new AtomicLong();

    /**
     * A page id is unique for each page shown: the page name, the time and a sequence number.
     */
    public static String getPageId(String pageName) {
        return (pageName == null ? "" : pageName) + "_" + System.currentTimeMillis() + "_" + sPageSeq.incrementAndGet();
    }

    // A new page info (with a new page id) for a page name.
    public static PageInfo createPageInfo(String pageName) {
        return new PageInfo(pageName, getPageId(pageName), null);
    }

    /**
     * The action part of a deep link, without its scheme: "brimevex://goods?id=1" gives "goods?id=1".
     */
    public static String getActionParams(String deeplink) {
        if (TextUtils.isEmpty(deeplink)) {
            return null;
        }
        int index = deeplink.indexOf("://");
        return index < 0 ? deeplink : deeplink.substring(index + 3);
    }

    /**
     * The ref_* params a link carries to the next page: the page it comes from and the position
     * clicked there. Empty values are left out.
     */
    public static HashMap<String, String> buildRefParams(PageInfo refPageInfo, ResImp resImp) {
        HashMap<String, String> params = new HashMap<>();
        if (refPageInfo != null) {
            putNotEmpty(params, ReportParams.REF_PAGE_NAME, refPageInfo.pageName);
            putNotEmpty(params, ReportParams.REF_PAGE_ID, refPageInfo.pageId);
            putNotEmpty(params, ReportParams.REF_KEY_PARAM, refPageInfo.keyParam);
        }
        if (resImp != null) {
            putNotEmpty(params, ReportParams.REF_POS_ID, resImp.posId);
            putNotEmpty(params, ReportParams.REF_TDATA, resImp.tdata);
        }
        return params;
    }

    /**
     * The report params of a page (and its referrer) and of a resource on it. Empty values are
     * left out.
     */
    public static HashMap<String, String> buildReportParams(ResImp resImp, ReportPage page) {
        HashMap<String, String> params = new HashMap<>();
        if (page != null) {
            PageInfo pageInfo = page.getPageInfo();
            if (pageInfo != null) {
                putNotEmpty(params, "page_name", pageInfo.pageName);
                putNotEmpty(params, "page_id", pageInfo.pageId);
                putNotEmpty(params, "key_param", pageInfo.keyParam);
            }
            PageInfo refPageInfo = page.getRefPageInfo();
            if (refPageInfo != null) {
                putNotEmpty(params, ReportParams.REF_PAGE_NAME, refPageInfo.pageName);
                putNotEmpty(params, ReportParams.REF_PAGE_ID, refPageInfo.pageId);
                putNotEmpty(params, ReportParams.REF_KEY_PARAM, refPageInfo.keyParam);
            }
            putNotEmpty(params, ReportParams.REF_POS_ID, page.getRefPosId());
            putNotEmpty(params, ReportParams.REF_TDATA, page.getRefTData());
        }
        if (resImp != null) {
            putNotEmpty(params, "pos_id", resImp.posId);
            putNotEmpty(params, "res_id", resImp.resId);
            putNotEmpty(params, "tdata", resImp.tdata);
        }
        return params;
    }

    /**
     * The report params as HTTP headers ("X-Report-page_name" ...); values are URL-encoded, as a
     * header value must be plain ASCII.
     */
    public static Map<String, String> buildHeaders(ResImp resImp, ReportPage page) {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, String> entry : buildReportParams(resImp, page).entrySet()) {
            headers.put(HEADER_PREFIX + entry.getKey(), Uri.encode(entry.getValue()));
        }
        return headers;
    }

    /**
     * The tag of an API call: its report params, for whoever reports the call.
     */
    public static Object buildReportTag(ResImp resImp, ReportPage page) {
        return buildReportParams(resImp, page);
    }

    /**
     * The params a page hands on: as the referrer of the next page (the ref params of from) and as
     * the caller of a request (the report headers of page).
     */
    public static HashMap<String, String> getParams(ReportPage from, ReportPage page) {
        HashMap<String, String> params = new HashMap<>();
        if (from != null) {
            params.putAll(buildRefParams(from.getPageInfo(), null));
        }
        if (page != null) {
            params.putAll(buildHeaders(null, page));
        }
        return params;
    }

    /** The report params of the page itself (see buildReportParams). */
    public static HashMap<String, String> getPageParams(ReportPage page) {
        return buildReportParams(null, page);
    }

    /** The report params of an API call from the page, as the headers it sends (see buildHeaders). */
    public static HashMap<String, String> buildParams(ResImp resImp, ReportPage page) {
        return new HashMap<>(buildHeaders(resImp, page));
    }

    /** The page's report params that the IM and chat calls carry (as headers, see buildParams). */
    public static HashMap<String, String> reportInfo(ReportPage page) {
        return buildParams(null, page);
    }

    /** The page's name, which an IM (re)connection names as its source. */
    public static String getPageSource(ReportPage page) {
        PageInfo pageInfo = getPageInfo(page);
        return pageInfo == null || pageInfo.pageName == null ? "" : pageInfo.pageName;
    }

    public static PageInfo getPageInfo(ReportPage page) {
        return page == null ? null : page.getPageInfo();
    }

    /** The key a link is reported under: the link without its scheme. */
    public static String getReportKey(String link) {
        return getActionParams(link);
    }

    /** The ref_* params that the page hands to the page it opens (the resource tapped, if any). */
    public static HashMap<String, String> buildPageLink(ReportPage page, ResImp resImp) {
        return buildRefParams(getPageInfo(page), resImp);
    }

    // The report params of a page as the query params of an API call.
    public static HashMap<String, String> getPageParam(ResImp resImp, ReportPage page) {
        return buildReportParams(resImp, page);
    }

    // The report headers of an API call, as a map for Retrofit's @HeaderMap.
    public static HashMap<String, String> buildHeader(ResImp resImp, ReportPage page) {
        return buildParams(resImp, page);
    }

    // The resource id of a goods in reports: its page link.
    public static String getGoodsResId(String goodsId) {
        return getGoodsLink(goodsId);
    }

    public static String formatGoodsId(String goodsId) {
        return getGoodsLink(goodsId);
    }

    // The page link of a goods ("goods?id=1"), as a resource's id in reports.
    public static String getGoodsLink(String goodsId) {
        return "goods?id=" + goodsId;
    }

    // The resource id of a float (its link).
    public static String getFloatResId(String link) {
        return link == null ? "" : link;
    }

    /** The page a link opens: an app link's host, a web link's address without its query. */
    public static String getLinkPage(String link) {
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        if (scheme != null && !scheme.startsWith("http")) {
            return uri.getHost();
        }
        int query = link.indexOf('?');
        return query < 0 ? link : link.substring(0, query);
    }

    private static void putNotEmpty(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
