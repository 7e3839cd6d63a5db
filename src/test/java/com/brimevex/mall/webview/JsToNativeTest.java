/*
 * Drives the web bridge of a page opened by TestHost: it calls gotoNative, getData and putData
 * with the JSON a page would send, then checks routes, toasts, started activities and answers.
 * Before each test RouteRecorder is registered with ARouter's LogisticsCenter, so every
 * navigation's Postcard lands in sSeen before ARouter resolves its route. Each case clears sSeen
 * and the toast shadow first, so its checks see only its own call. After each test the activity is
 * torn down and the LocationManager location is reset to null, so a location set in one test never
 * reaches another.
 */
package com.brimevex.mall.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.PretreatmentService;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.brimevex.mall.TestHost;
import com.brimevex.mall.helper.DeviceHelper;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.utils.StatusBarUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrato.protocol.location.LocationVO;
import com.tujin.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/**
 * The JS bridge: gotoNative, getData and putData called as the page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class JsToNativeTest {

    /**
     * Started once for the class and shared by every test; it is never stopped in this class.
     */
    private static ApiServer sServer;
    /**
     * A new one per test, holding the activity, its controller, the bridge and the answers loaded
     * back into the page.
     */
    private TestHost mBrowser;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    @Before
    public void openBrowser() throws Exception {
        // Runs before the page opens, so the recorder is already in ARouter's tables when any
        // gotoNative call navigates.
        RouteRecorder.register();
        mBrowser = TestHost.open();
        assertNotNull("the page on 127.0.0.1 gets the bridge", mBrowser.bridge);
    }

    @After
    public void closeBrowser() {
        // Drives the activity through its lifecycle; clearing the location afterwards keeps the
        // one set in getDataAnswersLocationAndAddress from answering location in other tests.
        mBrowser.controller.pause().stop().destroy();
        LocationManager.getInstance().setLocation(null);
    }

    /**
     * Calls the bridge through mBrowser.call with the callback name "cb"; the route, toast or
     * activity it causes is read back after it returns.
     */
    private void gotoNative(String json) {
        mBrowser.call(b -> b.gotoNative(json, "cb"));
    }

    @Test
    public void gotoNativeBuildsEachPageRouteWithItsParams() {
        // Appended to every page's JSON at the top level, beside page and data; goodsDetail's
        // expected extras include all three ref_ fields, so the bridge takes them from there.
        String ref = ",\"ref_page_name\":\"h5_order\",\"ref_page_id\":\"p9\",\"ref_pos_id\":\"pos1\"";
        // page, data, ARouter path (null: a page PageRouter has no route for), expected extras
        Object[][] pages = {
                {"goodsDetail", "{\"goodsId\":\"11\",\"skuId\":\"111\"}", "/app_support/goodsdetail",
                        new String[]{"id", "11", "skuId", "111", "goodsId", "11", "ref_page_name", "h5_order", "ref_page_id", "p9", "ref_pos_id", "pos1"}},
                {"buyAgain", "{\"goodsId\":\"12\"}", "/app_support/goodsdetail", new String[]{"id", "12"}},
                {"live", "{\"id\":\"7\"}", "/main/live", new String[]{"id", "7"}},
                {"mallPage", "{\"mallId\":\"3\"}", null, null},
                {"contactMall", "{\"mallId\":\"3\"}", null, null},
        };
        for (Object[] page : pages) {
            // sSeen and the toast shadow are reset for each row, so the size check of 1 and the
            // latest toast belong to this row alone.
            RouteRecorder.sSeen.clear();
            ShadowToast.reset();
            // For the first row this sends
            // {"page":"goodsDetail","data":{"goodsId":"11","skuId":"111"},"ref_page_name":"h5_order","ref_page_id":"p9","ref_pos_id":"pos1"}.
            gotoNative("{\"page\":\"" + page[0] + "\",\"data\":" + page[1] + ref + "}");

            String path = (String) page[2];
            if (path != null) {
                // Exactly one Postcard is expected; a second navigation from the same call fails
                // here.
                assertEquals(page[0] + " route", 1, RouteRecorder.sSeen.size());
                Postcard postcard = RouteRecorder.sSeen.get(0);
                assertEquals(page[0] + " route", path, postcard.getPath());
                // Extras are flat key/value pairs; goodsDetail's goodsId 11 is expected under both
                // id and goodsId, while buyAgain only checks id.
                String[] extras = (String[]) page[3];
                // Steps by two: extras[i] is the key, and extras[i + 1] is the string the
                // Postcard's Bundle must hold for it.
                for (int i = 0; i < extras.length; i += 2) {
                    assertEquals(page[0] + " " + extras[i], extras[i + 1], postcard.getExtras().getString(extras[i]));
                }
            } else {
                // mallPage and contactMall must never reach ARouter, so whatever they open is
                // opened some other way.
                assertTrue(page[0] + " goes by no ARouter path", RouteRecorder.sSeen.isEmpty());
            }
            if ("live".equals(page[0])) {
                // the live room is in this build: it opens
                assertEquals("com.brimevex.mall.business.live.LiveRoomActivity",
                        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
                // Skips the not-open toast check, which holds only for screens missing from the
                // build.
                continue;
            }
            if ("contactMall".equals(page[0])) {
                // the chat with the shop is in this build: it opens
                assertEquals("com.brinotia.imui.activity.NewChatActivity",
                        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
                continue;
            }
            // none of the other screens is in this build: the route reports itself as not there
            assertEquals(page[0] + " toast", "该页面暂未开放", ShadowToast.getTextOfLatestToast());
            // getNextStartedActivity takes the intent off the queue, so null here means this row
            // started nothing; the rows that continued above have already taken theirs.
            assertNull(page[0] + " starts nothing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }

        // "main" carries no data, yet the route still gets pageIndex 0; it is read with default
        // -1, so a missing extra fails instead of passing as 0.
        RouteRecorder.sSeen.clear();
        gotoNative("{\"page\":\"main\"}");
        assertEquals("/main/main", RouteRecorder.sSeen.get(0).getPath());
        assertEquals(0, RouteRecorder.sSeen.get(0).getExtras().getInt("pageIndex", -1));
        assertEquals("com.brimevex.mall.business.main.MainActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bridgeRefusesBadArguments() {
        // Each row holds the bridge method, the argument and the expected toast. For gotoNative, a
        // missing page or a contactMall without data counts as a bad argument; getData tells
        // unparseable text apart from valid JSON that lacks what it needs.
        String[][] calls = {
                {"gotoNative", "not json", "参数错误"},
                {"gotoNative", "{\"data\":{\"goodsId\":\"11\"}}", "参数错误"},
                {"gotoNative", "{\"page\":\"contactMall\"}", "参数错误"},
                {"getData", "not json", "参数错误"},
                {"getData", "{\"extra\":{}}", "参数缺少"},
        };
        for (String[] call : calls) {
            ShadowToast.reset();
            RouteRecorder.sSeen.clear();
            mBrowser.call(b -> {
                if (call[0].equals("gotoNative")) {
                    b.gotoNative(call[1], "cb");
                } else {
                    b.getData(call[1], "cb");
                }
            });
            // A refused call shows its toast but neither navigates nor answers the page, so
            // answer("cb") stays null.
            assertEquals(call[0] + " " + call[1], call[2], ShadowToast.getTextOfLatestToast());
            assertTrue(RouteRecorder.sSeen.isEmpty());
            assertNull(mBrowser.answer("cb"));
        }
        // a page the bridge does not know is ignored
        ShadowToast.reset();
        // Unlike the rows above, an unknown page name is valid input: it gives no toast and no
        // route.
        gotoNative("{\"page\":\"nowhere\"}");
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(RouteRecorder.sSeen.isEmpty());
    }

    /**
     * A shortcut for data types whose answer wraps the value in a result field; credential and
     * appInfo below are read as bare objects instead.
     */
    private JsonElement result(String dataType) {
        return mBrowser.getData(dataType, "{}").getAsJsonObject().get("result");
    }

    @Test
    public void getDataAnswersTheAppKeys() {
        // the title keys are read back after the title actions in ActionProcessTest
        JsonObject credential = mBrowser.getData("credential", "{}").getAsJsonObject();
        // credential carries the device id from DeviceHelper under device_id.
        assertEquals(DeviceHelper.getInstance().getDeviceId(), credential.get("device_id").getAsString());

        // appInfo combines the platform, the SDK level and the package name of the running app;
        // x-plt is compared with the fixed value 54.
        JsonObject appInfo = mBrowser.getData("appInfo", "{}").getAsJsonObject();
        assertEquals("android", appInfo.get("platform").getAsString());
        assertEquals(Build.VERSION.SDK_INT, appInfo.get("systemVersion").getAsInt());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), appInfo.get("x-pk").getAsString());
        assertEquals(54, appInfo.get("x-plt").getAsInt());

        // Fine location is granted and camera denied just before the calls; with those, type 2
        // must answer 1 and type 3 must answer 0, while type 99 is outside the known types and
        // answers -1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertEquals(1, mBrowser.getData("permission", "{\"type\":2}").getAsJsonObject().get("result").getAsInt());
        assertEquals(0, mBrowser.getData("permission", "{\"type\":3}").getAsJsonObject().get("result").getAsInt());
        assertEquals(-1, mBrowser.getData("permission", "{\"type\":99}").getAsJsonObject().get("result").getAsInt());

        // The answer is bracketed by two reads of CommonModel's clock, so it must come from that
        // clock at call time; getServerTime answers a bare number, not an object.
        long before = CommonModel.getInstance().currentSvrTime();
        long serverTime = mBrowser.getData("getServerTime", "{}").getAsLong();
        assertTrue(serverTime >= before && serverTime <= CommonModel.getInstance().currentSvrTime());

        Context context = mBrowser.activity;
        // The status bar height is computed against the browser activity, the context the page
        // lives in.
        assertEquals(StatusBarUtils.getStatusBarHeight(context), result("getStateBarHeight").getAsInt());
    }

    @Test
    public void getDataAnswersLocationAndAddress() {
        // Location permission is granted, so the empty answer comes from having no location yet,
        // not from a refusal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // without a fix the bridge asks for one and answers "" when none comes
        assertEquals("", mBrowser.getData("location", "{}").getAsString());

        // The location's time is in milliseconds and the bridge answers seconds: 1700000000000 /
        // 1000 = 1700000000. Extra fields such as city are copied into the answer beside lat and
        // lon.
        LocationManager.getInstance().setLocation(new LocationVO(31.2, 121.5, 1700000000000L,
                java.util.Collections.singletonMap("city", "上海")));
        JsonObject location = mBrowser.getData("location", "{}").getAsJsonObject();
        assertEquals(31.2, location.get("lat").getAsDouble(), 0);
        assertEquals(121.5, location.get("lon").getAsDouble(), 0);
        assertEquals(1700000000L, location.get("time").getAsLong());
        assertEquals("上海", location.get("city").getAsString());

        // the address list of the config's address version, as JSON text
        JsonObject addresses = JsonParser.parseString(mBrowser.getData("address", "{}").getAsString()).getAsJsonObject();
        // address answers JSON text, so it is parsed a second time before data.addrs[0].title is
        // read.
        assertEquals("北京市", addresses.getAsJsonObject("data").getAsJsonArray("addrs")
                .get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void putDataKeepsWhatGetDataAnswersForAnUnknownKey() {
        // A key the bridge does not know answers an empty string before anything is put.
        assertEquals("", result("h5_note").getAsString());
        mBrowser.call(b -> b.putData("{\"key\":\"h5_note\",\"value\":\"seen\"}", "cb"));
        // putData stores value under key, and getData reads it back by the same name.
        assertEquals("seen", result("h5_note").getAsString());
        mBrowser.call(b -> b.putData("{\"key\":\"h5_count\",\"value\":3}", "cb"));
        // A numeric value comes back as the string "3", so stored values are read back as text.
        assertEquals("3", result("h5_count").getAsString());
    }

    /**
     * Sees every ARouter navigation before ARouter looks up its route (ARouter's pretreatment hook),
     * so a route whose screen is not in this build still shows its path and extras.
     */
    public static class RouteRecorder implements PretreatmentService {
        /**
         * Static, so it collects every Postcard the app navigates in any test; each case clears it
         * before the call it checks.
         */
        static final List<Postcard> sSeen = new ArrayList<>();

        @Override
        public boolean onPretreatment(Context context, Postcard postcard) {
            // Keeps the Postcard itself, so its path and extras can still be read when the
            // navigation later fails for a missing screen.
            sSeen.add(postcard);
            // true lets navigation go on to route lookup, where missing screens end in the
            // not-open toast and live and main start their activities.
            return true;
        }

        @Override
        public void init(Context context) {
        }

        /**
         * LogisticsCenter.register is private, so it is reached by reflection with a class name.
         * Registering Root adds the jstest group, and Providers makes ARouter find this class as
         * the PretreatmentService.
         */
        static void register() throws Exception {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            register.invoke(null, Root.class.getName());
            register.invoke(null, Providers.class.getName());
        }

        static RouteMeta meta() {
            // A PROVIDER route at /jstest/recorder in group jstest. The group and the provider
            // index both use this same RouteMeta, so either lookup finds RouteRecorder.
            return RouteMeta.build(RouteType.PROVIDER, RouteRecorder.class, "/jstest/recorder", "jstest", null, -1, Integer.MIN_VALUE);
        }

        public static class Root implements IRouteRoot {
            @Override
            public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
                // Maps group jstest to Group, whose routes ARouter loads when that group is first
                // needed.
                routes.put("jstest", Group.class);
            }
        }

        public static class Group implements IRouteGroup {
            @Override
            public void loadInto(Map<String, RouteMeta> atlas) {
                atlas.put("/jstest/recorder", meta());
            }
        }

        public static class Providers implements IProviderGroup {
            @Override
            public void loadInto(Map<String, RouteMeta> providers) {
                // Keyed by the service interface's name, so a lookup of PretreatmentService by
                // type finds this route.
                providers.put(PretreatmentService.class.getName(), meta());
            }
        }
    }
}
