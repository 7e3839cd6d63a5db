/*
 * Drives the chat activity under Robolectric against a local ApiServer whose state each test reads
 * and changes, checking both what the screen shows and what the server stored. Each test resets
 * the server's threads and logs the IM in again, then opens chats through open(), which builds the
 * activity and polls until history, bubble menu and input hint are ready. The static helpers share
 * one pattern: waitFor advances the main looper in steps until a condition holds, and the lookups
 * find views by their shown text, so taps land where a user's would. Opened controllers are kept
 * in a list and torn down after each test.
 */
package com.brinotia.imui.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.provider.IMProviderTest;
import com.brimevex.mall.entity.VideoEntity;
import com.brimevex.mall.utils.VideoRecordStore;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.brinotia.imui.viewholder.BaseViewHolder;
import com.brinotia.innotechchat.data.Msg;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrato.entity.EntityEvents;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM chat screen (chat_shop) with the shops of the server stand-in (stubs/server/data/chat.json). */
@RunWith(RobolectricTestRunner.class)
public class NewChatActivityTest {

    /**
     * JUnit makes a new instance for each test, so this list holds only the current test's
     * controllers; anUnknownAccountTakesNoMessage relies on its own being at index 0.
     */
    private final List<ActivityController<NewChatActivity>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Started once for the class; later ApiServer.start() calls only reach its state and base
        // URL, so whatever a test changes there must be undone by the test, as the resets and
        // finally blocks do.
        ApiServer.start();
    }

    /** The seed threads, and a new IM login in each test's application (the IM keeps its state in statics). */
    @Before
    public void logIn() throws Exception {
        // Order matters: threads go back to their seed first, then the static IM session is ended
        // so that logIn() starts a fresh one for this test's application.
        ApiServer.start().state().im.resetThreads();
        BrinotiaIMModel.getInstance().logOut();
        IMProviderTest.logIn();
    }

    @After
    public void closeChats() throws Exception {
        for (ActivityController<NewChatActivity> controller : opened) {
            // Takes each opened chat through pause, stop and destroy in the order Android would,
            // once the test's assertions are done.
            controller.pause().stop().destroy();
        }
        // Resetting again after the test keeps the messages it sent out of the threads that later
        // tests start from.
        ApiServer.start().state().im.resetThreads();
    }

    /** Opens the chat with the IM id, logged in, and waits for its history and bubbles. */
    NewChatActivity open(String csId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class).putExtra("target_im_id", csId);
        // setup() and the first 50 ms of main-looper time run while ApiServer is held; it is
        // released before the polling below.
        ApiServer.hold(true);
        ActivityController<NewChatActivity> controller = Robolectric.buildActivity(NewChatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ApiServer.hold(false);
        opened.add(controller);
        NewChatActivity activity = controller.get();
        // All three must hold: history rows in the adapter, buttons in the bubble menu and an
        // input hint, which together mark the screen as loaded.
        waitFor(() -> activity.messageAdapter.getItemCount() > 0 && activity.menuContainer.getChildCount() > 0
                && activity.etContent.getHint() != null);
        return activity;
    }

    /** A user's tap on the view: it reaches the view, or the parent, that takes it. */
    static void tap(View view) {
        // Precondition: the view or one of its ancestors is clickable, as the row around a text in
        // a bubble or dialog is; the loop climbs from the text to that row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Lets time pass on the main looper until the condition holds (at most 20 s of real time). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is real time, not looper time: each round advances the looper 100 ms and
        // sleeps 10 ms so other threads can answer, so at most about 2000 rounds, about 200 s of
        // looper time, pass before the timeout.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    static View shown(View root, String text) {
        // Callers treat a null result as the text not being on screen.
        return TestHost.shownText(root, text);
    }

    static View shown(NewChatActivity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    static void waitShown(NewChatActivity activity, String text) {
        waitFor(() -> shown(activity, text) != null);
    }

    /** The dialog fragment shown under the tag (taps on bubbles are throttled to one a second). */
    static View dialog(NewChatActivity activity, String tag) {
        // The fragment is looked up again after the wait, and its dialog and window are then read
        // without null checks.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getDialog().getWindow().getDecorView();
    }

    /** Taps the text in the dialog once it shows it. */
    static void tapIn(NewChatActivity activity, String tag, String text) {
        // Waits both for the dialog and for the text inside it, since the rows may load after the
        // dialog shows.
        waitFor(() -> shown(dialog(activity, tag), text) != null);
        tap(shown(dialog(activity, tag), text));
    }

    /** A message of the type was sent (the server numbered it). */
    static boolean sent(NewChatActivity activity, int type) {
        // Searches every message, not just the last, since replies may already follow the sent
        // one.
        return activity.messageAdapter.getMsgList().stream().anyMatch(m -> m.getType() == type && m.getMsg_id() > 0);
    }

    static Msg last(NewChatActivity activity) {
        // Throws on an empty list, so callers first wait for at least one item, as
        // anUnknownAccountTakesNoMessage does.
        return activity.messageAdapter.getMsgList().get(activity.messageAdapter.getItemCount() - 1);
    }

    @Test
    public void opensTheShopsChatWithItsHistory() {
        NewChatActivity activity = open("2001");
        // The title is polled separately because open() does not wait for it.
        waitFor(() -> "棉棉服饰旗舰店".equals(activity.topCenterTV.getText().toString()));
        assertNotNull(shown(activity, "亲，白色L码有货的哦"));
        assertEquals("请输入消息", activity.etContent.getHint().toString());
        assertEquals(View.VISIBLE, activity.menuLL.getVisibility());

        NewChatActivity official = open("2000");
        assertEquals("购物猫猫官方客服", official.topCenterTV.getText().toString());
        // The official chat 2000 shows no 投诉商家 bubble, unlike shop 2001.
        assertNull(shown(official, "投诉商家"));
    }

    @Test
    public void sendsTextAndTheShopReplies() {
        NewChatActivity activity = open("2001");
        int before = activity.messageAdapter.getItemCount();
        activity.findViewById(com.brinotia.imui.R.id.btnSend).performClick();
        // Sending with empty input adds no row, so the count is unchanged.
        assertEquals(before, activity.messageAdapter.getItemCount());

        activity.etContent.setText("有蓝色M码吗");
        activity.findViewById(com.brinotia.imui.R.id.btnSend).performClick();
        waitShown(activity, "有蓝色M码吗");
        waitShown(activity, "亲，在的，请问有什么可以帮您？");
        // the shop's greeting after the user's first message
        waitShown(activity, "欢迎光临棉棉服饰旗舰店，有问题随时留言哦");
        // The server's thread for 2001 must hold the text, which proves it was sent and not only
        // shown.
        assertTrue(ApiServer.start().state().im.threads.get("2001").msgs.stream()
                .anyMatch(m -> "有蓝色M码吗".equals(m.get("content").getAsString())));
    }

    @Test
    public void bubbleRowSendsCardsAndOpensPages() {
        NewChatActivity activity = open("2001");
        // a paid order: its state as the rows show it
        JsonObject paid = JsonParser.parseString("{\"id\":\"o9\",\"goods_id\":\"g3\",\"sku_id\":105,\"num\":1,\"status\":\"paid\"}").getAsJsonObject();
        // The order exists on the server only until its row shows 89 and 待发货; it is then removed,
        // so later lists see only the seed orders.
        ApiServer.start().state().orders.add(paid);
        tap(shown(activity, "我的订单"));
        waitFor(() -> shown(dialog(activity, "imDialogFragment"), "¥89  待发货") != null);
        ApiServer.start().state().orders.remove(paid);
        tapIn(activity, "imDialogFragment", "纯棉短袖T恤");
        // Picking the seed order's goods sends it as a card of type 6.
        waitFor(() -> sent(activity, 6));

        tap(shown(activity, "领券"));
        // The coupon card of type 1006 is already the last row right after the tap, before any
        // reply.
        assertEquals(1006, last(activity).getType());
        waitShown(activity, "店铺券 满99减10");

        tap(shown(activity, "联系人工客服"));
        waitFor(() -> activity.messageAdapter.getMsgList().stream().anyMatch(m -> "联系人工客服".equals(m.getContent()) && m.getMsg_id() > 0));

        // Bubble taps are throttled to one a second, so each later tap first waits 1100 ms.
        sleep(1100);
        tap(shown(activity, "常见问题"));
        dialog(activity, "webViewDialogFragment");
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("webViewDialogFragment");
        assertEquals(ApiServer.start().baseUrl() + "h5/index.html?from=im_help", help.getArguments().getString("url"));
        sleep(1100);
        tap(shown(activity, "退换货"));
        dialog(activity, "tuiHuanHuoDialogFrgt");
        DialogFragment returns = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tuiHuanHuoDialogFrgt");
        assertTrue(returns.getArguments().getString("url").contains("page=return_goods"));
    }

    @Test
    public void complainsRequestsAfterSalesAndRatesTheService() {
        NewChatActivity activity = open("2001");
        tap(shown(activity, "投诉商家"));
        tapIn(activity, "orderSelectDialogFrgt", "纯棉短袖T恤");
        // Choosing the order routes to the complaint page for o1, the seed order whose goods are
        // 纯棉短袖T恤.
        String route = IMProviderTest.lastRoute();
        assertTrue(route, route.contains("page=complain") && route.contains("order_id=o1"));

        sleep(1100);
        // The event reopens the same fragment tag, now titled for after-sales; waiting for both
        // texts keeps the tap off the complaint list.
        EventBus.getDefault().post(new EntityEvents.ShenQingShouHouEvent());
        waitFor(() -> {
            View dialog = dialog(activity, "orderSelectDialogFrgt");
            return shown(dialog, "选择要申请售后的订单") != null && shown(dialog, "纯棉短袖T恤") != null;
        });
        tapIn(activity, "orderSelectDialogFrgt", "纯棉短袖T恤");
        route = IMProviderTest.lastRoute();
        assertTrue(route, route.contains("page=after_sale") && route.contains("order_id=o1"));

        View judge = activity.findViewById(com.brinotia.imui.R.id.judgeServiceLayout);
        judge.performClick();
        View rate = dialog(activity, "EvaluateDialog");
        tap(shown(rate, "满意"));
        tap(shown(rate, "提交评价"));
        waitShown(activity, "评价成功，感谢您的反馈");
        // A second rating on the same chat gets only the already-rated notice.
        judge.performClick();
        waitShown(activity, "本次服务已经评价过了哦～");

        // Chat 2003 has had no service to rate, so the rating is refused.
        NewChatActivity longAgo = open("2003");
        longAgo.findViewById(com.brinotia.imui.R.id.judgeServiceLayout).performClick();
        waitShown(longAgo, "当前客服未曾为您服务，无法评价");
    }

    @Test
    public void showsLocalCards() {
        // an online shop that does not answer: the busy card 5 minutes after the user's message
        NewChatActivity silent = open("2002");
        silent.etContent.setText("在吗");
        silent.findViewById(com.brinotia.imui.R.id.btnSend).performClick();
        waitFor(() -> last(silent).getMsg_id() > 0);
        // Five minutes of looper time pass after the server numbered the message, with no reply,
        // which brings the busy card of type 1003.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> last(silent).getType() == 1003);
        waitShown(silent, "如果商家长时间未回复，您也可以联系 星光商城官方客服");
        TextView busy = (TextView) shown(silent, "如果商家长时间未回复，您也可以联系 星光商城官方客服");
        ((Spanned) busy.getText()).getSpans(0, busy.length(), ClickableSpan.class)[0].onClick(busy);
        // The first clickable span in the busy card opened a chat_shop route to the official
        // account 2000.
        String route = IMProviderTest.lastRoute();
        assertTrue(route, route.startsWith("route:[chat_shop]") && route.contains("2000"));

        // an offline shop: no sending offered, and the offline card after a message
        NewChatActivity offline = open("2003");
        // For offline shop 2003 the hint changes after loading, and the menu is hidden but keeps
        // its space.
        waitFor(() -> offline.etContent.getHint().toString().equals("当前店铺暂不支持发消息～"));
        assertEquals("当前店铺暂不支持发消息～", offline.etContent.getHint().toString());
        assertEquals(View.INVISIBLE, offline.menuLL.getVisibility());
        offline.etContent.setText("还有货吗");
        offline.findViewById(com.brinotia.imui.R.id.btnSend).performClick();
        // Sending still adds a row locally, followed by the offline card of type 1002.
        waitFor(() -> last(offline).getType() == 1002);

        // the shop's last word: the close-session hint 60 s before the session's 600 s end
        NewChatActivity shop = open("2001");
        shop.etContent.setText("包邮吗");
        shop.findViewById(com.brinotia.imui.R.id.btnSend).performClick();
        waitShown(shop, "亲，在的，请问有什么可以帮您？");
        // The hint is due 60 s before the 600 s end, at 540 s; 541 s moves just past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(541));
        waitShown(shop, "您已较长时间未回复，会话即将结束");
        // the hint is the app's own: the service rated is the shop's answer
        shop.findViewById(com.brinotia.imui.R.id.judgeServiceLayout).performClick();
        View rate = dialog(shop, "EvaluateDialog");
        tap(shown(rate, "满意"));
        tap(shown(rate, "提交评价"));
        waitShown(shop, "评价成功，感谢您的反馈");

        // the official service's robot and its common questions
        NewChatActivity official = open("2000");
        waitShown(official, "你好，我是智能客服小萌，有什么我可以帮助你的吗？");
        waitShown(official, "如何申请退款？");
    }

    @Test
    public void anUnknownAccountTakesNoMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class).putExtra("target_im_id", "2999");
        // Built directly, without open() and its wait for history, a bubble menu and a hint.
        opened.add(Robolectric.buildActivity(NewChatActivity.class, intent).setup());
        NewChatActivity activity = opened.get(0).get();
        activity.etContent.setText("在吗");
        activity.findViewById(com.brinotia.imui.R.id.btnSend).performClick();
        // Status 4 is the same failed state that the video tests check alongside 上传失败.
        waitFor(() -> activity.messageAdapter.getItemCount() > 0 && last(activity).getStatus() == 4);
        // No server thread was created for 2999, so nothing was stored.
        assertFalse(ApiServer.start().state().im.threads.containsKey("2999"));
    }

    @Test
    public void sendsAVideoAndRetriesAFailedUpload() throws Exception {
        NewChatActivity activity = open("2001");
        // the recording screen hands back its clip while the upload service is down
        VideoEntity entity = recordedClip(activity);
        // Set before the clip is handed back, so the first upload is refused.
        ApiServer.start().state().app.addProperty("upload_refused", true);
        VideoRecordStore.save(entity);
        waitFor(() -> last(activity).getType() == 4 && last(activity).getStatus() == 4);
        waitShown(activity, "上传失败 0:00");

        ApiServer.start().state().app.remove("upload_refused");
        // The last row's view holder carries the failed marker; tapping it after the flag is
        // cleared retries, and the video counts as sent once the server numbers it.
        BaseViewHolder row = (BaseViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(activity.messageAdapter.getItemCount() - 1);
        tap(row.txtFailed);
        waitFor(() -> sent(activity, 4));
    }

    @Test
    public void anUploadedVideoThatTheImRefusesIsMarkedFailed() throws Exception {
        NewChatActivity activity = open("2001");
        VideoEntity entity = recordedClip(activity);
        // the upload goes through; the IM server is down when the video message is sent
        ApiServer.start().state().im.online = false;
        try {
            VideoRecordStore.save(entity);
            waitFor(() -> last(activity).getType() == 4 && last(activity).getStatus() == 4);
            waitShown(activity, "上传失败 0:00");
        } finally {
            // Restored in finally so that a timeout here still leaves the IM online for the tests
            // that follow.
            ApiServer.start().state().im.online = true;
        }
    }

    /** The clip that the recording screen, opened from 视频, hands back. */
    private VideoEntity recordedClip(NewChatActivity activity) throws Exception {
        tap(shown(activity, "视频"));
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        // A few bytes give filePath a real file; nothing here plays it.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        VideoEntity entity = new VideoEntity();
        entity.filePath = clip.getPath();
        return entity;
    }

    @Test
    public void copiesTextReconnectsAndIsKickedOut() {
        NewChatActivity activity = open("2001");
        ((View) shown(activity, "亲，白色L码有货的哦").getParent()).performLongClick();
        // Long-clicking the bubble around the text copies it and shows the toast 已复制.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("亲，白色L码有货的哦", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // the IM connection ends: the error bar, and the kicked-out dialog
        BrinotiaIMModel.getInstance().logOut();
        // Ending the IM session shows the error bar and the kicked-out dialog.
        waitFor(() -> activity.statusErrorLayout.getVisibility() == View.VISIBLE);
        Dialog kicked = ShadowDialog.getLatestDialog();
        assertNotNull(shown(kicked.getWindow().getDecorView(), "此账号在其他地方登录，当前设备已下线"));
        // Tapping the bar logs in again, and the bar hides once the login holds.
        tap(activity.statusErrorLayout);
        waitFor(() -> BrinotiaIMManager.getInstance().isLogin() && activity.statusErrorLayout.getVisibility() == View.GONE);
        // The dialog stays open through the reconnect; its 知道了 button then finishes the activity.
        tap(shown(kicked.getWindow().getDecorView(), "知道了"));
        assertTrue(activity.isFinishing());
    }
}
