/*
 * Exercises the new-goods channel screen opened for series s1 against ApiServer, with waits that
 * also advance the looper clock. The first test checks the header texts, the first tab paging from
 * 4 goods to 6 until the page offset is empty, and the switch to the second tab. It then checks
 * that returning to the first tab reuses its cached goods without a request, and that back_top
 * scrolls the list up and sends a broadcast. The second test checks that a tab whose first page
 * arrives while another tab is shown still displays that page when it is chosen again.
 */
package com.brimevex.mall.business.channel.newgoods;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.brimevex.mall.TestHost.shownText;
import static com.brimevex.mall.TestHost.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-goods channel with its series tabs, countdown, goods cards and paging. */
@RunWith(RobolectricTestRunner.class)
public class NewGoodsActivityTest {

    @BeforeClass
    public static void startServer() {
        // The server is started once for the class, so both tests' requests, and the request count
        // read in the first test, go to the same instance.
        apiserver.ApiServer.start();
    }

    @Test
    public void showsSeriesTabsCountdownAndPagedGoodsKeptPerTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGoodsActivity.class).putExtra("id", "s1");
        NewGoodsActivity activity = Robolectric.buildActivity(NewGoodsActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waiting for the sold count means the first tab's data has been bound to the screen.
        waitWithClock(() -> shownText(root, "1520人已抢") != null);
        assertEquals("新品首发", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(shownText(root, "我的金币 120"));
        assertNotNull(shownText(root, "距本场结束"));
        assertNotNull(shownText(root, "去抢购"));

        // The same fragment instance is checked after every tab switch, so both tabs show their
        // goods through this one adapter.
        NewGoodsChannleFragment fragment = (NewGoodsChannleFragment) activity.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = fragment.rWrapper.getRecyclerView();
        assertEquals(4, fragment.getAdapterSize());
        // Scrolling to the last item asks for the next page. The first page's 4 goods plus 2 more
        // gives 6, and the empty offset afterwards means no further page is left.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitWithClock(() -> fragment.getAdapterSize() == 6);
        assertEquals("", fragment.rWrapper.getPageOffset());

        list.scrollToPosition(0);
        waitWithClock(() -> shownText(root, "明日场") != null);
        shownText(root, "明日场").performClick();
        waitWithClock(() -> shownText(root, "即将开售") != null);
        assertTrue(((android.widget.TextView) root.findViewById(com.shoppingcat.awsl.R.id.tv_over_time)).getText().toString().startsWith("开售时间"));
        assertEquals(3, fragment.getAdapterSize());

        // Back on the first tab its six goods come from the tab's cache, without a request.
        int requests = apiserver.ApiServer.start().server().getRequestCount();
        shownText(root, "今日场").performClick();
        waitWithClock(() -> true);
        assertEquals(6, fragment.getAdapterSize());
        assertEquals(requests, apiserver.ApiServer.start().server().getRequestCount());
        assertNotNull(shownText(root, "距本场结束"));

        // Scrolling 2000 pixels moves the list off the top, and the offset check confirms this
        // before back_top is tapped.
        list.scrollBy(0, 2000);
        waitWithClock(() -> true);
        assertTrue(list.computeVerticalScrollOffset() > 0);
        fragment.back_top.performClick();
        waitWithClock(() -> true);
        assertEquals(View.GONE, fragment.back_top.getVisibility());
        assertEquals(0, list.computeVerticalScrollOffset());
        // Only the last broadcast sent through the Application is checked: its action must be
        // HomeFrgt and its what extra 10025.
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("HomeFrgt", sent.get(sent.size() - 1).getAction());
        assertEquals(10025, sent.get(sent.size() - 1).getIntExtra("what", 0));
    }

    @Test
    public void aTabLeftWhileItsFirstPageLoadsShowsItsGoodsWhenChosenAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGoodsActivity.class).putExtra("id", "s1");
        NewGoodsActivity activity = Robolectric.buildActivity(NewGoodsActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        waitWithClock(() -> shownText(root, "1520人已抢") != null);
        NewGoodsChannleFragment fragment = (NewGoodsChannleFragment) activity.getSupportFragmentManager().getFragments().get(0);

        shownText(root, "明日场").performClick();
        shownText(root, "今日场").performClick();
        // A one-element array is used because the lambda may only capture effectively final
        // locals.
        int[] ticks = {0};
        waitWithClock(() -> ++ticks[0] > 25); // 明日场's answer comes while 今日场 shows
        shownText(root, "明日场").performClick();
        // The second tab has 3 goods, so reaching that size shows its late first page was kept for
        // that tab.
        waitWithClock(() -> fragment.getAdapterSize() == 3);
    }
}
