/*
 * Tests SmartPushConfig, a process-wide singleton, after @Before reloads its scene and link
 * strategies from a local ApiServer. @After clears them by reflection so that other tests run
 * without a config. The tests cover the scene list and per-scene lookups, and the page chain that
 * counts routes into goods_detail. Once the link count is reached, SPPSceneFixBackStrategyDTO
 * switches from the leave strategy to the link strategy. They also cover the cool-down a shown
 * push sets, which lasts until its time passes or a login.
 */
package com.brimevex.mall.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.smart.params.SPPSceneFixBackStrategyDTO;
import com.brimevex.mall.TestHost;
import com.brimevex.mall.smart.params.SPPSceneStrategyItemDTO;
import com.brimevex.mall.utils.ReportDataUtils;
import com.google.gson.Gson;
import com.solrato.base.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SmartPushConfigTest {

    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    /** Loads the config from the server stand-in; the answer is applied on the main looper. */
    @Before
    public void loadConfig() throws InterruptedException {
        // Taken before the reload so the wait can tell the new answer from an earlier one.
        int requests = sServer.server().getRequestCount();
        SmartPushConfig.getInstance().reloadConfig();
        // Both conditions are needed: a non-null scene list alone could come from an earlier
        // answer.
        TestHost.waitFor(() -> sServer.server().getRequestCount() > requests && SmartPushConfig.getInstance().getScenes() != null);
        // the answer of this request is applied a moment after the server counted it
        Thread.sleep(50);
        TestHost.idle();
    }

    /** The config stays loaded in this process: other tests' pages run without it. */
    @After
    public void unloadConfig() {
        // Private fields are cleared by name, so renaming them in SmartPushConfig breaks this
        // cleanup.
        ReflectionHelpers.setField(SmartPushConfig.getInstance(), "config", null);
        ReflectionHelpers.setField(SmartPushConfig.getInstance(), "linkStrategy", null);
        // Also clears the cool-down, so a timeout set in one test does not carry into the next.
        SmartPushConfig.getInstance().clearTimeout();
    }

    @Test
    public void keepsTheServerStrategiesAndAnswersThePageQueries() {
        SmartPushConfig config = SmartPushConfig.getInstance();
        // Scenes come back comma-joined in server order, duplicates included.
        assertEquals("goods_detail,goods_detail,home,BrowserActivity,BrowserActivity", config.getScenes());

        // The lookup ignores case: Goods_Detail finds the goods_detail strategy.
        SPPSceneStrategyItemDTO wait = config.getSceneStrategy("Goods_Detail", "view_time");
        assertEquals("view_time", wait.getCurrentStrategy().first);
        // 10 s
        assertEquals(10000L, wait.getCurrentStrategy().second.result());

        assertEquals(Boolean.TRUE, config.getSceneStrategy("home", "view_back").getCurrentStrategy().second.result());
        // Null both for a scene without that action and for an empty scene name.
        assertNull(config.getSceneStrategy("home", "view_time"));
        assertNull(config.getSceneStrategy("", "view_time"));

        assertTrue(config.hasLinkStrategy());
        // The link strategy's result, 3, is the count the chain test below has to reach.
        assertEquals(3, config.getLinkStrategy().getCurrentStrategy().second.result());
    }

    @Test
    public void thePageChainSwitchesTheLeaveStrategyAtTheLinkCount() {
        SmartPushConfig config = SmartPushConfig.getInstance();
        SPPSceneStrategyItemDTO leave = config.getSceneStrategy("home", "view_back");
        SPPSceneFixBackStrategyDTO fixBack = new SPPSceneFixBackStrategyDTO(leave, config.getLinkStrategy());

        // true turns counting on for a fresh chain.
        config.resetPageChain(true);
        config.onPageRouted("goods_detail", "home");
        config.onPageRouted("goods_detail", "goods_detail");
        // no referrer, and another page, are not counted
        config.onPageRouted("goods_detail", "");
        config.onPageRouted("cart", "home");
        // Two routes counted so far, from home and from goods_detail itself, so the leave strategy
        // is still in force.
        assertFalse(config.hasReachedRouterCount(3));
        assertSame(leave, fixBack.getEffectiveItem());

        // The third counted route into goods_detail reaches 3 and switches fixBack to the link
        // strategy.
        config.onPageRouted("goods_detail", "search");
        assertTrue(config.hasReachedRouterCount(3));
        assertSame(config.getLinkStrategy(), fixBack.getEffectiveItem());

        // a chain that is off counts nothing
        config.resetPageChain(false);
        // Three routes that would count with the chain on.
        for (int i = 0; i < 3; i++) {
            config.onPageRouted("goods_detail", "home");
        }
        assertFalse(config.hasReachedRouterCount(3));
    }

    @Test
    public void aLinkItemWithoutACountLeavesTheLeaveStrategyInForce() {
        SPPSceneStrategyItemDTO leave = SmartPushConfig.getInstance().getSceneStrategy("home", "view_back");
        // The item has a scene and an action but no count, and the leave strategy is still the one
        // returned.
        SPPSceneStrategyItemDTO link = new Gson().fromJson("{\"scene\":\"goods_detail\",\"action\":\"view_count\"}", SPPSceneStrategyItemDTO.class);
        assertSame(leave, new SPPSceneFixBackStrategyDTO(leave, link).getEffectiveItem());
    }

    @Test
    public void aShownPushCoolsDownUntilItsTimeOrALogin() {
        SmartPushConfig config = SmartPushConfig.getInstance();
        // End of the cool-down in epoch seconds, ten minutes ahead; setTimeout also stores it
        // under sp_key_sys_timeout.
        long until = System.currentTimeMillis() / 1000 + 600;
        config.setTimeout(until);
        assertTrue(config.isCoolingDown());
        assertEquals(until, SpUtils.getLong("sp_key_sys_timeout", 0));
        // an answer without a time keeps the cool-down
        config.setTimeout(null);
        assertTrue(config.isCoolingDown());

        // One second in the past ends the cool-down at once.
        config.setTimeout(System.currentTimeMillis() / 1000 - 1);
        assertFalse(config.isCoolingDown());

        config.setTimeout(until);
        // A login report clears a cool-down whose time has not yet passed.
        ReportDataUtils.reportLogin("0");
        assertFalse(config.isCoolingDown());
    }
}
