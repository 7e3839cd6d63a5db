/*
 * Drives the main screen's messages tab under Robolectric, against the ApiServer that is started
 * once for the class. Each test logs in or out, opens the tab with openTab, and waits for the list
 * to load. It then taps rows and checks the routes, started intents, dialogs, toasts and server
 * state that result. titles turns the fragment's ChatItem data into strings that can be compared,
 * and tap lays the RecyclerView out so that a row's holder exists before it is clicked. openTab
 * and close share the controller field, and close tears the activity down after every test; server
 * state that a test removes is put back in a finally block.
 */
package com.brimevex.mall.business.msgcenter;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.business.main.MainActivity;
import com.brimevex.mall.business.msgcenter.model.ChatItem;
import com.brimevex.mall.business.msgcenter.model.ChatThreadGroupData;
import com.brimevex.mall.entity.ChatListBean;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.provider.IMProviderTest;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.shoppingcat.awsl.R;
import com.solrato.base.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

import static com.brimevex.mall.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatFrgtTest {
    /**
     * Set by openTab and released in close; it stays null in a test that never opens the tab,
     * which is why close checks it.
     */
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() {
        // Later lines call ApiServer.start() again only to reach state(), and they expect the same
        // shared state that the tests change.
        ApiServer.start();
    }

    @Before
    public void common() {
        // Runs before every test, so each one starts from the same common configuration whatever
        // the previous test changed.
        TestHost.loadCommonConfig();
    }

    @After
    public void close() {
        if (controller != null) {
            // Driving the lifecycle through to destroy releases the activity, so the next test's
            // openTab builds a fresh one.
            controller.pause().stop().destroy();
        }
    }

    /** The main screen with its messages tab tapped, as a user opens it. */
    private ChatFrgt openTab() {
        // setup() takes the activity through create, start and resume; idle then runs posted work,
        // so the tab title is already in the view tree when it is searched.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle();
        View root = controller.get().getWindow().getDecorView();
        // The tab's title sits in the tab, which takes the tap.
        ((View) TestHost.shownText(root, "消息").getParent()).performClick();
        TestHost.idle();
        // Returns null if no fragment was added under the "msg" tag; the callers' later field
        // reads would then fail with a NullPointerException.
        return (ChatFrgt) controller.get().getSupportFragmentManager().findFragmentByTag("msg");
    }

    private static List<String> titles(ChatFrgt chat) {
        List<String> titles = new ArrayList<>();
        // A ChatListBean row becomes "title(count)": a thread titled 棉棉服饰旗舰店 with 2 messages gives
        // "棉棉服饰旗舰店(2)". Any other row becomes "#" plus its item type, and these type numbers are
        // compared as they stand.
        for (ChatItem item : chat.refreshLoadWrapper.getData()) {
            titles.add(item.getData() instanceof ChatListBean ? ((ChatListBean) item.getData()).getTitle()
                    + "(" + ((ChatListBean) item.getData()).getMessageCount() + ")" : "#" + item.getType());
        }
        return titles;
    }

    private static int indexOf(ChatFrgt chat, String title) {
        // Gives -1 when no row has exactly this string, so the count is part of the match: after
        // the thread is opened, it is looked up as "棉棉服饰旗舰店(0)".
        return titles(chat).indexOf(title);
    }

    /** Taps (or long-presses) the row at the index of the list, scrolled into sight first. */
    private static void tap(ChatFrgt chat, int index, boolean longPress) {
        RecyclerView list = chat.refreshLoadWrapper.getRecyclerView();
        // scrollToPosition only asks for a layout. Without the measure and layout calls below,
        // findViewHolderForAdapterPosition would return null for a row that is not yet bound.
        list.scrollToPosition(index);
        // Lays the list out now, as the next frame would.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        // Fails with the row index in the message when no holder is bound at that position.
        assertNotNull("row " + index + " shown", holder);
        if (longPress) {
            holder.itemView.performLongClick();
        } else {
            holder.itemView.performClick();
        }
        // Runs the work the click posted, such as the dialog, the route or the list refresh,
        // before the caller asserts.
        TestHost.idle();
    }

    private static boolean loaded(ChatFrgt chat) {
        // The list counts as loaded once at least one "#2" row is present; the null check covers
        // polls that run before the fragment's view has set up the wrapper.
        return chat.refreshLoadWrapper != null && titles(chat).contains("#2");
    }

    @Test
    public void job1And2_listsNoticesServiceThreadsGroupAndGoods_tapsOpenThemAndLongPressDeletes() throws Exception {
        IMProviderTest.logIn();
        ChatFrgt chat = openTab();
        waitFor(() -> loaded(chat));

        List<String> titles = titles(chat);
        // The first eleven rows must match in order; the message prints the whole list so that a
        // mismatch shows everything that was built.
        assertEquals(titles.toString(), List.of("交易物流(1)", "活动优惠(1)", "购物猫猫官方客服(1)", "小萌优选(0)", "新人专享(0)",
                "#4", "棉棉服饰旗舰店(2)", "暖暖杯具专营店(0)", "#11", "#3", "#2"), titles.subList(0, 11));
        // Then only recommended goods.
        assertEquals(titles.toString(), List.of("#2"), new ArrayList<>(new java.util.HashSet<>(titles.subList(10, titles.size()))));
        // The tab's badge: the unread messages of the user's threads.
        assertNotNull(TestHost.shownText(controller.get().getWindow().getDecorView(), "4"));

        // The group of threads older than two weeks opens and closes.
        int group = indexOf(chat, "#11");
        // Tapping the group row opens it, and the first thread it holds appears directly after it.
        tap(chat, group, false);
        assertEquals("小家电优选店(1)", titles(chat).get(group + 1));
        assertTrue(((ChatThreadGroupData) chat.refreshLoadWrapper.getData().get(group).getData()).isOpen());
        Thread.sleep(600);
        tap(chat, group, false);
        assertFalse(titles(chat).contains("小家电优选店(1)"));

        // A thread opens the chat route with its thread and offset.
        tap(chat, indexOf(chat, "棉棉服饰旗舰店(2)"), false);
        // The route is checked piece by piece with contains, so the order of the parameters in the
        // string does not matter.
        String route = IMProviderTest.lastRoute();
        assertTrue(route, route.startsWith("route:[chat_shop]") && route.contains("target_im_id=2001")
                && route.contains("offset=1") && route.contains("requestCode=1010") && route.contains("\"csid\":\"2001\""));

        // A notice opens its page, an ad its link.
        tap(chat, indexOf(chat, "交易物流(1)"), false);
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // activities started after it.
        Intent notice = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(notice.getStringExtra("url"), notice.getStringExtra("url").contains("h5/notice.html?")
                && notice.getStringExtra("url").contains("&type=1&"));
        tap(chat, indexOf(chat, "新人专享(0)"), false);
        String ad = shadowOf(controller.get()).getNextStartedActivity().getStringExtra("url");
        assertTrue(ad, ad.contains("h5/index.html?") && ad.contains("from=im_ad"));

        // A long press asks, and the confirmed thread is deleted.
        tap(chat, indexOf(chat, "暖暖杯具专营店(0)"), true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The Positive button of the confirmation dialog is what carries out the delete.
        dialog.findViewById(R.id.Positive).performClick();
        waitFor(() -> indexOf(chat, "暖暖杯具专营店(0)") < 0);
        // The delete reached the server: thread 2002 is gone from its IM state.
        assertFalse(ApiServer.start().state().im.threads.containsKey("2002"));

        // A thread the server no longer has stays, with a message.
        // (The thread opened above counts as read.)
        apiserver.ImState.ImThread kept = ApiServer.start().state().im.threads.remove("2001");
        try {
            tap(chat, indexOf(chat, "棉棉服饰旗舰店(0)"), true);
            ShadowDialog.getLatestDialog().findViewById(R.id.Positive).performClick();
            // The failed delete shows the error toast and leaves the row in the list.
            waitFor(() -> "哎呀，报错了".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(indexOf(chat, "棉棉服饰旗舰店(0)") >= 0);
        } finally {
            ApiServer.start().state().im.threads.put("2001", kept);
        }
    }

    @Test
    public void job3_bannersForImOfflineNotificationsOffAndPrivacyUpdate() {
        IMProviderTest.logIn();
        // IM offline: the bar shows; a tap reconnects.
        ApiServer.start().state().im.online = false;
        BrinotiaIMModel.getInstance().logOut();
        ChatFrgt chat = openTab();
        // With the server offline and IM logged out, the fragment shows statusErrorLayout; online
        // is set back to true before the tap, so the reconnect can succeed.
        waitFor(() -> chat.statusErrorLayout.getVisibility() == View.VISIBLE);
        ApiServer.start().state().im.online = true;
        chat.statusErrorLayout.performClick();
        waitFor(() -> BrinotiaIMManager.getInstance().isLogin());
        assertEquals(View.GONE, chat.statusErrorLayout.getVisibility());

        // Notifications off: the banner offers the coins; a tap opens the system settings.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        // The banner is only looked at again after a pause and resume cycle, so the change to the
        // notification setting takes effect here.
        controller.pause().resume();
        waitFor(() -> chat.mNotifyLayout.getVisibility() == View.VISIBLE);
        assertEquals("去开启领10金币", chat.mTvGoOpenNotify.getText().toString());
        chat.mNotifyLayout.performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());

        // The privacy policy changed: its banner opens the policy page once.
        SpUtils.putBoolean("privacy_need_update", true);
        // The same cycle picks up the flag just stored, and the banner is checked at once without
        // waiting.
        controller.pause().resume();
        assertEquals(View.VISIBLE, chat.mNotifyLayout.getVisibility());
        chat.mNotifyLayout.performClick();
        TestHost.idle();
        Intent privacy = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(privacy.getStringExtra("url"), privacy.getStringExtra("url").contains("page/privacy_policy_com_shoppingcat_awsl"));
        // The default passed is true, so reading false proves that the tap stored false for the
        // key.
        assertFalse(SpUtils.getBoolean("privacy_need_update", true));
    }

    @Test
    public void job4_loggedOutGoesToLoginAndListsAfterLogin() {
        LoginAndRefreshTokenModel.getInstance().logout();
        BrinotiaIMModel.getInstance().logOut();
        ChatFrgt chat = openTab();
        // Opening the tab while logged out starts LoginActivity for a result straight away.
        ShadowActivity.IntentForResult login = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A fragment's request code goes out in the low 16 bits.
        assertEquals(1010, login.requestCode & 0xffff);

        IMProviderTest.logIn();
        // Posting the login success event on the default EventBus is what makes the open fragment
        // load its list; the tab is not opened again.
        EventBus.getDefault().post(new LoginActivity.LoginEvents.LoginSuccessEvent());
        waitFor(() -> loaded(chat));
        assertTrue(titles(chat).toString(), titles(chat).contains("棉棉服饰旗舰店(2)"));
    }
}
