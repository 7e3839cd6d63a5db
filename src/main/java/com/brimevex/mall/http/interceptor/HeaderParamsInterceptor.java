/*
 * Rebuilds every outgoing OkHttp request with an auth token, app, channel, location and device
 * headers, then hands it on down the chain. Two control headers on the incoming request steer the
 * rebuild and are stripped before sending: "not_waiting_token" picks which token getter is used,
 * and "mt-ignore" lists headers to drop. Dropping runs after all headers are added, so a caller
 * can suppress any header this class sets. Last, a passport header is injected synchronously when
 * the request carries a context header but no passport yet.
 */
package com.brimevex.mall.http.interceptor;

import android.text.TextUtils;
import android.util.Log;

import com.inno.innosdk.pb.InnoMain;
import com.inno.yodasdk.pb.Yoda;
import com.manager.DeviceIdManager;
import com.manager.FeatureManager;
import com.manager.ChannelTagManager;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.helper.DeviceHelper;
import com.brimevex.mall.http.HttpConfig;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.utils.AppVersionUtils;
import com.brimevex.mall.utils.ChannelUtils;
import com.brimevex.mall.utils.LogUtils;
import com.tujin.location.LocationManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderParamsInterceptor implements Interceptor {

    /**
     * Reads the location info string from the LocationManager singleton on each call; the result
     * is sent as a header value.
     */
    public String getTujinConfig() {
        return LocationManager.getInstance().getLocationInfo();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String versionName = AppVersionUtils.getVersionName();
        Request.Builder builder = request.newBuilder();

        // The marker header acts as a per-request switch: without it the token comes from
        // getNewestToken, with it from getToken, and the marker is removed so it never reaches the
        // server.
        if (TextUtils.isEmpty(request.header("not_waiting_token"))) {
            LogUtils.debug("HeaderParamsInterceptor", "waitingNewToken ---> 开始 获取最新token");
            builder.header("X-Token", LoginAndRefreshTokenModel.getInstance().getNewestToken());
            LogUtils.debug("HeaderParamsInterceptor", "");
        } else {
            builder.header("X-Token", LoginAndRefreshTokenModel.getInstance().getToken());
            builder.removeHeader("not_waiting_token");
        }

        // header() replaces any earlier value with the same name. A null version name is swapped
        // for a value so the builder is never handed null, which OkHttp rejects.
        builder.header("", versionName == null ? "" : versionName)
                .header("", ChannelUtils.getChannel())
                .header("", MainApp.getContext().getPackageName())
                .header("", Integer.toString(54))
                .header("platform", Integer.toString(54))
                .header("", getTujinConfig())
                .header("content-type", "application/json")
                .header("X-Device", DeviceHelper.getInstance().getDeviceId())
                .header("Accept", "")
                .header("", InnoMain.getInnoValue(MainApp.getContext()).getTk())
                .header("", InnoMain.getInnoValue(MainApp.getContext()).getTk());

        String userAgent = HttpConfig.getUserAgent();
        // The User-Agent is overridden only when HttpConfig supplies a non-empty value; otherwise
        // whatever the request already had is kept.
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }

        // 设备号
        String deviceId = DeviceIdManager.getInstance().getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            builder.header("", deviceId);
        }

        // 账号特征
        String feature = FeatureManager.getInstance().getFeature();
        // Only null is excluded, so an empty feature string is still sent. addHeader appends
        // rather than replaces, so a request that already had X-Feature ends up with two values.
        if (feature != null) {
            builder.addHeader("X-Feature", feature);
        }

        // 渠道标签
        String channee = ChannelTagManager.getInstance().getTag();
        if (!TextUtils.isEmpty(channee)) {
            builder.addHeader("X-Tag", channee);
        }

        // Appended unconditionally on every request that passes through here.
        builder.addHeader("pioneer", "brinotiaIM");

        // 移除调用方通过 mt-ignore 指定忽略的头部
        String ignoreHeaders = request.header("mt-ignore");
        if (!TextUtils.isEmpty(ignoreHeaders)) {
            // The list is split on commas without trimming, so "a, b" removes "a" and " b".
            String[] headers = ignoreHeaders.split(",");

            // split drops trailing empty strings, so an input such as "," yields an empty array
            // and nothing is removed. The loop is skipped in that case.
            if (headers.length > 0) {
                for (String headerName : headers) {
                    LogUtils.debug("HeaderParamsInterceptor", "HeaderParamsInterceptor::移除头部 ：" + headerName);
                    builder.removeHeader(headerName);
                }
            }

            // The control header itself is stripped last, so it is not forwarded even when it
            // listed no valid names.
            builder.removeHeader("mt-ignore");
        }

        String yodaContext = request.header("");
        String yodaHeader = request.header("X-Yoda-Passport");

        // 当存在 yoda上下文 切不存在 passport 时， 调用同步接口注入
        if (!TextUtils.isEmpty(yodaContext) && TextUtils.isEmpty(yodaHeader)) {
            builder.removeHeader("");

            // 调用耗时超过 20ms 时打印日志
            long startTime = System.currentTimeMillis();
            builder.addHeader("X-Yoda-Passport", Yoda.getPassport(yodaContext));
            long endTime = System.currentTimeMillis();

            // The call blocks the network thread, so any call taking more than 20 ms is logged as
            // an error. For example, a start of 1000 and an end of 1025 gives 25 and logs.
            if ((endTime - startTime ) > 20) {
                Log.e("HeaderParamsInterceptor","");
            }
        }

        // Proceeds with the rebuilt request; the original request object is left unchanged.
        return chain.proceed(builder.build());
    }
}
