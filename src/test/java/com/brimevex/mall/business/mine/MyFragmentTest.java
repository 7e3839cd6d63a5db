/*
 * Robolectric test that hosts the mine fragment in a bare activity against the local API server
 * and checks the logged-out content, the goods grid layout, reloads after login and after a
 * page-refresh event, and the notifications card following the permission. Requests to the modules
 * endpoint are counted by draining the mock server's recorded queue, so each count covers only the
 * requests made since the previous drain. waitWithClock polls a condition while letting time pass,
 * which the delayed refresh and the one-second guard rely on.
 */
package com.brimevex.mall.business.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.webview.process.action.PageNeedRefreshActionProcess;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import static com.brimevex.mall.TestHost.shownText;
import static com.brimevex.mall.TestHost.waitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's modules, account row, recommended goods and its refreshes. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @BeforeClass
    public static void startServer() {
        // Started before any test; the helpers call start() again to reach the server and its
        // state.
        ApiServer.start();
    }

    /** Other tests may leave the user logged in. */
    @Before
    public void logOut() {
        // Logging out first means each test begins with the account row showing 登录/注册.
        LoginAndRefreshTokenModel.getInstance().logout();
    }

    /**
     * takeRequest with a zero timeout returns null once the queue is empty, so the loop drains
     * every recorded request and counts only paths starting with /v1/mine/modules; the other
     * requests are discarded along with them.
     */
    private static int modulesAsked() {
        int count = 0;
        okhttp3.mockwebserver.RecordedRequest request;
        try {
            while ((request = ApiServer.start().server().takeRequest(0, java.util.concurrent.TimeUnit.SECONDS)) != null) {
                count += request.getPath().startsWith("/v1/mine/modules") ? 1 : 0;
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return count;
    }

    @Test
    public void showsModulesAccountAndGoodsAndRefreshesOnLoginAndPageRefresh() throws InterruptedException {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        MyFragment fragment = new MyFragment();
        // commitNow builds the fragment's view immediately, so its root can be searched at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = activity.getWindow().getDecorView();
        // The goods title is awaited as a sign that the recommended list has loaded.
        waitWithClock(() -> shownText(root, "纯棉短袖T恤") != null);
        // Discards the requests made by the first load so the later count covers only the reload
        // after login.
        modulesAsked();
        assertNotNull(shownText(root, "登录/注册"));
        assertNotNull(shownText(root, "搜索订单"));
        assertNotNull(shownText(root, "为你推荐"));
        // goods in two columns, the other rows across both
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            View row = fragment.recyclerView.getChildAt(i);
            int type = fragment.recyclerView.getAdapter().getItemViewType(fragment.recyclerView.getChildAdapterPosition(row));
            // Goods rows must not span both columns, and every other row must span both; e.g. a
            // goods cell reports isFullSpan false and the search row reports true.
            assertEquals(type != MineItem.TYPE_GOODS, ((StaggeredGridLayoutManager.LayoutParams) row.getLayoutParams()).isFullSpan());
        }


        LoginAndRefreshTokenModel.getInstance().login(RuntimeEnvironment.getApplication(), null,
                ApiServer.start().state().user.get("sms_code").getAsString(), "13800000000", 1, "");
        waitWithClock(() -> LoginAndRefreshTokenModel.getInstance().getIsLogin());
        // Posted only after the login flag is set, so the reload sees the logged-in account and
        // shows its name.
        EventBus.getDefault().post(new LoginActivity.LoginEvents.LoginSuccessEvent());
        waitWithClock(() -> shownText(root, "猫猫") != null);
        assertNull(shownText(root, "登录/注册"));
        // The login reload must ask for the modules exactly once.
        assertEquals(1, modulesAsked());

        EventBus.getDefault().post(new PageNeedRefreshActionProcess.PageNeedRefreshEvent("personal"));
        // the refresh's request reaches the server a moment later
        int[] asked = {0};
        // Each poll drains the queue, so results are summed until the first request arrives; two
        // requests arriving between polls would make the total 2 and fail the next check.
        waitWithClock(() -> (asked[0] += modulesAsked()) > 0);
        assertEquals(1, asked[0]);

        // The "open notifications" card follows the permission each time the tab shows again (not
        // within a second of a refresh).
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        // onVisibleChange is called on every poll because a call within a second of a refresh is
        // skipped; the clock advancing lets a later call through.
        waitWithClock(() -> {
            fragment.onVisibleChange(true);
            return shownText(root, "去开启") != null;
        });
        // The card is expected at adapter position 1.
        assertEquals(MineItem.TYPE_OPEN_NOTIFY, fragment.recyclerView.getAdapter().getItemViewType(1));
        shadowOf(manager).setNotificationsEnabled(true);
        // Enabling the permission and showing the tab again must remove the card.
        fragment.onVisibleChange(true);
        waitWithClock(() -> shownText(root, "去开启") == null);
    }
}
