/*
 * Shared helpers for the Robolectric tests: they run the main looper until a condition holds, open
 * BrowserActivity on the server's H5 page, and act as that page toward the JsToNative bridge. open
 * loads the common config first, then builds and sets up the activity. The constructor then takes
 * the web view, its Robolectric shadow and the interface registered as AndroidJS. Calls go in
 * through call on a thread named JavaBridge. Answers come back as javascript: URLs, which answer
 * parses from the shadow's last loaded URL. Static helpers also log in, read the report library's
 * stored events, search view trees and send a WeChat SDK auth response.
 */
package com.brimevex.mall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.entity.CommonEntity;
import com.brimevex.mall.listener.HttpResponseListener;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.webview.JsToNative;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The host side the tests share: waiting on the main looper, and BrowserActivity on the server
 * stand-in's H5 page with the bridge the page talks to (JsToNative called as the page calls it, the
 * answers read back from what MTWebView loads). Start the server (ApiServer.start()) in @BeforeClass first.
 */
public final class TestHost {

    public final ActivityController<BrowserActivity> controller;
    public final BrowserActivity activity;
    public final MTWebView webView;
    public final android.webkit.WebView systemWebView;
    public final ShadowWebView shadow;
    public final JsToNative bridge;

    /**
     * Numbers each getData callback, so an old answer for the same data type can't pass for the
     * new one.
     */
    private int mCalls;

    private TestHost(ActivityController<BrowserActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        // Read from the activity's field, which is why open sets the activity up before
        // constructing the host.
        webView = activity.mWebView;
        // The system WebView the X5 WebView falls back to (Robolectric's ShadowWebView).
        systemWebView = (android.webkit.WebView) webView.getView();
        shadow = shadowOf(systemWebView);
        bridge = (JsToNative) shadow.getJavascriptInterface("AndroidJS");
    }

    public static String page() {
        // Builds the page URL from the base URL of the server that ApiServer.start() returns.
        return apiserver.ApiServer.start().baseUrl() + "h5/index.html";
    }

    /** Loads the common config as the start does (its h5_domain opens the bridge to the page) and opens the page. */
    public static TestHost open() {
        return open(page());
    }

    public static TestHost open(String url) {
        // The config must be loaded before the activity is built, since the bridge to the page
        // depends on its h5_domain.
        loadCommonConfig();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url);
        // setup runs create through visible; the idle after it runs what the page load posted.
        TestHost host = new TestHost(Robolectric.buildActivity(BrowserActivity.class, intent).setup());
        idle();
        return host;
    }

    /** Loads the common config from the server stand-in and stores it as the app does. */
    public static void loadCommonConfig() {
        // A one-slot holder the anonymous listener can write: null means no reply yet, a String
        // success, a Throwable failure.
        final Object[] result = new Object[1];
        CommonModel.getInstance().loadData(null, new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String json) {
                // Takes the data object out of the reply envelope, reads it back as a CommonEntity
                // and installs it on the singleton.
                String data = JsonParser.parseString(json).getAsJsonObject().get("data").toString();
                CommonModel.getInstance().setCommonEntity(JsonUtils.fromJson(data, CommonEntity.class));
                result[0] = json;
            }

            @Override
            public void onFailure(Throwable error) {
                result[0] = error;
            }
        });
        // Replies are delivered through the main looper, which waitFor idles while polling; no
        // reply fails after 10 s.
        waitFor(() -> result[0] != null);
        if (result[0] instanceof Throwable) {
            throw new AssertionError("common config not loaded", (Throwable) result[0]);
        }
    }

    /** Logs in as the server stand-in's user (its mobile and SMS code) through the app's own login request. */
    public static void logIn() {
        com.google.gson.JsonObject user = apiserver.ApiServer.start().state().user;
        boolean[] done = {false};
        // The SMS code and mobile come from the server's user state; 1 and the empty string are
        // passed to the model's login as they stand.
        com.brimevex.mall.model.LoginAndRefreshTokenModel.getInstance().login(RuntimeEnvironment.getApplication(),
                new com.brimevex.mall.model.LoginAndRefreshTokenModel.ILoginCallback() {
                    @Override
                    public void onSuccess(com.brimevex.mall.entity.LoginAndRefreshTokenEntity data) {
                        done[0] = true;
                    }

                    @Override
                    public void onFail(Throwable t) {
                        throw new AssertionError("login failed", t);
                    }
                }, user.get("sms_code").getAsString(), user.get("mobile").getAsString(), 1, "");
        // done is set only by onSuccess, so a failed login never ends this wait in success.
        waitFor(() -> done[0]);
    }

    public static void idle() {
        // Runs every task due now on the main looper without moving its clock; delayed tasks stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers come back there), for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The 10000 ms limit is real time; the looper clock stays put here, so delayed posts never
        // run, which waitWithClock exists for.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs work posted by the reply that made the condition true.
        idle();
    }

    /**
     * Like waitFor, but the main looper's clock runs with the real one, so frames lay lists out
     * (OkHttp's timeouts read the same clock, which must not run ahead).
     */
    public static void waitWithClock(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // do-while: at least one 20 ms step always runs, and the condition is checked only after
        // each step.
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Moves the looper clock by the 20 ms just slept, keeping it level with real time; a 3
            // s countdown takes about 150 steps.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        } while (!condition.getAsBoolean());
    }

    /** What the report library keeps on the device (one JSON event a line), oldest first. */
    public static List<Map<String, String>> trackedEvents() throws IOException {
        // Lives under the app's files dir; without the file nothing has been tracked, and the
        // result is an empty list.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report/events.jsonl");
        List<Map<String, String>> events = new ArrayList<>();
        if (!file.exists()) {
            return events;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // Each line is parsed alone as a flat string-to-string map, in file order.
            events.add(new Gson().<Map<String, String>>fromJson(line, new TypeToken<Map<String, String>>() {
            }.getType()));
        }
        return events;
    }

    /** The last event the report library kept. */
    public static Map<String, String> lastTrackedEvent() throws IOException {
        List<Map<String, String>> events = trackedEvents();
        // With no events, size 0 gives index -1 and get throws.
        return events.get(events.size() - 1);
    }

    /** The shown TextView under root with exactly this text, or null. */
    public static TextView shownText(View root, CharSequence text) {
        // String.valueOf turns a null text into "null" before comparing; isShown also needs every
        // ancestor to be visible.
        return (TextView) findView(root, v -> v instanceof TextView && v.isShown()
                && text.toString().equals(String.valueOf(((TextView) v).getText())));
    }

    /** The first view under root (root included) that matches, or null. */
    public static View findView(View root, Predicate<View> match) {
        // Depth-first in child order, so the first match in layout order wins.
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

    /**
     * WeChat's answer to the app's pending authorization (errCode 0: the user agreed), sent from
     * context as WeChat sends it, to <applicationId>.wxapi.WXEntryActivity.
     */
    public static void answerAsWeChat(android.content.Context context, int errCode) {
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.errCode = errCode;
        // Only errCode 0 carries a code, made unique with nanoTime; any other errCode sends null.
        resp.code = errCode == 0 ? "wx-code-" + System.nanoTime() : null;
        // Echoes the state the app's WeChatApiManager holds for its pending request.
        resp.state = com.brimevex.mall.utils.WeChatApiManager.getWxState();
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        // The same token string goes in the bundle and in args.token below.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        // Sent to the app's own package, so the app receives it as a response from WeChat.
        com.tencent.mm.opensdk.channel.MMessageActV2.send(context, args);
    }

    /** Calls the bridge on another thread, as the web view's JavaBridge thread does, then runs what it posted. */
    public void call(Consumer<JsToNative> call) {
        // Bridge methods run off the main thread as on a device, so their posts to the main looper
        // are tested.
        Thread thread = new Thread(() -> call.accept(bridge), "JavaBridge");
        thread.start();
        try {
            // Waits at most 5 s; a thread still running after that does not stop the idle below.
            thread.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs what the bridge posted to the main thread, such as loading the callback URL.
        idle();
    }

    public void doAction(String action, String data, String callback) {
        // data is inserted raw as JSON, so callers pass a JSON literal; action goes in quotes with
        // no escaping.
        call(b -> b.doAction("{\"action\":\"" + action + "\",\"data\":" + data + "}", callback));
    }

    /** getData for a data type with its extra; the answer, which must come at once. */
    public JsonElement getData(String dataType, String extra) {
        // The second call for "user", for example, gets cb_user_2.
        String callback = "cb_" + dataType + "_" + (++mCalls);
        call(b -> b.getData("{\"dataType\":\"" + dataType + "\",\"extra\":" + extra + "}", callback));
        // Only the last loaded URL is read, so the answer must have been loaded during the call
        // itself; network answers need awaitAnswer.
        JsonElement answer = answer(callback);
        if (answer == null) {
            throw new AssertionError(dataType + " not answered");
        }
        return answer;
    }

    /** The last URL loaded into the page. */
    public String lastLoaded() {
        return shadow.getLastLoadedUrl();
    }

    /** The answer to callback, if it was the last thing loaded into the page, else null. */
    public JsonElement answer(String callback) {
        String url = lastLoaded();
        String prefix = "javascript:JSBridge.OnCallBack(";
        String suffix = ",'" + callback + "')";
        // javascript:JSBridge.OnCallBack({"a":1},'cb_user_2') gives {"a":1} for cb_user_2; any
        // later load hides the answer and gives null.
        if (url == null || !url.startsWith(prefix) || !url.endsWith(suffix)) {
            return null;
        }
        return JsonParser.parseString(url.substring(prefix.length(), url.length() - suffix.length()));
    }

    /** Waits for the answer to callback (network actions answer after the server replied). */
    public JsonElement awaitAnswer(String callback) {
        // Polls with the looper idled until the callback's URL is the last one loaded, then parses
        // it again.
        waitFor(() -> answer(callback) != null);
        return answer(callback);
    }
}
