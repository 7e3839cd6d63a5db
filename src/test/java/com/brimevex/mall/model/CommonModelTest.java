/*
 * Tests CommonModel, the singleton that holds the server's common config, against a local
 * ApiServer. Loading stores the entity in memory and a copy in shared preferences, and records the
 * agreement version. Consent is cleared only when that version changes. The model also fetches
 * price text and resolves an address file cached in a folder named by the address version. It
 * keeps a server clock that advances with the main looper. The singleton and preferences persist,
 * so each step builds on the state the previous one left.
 */
package com.brimevex.mall.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.business.my.helper.LoadAddressHelper;
import com.brimevex.mall.entity.AddressListEntity;
import com.brimevex.mall.entity.CommonEntity;
import com.brimevex.mall.listener.HttpResponseListener;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.UrlConfig;
import com.solrato.base.utils.AgreementUtils;
import com.solrato.base.utils.SpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CommonModelTest {

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    /**
     * The text saved under common_entity_new; empty until a load has stored it.
     */
    private static String stored() {
        return MainApp.getSharePrefer().getString("common_entity_new", "");
    }

    @Test
    public void loadDataStoresTheServerConfigAndAnAgreementChangeAsksForConsentAgain() throws Exception {
        // Read first and restored in finally, because the server is shared by every test in the
        // class.
        int startVersion = sServer.state().common.get("agreement_version").getAsInt();
        String startText = sServer.state().common.get("agreement_content").getAsString();
        try {
            AgreementUtils.setAgreed(true);
            TestHost.loadCommonConfig();
            assertTrue(CommonModel.getInstance().isDataFromNet());
            CommonEntity entity = CommonModel.getInstance().getCommonEntity();
            assertEquals("1", entity.getAddrs_ver());
            assertEquals("搜索我的订单", entity.search_order_placeholder);
            // Polled because the stored copy may be written after the load returns.
            TestHost.waitFor(() -> stored().contains("搜索我的订单"));
            assertEquals(startVersion, SpUtils.getInt("last_agreement_version", -1));
            // the first version known is no change
            assertTrue(AgreementUtils.isAgreed());

            // A higher version than the stored one makes the next load save the new version and
            // text, withdraw consent and blank the in-memory agreement_content.
            sServer.state().setAgreement(startVersion + 1, "用户协议 新版");
            TestHost.loadCommonConfig();
            assertEquals(startVersion + 1, SpUtils.getInt("last_agreement_version", -1));
            assertEquals("用户协议 新版", SpUtils.getString("agreement_content", ""));
            assertFalse(AgreementUtils.isAgreed());
            assertEquals("", CommonModel.getInstance().getCommonEntity().agreement_content);

            // the same version again leaves a new consent alone
            AgreementUtils.setAgreed(true);
            TestHost.loadCommonConfig();
            assertTrue(AgreementUtils.isAgreed());
        } finally {
            sServer.state().setAgreement(startVersion, startText);
        }
    }

    @Test
    public void priceInstructionAndAddressFileComeFromTheServer() throws Exception {
        final String[] answer = new String[1];
        HttpResponseListener listener = new HttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String response) {
                answer[0] = response;
                CommonModel.getInstance().setPriceInstruction(response);
            }

            @Override
            public void onFailure(Throwable error) {
                answer[0] = "failed: " + error;
            }
        };
        // The listener copies the response into the model itself, so getPriceInstruction reads
        // whatever onSuccess stored.
        CommonModel.getInstance().loadPriceInstructionData(null, listener, UrlConfig.getBaseUrl() + "v1/common/price_instruction");
        TestHost.waitFor(() -> answer[0] != null);
        assertTrue(answer[0], CommonModel.getInstance().getPriceInstruction().contains("价格说明"));

        TestHost.loadCommonConfig();
        File file = CommonModel.getInstance().getAddrFile();
        assertNotNull(file);
        // cached per address version
        assertEquals("1", file.getParentFile().getName());
        String cache = file.getParentFile().getParent();
        // Either cache root is accepted; String.valueOf turns a null external cache dir into the
        // text "null" instead of throwing.
        assertTrue(cache, cache.equals(MainApp.getContext().getCacheDir().getPath())
                || cache.equals(String.valueOf(MainApp.getContext().getExternalCacheDir())));
        AddressListEntity addresses = new LoadAddressHelper().getAddressListEntity(MainApp.getContext());
        assertEquals(2, addresses.getData().getAddrs().size());

        // a version the server has no file of gives no file
        CommonEntity unknown = JsonUtils.fromJson(JsonUtils.toJson(CommonModel.getInstance().getCommonEntity()), CommonEntity.class);
        unknown.addrs_ver = "9";
        unknown.addrs_url = UrlConfig.getBaseUrl() + "v1/common/addrs?ver=9";
        CommonModel.getInstance().setCommonEntity(unknown);
        // For version 9 getAddrFile gives null, not the file already cached for version 1.
        assertNull(CommonModel.getInstance().getAddrFile());
    }

    @Test
    public void serverClockRunsOnFromTheServerTime() {
        // Server time is in seconds and an hour behind the device, so the model must keep its own
        // offset.
        long serverSeconds = System.currentTimeMillis() / 1000 - 3600;
        CommonModel.getInstance().setSvrTime(serverSeconds);
        assertEquals(serverSeconds * 1000, CommonModel.getInstance().currentSvrTime());
        // The exact 5000 ms step shows the clock follows the looper's simulated time, which
        // idleFor advances, not real elapsed time.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(serverSeconds * 1000 + 5000, CommonModel.getInstance().currentSvrTime());
    }
}
