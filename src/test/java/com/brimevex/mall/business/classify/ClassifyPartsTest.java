/*
 * Tests the category screen's list parts on their own inside a bare Activity: ClassifyTabAdapter
 * for the tabs, ClassifyMultiAdapter for the right pane's typed rows, and
 * RecyclerVLoadMoreWrapperView for pull to refresh and load more. Each test mounts its list with
 * list(), which makes the list the activity's whole content and idles the looper so the rows are
 * bound. Exposure reports from setIPVPage go into exposed, and callbacks append strings to calls.
 * Assertions compare those two lists. JUnit creates a new instance for every test, so both lists
 * start empty each time.
 */
package com.brimevex.mall.business.classify;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brimevex.mall.business.classify.entity.ClassifyBannerEntity;
import com.brimevex.mall.business.classify.entity.ClassifyGoodsInfoEntity;
import com.brimevex.mall.business.classify.entity.ClassifyInfoEntity;
import com.brimevex.mall.business.classify.entity.ClassifyTabEntity;
import com.brimevex.mall.business.classify.entity.ClassifyTitleEntity;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.report.ResImp;
import com.shoppingcat.awsl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brimevex.mall.TestHost.idle;
import static com.brimevex.mall.TestHost.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The category list parts (no host screen holds them): tabs, the right pane's rows, the pull wrapper. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyPartsTest {
    /**
     * A plain Activity is enough here, because only the views of the parts themselves are checked.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<ResImp> exposed = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    /**
     * Setting the content view and then idling runs measure and layout. By the time this returns,
     * the adapter's rows are bound and their exposure reports have already been collected.
     */
    private RecyclerView list(RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(recyclerView);
        activity.setContentView(root);
        idle();
        return recyclerView;
    }

    /**
     * resId is set to the same text as the name. posId may be null, as the pull test passes.
     */
    private static ClassifyTabEntity.ClassifyTabItem tab(String name, String posId) {
        ClassifyTabEntity.ClassifyTabItem item = new ClassifyTabEntity.ClassifyTabItem();
        item.name = name;
        item.posId = posId;
        item.resId = name;
        return item;
    }

    @Test
    public void tabListHighlightsTheChosenTabAndCallsBack() {
        ClassifyTabAdapter adapter = new ClassifyTabAdapter(Arrays.asList(tab("女装", "classify.tab.1"), tab("数码", "classify.tab.2")), activity);
        adapter.setIPVPage(exposed::add);
        // The listener itself calls setSelectIndex, so the test checks how selection restyles the
        // rows. Each call records the name and position joined together: 数码 at position 1 gives
        // "数码1".
        adapter.setOnLabelClickListener((name, position) -> {
            calls.add(name + position);
            adapter.setSelectIndex(position);
        });
        RecyclerView recyclerView = list(adapter);
        // Both tabs are bound by list(), and each one adds one exposure, which gives 2.
        assertEquals(2, exposed.size());

        ((View) shownText(recyclerView, "数码").getParent()).performClick();
        idle();
        assertEquals(Arrays.asList("数码1"), calls);
        // The chosen tab takes app_main_color and shows its underline. The other tab keeps
        // c_666666 with its line INVISIBLE.
        int main = activity.getResources().getColor(R.color.app_main_color);
        assertEquals(main, shownText(recyclerView, "数码").getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.c_666666), shownText(recyclerView, "女装").getCurrentTextColor());
        assertEquals(View.INVISIBLE, recyclerView.getChildAt(0).findViewById(R.id.classify_tab_line).getVisibility());
        assertEquals(View.VISIBLE, recyclerView.getChildAt(1).findViewById(R.id.classify_tab_line).getVisibility());
    }

    @Test
    public void rightPaneShowsBannerTitleCellsEmptyAndErrorRowsWithRetry() {
        ClassifyBannerEntity banner = new ClassifyBannerEntity();
        banner.classifyInfoEntity = new ClassifyInfoEntity();
        banner.classifyInfoEntity.banner_link = "brimevex://goods?id=g1";
        banner.posId = "classify.banner";
        ClassifyTitleEntity title = new ClassifyTitleEntity();
        title.classifyItem = new ClassifyInfoEntity.ClassifyItem();
        title.classifyItem.name = "热门分类";
        title.classifyItem.link_name = "更多";
        ClassifyGoodsInfoEntity cell = new ClassifyGoodsInfoEntity();
        cell.classifyGoodsInfo = new ClassifyGoodsInfoEntity.ClassifyGoodsInfo();
        cell.classifyGoodsInfo.name = "T恤";
        // MultiItemEntity has a single method, so each lambda is a bare row of item type 3, 4, 5
        // or 6. The test expects an empty-data text among them and a retry button in the last row,
        // at position 6.
        List<MultiItemEntity> rows = new ArrayList<>(Arrays.asList(banner, title, cell, () -> 3, () -> 4, () -> 5, () -> 6));
        ClassifyMultiAdapter adapter = new ClassifyMultiAdapter(rows);
        adapter.setIPVPage(exposed::add);
        // A child click reports the adapter position, so the retry in row 6 records "retry6".
        adapter.setOnItemChildClickListener((a, view, position) -> calls.add("retry" + position));
        RecyclerView recyclerView = list(adapter);

        assertEquals("goods?id=g1", exposed.get(0).resId);
        assertNotNull(shownText(recyclerView, "热门分类"));
        assertNotNull(shownText(recyclerView, "更多"));
        assertNotNull(shownText(recyclerView, "T恤"));
        // With no image set on the entity, the banner's image view is expected to be GONE, while
        // its exposure is still reported.
        assertEquals(View.GONE, recyclerView.getChildAt(0).findViewById(R.id.classify_banner_iv).getVisibility());
        assertNotNull(shownText(recyclerView, "暂无数据"));
        // Row 6 may lie below the visible rows, so it is scrolled into view and laid out before
        // its retry button is looked up.
        recyclerView.scrollToPosition(6);
        idle();
        recyclerView.findViewById(com.brinotia.imui.R.id.error_retry).performClick();
        assertEquals(Arrays.asList("retry6"), calls);
    }

    @Test
    public void pullingPastTheThresholdRefreshesOrLoadsMore() {
        RecyclerView recyclerView = list(new ClassifyTabAdapter(Arrays.asList(tab("女装", null)), activity));
        // The existing list is handed to wrapper(), and every drag below is sent to the wrapper,
        // not to the list.
        RecyclerVLoadMoreWrapperView wrapper = new RecyclerVLoadMoreWrapperView(activity);
        wrapper.wrapper(recyclerView);
        wrapper.setLoadMoreListener(new RecyclerVLoadMoreWrapperView.IRefreshAndLoadMore() {
            @Override
            public void onLoadMore() {
                calls.add("more");
            }

            @Override
            public void onRefresh() {
                calls.add("refresh");
            }
        });
        idle();
        // The threshold as the test computes it: the height is first divided by 4 in int
        // arithmetic, then multiplied by 0.4. For a height of 1920 this is 480 × 0.4 = 192.
        int threshold = (int) (activity.getResources().getDisplayMetrics().heightPixels / 4 * 0.4);
        // A drag of 1.5 thresholds (288 pixels when the threshold is 192) is expected to fire
        // nothing.
        drag(wrapper, 100, 100 + threshold * 3 / 2);
        assertEquals(Arrays.asList(), calls);
        // A drag of 3 thresholds plus 30 pixels, first downward from 100 and then upward from 600,
        // has to record refresh and then more, in that order.
        drag(wrapper, 100, 100 + threshold * 3 + 30);
        drag(wrapper, 600, 600 - threshold * 3 - 30);
        assertEquals(Arrays.asList("refresh", "more"), calls);
    }

    /** A finger drag in steps, as the wrapper reads the moves. */
    private static void drag(View view, float fromY, float toY) {
        // Every event shares one down time, and the event times rise by 1 ms so the moves arrive
        // in order.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        // Ten equal steps: a drag from 100 to 706 moves 60.6 pixels at each step.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, toY, 0));
        // The wrapper is scrolled back to 0 after each drag, so the next drag starts from rest.
        view.scrollTo(0, 0);
    }
}
