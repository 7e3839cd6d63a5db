package com.brimevex.mall.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.entity.CommonEntity;
import com.brimevex.mall.listener.HttpResponseListener;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.utils.JsonUtils;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * BrowserActivity on the server stand-in's H5 page, for the browser and bridge tests. Start the
 * server (ApiServer.start()) in @BeforeClass first.
 */
public final class BrowserHost {

    private BrowserHost() {
    }

    public static String page() {
        return apiserver.ApiServer.start().baseUrl() + "h5/index.html";
    }

    /**
     * Loads the common config from the server stand-in and stores it as the app does; its h5_domain
     * lets MTWebView open the bridge on the stand-in's page.
     */
    public static void loadCommonConfig() throws Exception {
        final Object[] result = new Object[1];
        CommonModel.getInstance().loadData(null, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String json) {
                String data = JsonParser.parseString(json).getAsJsonObject().get("data").toString();
                CommonModel.getInstance().setCommonEntity(JsonUtils.fromJson(data, CommonEntity.class));
                result[0] = json;
            }

            @Override
            public void onFailure(Throwable error) {
                result[0] = error;
            }
        });
        waitFor(() -> result[0] != null);
        if (result[0] instanceof Throwable) {
            throw new AssertionError("common config not loaded", (Throwable) result[0]);
        }
    }

    public static ActivityController<BrowserActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url);
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The system WebView the X5 WebView falls back to (Robolectric's ShadowWebView). */
    public static android.webkit.WebView system(MTWebView webView) {
        return (android.webkit.WebView) webView.getView();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** The shown TextView under root with exactly this text, or null. */
    public static TextView shownText(View root, CharSequence text) {
        return (TextView) findView(root, v -> v instanceof TextView && v.isShown()
                && text.toString().equals(String.valueOf(((TextView) v).getText())));
    }

    /** The first view under root (root included) that matches, or null. */
    public static View findView(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
