/*
 * Builds request parameters as query strings, string maps and JSON bodies from plain values and
 * entity objects. Each method creates a new container, fills it and returns it, with no shared
 * state between calls. Map builders store getter results as returned, including nulls. JSON
 * builders catch JSONException by printing the stack trace and still return the object's current
 * text.
 */
package com.brimevex.mall.utils;

import android.text.TextUtils;

import com.brimevex.mall.entity.BaseParameters;
import com.brimevex.mall.entity.CouponParameters;
import com.brimevex.mall.entity.CouponReciveParameters;
import com.brimevex.mall.entity.HtmlResourceEntity;
import com.brimevex.mall.entity.PrepareOrderCheckoutH5;
import com.brimevex.mall.entity.RecommendParameters;
import com.brimevex.mall.entity.SearchParameters;
import com.brimevex.mall.entity.ShareGoodsParameters;
import com.brimevex.mall.entity.ShareMallParameters;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParamFactory {

    /**
     * Skips entries whose value is null and URL-encodes values but not keys, in the map's
     * iteration order. Example: {a="x y", b=null} gives "?a=x+y"; an empty map gives just "?".
     */
    public static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            if (params.get(key) == null) continue;
            try {
                sb.append(key).append("=")
                        .append(URLEncoder.encode(params.get(key), "UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // reached in practice; if it were, that pair would simply be left out.
                e.printStackTrace();
            }
        }
        if (sb.length() > 0) {
            // Removes the trailing "&" left by the loop; it runs only when at least one pair was
            // appended.
            sb.delete(sb.length() - 1, sb.length());
        }
        return "?" + sb.toString();
    }

    public static Map<String, String> platformParams() {
        Map<String, String> params = new HashMap<>();
        // Same content as platformMapParams, but returned through the Map interface.
        params.put("platform", "54");
        return params;
    }

    /**
     * Nothing is URL-encoded and no "?" is prepended; offset is appended as given, so null becomes
     * "offset=null". Example: (20, "abc", 1) gives "size=20&offset=abc&opt=1".
     */
    public static String paginationQuery(int size, String offset, int opt) {
        StringBuffer sb = new StringBuffer();
        sb.append("size=" + size).append("&").append("offset=" + offset).append("&").append("opt=" + opt);
        return sb.toString();
    }

    /**
     * A null or empty code, mobile or ref is left out, while type and platform are always present,
     * with platform written as a JSON number.
     */
    public static String loginJson(String code, String mobile, int type, String ref) {
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(code)) params.put("code", code);
            if (!TextUtils.isEmpty(mobile)) params.put("mobile", mobile);
            params.put("type", type);
            params.put("platform", 54);
            if(!TextUtils.isEmpty(ref))params.put("ref", ref);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Passes intent 0, which captchaJson treats as no intent and leaves out of the body.
     */
    public static String captchaRequestJson(String captcha, String mobile ,String token) {
        return captchaJson(captcha, mobile, 0, token);
    }

    /**
     * intent is written only when it is non-zero; the other three fields are put unconditionally,
     * and org.json drops a key whose value is null.
     */
    public static String captchaJson(String captcha, String mobile, int intent,String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("captcha_code",captcha);
            params.put("mobile", mobile);
            if (intent != 0) {
                params.put("intent", intent);
            }
            params.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Reads every field straight from the entity, so a null argument throws; money_type is turned
     * into text by string concatenation.
     */
    public static HashMap<String, String> prepareOrderParams(PrepareOrderCheckoutH5 h5OrderCheckout) {
        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id",  h5OrderCheckout.getGoods_id());
        params.put("goods_sku_id",  h5OrderCheckout.getGoods_sku_id());
        params.put("goods_quantity",  h5OrderCheckout.getGoods_quantity());
        params.put("goods_group_id", h5OrderCheckout.getGoods_group_id());
        params.put("group_order_id", h5OrderCheckout.getGroup_order_id());
        params.put("money_type", h5OrderCheckout.getMoney_type()+"");
        return  params;
    }

    public static String refreshTokenJson(String refreshToken) {
        JSONObject params = new JSONObject();
        try {
            params.put("refresh_token", refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    public static HashMap<String, String> queryParams(String query) {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", query);
        return params;
    }

    /**
     * All five keys are always present in the map, even when a getter returns null.
     */
    public static HashMap<String, String> searchParams(SearchParameters searchParameters) {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", searchParameters.getQ());
        params.put("offset", searchParameters.getOffset());
        params.put("size", searchParameters.getSize());
        params.put("sort", searchParameters.getSort());
        params.put("cat", searchParameters.getCat());
        return params;
    }

    public static HashMap<String, String> platformMapParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "54");
        return params;
    }

    public static String channelBuildJson(String channel, int build) {
        JSONObject params = new JSONObject();
        try {
            params.put("channel", channel);
            params.put("build", build);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    public static HashMap<String, String> pagingParams(BaseParameters baseParameters) {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", baseParameters.getOffset());
        params.put("size", baseParameters.getSize());
        params.put("sort", baseParameters.getSort());
        // ctx is read as a field while the other values come from getters.
        params.put("ctx", baseParameters.ctx);
        return params;
    }

    public static HashMap<String, String> recommendParams(RecommendParameters recommendParameters) {
        HashMap<String, String> params = new HashMap<>();
        params.put("clue", recommendParameters.getClue());
        // referer is made into text with +"", so a null object would be stored as the string
        // "null".
        params.put("referer", recommendParameters.getReferer()+"");
        params.put("size", recommendParameters.getSize());
        params.put("offset", recommendParameters.getOffset());
        params.put("ctx", recommendParameters.ctx);

        return params;
    }

    public static HashMap<String, String> couponListParams(CouponParameters couponParameters) {
        HashMap<String, String> params = new HashMap<>();
        // status is made into text by concatenation, unlike size and offset, which are stored as
        // returned.
        params.put("status", couponParameters.getStatus()+"");
        params.put("size", couponParameters.getSize());
        params.put("offset", couponParameters.getOffset());
        return  params;
    }

    public static String couponReceiveJson(CouponReciveParameters couponReciveParameters) {
        JSONObject params = new JSONObject();
        try {
            params.put("coupon_id", couponReciveParameters.getCoupon_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    public static HashMap<String, String> shareGoodsParams(ShareGoodsParameters shareGoodsParameters) {
        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id", shareGoodsParameters.getGoods_id());
        return  params;
    }

    public static HashMap<String, String> shareMallParams(ShareMallParameters shareMallParameters) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mall_id", shareMallParameters.getMall_id());
        return  params;
    }

    public static HashMap<String, String> itemTypeParams(int itemType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("item_type", itemType+"");
        return  params;
    }


    public static HashMap<String, String> resourceParams(HtmlResourceEntity entity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "54");
        params.put("os_version", DeviceInfoUtils.getOsVersion());
        params.put("app_version", AppVersionUtils.getVersionName());
        // A null entity yields an empty current_resource_version rather than a missing key; the
        // device and app values are read at call time.
        params.put("current_resource_version", entity == null ? "" : entity.getResource_version());
        params.put("model", DeviceInfoUtils.getModel());
        params.put("vendor", DeviceInfoUtils.getVendor());
        return  params;
    }

    public static HashMap<String, String> goodsIdParams(String goodsId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id", goodsId);
        return  params;
    }

    /**
     * Both values are stored as JSON strings.
     */
    public static String typeValueJson(String type, String value) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
}
