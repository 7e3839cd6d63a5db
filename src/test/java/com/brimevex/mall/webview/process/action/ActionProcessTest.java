/*
 * Exercises the JS bridge actions as a page sends them. Each action goes through doAction with a
 * callback name of its own, and the JSON the native side loads for that callback is read back
 * either at once with act or, for actions that wait on the server, with actAndWait. A local
 * ApiServer, started once for the class, holds the cart, collections, orders, reminders, user and
 * token that server-backed actions change and the tests inspect. The test registers itself on the
 * default EventBus so every posted event is recorded and can be found with event(). Each test
 * opens a new browser host and destroys it afterwards. A small ContentProvider stands in for the
 * calendar.
 */
package com.brimevex.mall.webview.process.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.app.R;
import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.event.model.CollectChangeEvent;
import com.brimevex.mall.event.model.OrderUpdateEvent;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.webview.H5SnapShotHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.payPt.billing.PayBilling;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/**
 * The JS bridge: the actions of JsToNative's static block, sent by doAction as the page sends them,
 * do their work and answer through MTWebView.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionProcessTest {

    /**
     * Shared by all tests. Changes to its state carry over between tests, which is why baselines
     * are read first and flags are removed in finally blocks.
     */
    private static ApiServer sServer;
    private TestHost mBrowser;
    /**
     * Every event received on the bus since registration, in the order posted. Tests clear it when
     * they need to tell later posts from earlier ones.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    @Before
    public void openBrowser() {
        mBrowser = TestHost.open();
        assertNotNull(mBrowser.bridge);
        // Registering is what feeds mEvents through onEvent. closeBrowser undoes it so the
        // instance does not stay subscribed after its test.
        EventBus.getDefault().register(this);
    }

    @After
    public void closeBrowser() {
        EventBus.getDefault().unregister(this);
        // A closing action may already have taken the activity down. The lifecycle is driven to
        // destroy only when it has not been destroyed yet.
        if (!mBrowser.activity.isDestroyed()) {
            mBrowser.controller.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onEvent(Object event) {
        mEvents.add(event);
    }

    @SuppressWarnings("unchecked")
    private <T> T event(Class<T> type) {
        for (Object event : mEvents) {
            if (type.isInstance(event)) {
                return (T) event;
            }
        }
        return null;
    }

    /**
     * A counter that makes each callback name unique, so an answer left from an earlier call is
     * never read as this one's.
     */
    private int mCalls;

    /** Sends the action with a callback of its own and returns the answer it loaded at once (null if none). */
    private JsonObject act(String action, String data) {
        // For example, the third act call for copy in a test uses the callback "cb_copy_3".
        String callback = "cb_" + action + "_" + (++mCalls);
        mBrowser.doAction(action, data, callback);
        JsonElement answer = mBrowser.answer(callback);
        // Gives null when nothing was loaded for the callback or when the answer is not an object,
        // as for a plain string answer.
        return answer == null || !answer.isJsonObject() ? null : answer.getAsJsonObject();
    }

    /** Same for an action that answers once the server replied. */
    private JsonObject actAndWait(String action, String data) {
        String callback = "cb_" + action + "_" + (++mCalls);
        mBrowser.doAction(action, data, callback);
        // Blocks until the host has an answer for the callback. getAsJsonObject throws if that
        // answer is not an object.
        return mBrowser.awaitAnswer(callback).getAsJsonObject();
    }

    private static int result(JsonObject answer) {
        // Throws if the answer has no "result" field, so a missing field fails the test.
        return answer.get("result").getAsInt();
    }

    private JsonElement getData(String dataType) {
        // Reads a page-visible value through getData with an empty JSON argument and returns only
        // its result field.
        return mBrowser.getData(dataType, "{}").getAsJsonObject().get("result");
    }

    private Intent nextStarted() {
        // Takes the next activity started on the application since the last call, or null if none
        // was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void titleActionsChangeWhatThePageReadsBack() {
        // The three values set here are read back through getData. Setting an alpha of 30 also
        // stops the title alpha from following scrolling.
        act("setTitleModelState", "{\"titleModelState\":\"1\"}");
        act("changeModelStyle", "{\"modelStyle\":\"2\"}");
        act("changeTitleAlpha", "{\"titleAlpha\":30}");
        assertEquals("1", getData("titleModelState").getAsString());
        assertEquals(30, getData("titleAlpha").getAsInt());
        assertEquals("2", getData("modelStyle").getAsString());
        assertFalse(mBrowser.webView.canChangeTitleAlphaByScroll());

        act("changeTitle", "{\"title\":\"订单详情\"}");
        // Finds the TextView in the title bar that shows the new title, or null if there is none.
        TextView title = TestHost.shownText(mBrowser.activity.mtTitleView, "订单详情");
        assertNotNull(title);
        // txtColor "#00ff00" parses to Color.GREEN on the same title view.
        act("changeTitleView", "{\"bgColor\":\"#ff0000\",\"txtColor\":\"#00ff00\"}");
        assertEquals(Color.GREEN, title.getCurrentTextColor());
    }

    @Test
    public void pageActionsResizeRefreshKeyboardAndReport() throws Exception {
        MTWebView webView = mBrowser.webView;
        float density = webView.getResources().getDisplayMetrics().density;
        // Sizes are in dp and converted to px with the screen density, then truncated: 200 *
        // density.
        act("changeWebViewSize", "{\"width\":200,\"height\":100,\"exact\":1}");
        assertEquals((int) (200 * density), webView.getLayoutParams().width);
        assertEquals((int) (100 * density), webView.getLayoutParams().height);

        // The WebView's parent is a SwipeRefreshLayout, which the refresh actions enable, disable
        // and stop.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) webView.getParent();
        act("refreshDisable", "{}");
        assertFalse(refresh.isEnabled());
        act("refreshEnable", "{}");
        assertTrue(refresh.isEnabled());
        refresh.setRefreshing(true);
        act("refreshComplete", "{}");
        assertFalse(refresh.isRefreshing());

        InputMethodManager imm = (InputMethodManager) mBrowser.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // show 1 opens the soft keyboard and show 0 closes it, as reported by the
        // InputMethodManager shadow.
        act("keyBoard", "{\"show\":1}");
        assertTrue(shadowOf(imm).isSoftInputVisible());
        act("keyBoard", "{\"show\":0}");
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // setPage stores the page and its referring page. commonReport then adds that page's name
        // and id to the tracked event along with its own fields.
        act("setPage", "{\"page_name\":\"h5_detail\",\"page_id\":\"p42\",\"ref_page_name\":\"home\"}");
        assertEquals("h5_detail", webView.getPage().getPageInfo().pageName);
        assertEquals("home", webView.getPage().getRefPageInfo().pageName);
        act("commonReport", "{\"type\":\"click\",\"pos\":\"buy\"}");
        Map<String, String> last = TestHost.lastTrackedEvent();
        assertEquals("buy", last.get("pos"));
        assertEquals("h5_detail", last.get("page_name"));
        assertEquals("p42", last.get("page_id"));

        String page = sServer.baseUrl() + "h5/index.html";
        // Saves the given HTML as a snapshot for the URL, answers 1, and leaves a path recorded
        // for that URL.
        JsonObject snapshot = act("snapshot", "{\"url\":\"" + page + "\",\"html\":\"<p>first screen</p>\"}");
        assertEquals(1, result(snapshot));
        assertNotNull(H5SnapShotHelper.getInstance().getPathOfSnapshot(page));

        // getRequestData answers with a JSON object right away.
        assertNotNull(act("getRequestData", "{}"));
    }

    @Test
    public void closingActionsCloseThePage() {
        // Each action is expected to finish the page. closeRefPage also posts a refresh event for
        // the named page, and cancelAccount also posts a logout event.
        String[][] actions = {{"back", "{}"}, {"closeModel", "{}"}, {"closeRefPage", "{\"pageName\":\"personal\"}"},
                {"cancelAccount", "{}"}};
        for (String[] action : actions) {
            // After an action has finished the page, a new host is opened so each action starts on
            // a live activity.
            if (mBrowser.activity.isFinishing()) {
                mBrowser.controller.pause().stop().destroy();
                mBrowser = TestHost.open();
            }
            mBrowser.doAction(action[0], action[1], "cb");
            assertTrue(action[0] + " closes the page", mBrowser.activity.isFinishing());
        }
        PageNeedRefreshActionProcess.PageNeedRefreshEvent refresh = event(PageNeedRefreshActionProcess.PageNeedRefreshEvent.class);
        assertEquals("personal", refresh.pageName);
        assertNotNull("cancelAccount logs out", event(LoginActivity.LoginEvents.LogoutEvent.class));
    }

    @Test
    public void clipboardActions() {
        // A copy answers 1, shows a toast, and keeps the text in
        // CopyActionProcessor.clipboardContent, which getClipBoard reads back.
        JsonObject copied = act("copy", "{\"content\":\"ORDER-42\"}");
        assertEquals(1, result(copied));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ORDER-42", CopyActionProcessor.clipboardContent);
        assertEquals("ORDER-42", act("getClipBoard", "{}").get("result").getAsString());

        // Empty content is still accepted, and the system clipboard really holds "" rather than
        // the old text. A copy with no content at all answers 0.
        assertEquals(1, result(act("changeClipBoard", "{\"content\":\"\"}")));
        ClipboardManager clipboard = (ClipboardManager) mBrowser.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("", act("getClipBoard", "{}").get("result").getAsString());
        assertEquals(0, result(act("copy", "{}")));
    }

    @Test
    public void serverActionsChangeTheServerState() {
        // The cart key is goodsId/skuId. getOrDefault gives 0 when that line is not in the cart
        // yet, since earlier tests may have added to it.
        int before = sServer.state().cart.getOrDefault("g1/102", 0);
        // Adding 2 raises the server's count by 2 and posts a refresh event for the shopping cart
        // page.
        JsonObject added = actAndWait("addShoppingCart", "{\"goodsId\":\"g1\",\"skuId\":\"102\",\"num\":2}");
        assertEquals(0, added.get("code").getAsInt());
        assertEquals(before + 2, (int) sServer.state().cart.get("g1/102"));
        assertEquals("shopping_cart", event(PageNeedRefreshActionProcess.PageNeedRefreshEvent.class).pageName);
        // An unknown sku is refused by the server with code 400004, which is passed on in the
        // answer.
        JsonObject refused = actAndWait("addShoppingCart", "{\"goodsId\":\"g1\",\"skuId\":\"nope\"}");
        assertEquals(400004, refused.get("code").getAsInt());

        // Collecting and cancelling change the server's collected set, and the collect change is
        // also posted as an event.
        assertEquals(0, actAndWait("goodsCollect", "{\"goodsId\":\"g2\"}").get("code").getAsInt());
        assertTrue(sServer.state().collected.contains("g2"));
        assertTrue(event(CollectChangeEvent.class).getCollectData().contains("g2"));
        assertEquals(0, actAndWait("goodsCancelCollect", "{\"goodsId\":\"g2\"}").get("code").getAsInt());
        assertFalse(sServer.state().collected.contains("g2"));

        JsonObject order = new JsonObject();
        order.addProperty("id", "o-action");
        // The order is put into the server state first so the delete can find it. The delete also
        // posts an OrderUpdateEvent with its id.
        sServer.state().orders.add(order);
        assertEquals(0, actAndWait("deleteOrder", "{\"orderId\":\"o-action\"}").get("code").getAsInt());
        assertTrue(sServer.state().deletedOrders.contains("o-action"));
        assertEquals("o-action", event(OrderUpdateEvent.class).orderId);
        // Events are cleared so the null check below sees only what the second, refused delete
        // posts.
        mEvents.clear();
        assertEquals(404003, actAndWait("deleteOrder", "{\"orderId\":\"o-action\"}").get("code").getAsInt());
        assertNull("a refused delete tells no page", event(OrderUpdateEvent.class));

        // The akSk answer carries the server's keys under data; the ak value starts with "ak-".
        JsonObject akSk = actAndWait("akSk", "{}");
        assertTrue(akSk.getAsJsonObject("data").get("ak").getAsString().startsWith("ak-"));
        JsonObject profile = actAndWait("userInfoUpdate", "{}");
        assertEquals(1, result(profile));
    }

    @Test
    public void loginActionsOpenTheLoginScreenAndAnswerTheLogin() {
        LoginAndRefreshTokenModel model = LoginAndRefreshTokenModel.getInstance();
        // Logging out first makes the login action open the login screen instead of answering at
        // once.
        model.logout();
        mBrowser.doAction("login", "{}", "cb_login_page");
        Intent page = nextStarted();
        assertEquals(LoginActivity.class.getName(), page.getComponent().getClassName());
        // No answer is sent until the login itself completes.
        assertNull(mBrowser.answer("cb_login_page"));

        // The phone number and SMS code are taken from the server's user, so the login screen's
        // request succeeds.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, page).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(sServer.state().user.get("mobile").getAsString());
        ((EditText) login.findViewById(R.id.et_login_code)).setText(sServer.state().user.get("sms_code").getAsString());
        login.findViewById(R.id.tv_login).performClick();
        // The answer to the original callback arrives only after the login screen has finished
        // logging in.
        assertEquals(1, result(mBrowser.awaitAnswer("cb_login_page").getAsJsonObject()));
        // Already logged in, the login action answers 1 at once.
        assertEquals(1, result(act("login", "{}")));
        String token = model.getToken();
        // tokenExpired answers at once while the refresh runs on its own. waitFor polls until the
        // stored token changes, and it must end up equal to the server's.
        assertEquals(1, result(act("tokenExpired", "{}")));
        TestHost.waitFor(() -> !token.equals(model.getToken()));
        assertEquals(sServer.state().token, model.getToken());

        // logOut answers 1, posts a LogoutEvent, and clears the login state.
        assertEquals(1, result(act("logOut", "{}")));
        assertNotNull(event(LoginActivity.LoginEvents.LogoutEvent.class));
        assertFalse(model.getIsLogin());
    }

    @Test
    public void paymentsAnswerUnpaidUnlessTheTestPaid() {
        // With no recorded payment, each payment action answers result 0 and msg "cancelled".
        for (String action : new String[]{"wxPay", "aliPay", "qqPay"}) {
            JsonObject answer = act(action, "{\"orderId\":\"o1\"}");
            assertEquals(action, 0, result(answer));
            assertEquals(action, "cancelled", answer.get("msg").getAsString());
        }
        // Once the order id is marked as paid, the payment for that order answers 1.
        PayBilling.setPaid("o-paid");
        assertEquals(1, result(act("aliPay", "{\"orderId\":\"o-paid\"}")));
    }

    @Test
    public void outsideActionsStartTheirIntents() {
        Application app = RuntimeEnvironment.getApplication();
        // openOuterScheme starts an ACTION_VIEW intent with the scheme as its data.
        assertEquals(1, result(act("openOuterScheme", "{\"scheme\":\"weixin://dl/business\"}")));
        Intent outer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outer.getAction());
        assertEquals("weixin://dl/business", outer.getDataString());

        // While the package has no launcher activity, openThirdApp answers 0 and starts nothing.
        // Registering a MAIN/LAUNCHER filter for it makes the launch resolve and answer 1.
        assertEquals(0, result(act("openThirdApp", "{\"packageName\":\"com.other.app\"}")));
        assertNull(nextStarted());
        ComponentName other = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        assertEquals(1, result(act("openThirdApp", "{\"packageName\":\"com.other.app\"}")));
        assertEquals("com.other.app", nextStarted().getComponent().getPackageName());

        // The system settings action opens the app details screen for this package through a
        // package: URI.
        act("goToSystemSetting", "{}");
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // reviewApp opens the store details URI for this package. upgrade starts a view of the APK
        // URL it was given.
        assertEquals(1, result(act("reviewApp", "{}")));
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
        String apk = sServer.baseUrl() + "h5/download/app.apk";
        assertEquals(1, result(act("upgrade", "{\"url\":\"" + apk + "\",\"version\":\"9.9.9\"}")));
        assertEquals(apk, nextStarted().getDataString());

        // share wraps an ACTION_SEND intent in a chooser under EXTRA_INTENT. The text starts with
        // the title, a newline, and the URL.
        assertEquals(1, result(act("share", "{\"title\":\"好物\",\"url\":\"" + sServer.baseUrl() + "h5/index.html\"}")));
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("好物\n" + sServer.baseUrl()));

        // An in-app URL opens BrowserActivity. Only the start of its url extra is checked.
        act("openSchema", "{\"scheme\":\"" + sServer.baseUrl() + "h5/index.html\"}");
        Intent browser = nextStarted();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url").startsWith(sServer.baseUrl() + "h5/index.html"));

        // The contact picker is started for a result. Returning RESULT_CANCELED makes the action
        // answer 0.
        mBrowser.doAction("selectSingleContact", "{}", "cb_pick");
        Intent pick = shadowOf(mBrowser.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mBrowser.activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        TestHost.idle();
        assertEquals(0, result(mBrowser.answer("cb_pick").getAsJsonObject()));
    }

    @Test
    public void actionsWhoseScreenIsNotInThisBuildSaySo() {
        // Each row pairs an action with the msg it answers along with result 0.
        String[][] actions = {{"addressSelect", "no page address_select"}};
        for (String[] action : actions) {
            JsonObject answer = act(action[0], "{}");
            assertEquals(action[0], 0, result(answer));
            assertEquals(action[0], action[1], answer.get("msg").getAsString());
        }
        // Neither playVideo nor openMiniProgram starts an activity; they answer with a message and
        // an errCode of -1.
        assertEquals("no page playvideo", act("playVideo", "{\"url\":\"" + sServer.baseUrl() + "v.mp4\"}").get("msg").getAsString());
        assertEquals(-1, act("openMiniProgram", "{\"userName\":\"gh_1\"}").get("errCode").getAsInt());
        assertNull(nextStarted());
    }

    @Test
    public void deviceActions() {
        // showRewardMsg shows its msg as a toast and answers 1. Without a msg it answers 0.
        assertEquals(1, result(act("showRewardMsg", "{\"msg\":\"获得10金币\"}")));
        assertEquals("获得10金币", ShadowToast.getTextOfLatestToast());
        assertEquals(0, result(act("showRewardMsg", "{}")));

        // The shadow vibrator is marked as present so shakePhone can run, and the shadow records
        // the requested 300 ms.
        shadowOf((android.os.Vibrator) mBrowser.activity.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(true);
        assertEquals(1, result(act("shakePhone", "{\"duration\":300}")));
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) mBrowser.activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertEquals(300, vibrator.getMilliseconds());

        // Without a step counter or a URL, these actions answer with a message that says so.
        assertEquals("no step counter", act("getStepCount", "{}").get("msg").getAsString());
        assertEquals("no url", act("playSound", "{}").get("msg").getAsString());

        // permissions are asked from the page's activity; a refusal answers the page
        mBrowser.doAction("selectAllContacts", "{}", "cb_contacts");
        // The first call asks for READ_CONTACTS. Answering that request code with a denial makes
        // the action reply "permission denied".
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(mBrowser.activity).getLastRequestedPermission().requestedPermissions[0]);
        int requestCode = shadowOf(mBrowser.activity).getLastRequestedPermission().requestCode;
        mBrowser.activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestHost.idle();
        assertEquals("permission denied", mBrowser.answer("cb_contacts").getAsJsonObject().get("msg").getAsString());

        // Once the permission is granted, the same action answers at once with a JSON array as its
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        JsonObject contacts = act("selectAllContacts", "{}");
        assertTrue(contacts.get("result").isJsonArray());
    }

    /**
     * The picture is carried inline as a data URI and is used both as a title button icon and as
     * the picture to save.
     */
    private static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private View cartButton() {
        // Finds the title bar child whose content description is "cart", or null. String.valueOf
        // turns a missing description into "null", so that call never gets null.
        return TestHost.findView(mBrowser.activity.mtTitleView, v -> "cart".contentEquals(String.valueOf(v.getContentDescription())));
    }

    @Test
    public void titleButtonsComeAndGoAndAnswerTheirTap() {
        // The icon is loaded asynchronously, so the test waits for the button to appear. A tap
        // answers cb_btn with the button's id.
        mBrowser.doAction("addTitleBtn", "{\"id\":\"cart\",\"icon\":\"" + PNG + "\"}", "cb_btn");
        TestHost.waitFor(() -> cartButton() != null);
        cartButton().performClick();
        TestHost.idle();
        assertEquals("cart", mBrowser.answer("cb_btn").getAsJsonObject().get("result").getAsString());

        // After removeTitleBtn, no view in the title bar carries that description.
        act("removeTitleBtn", "{\"id\":\"cart\"}");
        assertNull(cartButton());
    }

    @Test
    public void calendarAlbumAndSeckillActionsWriteWhereTheyKeepThings() {
        Application app = RuntimeEnvironment.getApplication();
        // Puts the fake Calendar provider under the calendar authority and grants the calendar
        // permissions the action checks.
        org.robolectric.Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // startTime is in seconds, and the stored DTSTART is in milliseconds: 1900000000 * 1000 =
        // 1900000000000. eventId is the row count that the fake provider returns, which is 1 for
        // the first insert.
        JsonObject calendar = act("addCalendarEvent", "{\"title\":\"秒杀\",\"startTime\":1900000000}");
        assertEquals(1, result(calendar));
        assertTrue(calendar.get("eventId").getAsLong() > 0);
        ContentValues event = Calendar.sRows.get(CalendarContract.Events.CONTENT_URI.getPath()).get(0);
        assertEquals("秒杀", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(1900000000000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));

        JsonObject saved = actAndWait("savePicToAlbum", "{\"url\":\"" + PNG + "\"}");
        assertEquals(1, result(saved));
        assertTrue(saved.get("uri").getAsString().startsWith("content://media/"));

        // With overlays allowed and a start one hour ahead, type 0 sets a reminder the server
        // records as 1, and type 1 cancels it to 0.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        long start = System.currentTimeMillis() / 1000 + 3600;
        JsonObject remind = actAndWait("seckillRemind", "{\"key\":\"sk-9\",\"ts\":" + start + ",\"title\":\"保温杯\",\"link\":\"goods?id=g2\",\"type\":0}");
        assertEquals(1, result(remind));
        assertEquals(1, remind.get("status").getAsInt());
        assertEquals(1, (int) sServer.state().reminders.get("sk-9"));
        JsonObject cancel = actAndWait("seckillRemind", "{\"key\":\"sk-9\",\"ts\":" + start + ",\"type\":1}");
        assertEquals(0, cancel.get("status").getAsInt());
        assertEquals(0, (int) sServer.state().reminders.get("sk-9"));
    }

    @Test
    public void aSeckillReminderKeptOnlyInTheCalendarIsCancelled() {
        org.robolectric.Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // With overlays not allowed, the reminder is set through the calendar. Cancelling it still
        // answers status 0 and clears the server's record.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        long start = System.currentTimeMillis() / 1000 + 3600;
        assertEquals(1, result(actAndWait("seckillRemind", "{\"key\":\"sk-8\",\"ts\":" + start + ",\"title\":\"保温杯\",\"type\":0}")));
        JsonObject cancel = actAndWait("seckillRemind", "{\"key\":\"sk-8\",\"ts\":" + start + ",\"type\":1}");
        assertEquals(0, cancel.get("status").getAsInt());
        assertEquals(0, (int) sServer.state().reminders.get("sk-8"));
    }

    @Test
    public void aSeckillReminderTheServerRefusesFailsAndLeavesNoAlarm() {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // The flag makes the server refuse reminders. It sits on shared state, so finally removes
        // it even if an assertion fails.
        sServer.state().app.addProperty("remind_refused", true);
        try {
            long start = System.currentTimeMillis() / 1000 + 3600;
            assertEquals(0, result(actAndWait("seckillRemind", "{\"key\":\"sk-7\",\"ts\":" + start + ",\"title\":\"保温杯\",\"type\":0}")));
            AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
            // A refused reminder answers 0 and schedules no alarm.
            assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        } finally {
            sServer.state().app.remove("remind_refused");
        }
    }

    /** The phone's calendar, which the host has not got: keeps the inserted rows by table. */
    public static class Calendar extends ContentProvider {
        /**
         * Rows are keyed by URI path. The map is static so the test can read what the provider
         * stored, and onCreate clears it each time the provider is set up.
         */
        static final Map<String, List<ContentValues>> sRows = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            sRows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries return an empty cursor with the requested columns, or a single _id column
            // when none are requested.
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = sRows.computeIfAbsent(uri.getPath(), path -> new ArrayList<>());
            rows.add(values);
            // The returned id is the row count for that table after the insert, so the first event
            // gets id 1. Any query string is dropped from the URI.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shareSendsWhatSetShareDataKept() {
        // setShareData stores the title, desc and URL. A share with no data then sends them joined
        // by newlines.
        assertEquals(1, result(act("setShareData", "{\"title\":\"好物推荐\",\"desc\":\"限时\",\"url\":\"" + sServer.baseUrl() + "h5/index.html\"}")));
        assertEquals(1, result(act("share", "{}")));
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好物推荐\n限时\n" + sServer.baseUrl() + "h5/index.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eventActionsTellTheNativePages() {
        // pageNeedRefresh posts the named page, refreshCart posts shopping_cart, and updateOrder
        // posts the order id.
        act("pageNeedRefresh", "{\"pageName\":\"personal\"}");
        assertEquals("personal", event(PageNeedRefreshActionProcess.PageNeedRefreshEvent.class).pageName);
        mEvents.clear();
        assertEquals(1, result(act("refreshCart", "{}")));
        assertEquals("shopping_cart", event(PageNeedRefreshActionProcess.PageNeedRefreshEvent.class).pageName);
        assertEquals(1, result(act("updateOrder", "{\"orderId\":\"o9\"}")));
        assertEquals("o9", event(OrderUpdateEvent.class).orderId);

        // a page binds its handler to the order event, and drops it again
        act("bind", "{\"event\":\"order_update\",\"handler\":\"onOrder\"}");
        // While the page handler is bound, an order event is sent to onOrder with its order_id.
        // After unBind, o11 is not delivered.
        EventBus.getDefault().post(new OrderUpdateEvent("o10"));
        TestHost.idle();
        assertTrue(mBrowser.lastLoaded(), mBrowser.lastLoaded().contains("{\"order_id\":\"o10\"},'onOrder'"));
        act("unBind", "{\"event\":\"order_update\",\"handler\":\"onOrder\"}");
        EventBus.getDefault().post(new OrderUpdateEvent("o11"));
        TestHost.idle();
        assertFalse(mBrowser.lastLoaded().contains("o11"));
        // addSearchWord posts a SearchWordEvent carrying the word.
        act("addSearchWord", "{\"word\":\"保温杯\"}");
        assertEquals("保温杯", event(AddSearchWordActionProcessor.SearchWordEvent.class).word);
        act("featureNeedRefresh", "{}");
        // the features are loaded again (the feature service is not here: empty, no longer unknown)
        assertEquals("", com.manager.FeatureManager.getInstance().getFeatures());
    }

    @Test
    public void unknownActionsAreIgnoredAndAWebViewProcessorOverridesTheStaticOne() {
        // An unknown action loads nothing, so the last loaded URL stays the same.
        String before = mBrowser.lastLoaded();
        mBrowser.doAction("noSuchAction", "{}", "cb_none");
        assertEquals(before, mBrowser.lastLoaded());

        // A processor registered on the WebView for copy is used in place of the static one and
        // answers with a plain string.
        ActionProcess own = new ActionProcess() {
            @Override
            public String action() {
                return "copy";
            }

            @Override
            public void process(MTWebView webView, Map<String, Object> data, String callback) {
                webView.doCallback(callback, "own copy");
            }
        };
        mBrowser.webView.registerProcessor(own);
        mBrowser.doAction("copy", "{\"content\":\"x\"}", "cb_copy");
        assertEquals("own copy", mBrowser.answer("cb_copy").getAsString());
        // Once it is unregistered, copy goes back to the static processor, which answers 1.
        mBrowser.webView.unRegisterProcessor("copy");
        assertEquals(1, result(act("copy", "{\"content\":\"x\"}")));
    }
}
