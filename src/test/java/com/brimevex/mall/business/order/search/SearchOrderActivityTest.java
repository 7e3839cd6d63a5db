/*
 * Takes the order search screen through its flow. An empty query gives a toast, a search can start
 * from the keyboard's action or the button, and the history shows when the box takes focus. A
 * history entry can be picked to search again, the history can be cleared, the box can be emptied,
 * and the screen can be closed. Results and history appear in the same window, so each step waits
 * with shownText for text that only one of them shows, such as the result title 纯棉短袖T恤.
 */
package com.brimevex.mall.business.order.search;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.brimevex.mall.TestHost;
import com.shoppingcat.awsl.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.brimevex.mall.TestHost.shownText;
import static com.brimevex.mall.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Order search with its local history. */
@RunWith(RobolectricTestRunner.class)
public class SearchOrderActivityTest {

    @BeforeClass
    public static void startServer() {
        apiserver.ApiServer.start();
    }

    @Test
    public void searchesSavesHistoryAndShowsItOnFocus() {
        TestHost.loadCommonConfig();
        SearchOrderActivity activity = Robolectric.buildActivity(SearchOrderActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("搜索我的订单", activity.searchText.getHint().toString());

        // With the box empty, the button shows a toast and no results appear.
        activity.searchBtn.performClick();
        assertEquals("请输入商品名称/订单号", ShadowToast.getTextOfLatestToast());

        activity.searchText.setText("T恤");
        // onEditorAction with IME_ACTION_SEARCH stands for the keyboard's search key, a second way
        // in besides searchBtn.
        activity.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shownText(root, "纯棉短袖T恤") != null);
        assertNotNull(shownText(root, "订单号 o1 · 白色 M × 1"));

        // Focusing the box goes back to the history, which holds the search.
        activity.searchText.requestFocus();
        // The query itself now shows as a history entry, and the result row is gone.
        waitFor(() -> shownText(root, "T恤") != null && shownText(root, "纯棉短袖T恤") == null);

        activity.searchText.setText("保温杯");
        activity.searchBtn.performClick();
        // A query with no match shows the search_order_empty string in place of results.
        waitFor(() -> shownText(root, activity.getString(R.string.search_order_empty)) != null);

        activity.searchText.requestFocus();
        waitFor(() -> shownText(root, "保温杯") != null);
        // A history entry puts its text back into the box and searches for it; the box then reads
        // "T恤".
        shownText(root, "T恤").performClick();
        waitFor(() -> shownText(root, "纯棉短袖T恤") != null);
        assertEquals("T恤", activity.searchText.getText().toString());

        activity.searchText.requestFocus();
        waitFor(() -> shownText(root, "保温杯") != null);
        activity.findViewById(R.id.history_clear).performClick();
        // After the clear, even the newest entry, 保温杯, is no longer shown.
        waitFor(() -> shownText(root, "保温杯") == null);

        activity.findViewById(R.id.search_del_btn).performClick();
        assertEquals("", activity.searchText.getText().toString());
        TestHost.idle();
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
