/*
 * Shared plumbing for processors that open screens, ask for permissions or call the shop API.
 * Screens resolve to intents by ARouter path or by class name, and give null when they cannot be
 * found, so callers answer the page with fail. Activity results and permission answers come back
 * through callbacks that are registered on the web view under a request code before the request is
 * made. Server calls are queued with Retrofit, and each outcome answers the page once.
 */
package com.brimevex.mall.webview.process.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.http.ApiServiceFactory;
import com.report.LinkReportUtils;

import java.util.Map;

import io.reactivex.functions.Consumer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * What the page-opening, permission and server processors share: screens by ARouter path (a path
 * not in this build answers the page with an error), results and permission answers through the
 * web view's MTSource, and the shop API calls.
 */
final class ActionPages {

    private ActionPages() {
    }

    /** {"result": 0, "msg": msg}: the answer when a processor cannot do its work. */
    static Map<String, Object> fail(String msg) {
        // Built on result(0) so that a failure has the same shape as any other answer, with msg
        // added beside it.
        Map<String, Object> result = ActionArgs.result(0);
        result.put("msg", msg);
        return result;
    }

    /** The intent of the activity at an ARouter path, or null when the path is not in this build. */
    static Intent intentOf(Context context, String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        try {
            // completion fills the destination and extras from the route table and throws when the
            // path is unknown; that case maps to null instead of propagating.
            LogisticsCenter.completion(postcard);
        } catch (NoRouteFoundException e) {
            return null;
        }
        Class<?> destination = postcard.getDestination();
        // A route whose destination is not an Activity subclass also gives null, since only
        // activities can be started from here.
        if (destination == null || !Activity.class.isAssignableFrom(destination)) {
            return null;
        }
        return new Intent(context, destination).putExtras(postcard.getExtras());
    }

    /** Same as {@link #intentOf} for a screen without a path: by its class name. */
    static Intent intentOfClass(Context context, String className) {
        try {
            Class<?> destination = Class.forName(className);
            // A class that exists but is not an activity gives null, the same as an unknown name.
            return Activity.class.isAssignableFrom(destination) ? new Intent(context, destination) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Starts an activity from the page, as a new task when its context is not an activity. */
    static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts the screen; its result comes back to onResult. False when there is no page to start it from. */
    static boolean startForResult(MTWebView webView, Intent intent, int requestCode, MTWebView.ActivityResultCallBack onResult) {
        MTWebView.MTSource source = webView.getMtSource();
        Context context = webView.getRealContext();
        // With neither an MTSource nor an Activity context, nothing can receive the result, so
        // nothing is registered and the caller answers the page.
        if (source == null && !(context instanceof Activity)) {
            return false;
        }
        // The callback is registered before starting so that it is in place when the result
        // arrives under requestCode; an MTSource, when present, takes precedence over the
        // activity.
        webView.registerActivityResult(requestCode, onResult);
        if (source != null) {
            source.startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
        return true;
    }

    /** Runs onGranted once the permissions are held, asking for them first; a refusal answers the page. */
    static void withPermissions(final MTWebView webView, int requestCode, final String callback,
                                final Runnable onGranted, String... permissions) {
        // granted starts true and is ANDed over every permission, so one missing permission sends
        // the request for all of them; an empty list counts as granted.
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(webView.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onGranted.run();
            return;
        }
        // The callback is registered before the request goes out; any refused entry in results
        // answers fail, and onGranted does not run.
        webView.registerPermissionCallback(requestCode, (code, asked, results) -> {
            for (int result : results) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    webView.doCallback(callback, fail("permission denied"));
                    return;
                }
            }
            onGranted.run();
        });
        MTWebView.MTSource source = webView.getMtSource();
        Context context = webView.getRealContext();
        // The request goes through the MTSource when there is one, otherwise straight to the
        // Activity; with neither, the page hears "permission denied" at once.
        if (source != null) {
            source.requestPermissions(requestCode, permissions);
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        } else {
            webView.doCallback(callback, fail("permission denied"));
        }
    }

    static ShopActionApi api() {
        return ApiServiceFactory.create(ShopActionApi.class);
    }

    static Map<String, String> headers(MTWebView webView) {
        // The headers depend on the web view's current page, so they are built for each call
        // rather than shared.
        return LinkReportUtils.buildHeaders(null, webView.getPage());
    }

    /**
     * Answers the page with the server's {code, message, data}; onDone runs first when code is 0.
     */
    static void request(Call<Map<String, Object>> call, final MTWebView webView, final String callback,
                        final Consumer<Map<String, Object>> onDone) {
        call.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                Map<String, Object> body = response.body();
                // Retrofit leaves body null on a non-2xx status, so such a reply is answered as
                // fail with the status, for example "HTTP 500".
                if (body == null) {
                    webView.doCallback(callback, fail("HTTP " + response.code()));
                    return;
                }
                Object code = body.get("code");
                // Gson gives code as a Double, so it is compared by intValue; a missing or
                // non-numeric code skips onDone, but the body still goes to the page.
                if (code instanceof Number && ((Number) code).intValue() == 0 && onDone != null) {
                    // An exception from onDone is printed and swallowed, so the page still gets
                    // its answer.
                    try {
                        onDone.accept(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                webView.doCallback(callback, body);
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                // Network and conversion errors answer fail with the throwable's message, which
                // may be null.
                webView.doCallback(callback, fail(t.getMessage()));
            }
        });
    }
}
