/*
 * Drives LiveRoomActivity and FloatWindowService against ApiServer's live rooms. Room 1 is live,
 * rooms 2 and 3 show a status text instead of video, room 4 first hands out an expired pull URL,
 * and room 5 is a replay. The helpers open a room and wait for its bag count, optionally after a
 * second viewer has connected on its own OkHttp WebSocket, whose messages are collected in
 * mViewerGot. LiveEndpoints.anchor pushes anchor events into a room, and pass advances the main
 * looper's clock. close() tears down the viewer, the room and any RxJava scheduler override after
 * each test.
 */
package com.brimevex.mall.business.live;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.brimevex.mall.TestHost;
import com.brimevex.mall.business.live.model.MessageBean;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.utils.DensityUtils;
import com.inno.videoplayer.AliPlayerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shoppingcat.awsl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import apiserver.LiveEndpoints;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static com.brimevex.mall.TestHost.idle;
import static com.brimevex.mall.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live room on the server stand-in's rooms. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomActivityTest {
    /**
     * Static so that the server started once in startServer gives every test its base URL, state
     * and endpoints.
     */
    private static ApiServer sServer;
    private ActivityController<LiveRoomActivity> mController;
    private WebSocket mViewer;
    /**
     * Copy-on-write, because OkHttp's listener adds messages on its own thread while the test
     * thread iterates over them in viewerGot.
     */
    private final List<JsonObject> mViewerGot = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    @Before
    public void letTapsThrough() {
        // ButterKnife lets a tap through only after the one before has been handed back on the main
        // looper; a test that ended right after a tap leaves that pending.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void close() {
        // 1000 is the WebSocket normal-closure code.
        if (mViewer != null) {
            mViewer.close(1000, null);
        }
        // mController is null when a test has already destroyed its room and cleared the field, as
        // the explain-clip test does, so destroy does not run twice.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // Removes any computation scheduler handler a test installed, so later tests get RxJava's
        // own schedulers again.
        RxJavaPlugins.reset();
    }

    /**
     * Each call replaces mController, so a room opened earlier has to be destroyed by the test
     * first, as the first test does between rooms.
     */
    private LiveRoomActivity open(String liveId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class).putExtra("id", liveId);
        mController = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        LiveRoomActivity room = mController.get();
        // the bag count comes after the room's info
        waitFor(() -> room.liveShoppingBagTv.getText().length() > 0);
        return room;
    }

    /** The room, with another viewer on its own socket before it (what that one gets is kept in mViewerGot). */
    private LiveRoomActivity openWithViewer(String liveId) {
        // The base URL with http swapped for ws, plus live/ws and the room's live_id query.
        String ws = sServer.baseUrl().replace("http://", "ws://") + "live/ws?live_id=" + liveId;
        // The listener runs on OkHttp's thread and sets this flag on open, while waitFor polls it.
        boolean[] open = {false};
        mViewer = new OkHttpClient().newWebSocket(new Request.Builder().url(ws).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                open[0] = true;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Each text frame is stored as a JSON object whose type and data fields viewerGot
                // reads.
                mViewerGot.add(JsonParser.parseString(text).getAsJsonObject());
            }
        });
        waitFor(() -> open[0]);
        LiveRoomActivity room = open(liveId);
        // the room's own socket is open once its enter has come to the other viewer
        waitFor(() -> viewerGot("danmu", "来了"));
        return room;
    }

    /**
     * A message matches when its type is equal and its data string contains the text. A like whose
     * data holds "count":11 matches viewerGot("like", "\"count\":11").
     */
    private boolean viewerGot(String type, String text) {
        for (JsonObject message : mViewerGot) {
            if (type.equals(message.get("type").getAsString()) && message.get("data").getAsString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs in with the sms code and mobile stored in the server's user record, then waits for
     * onSuccess. A failure throws AssertionError from the callback.
     */
    private static void login() {
        boolean[] done = {false};
        LoginAndRefreshTokenModel.getInstance().login(RuntimeEnvironment.getApplication(), new LoginAndRefreshTokenModel.ILoginCallback() {
            @Override
            public void onSuccess(com.brimevex.mall.entity.LoginAndRefreshTokenEntity data) {
                done[0] = true;
            }

            @Override
            public void onFail(Throwable t) {
                throw new AssertionError(t);
            }
        }, sServer.state().user.get("sms_code").getAsString(), sServer.state().user.get("mobile").getAsString(), 1, "");
        waitFor(() -> done[0]);
    }

    /** A tap; ButterKnife lets the next one through only after the main looper has run. */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void pass(long ms) {
        // Moves the main looper's clock forward by ms and runs whatever became due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The chat lines as the list shows them ("nickname：text"). */
    private static List<MessageBean> chats(LiveRoomActivity room) {
        // The adapter's list is read again on every call, so sizes compared later include lines
        // added in the meantime.
        return ((com.brimevex.mall.business.live.adapter.LiveMessageAdapter) room.liveUserMessageRv.getAdapter()).getData();
    }

    @Test
    public void liveRoomPlaysItsPullUrlOrShowsWhyNotAndFetchesAnExpiredUrlAgain() {
        LiveRoomActivity live = open("1");
        // Room 1 plays a URL under live/stream/1.flv that carries an expire parameter.
        waitFor(() -> live.livePlayer.getPlayerState() == IPlayer.started);
        assertTrue(live.livePlayer.getUrl(), live.livePlayer.getUrl().startsWith(sServer.baseUrl() + "live/stream/1.flv?expire="));
        // The room is destroyed before the next open, because open overwrites mController and
        // close() tears down only the last room.
        mController.pause().stop().destroy();

        assertEquals("直播尚未开始", open("2").pageStatusView.getText().toString());
        mController.pause().stop().destroy();
        LiveRoomActivity ended = open("3");
        assertEquals("该直播间已结束直播", ended.pageStatusView.getText().toString());
        assertEquals(View.GONE, ended.livePlayer.getVisibility());
        mController.pause().stop().destroy();

        // room 4 hands out an expired pull URL first: the player fails, the room fetches its info again
        LiveRoomActivity expired = open("4");
        String first = expired.livePlayer.getUrl();
        // Playing the expired URL fails, so the error tip shows before the room asks for its info
        // again.
        waitFor(() -> expired.errorTipView.isShown());
        assertEquals("主播开小差去了稍等片刻哦", expired.errorTipView.getText().toString());
        // The wait is bounded by 15 s of wall-clock time. Each round advances the looper 500 ms,
        // runs pending work and sleeps 50 ms so the server and player threads can answer.
        long end = System.currentTimeMillis() + 15000;
        while (expired.livePlayer.getPlayerState() != IPlayer.started && System.currentTimeMillis() < end) {
            pass(500);
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(IPlayer.started, expired.livePlayer.getPlayerState());
        // Playback has to start on a new URL, not on the first one, and the tip has to be hidden
        // again.
        assertNotEquals(first, expired.livePlayer.getUrl());
        assertEquals(View.GONE, expired.errorTipView.getVisibility());
    }

    @Test
    public void chatSendsUpToThirtyCharactersWhenLoggedInAndTheSocketBringsLikesViewersAndDanmu() {
        // The user is logged out first, so the first tap on the talk view must leave the input
        // hidden.
        LoginAndRefreshTokenModel.getInstance().logout();
        LiveRoomActivity room = openWithViewer("1");
        assertEquals("公告", chats(room).get(0).nickname);
        assertEquals("欢迎来到直播间，下单请选直播价", chats(room).get(0).msg);
        click(room.liveTalkTv);
        assertEquals(View.GONE, room.liveInputLl.getVisibility());

        login();
        click(room.liveTalkTv);
        assertEquals(View.VISIBLE, room.liveInputLl.getVisibility());
        click(room.liveSendTv);
        assertEquals("您还没有输入哦～", ShadowToast.getTextOfLatestToast());
        // The text is 31 characters long. The field keeps 30 and shows the limit toast.
        room.editText.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
        assertEquals(30, room.editText.getText().length());
        assertEquals("最多只能输入30个字哦", ShadowToast.getTextOfLatestToast());
        room.editText.setText("主播好呀");
        click(room.liveSendTv);
        // The sent line is added to the room's own chat list at once. The other viewer receives it
        // afterwards through the server.
        assertEquals("主播好呀", chats(room).get(chats(room).size() - 1).msg);
        waitFor(() -> viewerGot("chat", "主播好呀"));

        // likes is read from the shown count. If 10 is shown, the tap shows 11, the viewer
        // receives count 11, and the viewer's own like brings 12 back.
        long likes = Long.parseLong(room.clickLikeCountTv.getText().toString());
        click(room.liveClickLikeIv);
        idle();
        assertEquals(String.valueOf(likes + 1), room.clickLikeCountTv.getText().toString());
        waitFor(() -> viewerGot("like", "\"count\":" + (likes + 1)));
        // the other viewer likes: the room's total comes back over the socket
        mViewer.send("{\"live_id\":\"1\",\"type\":\"like\",\"data\":\"\"}");
        waitFor(() -> room.clickLikeCountTv.getText().toString().equals(String.valueOf(likes + 2)));

        // another viewer enters: viewer count and an entry danmu
        mViewer.send("{\"live_id\":\"1\",\"type\":\"enter\",\"data\":\"\"}");
        waitFor(() -> TestHost.shownText(room.liveCountView, "1202观看") != null);
        waitFor(() -> TestHost.shownText(room.floatContainer, "来了") != null);

        // share: no WeChat here, so the link dialog; the others see that the room was shared
        click(room.liveShareIv);
        assertTrue(TestHost.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "https://m.mall.example/live.html") != null);
        waitFor(() -> viewerGot("share", "分享了直播间"));
    }

    @Test
    public void anchorStopsAndStartsTheLivePopsALinkAndTakesTheFloatIconAway() {
        LiveRoomActivity room = openWithViewer("1");
        waitFor(() -> room.livePlayer.getPlayerState() == IPlayer.started);
        // After stop, room 1 shows the ended status and its player is stopped. A start event with
        // an empty object then restarts playback.
        LiveEndpoints.anchor("1", "stop", null);
        waitFor(() -> "该直播间已结束直播".equals(room.pageStatusView.getText().toString()));
        assertEquals(IPlayer.stopped, room.livePlayer.getPlayerState());
        LiveEndpoints.anchor("1", "start", new JsonObject());
        waitFor(() -> room.livePlayer.getPlayerState() == IPlayer.started);

        // An empty resource array hides the float icon.
        LiveEndpoints.anchor("1", "resource", new com.google.gson.JsonArray());
        waitFor(() -> room.floatResourceView.getVisibility() == View.GONE);
        JsonObject popup = new JsonObject();
        popup.addProperty("url", "x/live_lottery.html");
        LiveEndpoints.anchor("1", "popup", popup);
        Intent[] opened = {null};
        // The intent is assigned inside the condition because getNextStartedActivity takes it off
        // the queue.
        waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The popup's relative url is expected to be prefixed with the server's base URL.
        assertTrue(opened[0].getStringExtra("url").startsWith(sServer.baseUrl() + "x/live_lottery.html"));

        // a message the room cannot read is left out
        int lines = chats(room).size();
        // A chat event whose data is a bare string is left out, and only the object after it is
        // added, so the list grows by exactly one.
        LiveEndpoints.anchor("1", "chat", new com.google.gson.JsonPrimitive("no message"));
        LiveEndpoints.anchor("1", "chat", JsonParser.parseString("{\"nickname\":\"主播\",\"msg\":\"上新了\"}"));
        waitFor(() -> chats(room).size() == lines + 1);
        assertEquals("上新了", chats(room).get(lines).msg);
    }

    @Test
    public void goodsCardHidesIntoTheMiddleCardAndOpeningItHandsTheVideoToTheFloatWindow() {
        // Overlay permission is granted so that opening the goods can start the float window
        // service.
        ShadowSettings.setCanDrawOverlays(true);
        LiveRoomActivity room = openWithViewer("1");
        waitFor(() -> room.liveCurrentTalkGoods.getChildCount() > 0);
        View card = room.liveCurrentTalkGoods.getChildAt(0);
        assertTrue(card instanceof com.brimevex.mall.business.live.view.LiveGoodsCardView);
        assertTrue(TestHost.shownText(card, "休闲牛仔裤") != null);
        assertTrue(TestHost.shownText(card, "讲解中") != null);

        // buy: the goods' skus to choose from
        click(card.findViewById(R.id.live_sale_ll));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestHost.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加入购物车") != null);
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the card itself opens the goods. The other viewer is told someone is going to
        // buy, and FloatWindowService starts with the room's current URL and id.
        click(card);
        waitFor(() -> viewerGot("danmu", "正在去买"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
        assertEquals(room.livePlayer.getUrl(), service.getStringExtra("video_url"));
        assertEquals("1", service.getStringExtra("live_id"));

        // shown 10 s; a goods still being explained then stays as the middle card
        pass(11000);
        assertEquals(1, room.liveCurrentTalkGoods.getChildCount());
        View middle = room.liveCurrentTalkGoods.getChildAt(0);
        assertTrue(middle instanceof com.brimevex.mall.business.live.view.LiveGoodsMiddleCardView);
        LiveEndpoints.anchor("1", "stop_introduce", null);
        // Each poll also advances the looper 100 ms, so delayed work on it can run between checks.
        waitFor(() -> { pass(100); return room.liveCurrentTalkGoods.getChildCount() == 0; });
    }

    @Test
    public void shoppingBagPagesByThirtyMarksExplainedGoodsAndLooksAnExplainClipBackToLive() {
        LiveRoomActivity room = open("1");
        // Room 1's bag holds 35 goods, and that number is shown as the count.
        assertEquals("35", room.liveShoppingBagTv.getText().toString());
        click(room.liveShoppingBagTv);
        android.app.Dialog bag = ShadowDialog.getLatestDialog();
        RecyclerView list = bag.findViewById(R.id.goods_box_root_fl);
        // The first page has 30 rows. rankAt lays the list out at the position it reads, which
        // takes the bag to its end and makes it ask for the rest.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 30);
        assertEquals("30", rankAt(list, 29));
        // at the end of the page the next 30 (5 more) load
        waitFor(() -> "35".equals(rankAt(list, 34)));

        // Row 2 is the goods being explained and shows the live status. Row 0 has a clip to look
        // at.
        assertEquals("3", rankAt(list, 2));
        View explaining = list.getLayoutManager().findViewByPosition(2);
        assertEquals(View.VISIBLE, explaining.findViewById(R.id.live_status_ll).getVisibility());
        assertEquals("1", rankAt(list, 0));
        View explained = list.getLayoutManager().findViewByPosition(0);
        // Looking at the clip closes the bag and switches the player to live/explain/1.m3u8, with
        // the back button shown.
        click(explained.findViewById(R.id.live_status_look_ll));
        assertTrue(!bag.isShowing());
        waitFor(() -> room.livePlayer.getUrl().contains("live/explain/1.m3u8"));
        assertEquals(View.VISIBLE, room.liveBackTv.getVisibility());

        // Back returns the player to the stream URL and shows the chat entry again.
        click(room.liveBackTv);
        assertTrue(room.livePlayer.getUrl().contains("live/stream/1.flv"));
        assertEquals(View.VISIBLE, room.liveTalkTv.getVisibility());
    }

    @Test
    public void aSecondExplainClipLeavesNoTimerThatBringsTheLeftRoomBackToLive() throws InterruptedException {
        // A TestScheduler replaces RxJava's computation scheduler, so the explain timer ticks only
        // when the test advances it. close() undoes this.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        LiveRoomActivity room = open("1");
        // Each look at a clip is expected to show one toast, so after the second look the count is
        // toasts + 2.
        int toasts = ShadowToast.shownToastCount();
        for (int look = 1; look <= 2; look++) {
            click(room.liveShoppingBagTv);
            RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.goods_box_root_fl);
            waitFor(() -> list.getAdapter() != null && "1".equals(rankAt(list, 0)));
            click(list.getLayoutManager().findViewByPosition(0).findViewById(R.id.live_status_look_ll));
            // shown is a new final local in each round so that the lambda can capture it.
            int shown = toasts + look;
            waitFor(() -> ShadowToast.shownToastCount() == shown);
        }
        // The room is left and mController is cleared so that close() does not destroy it a second
        // time.
        mController.pause().stop().destroy();
        mController = null;
        // the clip's player has been silent for over 5 s when the explain timer ticks
        Thread.sleep(5100);
        // Advancing 3 s makes the timer tick. The latest toast has to still be the clip text,
        // which means the tick showed no other toast.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        idle();
        assertEquals("正在观看商品讲解画面", ShadowToast.getTextOfLatestToast());
    }

    /** The rank the bag's row at position shows (the row is laid out first). */
    private static String rankAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out at a fixed 1080 × 1200 binds the rows around position at once.
        // A row that is still not laid out gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        View row = list.getLayoutManager().findViewByPosition(position);
        return row == null ? null : ((TextView) row.findViewById(R.id.live_goods_index_tv)).getText().toString();
    }

    @Test
    public void replayStripSeeksOnTheFirstTapOpensTheGoodsOnTheSecondAndTheSeekBarSeeks() {
        ShadowSettings.setCanDrawOverlays(true);
        // Room 5 is a replay, so the player controller is shown and the chat entry is INVISIBLE.
        LiveRoomActivity room = open("5");
        assertEquals(View.VISIBLE, room.playerController.getVisibility());
        assertEquals(View.INVISIBLE, room.liveTalkTv.getVisibility());
        RecyclerView strip = room.horGoodsListView;
        waitFor(() -> strip.isShown() && strip.getAdapter().getItemCount() >= 5);
        waitFor(() -> room.livePlayer.getPlayerState() == IPlayer.started);

        // a card shows its price once and no buy button; the tapped one 讲解中 in the price's place, the price on its right
        View card = rowAt(strip, 1, R.id.goods_name_tv);
        assertTrue(card.findViewById(R.id.live_price_tv).isShown() && !card.findViewById(R.id.goods_price_tv).isShown());
        assertEquals(null, TestHost.shownText(card, "去抢购"));
        click(card);
        // goods 2 is introduced a minute after the live started
        assertTrue(String.valueOf(room.livePlayer.getCurrentPosition()), Math.abs(room.livePlayer.getCurrentPosition() - 60000) < 1000);
        card = rowAt(strip, 1, R.id.goods_name_tv);
        assertTrue(TestHost.shownText(card, "讲解中") != null && card.findViewById(R.id.goods_price_tv).isShown());
        assertTrue(!card.findViewById(R.id.live_price_tv).isShown());
        // The first tap only seeks, so no service has been started yet.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null);

        // A second tap on the same card opens the goods, which starts the float service with room
        // 5 and its replay URL.
        click(rowAt(strip, 1, R.id.goods_name_tv));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("5", service.getStringExtra("live_id"));
        assertTrue(service.getStringExtra("video_url").contains("live/replay/5.m3u8"));

        SeekBar bar = room.playerController.findViewById(R.id.player_progress);
        // setProgress alone does not fire onStopTrackingTouch, so the listener held by the shadow
        // is called by hand to seek.
        bar.setProgress(500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(300000, room.livePlayer.getCurrentPosition());
    }

    /** The row at position of a list, laid out; the view of it with the id. */
    private static View rowAt(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // An AT_MOST height lets the list take its own height before it is laid out at that
        // height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row itself is returned, never the view with the id. For goods_name_tv there is no
        // check at all; for any other id the row comes back only when it contains that view, and
        // null otherwise.
        return id == R.id.goods_name_tv ? row : row.findViewById(id) == null ? null : row;
    }

    @Test
    public void floatWindowPlaysFromThePositionSnapsToAnEdgeGoesBackToTheRoomOnTapAndCloses() {
        // The extras give the replay URL with a 600000 ms duration, a start position of 5000 ms
        // and room 5.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FloatWindowService.class)
                .putExtra("video_url", sServer.baseUrl() + "live/replay/5.m3u8?duration=600000")
                .putExtra("video_current_position", 5000L)
                .putExtra("live_id", "5");
        // Flags 0 and start id 1. The float view is then found among the window manager's views.
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1);
        View window = floatWindow();
        AliPlayerView player = window.findViewById(R.id.float_player);
        waitFor(() -> player.getPlayerState() == IPlayer.started);
        assertTrue(player.getCurrentPosition() >= 5000);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // The window is a quarter of the screen wide and 16:9 tall: a width of 1080 gives 270 ×
        // 480.
        assertEquals(DensityUtils.getScreenWidth(RuntimeEnvironment.getApplication()) / 4, params.width);
        assertEquals(params.width * 16 / 9, params.height);

        // dragged into the left half, it snaps to the left edge
        View cover = window.findViewById(R.id.float_player_cover);
        // Moving from x 600 to x 100 leaves the window in the left half. After 300 ms of looper
        // time it rests 10 dp from the left edge.
        touch(cover, MotionEvent.ACTION_DOWN, 600, 900);
        touch(cover, MotionEvent.ACTION_MOVE, 100, 950);
        touch(cover, MotionEvent.ACTION_UP, 100, 950);
        pass(300);
        assertEquals(DensityUtils.dip2px(10), params.x);

        // a tap goes back to the room at the same position
        touch(cover, MotionEvent.ACTION_DOWN, 100, 950);
        touch(cover, MotionEvent.ACTION_UP, 100, 950);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveRoomActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("5", back.getStringExtra("id"));
        assertTrue(Long.parseLong(back.getStringExtra("video_current_position")) >= 5000);
        // The tap also stops the service and removes its window.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(!WindowManagerGlobal.getInstance().getWindowViews().contains(window));

        // the close button stops the service
        service = Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 2);
        View again = floatWindow();
        click(again.findViewById(R.id.float_close_iv));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(!WindowManagerGlobal.getInstance().getWindowViews().contains(again));
    }

    private static View floatWindow() {
        // Pending work runs first, so a window added during startCommand is attached. The first
        // attached view holding float_player is returned, and the test fails if there is none.
        idle();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view.findViewById(R.id.float_player) != null && view.isAttachedToWindow()) {
                return view;
            }
        }
        throw new AssertionError("no float window");
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time are the same. The looper is idled after each event so
        // that posted work follows every touch.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    @Test
    public void floatIconOpensCouponsReceivedOnceTheMenuReportsTheRoomAndCloseAsksFirst() {
        LiveRoomActivity room = open("1");
        assertEquals(View.VISIBLE, room.floatResourceView.getVisibility());
        click(room.floatResourceView);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog coupons = ShadowDialog.getLatestDialog();
        RecyclerView list = coupons.findViewById(R.id.live_coupon_rv);
        // The receive view is looked up again after the tap, through a fresh rowAt, because the
        // row may have been rebound.
        TextView receive = rowAt(list, 0, R.id.coupon_receive_tv).findViewById(R.id.coupon_receive_tv);
        assertEquals("领取", receive.getText().toString());
        click(receive);
        waitFor(() -> "已领取".equals(((TextView) rowAt(list, 0, R.id.coupon_receive_tv).findViewById(R.id.coupon_receive_tv)).getText().toString()));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        coupons.dismiss();

        click(room.liveMoreIv);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The report entry opens the complaint page with live_id=1 in its URL.
        click(TestHost.shownText(menu.getContentView(), "举报"));
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String url = report.getStringExtra("url");
        assertTrue(url, url.startsWith(sServer.baseUrl() + "x/live_complaint.html") && url.contains("live_id=1"));

        click(room.findViewById(R.id.live_close_page_iv));
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(TestHost.shownText(exit.getWindow().getDecorView(), "确定要离开直播间吗？") != null);
        // Positive keeps the user in the room and Negative leaves it: the first dialog closes
        // without finishing, and the second close ends the activity.
        click(exit.findViewById(R.id.Positive));
        assertTrue(!exit.isShowing() && !room.isFinishing());
        click(room.findViewById(R.id.live_close_page_iv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.Negative));
        assertTrue(room.isFinishing());
    }
}
