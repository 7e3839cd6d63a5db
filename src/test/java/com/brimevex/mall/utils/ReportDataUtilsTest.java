/*
 * Checks that the ReportDataUtils entry points hand their events to the tracker with page fields
 * and common parameters filled in. The events are read back in call order through
 * TestHost.trackedEvents. PAGE supplies a fixed current page, referring page and referring
 * position, so every expected value in the asserts comes from it. assertCommon holds the
 * parameters every event must carry, whatever produced it.
 */
package com.brimevex.mall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.tracker.TrackerManager;
import com.report.PageInfo;
import com.report.ReportPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportDataUtilsTest {

    /**
     * Current page goods_detail / goods_detail_1 / g1 and referring page home / home_1; the
     * asserts below expect exactly these values.
     */
    private static final ReportPage PAGE = new ReportPage() {
        @Override
        public PageInfo getPageInfo() {
            // The third value is what a click event carries as key_param ("g1").
            return new PageInfo("goods_detail", "goods_detail_1", "g1");
        }

        @Override
        public PageInfo getRefPageInfo() {
            return new PageInfo("home", "home_1", null);
        }

        @Override
        public String getRefPosId() {
            return "floor.0";
        }

        @Override
        public String getRefTData() {
            // A null tdata: the mt event is checked only for the fields that are present.
            return null;
        }
    };

    private static void assertCommon(Map<String, String> event) {
        // Platform and version are fixed in this build; the session id must match the tracker's
        // current one, x-pk must be the package name, and e_time is only checked for presence.
        assertEquals("54", event.get("platform"));
        assertEquals("1.0", event.get("app_ver"));
        assertEquals(TrackerManager.getInstance().getSessionId(), event.get("app_session_id"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), event.get("x-pk"));
        assertNotNull(event.get("e_time"));
    }

    @Test
    public void pvClickAndBuilderEventsReachTheTrackerWithPageAndCommonParams() throws Exception {
        HashMap<String, String> pv = new HashMap<>();
        pv.put("page_name", "goods_detail");
        pv.put("page_id", "goods_detail_1");
        pv.put("ref_page_id", "home_1");
        // reportPv sends the given page fields unchanged and adds network and the common
        // parameters.
        ReportDataUtils.reportPv(pv);
        // The clicked resource "goods?id=7" is where the click event's goods_id of "7" comes from;
        // PAGE fills in page_name, key_param and ref_page_name.
        ReportDataUtils.reportClick("bottom.buy", "ok", "goods?id=7", PAGE, "btn.0", null);
        // The builder collects action and ext1, takes page_id, ref_page_id and ref_pos_id from
        // PAGE, and hands the event on at send().
        ReportDataUtils.builder().setAction("share_open").setExt1("wx").withPage(PAGE).send();

        // Events are stored in call order, so index 0 is the PV, 1 the click and 2 the builder's
        // mt event.
        List<Map<String, String>> events = TestHost.trackedEvents();
        assertEquals(3, events.size());

        Map<String, String> pvEvent = events.get(0);
        assertEquals("pv", pvEvent.get("type"));
        assertEquals("goods_detail_1", pvEvent.get("page_id"));
        assertEquals("home_1", pvEvent.get("ref_page_id"));
        assertNotNull(pvEvent.get("network"));
        assertCommon(pvEvent);

        Map<String, String> click = events.get(1);
        assertEquals("action.click", click.get("type"));
        assertEquals("bottom.buy", click.get("click_type"));
        assertEquals("goods_detail", click.get("page_name"));
        assertEquals("g1", click.get("key_param"));
        assertEquals("home", click.get("ref_page_name"));
        assertEquals("btn.0", click.get("pos_id"));
        // the goods id is read from the clicked resource
        assertEquals("7", click.get("goods_id"));
        assertCommon(click);

        Map<String, String> mt = events.get(2);
        assertEquals("mt", mt.get("type"));
        assertEquals("share_open", mt.get("action"));
        assertEquals("wx", mt.get("ext1"));
        assertEquals("goods_detail_1", mt.get("page_id"));
        assertEquals("home_1", mt.get("ref_page_id"));
        assertEquals("floor.0", mt.get("ref_pos_id"));
        assertCommon(mt);
    }

    @Test
    public void commonParamsWinAndIncompleteEventsAreHandledByTheirRules() throws Exception {
        // The caller's map sets platform to "1", but assertCommon expects "54" on this event: the
        // common value overwrites the caller's.
        Map<String, String> own = new HashMap<>();
        own.put("type", "custom");
        own.put("platform", "1");
        // The caller's own type "custom" is kept, since only the common keys are overwritten.
        ReportDataUtils.sendWithCommon(own);

        // a PV without its page ids is still sent
        ReportDataUtils.reportPv(null);

        // an impression without a position, and empty privileges, are dropped
        ReportDataUtils.reportImpression(PAGE.getPageInfo(), "", "g1", null, null);
        ReportDataUtils.reportPrivileges("");

        // Four calls follow this map, but only two events arrive: the custom event and the PV
        // without page ids; the impression with an empty position and the empty privileges send
        // nothing.
        List<Map<String, String>> events = TestHost.trackedEvents();
        assertEquals(2, events.size());
        assertEquals("custom", events.get(0).get("type"));
        assertCommon(events.get(0));
        assertEquals("pv", events.get(1).get("type"));
        assertFalse(events.get(1).containsKey("page_id"));
        // Even a PV built from null still gets the common parameters, such as the session id.
        assertTrue(events.get(1).containsKey("app_session_id"));
    }
}
