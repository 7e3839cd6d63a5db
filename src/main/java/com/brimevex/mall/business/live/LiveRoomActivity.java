/*
 * Drives a live-stream room screen that plays a live stream, a replay, or a short
 * product-explanation clip in one player view. It shows chat, danmu, likes, goods cards, coupons
 * and a shopping bag around the player. Room data comes through the presenter's load callbacks:
 * live info decides whether the room is live, not started, ended or a replay. A websocket address
 * is fetched the same way, and its incoming messages are handed back to the presenter on the main
 * thread. Those messages come back here as the recieve* callbacks. Shared state such as
 * mLiveInfoEntity, likeCount, isLookExplaining and retryCount ties the player listeners, lifecycle
 * methods and timers together. isReplayState() picks the branch almost everywhere.
 */
package com.brimevex.mall.business.live;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.gyf.barlibrary.e;
import com.inno.videoplayer.AliPlayerView;
import com.inno.videoplayer.PlayerTimeListener;
import com.manager.SessionManager;
import com.solrato.base.AppActivity;
import com.solrato.base.annotation.Loading;
import com.solrato.base.annotation.MultiStatusView;
import com.solrato.base.expand.ExpandAdapterWrapper;
import com.solrato.base.expand.IOffset;
import com.solrato.base.expand.RefreshLoadWrapper;
import com.solrato.base.router.ArouterHelper;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.NetWorkStateObserver;
import com.solrato.base.utils.NetworkUtils;
import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.business.live.adapter.LiveMessageAdapter;
import com.brimevex.mall.business.live.delegate.LiveHorGoodsDelegate;
import com.brimevex.mall.business.live.dialog.LiveCouponDialogView;
import com.brimevex.mall.business.live.dialog.LiveShoppingBoxDialog;
import com.brimevex.mall.business.live.model.LiveAddressEntity;
import com.brimevex.mall.business.live.model.LiveBaseItem;
import com.brimevex.mall.business.live.model.LiveChatsBean;
import com.brimevex.mall.business.live.model.LiveCouponListBean;
import com.brimevex.mall.business.live.model.LiveGoodsEntity;
import com.brimevex.mall.business.live.model.LiveInfoEntity;
import com.brimevex.mall.business.live.model.LivePopEntity;
import com.brimevex.mall.business.live.model.LiveShoppingBoxBean;
import com.brimevex.mall.business.live.model.MessageBean;
import com.brimevex.mall.business.live.view.ClickLikeView;
import com.brimevex.mall.business.live.view.LiveDanMuView;
import com.brimevex.mall.business.live.view.LiveGoodsCardView;
import com.brimevex.mall.business.live.view.LiveGoodsMiddleCardView;
import com.brimevex.mall.business.live.view.LiveViewerCountView;
import com.brimevex.mall.business.live.view.MtPopWindow;
import com.brimevex.mall.business.live.view.PlayerController;
import com.brimevex.mall.business.share.entity.ShareDialogParams;
import com.brimevex.mall.business.share.helper.ShareManager;
import com.brimevex.mall.business.share.helper.ShareViewHelper;
import com.brimevex.mall.event.live.FloatLiveWindowEvent;
import com.brimevex.mall.entity.ShareEntity;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.helper.SkuSelectHelper;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.UserInfoModel;
import com.brimevex.mall.model.net.LiveApi;
import com.brimevex.mall.model.net.WebSocketCallBack;
import com.brimevex.mall.model.net.WebSocketManager;
import com.brimevex.mall.utils.ChatLauncher;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.DialogUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.TimeUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.view.FullScreenBanner;
import com.brimevex.mall.view.MtLinearLayoutManager;
import com.brimevex.mall.view.RatioImageView;
import com.brimevex.mall.view.recyclerview.MTDividerItemDecoration;
import com.report.LinkReportUtils;
import com.report.Report;
import com.report.ResImp;
import com.shoppingcat.awsl.R;
import com.tujin.base.annonation.UI;
import com.tujin.base.net.Response;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

/**
 * Screen class wired by annotations: layout, multi-status views whose content is the live view,
 * loading style, page reporting keyed by the "id" param, and the router path. It implements the
 * player time, list item click, presenter view, goods card, soft-input and websocket callback
 * interfaces. So the player, the presenter, the goods cards, the keyboard watcher and the socket
 * all call back into this one object.
 */
@UI(value = R.layout.activity_live, immersion = false)
@MultiStatusView(contentId = R.id.live_show_view,
    emptyLayout = com.brinotia.imui.R.layout.no_data,
    errorLayout = com.brinotia.imui.R.layout.view_common_error,
    loadingLayout = com.brinotia.imui.R.layout.loadpage_loading,
    retryId = com.brinotia.imui.R.id.error_retry)
@Loading(type = 1)
@Report(pageName = "live", keyForKeyParam = "id", opportunity = 3)
@Route(path = "/main/live")
public class LiveRoomActivity extends AppActivity<LiveRoomContract.Presenter> implements PlayerTimeListener, RefreshLoadWrapper.ItemClickListener<LiveBaseItem>, LiveRoomContract.View, OnCardListener, SoftInputUtil.ISoftInputChanged, WebSocketCallBack {
    /**
     * Log tag used by every LogUtils call here.
     */
    private static final String TAG = "LiveRoomActivity";
    /**
     * Parameter key under which the live id is passed to the report page in showPopupWindow.
     */
    public static final String LIVE_ID = "live_id";
    public static final String VIDEO_URL = "video_url";
    /**
     * Intent extra read in onNewIntent as a decimal string and used in onResume to seek the
     * replay.
     */
    public static final String VIDEO_CURRENT_POSITION = "video_current_position";
    /**
     * Route for the report page opened from the more-menu.
     */
    private final String reportUrl = "x/live_complaint.html";
    /**
     * When the float resource link equals this exact string, a click loads coupons instead of
     * routing to the link.
     */
    private final String couponDialogUrl = "/inner_dialog?id=couponList";
    @BindView(R.id.live_shopping_bag_ic)
    RatioImageView bagIconView;
    @BindView(R.id.live_user_message_rv)
    RecyclerView liveUserMessageRv;
    @BindView(R.id.live_player)
    AliPlayerView livePlayer;
    @BindView(R.id.live_message_rl)
    RelativeLayout liveMessageParentView;
    @BindView(R.id.live_nick_tv)
    LiveViewerCountView liveCountView;
    @BindView(R.id.live_share_iv)
    ImageView liveShareIv;
    @BindView(R.id.live_more_iv)
    ImageView liveMoreIv;
    @BindView(R.id.live_talk_tv)
    TextView liveTalkTv;
    @BindView(R.id.live_top_cover_fl)
    FrameLayout liveTopCoverLayout;
    @BindView(R.id.live_current_talk_goods)
    RelativeLayout liveCurrentTalkGoods;
    @BindView(R.id.player_controller)
    PlayerController playerController;
    @BindView(com.brinotia.imui.R.id.float_container)
    RelativeLayout floatContainer;
    @BindView(R.id.live_float_resource_iv)
    ImageView floatResourceView;
    @BindView(R.id.like_view)
    ClickLikeView likeView;
    @BindView(R.id.live_click_like_fl)
    FrameLayout clickLikeContainer;
    @BindView(R.id.hor_goods_list_view)
    RecyclerView horGoodsListView;
    @BindView(R.id.page_status_tv)
    TextView pageStatusView;
    @BindView(R.id.live_input_et)
    EditText editText;
    @BindView(R.id.live_click_like_iv)
    ImageView liveClickLikeIv;
    @BindView(R.id.live_click_like_count_tv)
    TextView clickLikeCountTv;
    @BindView(R.id.live_error_tip_tv)
    TextView errorTipView;
    @BindView(R.id.live_input_ll)
    LinearLayout liveInputLl;
    @BindView(R.id.live_shopping_bag_tv)
    TextView liveShoppingBagTv;
    @BindView(R.id.live_send_tv)
    TextView liveSendTv;
    @BindView(R.id.live_back_tv)
    TextView liveBackTv;
    @BindView(R.id.live_right_close_fl)
    FrameLayout liveRightCloseLayout;
    /**
     * Created on the main thread in onCreate; used for delayed retries and chat loads, and to
     * bring socket messages and like-count updates onto the main thread. onDestroy clears all of
     * its callbacks.
     */
    private Handler mHandler;
    private LiveHorGoodsDelegate goodsDelegate;
    /**
     * Created once in onCreate; reconnects call close() then connect() on this same instance
     * rather than replacing it.
     */
    private WebSocketManager webSocketManager;

    private LiveMessageAdapter liveMessageAdapter;
    private LiveDanMuView danMuFloatView;
    private LiveInfoEntity mLiveInfoEntity;
    private RefreshLoadWrapper mWrapper;

    /**
     * Taken from the "id" intent extra; stays null if the extra is missing or empty, and is still
     * passed to every presenter call.
     */
    private String liveId;
    /**
     * True while a websocket address request is in flight, so onRetryConnectSocket does not start
     * a second one.
     */
    private boolean isLoadingWs;
    private String videoUrl;
    /**
     * Replay position restored on resume; only set by onNewIntent and reset to 0 when the extra is
     * not a number.
     */
    private long currentPosition;
    /**
     * First entry of the latest float list; read by the float icon click handler.
     */
    private LiveInfoEntity.FloatBean floatBean;
    /**
     * Highest like count known locally; it only grows through the max() merges with server counts,
     * plus one per own tap.
     */
    private long likeCount = 0;
    /**
     * Danmu queue fed by socket messages and drained one item per tick by the interval set up in
     * showDanmu.
     */
    private List<MessageBean> danMuList = new ArrayList<>();
    /**
     * Backing list handed to the chat adapter at setup.
     */
    private List<MessageBean> chats = new ArrayList<>();

    private int messageHeight;
    /**
     * Makes the "enter" message go out only on the first socket open of this screen, not on every
     * reconnect.
     */
    private boolean firstEnterRoom;
    private LiveCouponDialogView goodsDetailsCouponView;
    /**
     * Guards the coupon request so repeated icon taps start only one load; cleared on success,
     * empty result and failure.
     */
    boolean isLoadingCouponData;
    /**
     * Index of the next danmu to show within danMuList; reset to 0 together with clearing the
     * list.
     */
    private int leftDanmuIndex;
    private MtLinearLayoutManager linearLayoutManager;
    private LiveShoppingBoxDialog bagDialog;
    /**
     * Counts expired-stream reloads scheduled from the player error listener; reset to 0 when the
     * player reports video state 3.
     */
    private int retryCount;
    /**
     * With the check retryCount > retryMax, reloads continue while the count is 0 to 5, so at most
     * six run before state 3 resets it.
     */
    private final int retryMax = 5;
    private float iconRatio;
    private String iconUrl;
    /**
     * Last announcement shown, so the same announcement arriving with a later info load is not
     * posted to chat again.
     */
    private String lastNotice = "";
    /**
     * Set in onPause for replays so that onResume resumes replay playback only after a pause by
     * this screen.
     */
    private boolean nextNeedStartPlay;
    /**
     * Running number for replay goods pos_id values; reset on refresh, continues across load-more
     * pages.
     */
    private int recommendIndex;
    /**
     * True while an explanation clip plays inside a live room; it changes close-button behavior,
     * the key param and the end-of-video handling.
     */
    boolean isLookExplaining;
    /**
     * Mirrors the soft keyboard state from onChanged; the top click area hides the keyboard
     * instead of toggling the cover while it is up.
     */
    private boolean mIsShowSoft;
    private final int LIVE_UNSTART = 0;
    private final int LIVE_START = 1;
    /**
     * Maximum chat input length, also sent as the page size for the replay goods list request.
     */
    private final int MAX_LENGTH = 30;

    @Override
    public LiveRoomContract.Presenter createPresenter() {
        // The presenter gets this activity both as context and as the view it reports back to.
        return new LiveRoomPresenter(this, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window mode and keep-screen-on flag are set before super.onCreate, which inflates the
        // annotated layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The room id comes from the "id" extra; with no extra or an empty one, liveId stays null.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("id"))) {
            liveId = getIntent().getStringExtra("id");
        }
        EventBusHelper.register(this);
        // Starts the danmu timer at once; it does nothing until socket messages fill danMuList.
        showDanmu();
        initRecycleView();
        initEditText();
        immersionBar = e.a(this);
        immersionBar.a(true, 0.3f).b(false).b(0).d(false).b();
        mHandler = new Handler();
        // loadData is called after the chat list and input are set up, since its callbacks add to
        // the chat adapter.
        loadData();
        // The bag dialog is built after liveId is read so setLiveId gets the real id.
        initGoodsBoxDialog();
        playerController.setPlayerView(livePlayer);
        EventBusHelper.register(this);
        livePlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // Listener may fire late; bail out if the view binding is gone.
                if (livePlayer == null) {
                    return;
                }
                // Replays get no error tip and no stream reload here.
                if (isReplayState()) {
                    return;
                }
                // Shows the error tip unless the player is already in state 6; setLiveErrorStatus
                // also tries to restart the stream.
                if (livePlayer.getPlayerState() != 6) {
                    setLiveErrorStatus();
                }
                // Without network, or after the retry budget is used up, or before live info has
                // loaded, nothing is reloaded.
                if (!NetworkUtils.isNetworkAvailable()) {
                    return;
                }
                if (retryCount > retryMax) {
                    return;
                }
                if (mLiveInfoEntity == null || mLiveInfoEntity.stream == null) {
                    return;
                }

                // 拉流地址过期后重新获取直播信息
                long now = TimeUtils.now();
                // The reload is scheduled only when the pull address is past its expire_at time;
                // an unexpired address just keeps the error tip shown.
                long expireTime = TimeUtils.parse(mLiveInfoEntity.stream.expire_at);
                if (now > expireTime) {
                    // Reloading live info after 2 seconds gives a fresh stream, and
                    // onLoadLiveInfoSuccess starts playback again. retryCount is incremented when
                    // the reload runs, not when it is scheduled.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            getPresenter().loadLiveInfo(liveId);
                        }
                    }, 2000);
                }
            }
        });
        livePlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // The first rendered frame makes the player visible and clears the status text.
                onPlaying();
            }
        });
        // The state is passed back to the player view before acting on it.
        livePlayer.setVideoStateChangeListener((videoState -> {
            livePlayer.setVideoState(videoState);
            // Video state 3 counts as healthy playback: it ends the retry cycle and hides both the
            // error tip and the status text.
            if (videoState == 3) {
                retryCount = 0;
                errorTipView.setVisibility(View.GONE);
                pageStatusView.setVisibility(View.GONE);
            } else if (videoState == 6) {
                if (!isReplayState()) {
                    if (isLookExplaining) {
                        onBackLiveRoom();
                        closeTimer();
                    }
                }
            }
        }));
        // Socket callbacks land in onOpen, onMessage, onConnectError and onClose below.
        webSocketManager = new WebSocketManager();
        webSocketManager.setWebSocketCallBack(this);
        SoftInputUtil softInputUtil = new SoftInputUtil();
        // Keyboard show and hide events arrive in onChanged.
        softInputUtil.attachSoftInput(editText, this);
        // Chooses the bag icon after layout is bound, since it touches bagIconView.
        getShopBagIcon();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see this one.
        setIntent(intent);
        try {
            String position = intent.getStringExtra(VIDEO_CURRENT_POSITION);
            if (!TextUtils.isEmpty(position)) {
                // Example: an extra of "12000" sets currentPosition to 12000 and onResume seeks
                // there; "abc" throws and resets it to 0.
                currentPosition = Long.parseLong(position);
            }
        } catch (Exception e) {
            currentPosition = 0;
        }
        LogUtils.i(TAG, "onNewIntent" + intent.toString());
    }

    @Override
    public void loadData() {
        // Triggers the base class loading flow before the three room requests.
        super.loadData();
        getPresenter().loadLiveInfo(liveId);
        // Set before the request so a socket retry fired meanwhile does not issue a duplicate
        // address request.
        isLoadingWs = true;
        getPresenter().loadWebSocketWS(liveId);
        getPresenter().loadChats(liveId);

    }

    /**
     * 获取a或b购物车图标
     */
    private void getShopBagIcon() {
        // Config A wins; B is only consulted when A gives no icon URL.
        Map<String, Object> aIcon = SessionManager.getInstance().getMap("live_cart_icon_a");
        Map<String, Object> bIcon = SessionManager.getInstance().getMap("live_cart_icon_b");
        if (!CollectionUtils.isEmpty(aIcon)) {
            // The URL is assigned before the ratio is parsed, so a bad or missing ratio keeps A's
            // URL with a ratio of 1.0 and B is then skipped.
            try {
                iconUrl = (String) aIcon.get("icon");
                iconRatio = Float.parseFloat((String) aIcon.get("ratio"));
            } catch (Exception e) {
                iconRatio = 1.0f;
            }
        }
        if (TextUtils.isEmpty(iconUrl) && !CollectionUtils.isEmpty(bIcon)) {
            try {
                iconUrl = (String) bIcon.get("icon");
                iconRatio = Float.parseFloat((String) bIcon.get("ratio"));
            } catch (Exception e) {
                iconRatio = 1.0f;
            }
        }
        // With an icon URL the image replaces the text bag; the text is made INVISIBLE rather than
        // GONE so it keeps its space in the layout.
        if (!TextUtils.isEmpty(iconUrl)) {
            bagIconView.setRatio(iconRatio);
            bagIconView.requestLayout();
            ImageLoader.getInstance().load(iconUrl, bagIconView);
            bagIconView.setVisibility(View.VISIBLE);
            liveShoppingBagTv.setVisibility(View.INVISIBLE);
        } else {
            bagIconView.setVisibility(View.GONE);
            liveShoppingBagTv.setVisibility(View.VISIBLE);
        }
    }

    private void initRecycleView() {
        // Chat area height is 0.357 of screen width, e.g. 1080 px wide gives (int) 385.56 = 385
        // px.
        double ratio = 0.357;
        messageHeight = (int) (DensityUtils.getScreenWidth(this) * ratio);
        liveMessageParentView.getLayoutParams().height = messageHeight;
        liveMessageAdapter = new LiveMessageAdapter(R.layout.item_live_message);
        linearLayoutManager = new MtLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        MTDividerItemDecoration divider = new MTDividerItemDecoration(1, DensityUtils.dpToPx(3),0);
        liveUserMessageRv.setLayoutManager(linearLayoutManager);
        liveUserMessageRv.setAdapter(liveMessageAdapter);
        liveUserMessageRv.addItemDecoration(divider);
        liveMessageAdapter.setIpvPage(this);
        // The adapter is given the chats list at setup; later messages come in through addData.
        liveMessageAdapter.setNewData(chats);
        liveMessageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only the action text inside a chat row reacts; it runs the share flow and reports a
            // "share_by_msg" click twice, once through each reporting helper.
            if (view.getId() == R.id.live_user_action_tv) {
                shareAction();
                reportClickEvent("share_by_msg");
                ReportDataUtils.reportClick("share_by_msg", "1", "", this, "", null);
            }});
    }

    /**
     * Only built for replays, from onLoadLiveInfoSuccess; it lists the explained goods in a
     * horizontal strip below the player.
     */
    private void initHorGoodsRecycleView() {
        goodsDelegate = new LiveHorGoodsDelegate();
        goodsDelegate.setContext(this);
        goodsDelegate.setPage(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mWrapper = new RefreshLoadWrapper<IOffset, LiveBaseItem>(this, horGoodsListView) {
            @NonNull
            @Override
            public List<LiveBaseItem> getListByData(@NonNull IOffset iOffset) {
                List<LiveBaseItem> list = new ArrayList<>();
                // Any other page type produces an empty list.
                if (iOffset instanceof LiveShoppingBoxBean) {
                    // A refresh restarts the pos_id numbering at 1.
                    if (isRefresh){
                        recommendIndex = 0;
                    }
                    LiveShoppingBoxBean data = (LiveShoppingBoxBean) iOffset;
                    // An empty page returns early, so the strip stays hidden when the first page
                    // has no goods.
                    if (data != null && CollectionUtils.isEmpty(data.list)){
                        return list;
                    }
                    List<LiveBaseItem> liveBaseItems = LiveBaseItem.transform(data, 2);
                    // The strip is revealed only when a refresh brings items.
                    if (isRefresh && !CollectionUtils.isEmpty(liveBaseItems)) {
                        mWrapper.getRecyclerView().setVisibility(View.VISIBLE);
                    }
                    // Numbers each goods item of type 2 across pages, e.g. 3 goods on page one get
                    // replay_goods_card.1 to .3 and the next page starts at .4.
                    for (LiveBaseItem item : liveBaseItems) {
                        if (item != null && item.data instanceof LiveGoodsEntity && item.type == 2){
                            recommendIndex++;
                            ((LiveGoodsEntity)item.data).pos_id = "replay_goods_card." + recommendIndex;
                        }
                    }
                    list.addAll(liveBaseItems);
                }
                return list;
            }
        };
        mWrapper.addRequestSource(new RefreshLoadWrapper.RequestSource() {
            @Override
            public Observable<Response<LiveShoppingBoxBean>> requestData(String lastId, int limit) {
                // Paging sends lastId as the cursor and MAX_LENGTH (30) as the page size; the
                // limit argument is not used.
                return LiveApi.service().loadExplainGoods(LinkReportUtils.getPageParam(null, LiveRoomActivity.this), lastId, MAX_LENGTH + "", liveId);
            }
        });
        MTDividerItemDecoration mtDividerItemDecoration = new MTDividerItemDecoration(0, DensityUtils.dpToPx(6), 0);
        // Horizontal layout, no pull to refresh, no empty or no-more views; load-more starts from
        // a single item.
        mWrapper.setAdapterWrapper(new ExpandAdapterWrapper<>(this)).addItemViewDelegates(goodsDelegate)
                .setOnItemClick(this)
                .needShowEmpty(false)
                .setAdapterWrapper(new ExpandAdapterWrapper<>(this))
                .setLoadMoreItemMinCount(1)
                .setLayoutManager(layoutManager)
                .setItemDecoration(mtDividerItemDecoration)
                .noRefresh()
                .showNoMoreView(false)
                .replace();
        // Hidden until getListByData sees a non-empty refresh page.
        mWrapper.getRecyclerView().setVisibility(View.GONE);
        mWrapper.getRecyclerView().setBackgroundColor(Color.TRANSPARENT);
        mWrapper.load();
    }

    private void shareAction() {
        // Guests are sent to login; logged-in users get the share UI and a "share" action message
        // to the room.
        if (!LoginAndRefreshTokenModel.getInstance().getIsLogin())
        {
            ChatLauncher.launchLogin(this, this);
        }else {
            share(mLiveInfoEntity);
            getPresenter().handleSendMessage("share", null, liveId);
        }
    }

    private void initGoodsBoxDialog() {
        // Built once and reused; every bag click refreshes it instead of recreating it.
        if (bagDialog == null) {
            bagDialog = new LiveShoppingBoxDialog(this, this, this);
            bagDialog.setLiveId(liveId);
        }
    }

    @OnClick({R.id.live_close_page_iv, R.id.live_share_iv, R.id.live_shopping_bag_tv,
            R.id.live_more_iv, R.id.live_float_resource_iv, R.id.live_talk_tv,
            R.id.live_click_like_iv, R.id.live_top_click, R.id.live_send_tv, R.id.live_shopping_bag_ic, R.id.live_back_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves an explanation clip and plays the live stream again.
            case R.id.live_back_tv:
                reportClickEvent("back_live_btn");
                onBackLiveRoom();
                break;
            case R.id.live_click_like_iv:
                //喜欢
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(clickLikeContainer,"scaleX", 1.0f, 0.5f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(clickLikeContainer,"scaleY", 1.0f, 0.5f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY);
                animatorSet.setDuration(300);
                animatorSet.setTarget(clickLikeContainer);
                animatorSet.start();
                likeView.showClickLikeView();
                // The local count is bumped at once; later socket counts are merged with max() so
                // this tap is not undone by a lower server value.
                likeCount++;
                updateClickLikeCountView();
                getPresenter().handleSendMessage("like", null, liveId);
                reportClickEvent("like");
                break;
            case R.id.live_close_page_iv:
                // During an explanation in a live room, close means back to live; otherwise it
                // asks before finishing.
                if (isLookExplaining && !isReplayState()){
                    onBackLiveRoom();
                }else {
                    showExitDialog();
                }
                reportClickEvent("close");
                break;
            case R.id.live_share_iv:
                shareAction();
                reportClickEvent("share");
                break;
            case R.id.live_shopping_bag_tv:
            case R.id.live_shopping_bag_ic:
                initGoodsBoxDialog();
                // The key param carries the replay or explain suffix at the time of the click.
                bagDialog.setKeyParam(getKeyParam());
                bagDialog.refreshData();
                // Showing a dialog on a finishing or destroyed activity is avoided.
                if (!isFinishing() && !isDestroyed()) {
                    bagDialog.show();
                }
                reportClickEvent("goods");
                break;
            case R.id.live_more_iv:
                showPopupWindow();
                break;
            case R.id.live_float_resource_iv:
                if (floatBean == null) {
                    return;
                }
                // Only the exact coupon link opens the in-room coupon dialog; any other link is
                // routed as a page.
                if (couponDialogUrl.equals(floatBean.link)) {
                    if (!isLoadingCouponData){
                        isLoadingCouponData = true;
                        getPresenter().loadCouponInfo(liveId);
                    }
                } else {
                    PageRouter.route(floatBean.link).from(this).go();
                }
                break;
            case R.id.live_talk_tv:
                //没有登录点击输入框之前需要先登录
                if (!LoginAndRefreshTokenModel.getInstance().getIsLogin()){
                    ChatLauncher.launchLogin(this, this);
                    return;
                }
                // Shows the input bar, focuses it and opens the keyboard; onChanged hides the bar
                // again when the keyboard closes.
                liveInputLl.setVisibility(View.VISIBLE);
                editText.requestFocus();
                editText.setCursorVisible(true);
                SoftInputUtil.showSoftInput(editText);
                break;
            case R.id.live_send_tv:
                if (!LoginAndRefreshTokenModel.getInstance().getIsLogin()){
                    ChatLauncher.launchLogin(this, this);
                    return;
                }
                sendEditTextMessage();
                reportClickEvent("send");
                break;
            case R.id.live_top_click:
                // A tap on the top area first dismisses the keyboard; without the keyboard it
                // toggles the overlay controls.
                if (mIsShowSoft) {
                    SoftInputUtil.hideSoftInput(editText);
                } else {
                    liveTopCoverLayout.setVisibility(liveTopCoverLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadChats(LiveChatsBean liveChatsBean) {
        // An empty history is skipped.
        if (CollectionUtils.isEmpty(liveChatsBean.chats)){
            return;
        }
        // History is added after a 3 second delay; messages that arrived in between stay before it
        // in the list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                liveMessageAdapter.addData(liveChatsBean.chats);
                scrollToBottom();
            }
        }, 3000);
    }

    @Override
    public void onLoadWebSocketWs(String ws) {
        // The address request is done, so retries may run again.
        isLoadingWs = false;
        webSocketManager.setWebSocketCallBack(this);
        // Any older connection is closed before connecting to the new address.
        webSocketManager.close();
        webSocketManager.connect(ws);
    }

    @Override
    public void onLoadWebSocketWsFail(Throwable exception) {
        isLoadingWs = false;
    }

    @Override
    public void onLoadLiveInfoSuccess(LiveInfoEntity data) {
        // Goods box count is requested even if the info turns out null.
        getPresenter().loadGoodsBox(liveId);
        mLiveInfoEntity = data;
        if (mLiveInfoEntity == null) {
            return;
        }
        // A replay address makes this a replay: goods strip, seek controls and the like view
        // inside the overlay, with chat and talk input hidden.
        if (isReplayState()){
            initHorGoodsRecycleView();
            playerController.setVisibility(View.VISIBLE);
            addLikeView();
            liveMessageParentView.setVisibility(View.INVISIBLE);
            liveTalkTv.setVisibility(View.INVISIBLE);
            playLiveVideo();
        }else if (mLiveInfoEntity.live != null){
            // stream_status 0 shows the not-started text, 1 starts the live stream, and every
            // other value shows the ended state.
            if (mLiveInfoEntity.live.stream_status == 0) {
                onUnStart();
            } else if (mLiveInfoEntity.live.stream_status == 1) {
                playLiveVideo();
            } else {
                onEnd();
            }
        }
        liveCountView.updateDataToView(data);
        // Keeps the larger of local and server likes, e.g. 120 local and 100 from the server keeps
        // 120.
        likeCount = likeCount >= data.like_count ? likeCount : data.like_count;
        updateClickLikeCountView();
        showfloatResourceview(data.float_list);
        // An announcement is posted to chat as a message from a fixed sender label, once per
        // distinct text.
        if (!TextUtils.isEmpty(data.announcement) && !lastNotice.equals(data.announcement)) {
            lastNotice = data.announcement;
            MessageBean bean = new MessageBean();
            bean.nickname = "公告";
            bean.msg = data.announcement;
            recieveChatMessage(bean);
        }
        // The page view is reported after the info is applied.
        reportPV(1);
    }

    @Override
    public void onLoadLiveInfoFail(Throwable exception) {
        // The page view is still reported on failure before the error view shows.
        reportPV(1);
        showError(exception);
    }

    @Override
    public void onLoadLiveCoupon(LiveCouponListBean data) {
        // An empty coupon list opens no dialog but still releases the loading guard.
        if (data == null || CollectionUtils.isEmpty(data.list)) {
            isLoadingCouponData = false;
            return;
        }
        // Any earlier coupon dialog is dismissed and replaced, so only one is open.
        if (goodsDetailsCouponView != null) {
            goodsDetailsCouponView.dismiss();
            goodsDetailsCouponView = null;
        }
        goodsDetailsCouponView = new LiveCouponDialogView(this, data.list, this);
        goodsDetailsCouponView.setLiveId(liveId);
        goodsDetailsCouponView.setTitleText("优惠券");
        if (!goodsDetailsCouponView.isShowing()) {
            goodsDetailsCouponView.show();
        }
        isLoadingCouponData = false;
    }

    @Override
    public void onLoadLiveCouponFail(Throwable exception) {
        ToastUtils.show("网络连接失败，请稍后重试！");
        isLoadingCouponData = false;
    }

    @Override
    public void onLoadGoodsBox(LiveShoppingBoxBean data) {
        if (data != null) {
            // Shows the total goods count as the bag text.
            liveShoppingBagTv.setText(data.total + "");
        }
    }

    @Override
    public void onLoadExplainVideoUrl(LiveAddressEntity data) {
        if (data != null){
            // A returned replay_url switches the player to the explanation clip; an empty one is
            // ignored there.
            onLookExplainGoods(data.replay_url);
        }
    }

    @Override
    public void onLoadExplainVideoUrlFail(Throwable exception) {
        ToastUtils.show("该讲解视频不存在，请继续看直播哦");
    }

    @Override
    public void loadRetry() {
        super.loadRetry();
        // Retry from the error view reloads live info only.
        getPresenter().loadLiveInfo(liveId);
    }

    @Override
    public void sendEditTextMessage() {
        //直播间输入
        String message = this.editText.getText().toString();
        // Empty input only toasts; nothing is sent.
        if (TextUtils.isEmpty(message)) {
            ToastUtils.show("您还没有输入哦～");
            return;
        }
        String userName = UserInfoModel.getInstance().getNickName();
        MessageBean chatBean = new MessageBean();
        chatBean.msg = message;
        // The own message is echoed into chat before it is sent, with a fixed fallback name when
        // the user has no nickname.
        chatBean.nickname = TextUtils.isEmpty(userName) ? "我" : userName;
        recieveChatMessage(chatBean);
        getPresenter().handleSendMessage("chat", message, liveId);
        // Clearing the text and hiding the keyboard also hides the input bar through onChanged.
        editText.setText("");
        SoftInputUtil.hideSoftInput(editText);
    }

    @Override
    public void sendUserActionMessage(String messageJson) {
        LogUtils.i(TAG, "ActionMessage" + messageJson);
        // The presenter builds the JSON and sends it through here.
        webSocketManager.send(messageJson);
    }

    @Override
    public void recieveLikeMessage(MessageBean messageBean) {
        // Plays one floating like per new like beyond the local count, capped at 10. Example:
        // local 100, message 137 plays 10 and sets the count to 137; a message of 90 plays none
        // and keeps 100.
        long newCount = messageBean.count - likeCount;
        if (newCount >= 1) {
            if (newCount > 10) {
                newCount = 10;
            }
            for (int i = 0; i < newCount; i++) {
                likeView.showClickLikeView();
            }
        }
        likeCount = likeCount >= messageBean.count ? likeCount : messageBean.count;
        updateClickLikeCountView();
    }

    @Override
    public void recieveChatMessage(MessageBean messageBean) {
        liveMessageAdapter.addData(messageBean);
        // Scrolling starts only once there are more than two rows.
        if (liveMessageAdapter.getItemCount() > 2) {
            scrollToBottom();
        }
    }

    @Override
    public void recieveDanmuMessage(MessageBean messageBean) {
        // Only queued here; the showDanmu timer displays it.
        danMuList.add(messageBean);
    }

    @Override
    public void recieveViewsMessage(MessageBean messageBean) {
        liveCountView.updatePeopleCount(messageBean.count);
    }

    @Override
    public void recieveStartLiveMessage(MessageBean messageBean) {
        // Starts the stream and announces entry again for the started broadcast.
        playLiveVideo();
        getPresenter().handleSendMessage("enter", null, liveId);
    }

    @Override
    public void recieveStopLiveMessage() {
        // Stops playback, then hides the player and shows the ended text.
        livePlayer.stop();
        onEnd();
    }

    @Override
    public void recieveHideGoodsCardMessage() {
        // Hides only the middle card kept from onHideCard.
        if (liveGoodsCardView != null) {
            liveGoodsCardView.hideFloatView();
        }
    }

    @Override
    public void recievePopMessage(MessageBean messageBean) {
        PageRouter.route(messageBean.url).from(this).go();
    }

    LiveGoodsMiddleCardView liveGoodsCardView;
    @Override
    public void recieveGoodsCardMessage(LiveGoodsEntity data) {
        // Goods card pushes are ignored during replays.
        if (isReplayState()) {
            return;
        }
        // A new bottom card is created per message, shown over the current goods area and reported
        // as an impression by rank.
        LiveGoodsCardView bottomLiveGoodsCardView = new LiveGoodsCardView(this);
        bottomLiveGoodsCardView.setOnCardClickListener(this);
        bottomLiveGoodsCardView.showGoodsCardView(data, liveCurrentTalkGoods, 10000, true);
        ResImp resImp1 = new ResImp();
        resImp1.posId = "live_studio.recommend.goods" + data.rank;
        resImp1.resId = LinkReportUtils.getGoodsResId(data.goods_id);
        reportResImp(resImp1);
        scrollToBottom();
    }

    @Override
    public void recieveFloatResourceMessage(List<LiveInfoEntity.FloatBean> show) {
        // An empty list hides the float icon; otherwise its first entry is shown.
        if (CollectionUtils.isEmpty(show)) {
            floatResourceView.setVisibility(View.GONE);
        } else {
            showfloatResourceview(show);
        }
    }

    @Override
    public void onLookExplainGoods(String replayUrl) {
        if (TextUtils.isEmpty(replayUrl)){
            return;
        }
        // Set before playback and reporting so getKeyParam returns the explain form from here on.
        isLookExplaining = true;
        playExplainVideo(replayUrl);
        ToastUtils.show("正在观看商品讲解画面");
        liveBackTv.setVisibility(View.VISIBLE);
        liveTalkTv.setVisibility(View.GONE);
        ResImp resImp = new ResImp();
        resImp.posId = "back_live";
        resImp.resId = "back_live";
        reportResImp(resImp);
        getKeyParam();
        reportPV(1);
        // Player time updates feed lastUpdateTime, and startTime watches it to return to live when
        // the updates stop.
        livePlayer.setOnUpdateTimeListener(this);
        startTime();
    }

    @Override
    public void onBackLiveRoom() {
        // Stops the stall watcher first so it cannot fire a second return to live.
        closeTimer();
        isLookExplaining = false;
        ToastUtils.show("已回到直播中");
        liveBackTv.setVisibility(View.GONE);
        liveTalkTv.setVisibility(View.VISIBLE);
        // Switching back reloads the live stream URL from the cached info.
        playLiveVideo();
        getKeyParam();
        reportPV(1);
    }

    @Override
    public void onLoading() {
        pageStatusView.setText("加载中...");
    }

    @Override
    public void onEnd() {
        // The player is hidden and the status text shows the ended message.
        livePlayer.setVisibility(View.GONE);
        pageStatusView.setVisibility(View.VISIBLE);
        pageStatusView.setText("该直播间已结束直播");
    }

    @Override
    public void onUnStart() {
        // The player visibility is left unchanged here.
        pageStatusView.setVisibility(View.VISIBLE);
        pageStatusView.setText("直播尚未开始");
    }

    @Override
    public void onPlaying() {
        livePlayer.setVisibility(View.VISIBLE);
        // Clears the text but keeps the status view visible.
        pageStatusView.setText("");
    }

    @Override
    public boolean isReplay() {
        return isReplayState();
    }

    @Override
    public void onConnectError(Throwable e) {
        if (e != null) {
            LogUtils.i(TAG, "onConnectError:" + e.getMessage());
        }
        // A failed connection is closed and handed to the manager's own retry.
        webSocketManager.close();
        webSocketManager.retryConnect();
    }

    @Override
    public void onClose() {
        LogUtils.i(TAG, "onClose:");
    }

    @Override
    public void onMessage(String message) {
        LogUtils.i(TAG, "onMessage:" + message);
        // Socket messages are posted to the main-thread handler so the presenter processes them on
        // the UI thread.
        mHandler.post(() -> getPresenter().handleReceiveMessage(message));
    }

    @Override
    public void onOpen() {
        LogUtils.i(TAG, "onOpen:");
        // Entry is announced once per screen, not on each reconnect.
        if (!firstEnterRoom) {
            firstEnterRoom = true;
            getPresenter().handleSendMessage("enter", null, liveId);
        }
    }

    @Override
    public void onRetryConnectSocket() {
        // No retry while an address request is pending or a connection is already being made.
        if (isLoadingWs)
        {
            return;
        }
        if (webSocketManager.getStatus() == WebSocketManager.ConnectStatus.Connecting) {
            return;
        }
        isLoadingWs = true;
        getPresenter().loadWebSocketWS(liveId);
    }

    @Override
    protected void onDestroy() {
        // Teardown stops playback, detaches and closes the socket, drops pending handler posts,
        // stops danmu and the explain timer, and dismisses open dialogs before super.onDestroy.
        if (livePlayer != null) {
            livePlayer.stop();
        }
        webSocketManager.removeWebSocketCallBack();
        webSocketManager.close();
        EventBusHelper.unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        if (danmuDisposable != null) {
            danmuDisposable.dispose();
        }
        if (goodsDetailsCouponView != null) {
            goodsDetailsCouponView.dismiss();
        }
        if (bagDialog != null) {
            bagDialog.dismiss();
        }
        // The controller is reset only for replays, the only mode where it is shown.
        if (isReplayState()){
            playerController.reset();
        }
        EventBusHelper.unregister(this);
        closeTimer();
        livePlayer.setOnUpdateTimeListener(null);
        super.onDestroy();
    }

    @Subscribe
    public void userLoginOut(LoginActivity.LoginEvents.LogoutEvent event) {
        LogUtils.i(TAG, "logout:");
        // After logout or login the socket is closed and a new address requested;
        // onLoadWebSocketWs then reconnects.
        webSocketManager.close();
        getPresenter().loadWebSocketWS(liveId);
    }

    @Subscribe
    public void userLogin(LoginActivity.LoginEvents.LoginSuccessEvent event) {
        LogUtils.i(TAG, "login:");
        webSocketManager.close();
        getPresenter().loadWebSocketWS(liveId);
    }

    @Subscribe
    public void showFloatLiveWindow(FloatLiveWindowEvent event) {
        FloatVideoWindowHelper.showFloatVideoWindow(this, livePlayer, liveId);
    }

    private void playLiveVideo() {
        // Needs cached info with a stream carrying a live or replay address; otherwise nothing is
        // played.
        if (mLiveInfoEntity == null || mLiveInfoEntity.stream == null || (TextUtils.isEmpty(mLiveInfoEntity.stream.pull.flv) && TextUtils.isEmpty(mLiveInfoEntity.stream.replay_addr))) {
            return;
        }
        String playBackUrl = mLiveInfoEntity.stream.replay_addr;
        // The replay address wins over the live flv address, e.g. both set plays the replay.
        videoUrl = TextUtils.isEmpty(playBackUrl) ? mLiveInfoEntity.stream.pull.flv : playBackUrl;
        livePlayer.setVisibility(View.VISIBLE);
        livePlayer.setUrl(videoUrl, "");
        livePlayer.start();
    }

    private void playExplainVideo(String url) {
        if (TextUtils.isEmpty(url)){
            return;
        }
        livePlayer.setVisibility(View.VISIBLE);
        // Explanation clips start from position 0.
        livePlayer.setUrl(url, 0L);
        livePlayer.start();

    }

    private void share(LiveInfoEntity mLiveInfoEntity) {
        // Nothing happens without share data in the cached info.
        if (mLiveInfoEntity == null || mLiveInfoEntity.share == null) {
            return;
        }
        LiveInfoEntity.ShareBean data = mLiveInfoEntity.share;
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setShare_page_name(getPageName());
        shareEntity.setShare_key_param(liveId);
        shareEntity.source_page_name = getPageName();
        shareEntity.source_page_id = getPageId();
        shareEntity.isNativeShare = true;
        shareEntity.miniprogram_param = data.mini_program;
        ShareDialogParams params = new ShareDialogParams();
        params.shareEntity = shareEntity;
        shareEntity.setLink(data.link);
        shareEntity.setTitle(data.title);
        shareEntity.setDesc(data.subtitle);
        shareEntity.channel = data.share_type;
        // With a mini_program value the channel is forced to "0" and the share runs directly;
        // otherwise a link share dialog opens.
        if (!TextUtils.isEmpty(data.mini_program)) {
            shareEntity.channel = "0";
            ShareManager.getInstance().singleAutoShare(this, this, params);
        } else {
            ShareViewHelper.showLinkDialog(this, this, shareEntity, false);
        }
    }

    private void showPopupWindow() {
        // A single-item menu; any item click opens the report page with the live id and page info,
        // then closes the menu.
        List<LivePopEntity> list = new ArrayList<>();
        MtPopWindow popWindow = new MtPopWindow(LiveRoomActivity.this);
        LivePopEntity entity = new LivePopEntity();
        entity.name = "举报";
        list.add(entity);
        popWindow.setData(list);
        popWindow.setWidth(DensityUtils.dp2px(64));
        popWindow.setRadius(DensityUtils.dp2px(4));
        popWindow.setTriangleWidth(DensityUtils.dp2px(4));
        popWindow.setTrianglePosition(1);
        popWindow.setOnItemClickListener((int position) -> {
            PageRouter.route(reportUrl).withParam(LiveRoomActivity.LIVE_ID, liveId).withPageInfo(getPageInfo()).go();
            popWindow.dismiss();
        });
        popWindow.showAtLocation(getWindow().getDecorView(), liveRightCloseLayout);
    }

    Disposable danmuDisposable;
    private void showDanmu() {
        // Ticks every 2 seconds from the start, off the main thread, with results observed on the
        // main thread; each tick shows at most one queued danmu.
        danmuDisposable = Observable.interval(0, 2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((aLong) -> {
                    if (CollectionUtils.isEmpty(danMuList)) {
                        return;
                    }
                    // Once every queued item has been shown the queue is cleared and restarted.
                    // Example: 3 queued items show on three ticks, and the fourth tick clears the
                    // list.
                    if (leftDanmuIndex >= danMuList.size()) {
                        danMuList.clear();
                        leftDanmuIndex = 0;
                        return;
                    }
                    MessageBean item = danMuList.get(leftDanmuIndex);
                    leftDanmuIndex++;
                    // A fresh view is created per danmu and shown in the float container.
                    danMuFloatView = new LiveDanMuView(this, 20);
                    danMuFloatView.setPage(this);
                    danMuFloatView.showFloatView(item, floatContainer, 2000, false);
                });
    }

    private void showExitDialog() {
        Dialog dialog = DialogUtils.createDialog(this, R.layout.dialog_general_live);
        // The Negative button finishes the screen; Positive only closes the dialog.
        DialogUtils.setClickListener(dialog, com.brinotia.im.R.id.Negative, view -> {
            finish();
            dialog.dismiss();
        });
        DialogUtils.setClickListener(dialog, com.brinotia.im.R.id.Positive, view -> dialog.dismiss());
        // The dialog is not shown on a finishing activity.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void updateClickLikeCountView() {
        // Posted to the main handler so the count can be refreshed from any caller; the view is
        // hidden while the count is 0.
        mHandler.post(() -> {
            int visibility = likeCount > 0 ? View.VISIBLE : View.GONE;
            if (clickLikeCountTv != null) {
                clickLikeCountTv.setVisibility(visibility);
                clickLikeCountTv.setText(ResourceUtils.formatCount(likeCount, ""));
            }
        });
    }

    private void showfloatResourceview(List<LiveInfoEntity.FloatBean> float_list) {
        if (CollectionUtils.isEmpty(float_list)) {
            floatResourceView.setVisibility(View.GONE);
            return;
        }
        // Only the first float entry is used; a missing icon hides the view.
        floatBean = float_list.get(0);
        if (floatBean == null || TextUtils.isEmpty(floatBean.icon)) {
            floatResourceView.setVisibility(View.GONE);
            return;
        }
        ImageLoader.getInstance().load(floatBean.icon, floatResourceView);
        floatResourceView.setVisibility(View.VISIBLE);
        ResImp resImp = new ResImp();
        // Each time the icon is shown it is reported as an impression at float position 1.
        resImp.resId = LinkReportUtils.getFloatResId(floatBean.link);
        resImp.posId = "live_studio.float.1";
        reportResImp(resImp);
    }

    private void initEditText() {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard send action sends like the send button but without the login check or
            // the click report.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendEditTextMessage();
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String message = s.toString();
                // Input over 30 characters is cut to the first 30 and the cursor moved to the end;
                // the setText call runs this again, and at 30 characters it stops.
                if (message.length() > MAX_LENGTH) {
                    ToastUtils.show("最多只能输入30个字哦");
                    editText.setText(message.substring(0, MAX_LENGTH));
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void reportClickEvent(String posId) {
        ReportDataUtils.reportClick(posId, "1", "", this, "", null);
    }

    @Override
    public void onClick(LiveGoodsEntity liveGoodsEntity, String extParam) {
        // A card click announces "buying" and shrinks the video into a float window.
        getPresenter().handleSendMessage("buying", null, liveId);
        FloatVideoWindowHelper.showFloatVideoWindow(this, livePlayer, liveId);
    }


    @Override
    public void onChanged(boolean b, int i, int i1) {
        // The input bar follows the keyboard: shown while it is up, gone when it closes.
        mIsShowSoft = b;
        if (b) {
            liveInputLl.setVisibility(View.VISIBLE);
        }else {
            liveInputLl.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        EventBusHelper.post(new FullScreenBanner.BannerEvent());
        if (livePlayer != null) {
            // Nothing restarts when the player already reports state 3.
            if (livePlayer.getPlayerState() != 3) {
                // Live rooms reload the stream on every such resume; replays resume only if
                // onPause paused them, seeking first when a position was handed in.
                if (!isReplayState()) {
                    playLiveVideo();
                }else if (nextNeedStartPlay){
                    nextNeedStartPlay = false;
                    if (currentPosition > 0) {
                        livePlayer.seekTo(currentPosition);
                    }
                    playerController.startPlay();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (livePlayer != null) {
            // Any mode pauses; replays also mark a resume and pause the controller.
            livePlayer.pause();
        }
        if (isReplayState()) {
            nextNeedStartPlay = true;
            playerController.pausePlay();
        }
    }

    @Override
    public void onTakeCount(int count) {
        // The bag dialog reports the current goods count here.
        liveShoppingBagTv.setText(count + "");
    }

    @Override
    public void onChildLookReplay(int pos, LiveGoodsEntity goodsEntity) {
        // In a replay, the seek target is the goods' intro start minus the live start time,
        // floored at 0. Example: 5000 minus 3000 seeks to 2000, and a negative difference seeks to
        // 0.
        if (isReplayState() && goodsEntity != null && livePlayer != null) {
            if (goodsEntity != null) {
                long time = goodsEntity.introduce_start_time - TimeUtils.parse(mLiveInfoEntity.live.start_time);
                if (time < 0){
                   time = 0;
                }
                // A player in state 6 is started again before seeking.
                if (livePlayer.getPlayerState() == 6) {
                    livePlayer.start();
                }
                livePlayer.seekTo(time);
                // Any expanded goods card in the strip is collapsed and redrawn.
                if (goodsDelegate != null && goodsDelegate.getExpendFlag() != -1){
                    int expendFlag = goodsDelegate.getExpendFlag();
                    goodsDelegate.setExpendFlag(-1);
                    mWrapper.getUsedAdapter().notifyItemChanged(expendFlag);
                }
            }
        }else {
            // In a live room the intro window is sent to the presenter; a returned clip URL then
            // plays through onLookExplainGoods.
            HashMap<String, Object> map = new HashMap<>();
            map.put("live_id", liveId);
            map.put("start_at", goodsEntity.introduce_start_time);
            map.put("end_at", goodsEntity.introduce_end_time);
            getPresenter().loadExplainVideoUrl(map);
        }
    }

    @Override
    public void onChildBuy(LiveGoodsEntity goodsEntity, String posId) {
        // Opens SKU selection for the goods with the caller's pos_id.
        SkuSelectHelper.getInstance().show(this, this, posId, goodsEntity.tdata, goodsEntity.goods_id);
    }

    @Override
    public void onHideCard(LiveGoodsEntity liveGoodsEntity) {
        // The middle card is kept in liveGoodsCardView so a hide message can close it.
        liveGoodsCardView = new LiveGoodsMiddleCardView(this);
        liveGoodsCardView.setOnCardClickListener(this);
        liveGoodsCardView.showGoodsCardView(liveGoodsEntity, liveCurrentTalkGoods, true);
        ResImp resImp1 = new ResImp();
        resImp1.posId = "live_studio.recommend.middle.goods" + liveGoodsEntity.rank;
        resImp1.resId = LinkReportUtils.getGoodsResId(liveGoodsEntity.goods_id);
        reportResImp(resImp1);
        scrollToBottom();
    }

    @Override
    public String getKeyParam() {
        // Example: liveId "42" gives "42,replay" for replays, "42,explain" during an explanation
        // in a live room, and "42" otherwise.
        String param = liveId;
        if (isReplayState()) {
            param = liveId + ",replay";
        } else if (isLookExplaining && !isReplayState()) {
            param = liveId + ",explain";
        } else {
            param = liveId;
        }
        return param;
    }

    private void addLikeView() {
        // Places the like view bottom-right over the overlay at 80×400 dp with 118 dp bottom and 8
        // dp right margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(80), DensityUtils.dp2px(400));
        layoutParams.bottomMargin = DensityUtils.dp2px(118);
        layoutParams.rightMargin = DensityUtils.dp2px(8);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Removing it from the cover layout first lets this run again after a later info load.
        liveTopCoverLayout.removeView(likeView);
        liveTopCoverLayout.addView(likeView, layoutParams);
    }

    private boolean isReplayState() {
        // Before info loads this is false, so the room is treated as live.
        return mLiveInfoEntity != null && mLiveInfoEntity.stream != null && !TextUtils.isEmpty(mLiveInfoEntity.stream.replay_addr);
    }

    //感知网络变化
    @Subscribe
    public void onNetStateChanged(NetWorkStateObserver.NetworkStateEvent event) {
        boolean connected = event.connected;
        // Losing the connection shows the no-network tip; regaining it changes nothing here.
        if (!connected) {
            setLiveErrorStatus();
        }
    }

    private void setLiveErrorStatus() {
        String errorText;
        // The tip text depends on whether any network is available at the time of the call.
        if (NetworkUtils.isNetworkAvailable()){
            errorText = "主播开小差去了稍等片刻哦";
        }else {
            errorText = "当前无网络连接请检查网络设置";
        }
        errorTipView.setVisibility(View.VISIBLE);
        errorTipView.setText(errorText);
        pageStatusView.setVisibility(View.GONE);
        // Also tries to restart the stream with the cached info.
        playLiveVideo();
    }

    @Override
    public void onClick(View view, RecyclerView.ViewHolder vh, LiveBaseItem item, int pos) {
        // A tap on a collapsed card collapses the previously expanded one and expands this one. It
        // also reports the click and seeks the replay to the goods' intro start.
        if (goodsDelegate.getExpendFlag() != pos){
            if (goodsDelegate.getExpendFlag() != -1){
                mWrapper.getUsedAdapter().notifyItemChanged(goodsDelegate.getExpendFlag());
            }
            LiveGoodsEntity itemGoods = LiveBaseItem.getGoodsBean(item);
            ReportDataUtils.reportClick("replay_goods_card", "1", LinkReportUtils.getGoodsResId(itemGoods.goods_id), this, itemGoods.pos_id, itemGoods.goods_id);
            goodsDelegate.setExpendFlag(pos);
            mWrapper.getUsedAdapter().notifyItemChanged(pos);
            if (item != null && item.data instanceof LiveGoodsEntity){
                // Same seek formula as onChildLookReplay: intro start minus live start time,
                // floored at 0.
                long time = ((LiveGoodsEntity) item.data).introduce_start_time - TimeUtils.parse(mLiveInfoEntity.live.start_time);
                if (time < 0){
                    time = 0;
                }
                if (playerController != null) {
                    livePlayer.seekTo(time);
                    playerController.startPlay();
                }
            }
        }else {
            // A tap on the already expanded card opens goods detail and shrinks the video into a
            // float window.
            LiveGoodsEntity itemGoods = LiveBaseItem.getGoodsBean(item);
            if (itemGoods != null) {
                ArouterHelper.getInstance().go("/app_support/goodsdetail", this, itemGoods.pos_id)
                        .withString("goods_id", itemGoods.goods_id).navigation();
                FloatVideoWindowHelper.showFloatVideoWindow(this, livePlayer, liveId);
            }
        }
    }

    private Disposable mDisposable;
    /**
     * Any earlier watcher is disposed first, so only one runs.
     */
    private void startTime() {
        closeTimer();
        Observable.interval(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // If the explanation has already ended, the watcher stops itself.
                        if (!isLookExplaining){
                            if (mDisposable != null) {
                                mDisposable.dispose();
                            }
                            return;
                        }
                        long now = System.currentTimeMillis();
                        // Returns to live once the last player time update is more than 5 seconds
                        // older than the clock. The value from onUpdateTime is compared as a
                        // wall-clock millisecond time, checked every 3 seconds.
                        long delta = now - lastUpdateTime;
                        if (delta > 5000){
                            if (mDisposable != null) {
                                mDisposable.dispose();
                            }
                            onBackLiveRoom();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        closeTimer();
                    }
                });
    }

    private void closeTimer() {
        // Safe to call repeatedly; disposing twice has no further effect.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private long lastUpdateTime;
    @Override
    public void onUpdateTime(long time) {
        // Stores the latest player time for the stall check in startTime.
        lastUpdateTime = time;
    }

    private void scrollToBottom(){
        if (liveMessageAdapter == null || linearLayoutManager == null){
            return;
        }
        // Scrolls to the last row only with more than two rows, e.g. 5 rows scroll to position 4.
        if (liveMessageAdapter.getItemCount() > 2) {
            int positionStart = liveMessageAdapter.getItemCount() - 1;
            linearLayoutManager.scrollToPosition(positionStart);
        }

    }
}
