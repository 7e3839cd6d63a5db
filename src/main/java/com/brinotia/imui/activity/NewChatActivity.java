/*
 * Runs the chat screen for one peer id, csId. On creation it reads the launch extras, registers IM
 * callbacks, checks whether the seller is online, and loads the bubble menu, mall name and
 * close-session config; in the isGuanFangKeFu case it may also post a type-105 card and a text
 * built from the ref_mall extras. Sent and received messages feed a main-looper Handler, which
 * adds a local busy row after five silent minutes and has the seller side send a hint before the
 * session times out. Bubble buttons open dialog fragments, which are throttled so only one opens
 * per second, and an evaluation panel that needs a qualifying seller text message.
 * MyCustomRowProvider maps message type numbers to row view holders.
 */
package com.brinotia.imui.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.brinotia.im.bean.ClickUrlEvent;
import com.brinotia.im.bean.CloseSessionTipEntity;
import com.brinotia.im.bean.IMLoginStateChangedEvent;
import com.brinotia.im.bean.OfficialAutoReplyConfig;
import com.brinotia.im.bean.RefreshIMCoupon;
import com.brinotia.im.bean.UpdateUnreadCount;
import com.brinotia.im.callback.LoginStateCallback;
import com.brinotia.im.util.IMErrorReporter;
import com.brinotia.im.util.IMUtil;
import com.brinotia.im.util.MtIMReportUtil;
import com.brinotia.imui.R;
import com.brinotia.imui.bean.HideTipCell;
import com.brinotia.imui.bean.IMGoodsEntity;
import com.brinotia.imui.callback.CustomChatRowProvider;
import com.brinotia.imui.helper.UpdateMsgHelper;
import com.brinotia.imui.viewholder.AutoReplyOfficialViewHolder;
import com.brinotia.imui.viewholder.AutoReplyViewHolder;
import com.brinotia.imui.viewholder.BaseViewHolder;
import com.brinotia.imui.viewholder.BusyViewHolder;
import com.brinotia.imui.viewholder.CouponViewHolder;
import com.brinotia.imui.viewholder.EvaluateCardViewHolder;
import com.brinotia.imui.viewholder.GoodsViewHolder;
import com.brinotia.imui.viewholder.InvisibleMsgViewHolder;
import com.brinotia.imui.viewholder.OfflineViewHolder;
import com.brinotia.imui.viewholder.OrderAutoReplyViewHolder;
import com.brinotia.imui.viewholder.OrderConfirmViewHolder;
import com.brinotia.imui.viewholder.OrderViewHolder;
import com.brinotia.imui.viewholder.RefundViewHolder;
import com.brinotia.imui.viewholder.ReturnGoodsViewHolder;
import com.brinotia.imui.viewholder.RobotViewHolder;
import com.brinotia.imui.viewholder.SuggestionGoodsHolder;
import com.brinotia.imui.viewholder.SuggestionHolder;
import com.brinotia.imui.viewholder.SuggestionMallHolder;
import com.brinotia.imui.viewholder.TextTipViewHolder;
import com.brinotia.imui.viewholder.TipGoodsViewHolder;
import com.brinotia.imui.viewholder.TipOrderViewHolder;
import com.brinotia.imui.viewholder.ViewHolderNotSupport;
import com.brinotia.innotechchat.callback.LoadNewestMsgsCallback;
import com.brinotia.innotechchat.data.Msg;
import com.brinotia.innotechchat.data.SendResponse;
import com.brinotia.innotechchat.data.ThreadMsgs;
import com.brinotia.innotechchat.data.ThreadMsgsResponse;
import com.brinotia.innotechchat.utils.KeyboardUtils;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.NetWorkStateObserver;
import com.solrato.clipboard.ClipboardUtils;
import com.solrato.entity.EntityEvents;
import com.brimevex.mall.entity.VideoEntity;
import com.brimevex.mall.entity.dbEntity.ItemsBean;
import com.brimevex.mall.entity.goodsentity.BaseGoodsEntity;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.im.activity.ChatJumpMiddleWare;
import com.brimevex.mall.im.dialog.BaseDialogFragment;
import com.brimevex.mall.im.dialog.HistoryOnItemClickListener;
import com.brimevex.mall.im.dialog.OrderOnItemClickListener;
import com.brimevex.mall.im.dialog.WebViewDialogFragment;
import com.brimevex.mall.im.dialog.imdialogfrgt.IMDialogFragment;
import com.brimevex.mall.im.dialog.imdialogfrgt.OrderSelectDialogFrgt;
import com.brimevex.mall.im.evaluate.EvaluateCallback;
import com.brimevex.mall.im.evaluate.EvaluateDialog;
import com.brimevex.mall.im.evaluate.EvaluateInfo;
import com.brimevex.mall.im.evaluate.EvaluateSubmit;
import com.brimevex.mall.im.model.EvaluateVerify;
import com.brimevex.mall.im.request.ImRequest;
import com.brimevex.mall.im.response.BubblesResponse;
import com.brimevex.mall.im.response.OrderListResponse;
import com.brimevex.mall.im.utils.FromType;
import com.brimevex.mall.im.utils.GoodsUrlHelper;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.UnreadModel;
import com.brimevex.mall.model.UserInfoModel;
import com.brimevex.mall.utils.ChatLauncher;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.DialogUtils;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.LoadingUtils;
import com.brimevex.mall.utils.MediaUploader;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.TimeUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.UrlUtils;
import com.brimevex.mall.utils.VideoRecordStore;
import com.report.Report;
import com.report.LinkReportUtils;
import com.report.ReportPage;
import com.tujin.base.net.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherited members such as messageAdapter, etContent, menuContainer, statusErrorLayout, thread,
 * peer, toRole and canSend are only used after super.onCreate has run.
 */
@Report(pageName = "call_center", opportunity = 0, keyForKeyParam = "wo shi GOODSID MALL")
public class NewChatActivity extends BrinotiaBaseChatActivity {

    /**
     * Bubble_* values are matched against BubblesResponse.Item.type from the server; only items
     * with one of these seven types get a menu entry.
     */
    private static final int Bubble_Order = 1;
    private static final int Bubble_H5 = 2;
    private static final int Bubble_History = 3;
    private static final int Bubble_JudgeService = 4;
    private static final int Bubble_Coupon = 5;
    private static final int Bubble_TuiHuanHuo = 6;
    static private final int Bubble_Contact = 7;
    private static final String TAG = "NewChatActivity";
    private static final boolean debug = false;

    /**
     * Five minutes in milliseconds (300,000). It is both the delay of the MSG_CHECK message and
     * the silence threshold in checkIfNoResponseIn5Mins.
     */
    final long DELAY = 5 * 60 * 1000;    /* 5 分钟 */
    /**
     * Values passed to showSelectOrderDialog to choose which listener and order-state filter the
     * order picker uses.
     */
    private static final int tou_su_shang_jia = 1;
    private static final int shen_qing_shou_hou = 2;
    /**
     * Result of the most recent successful isOnline query. The busy row and the close-session hint
     * only appear while it is true.
     */
    boolean isSellerOnline = false;
    /**
     * False until an isOnline query has succeeded, and reset to false when one fails. sayGreet
     * does nothing while it is false.
     */
    boolean isOnLineCheckSuccess = false;
    /**
     * True when csId equals the id returned by getGuanFangIMCSId(). That case changes the title,
     * hides the top-right entry, skips the busy check and adds the auto-reply cards.
     */
    boolean isGuanFangKeFu = false;
    /**
     * Peer id taken from thread.getPeer() in initFromIntent. It stays null if there is no thread,
     * and every request, message and report below uses it.
     */
    String csId;
    /**
     * Holds the coupon bubble view from the last inflateMenu that included a Bubble_Coupon item.
     */
    View bubbleCoupon;
    private NewChatActivityPresenter presenter;
    private ItemsBean mallInfoBean;
    private OrderSelectDialogFrgt orderSelectDialogFrgt;
    private IMDialogFragment imDialogFragment;
    private String goodsName, price, imageUrl, goodsId, orderId, priceValue, moneyType, process_status;
    private WebViewDialogFragment webViewDialogFragment;
    private WebViewDialogFragment tuiHuanHuoDialogFrgt;
    /**
     * One callback instance is kept so that onDestroy can unregister exactly the object that
     * onCreate registered.
     */
    private LoadNewestMsgsCallback loadNewestMsgCallback = new LoadNewestMsgCallback();
    /**
     * Created on first use in showDialogFragment. Every dialog request goes through this subject
     * so throttleFirst can drop repeat taps.
     */
    private PublishSubject<FragmentWrapper> publishSubject;
    private ImRequest request = ApiServiceFactory.create(ImRequest.class);
    /**
     * Wall-clock time of the last online check that passed the throttle. It is compared against
     * min_interval.
     */
    private long timeOfLastCheck;
    /**
     * Non-forced online checks closer together than 60,000 ms are skipped.
     */
    private final long min_interval = 60 * 1000;

    FromType fromType = FromType.goods;
    /**
     * Set while an isOnline query is in flight, so overlapping calls to getKefuOnlineStatus return
     * early.
     */
    boolean isRequestOnGoing = false;
    private LinearLayout judgeServiceLayout, judgeServiceContainer;
    /**
     * serviceId, extOfMsg and msgTimeStamp describe the seller message that an evaluation would
     * refer to. A non-empty serviceId is what allows the evaluation dialog to open.
     */
    private String serviceId, extOfMsg;
    /**
     * Raw value from Msg.getCreated(). It is divided by 1,000,000 before being compared with
     * millisecond clocks or handed to the evaluation dialog.
     */
    private long msgTimeStamp;
    /**
     * Set after a successful evaluation. Later clicks then only show a tip row, and new messages
     * no longer animate the panel.
     */
    private boolean hasEvaluated = false;
    private boolean hasSentContactTip = false;
    /**
     * Cover bitmaps for video messages still uploading, keyed by client message id. Entries are
     * removed once the upload succeeds.
     */
    private Map<String, Bitmap> coverImgMap = new HashMap<>();
    private PublishSubject<String> animPublishSubject;
    /**
     * MSG_CHECK and MSG_SEND_CLOSE_SESSION_TIP are Handler "what" codes, separate from the message
     * type numbers used elsewhere in this class.
     */
    private final int MSG_CHECK = 10;
    private static final int MSG_SEND_CLOSE_SESSION_TIP = 1004;
    private CloseSessionTipEntity closeSessionTipEntity;

    /**
     * Runs on the main looper, so both delayed checks touch views and fields on the UI thread.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK:
                    checkIfNoResponseIn5Mins();
                    break;
                case MSG_SEND_CLOSE_SESSION_TIP:
                    // The hint is checked again when the message fires, because the entity or the
                    // online state may have changed since it was scheduled.
                    if (closeSessionTipEntity != null && !TextUtils.isEmpty(closeSessionTipEntity.session_close_hint) && isSellerOnline) {
                        BrinotiaIMManager.getInstance().sellerSay(0, closeSessionTipEntity.session_close_hint, "", csId);
                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The row provider is set before super.onCreate, so it is already in place when the base
        // class runs its own creation.
        setCustomChatRowProvider(new MyCustomRowProvider(this));
        super.onCreate(savedInstanceState);
        BrinotiaIMManager.getInstance().registerLoadNewestMsgCallback(loadNewestMsgCallback);
        BrinotiaIMManager.getInstance().registerLoginState(loginStateCallback);

        // initFromIntent must run first because it sets csId. The calls after it, and the
        // presenter created lazily by getPresenter, all read csId.
        initFromIntent();
        initView();
        getKefuOnlineStatus(true, true);
        getCloseSessionTip();
        getBubbleMenu(false);
        getMallInfo();
        initGuanFangKeFu();
        // A first busy check runs 2 seconds after creation, in addition to the checks scheduled
        // after each message is sent.
        messageHandler.postDelayed(() -> checkIfNoResponseIn5Mins(), 2000);
        sendSuggestionCard();

        etContent.requestFocus();
        KeyboardUtils.showKeyboard(this, etContent);
    }

    /**
     * Reads the source type, peer id, goods and order extras and to_role from the intent. In the
     * isGuanFangKeFu case it may schedule a card and a text message.
     */
    private void initFromIntent() {
        if (getIntent().getBooleanExtra(FromType.order.name(), false)) {
            fromType = FromType.order;
        } else {
            fromType = FromType.goods;
        }

        // If there is no thread, csId stays null, UpdateMsgHelper is built with null, and only a
        // toast signals the problem.
        if (thread != null && thread.getPeer() != null) {
            csId = thread.getPeer().getCsid();
        } else {
            ToastUtils.show("哎呀，出错了");
        }
        updateMsgHelper = new UpdateMsgHelper(csId);
        isGuanFangKeFu = TextUtils.equals(csId, BrinotiaIMModel.getInstance().getGuanFangIMCSId());
        goodsName = getIntent().getStringExtra("wo shi EXTRA_SHOP_NAME fu");
        price = getIntent().getStringExtra("wo shi GOODSID fuPRICE");
        priceValue = getIntent().getStringExtra("PRICE_VALUE");
        moneyType = getIntent().getStringExtra("MONEY_TYPE");
        imageUrl = getIntent().getStringExtra("EXTRA_SHOP_IMG shi ke fu");
        goodsId = getIntent().getStringExtra("wo shi GOODSID fu");
        orderId = getIntent().getStringExtra("ORDER_ID");
        process_status = getIntent().getStringExtra("extra_order_status");

        // A missing or non-numeric to_role makes parseInt throw, which is swallowed; toRole keeps
        // its previous value, and getToRoleValue maps null to -100.
        try {
            toRole = Integer.parseInt(getIntent().getStringExtra("to_role"));
        } catch (Exception e) {
        }

        /*如果是从官方切过来的消息，则发投诉卡片和投诉文案*/
        if (isGuanFangKeFu && BrinotiaIMManager.getInstance().isSwitchGuanFangToNewIM()) {
            final String ref_mallId = getIntent().getStringExtra("ref_mall_id");
            final String ref_mallName = getIntent().getStringExtra("ref_mall_name");
            final String ref_mallIMId = getIntent().getStringExtra("ref_mall_im");
            final String complaint_reason = getIntent().getStringExtra("complaint_reason");
            // The card and text are only sent when the ref_mall_id extra is present. The report
            // event is sent right away, while the messages wait 500 ms.
            if (!TextUtils.isEmpty(ref_mallId)) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    //先发送卡片
                    sendTouSuCard(ref_mallId, ref_mallName, ref_mallIMId);

                    //发送文案
                    if (!TextUtils.isEmpty(ref_mallName)) {
                        // The text is the fixed prefix, then the mall name, then the reason in
                        // brackets if there is one, then the fixed suffix. With an empty reason
                        // the bracket part is left out.
                        StringBuilder content = new StringBuilder();
                        content.append("您好，我要投诉“").append(ref_mallName);
                        if (!TextUtils.isEmpty(complaint_reason)) {
                            content.append("【").append(complaint_reason).append("】");
                        }
                        content.append("，请帮忙解决，谢谢！”");
                        sendTextMsg(content.toString());
                    }

                }, 500);

                //首次投诉官方
                ReportDataUtils.builder().event("upload_first_complain").value1("0").value2(complaint_reason)
                        .value3(ref_mallId).value4(LoginAndRefreshTokenModel.getInstance().getUid_h()).page(this).send();
            }
        }
    }

    /**
     * Only logout has an effect: it shows the kicked-out dialog. Login success and failure are
     * ignored here.
     */
    private LoginStateCallback loginStateCallback = new LoginStateCallback() {
        @Override
        public void onLoginSuccess() {

        }

        @Override
        public void onLoginFailed(int code, String errMsg) {

        }

        @Override
        public void onLogout() {
            onKickedOut();
        }
    };

    /**
     * Wires the header and error-bar click handlers and sets the initial error-bar visibility. It
     * relies on the base class having already inflated these views.
     */
    private void initView() {
        judgeServiceLayout = ((LinearLayout) findViewById(R.id.judgeServiceLayout));
        judgeServiceContainer = ((LinearLayout) findViewById(R.id.judgeServiceContainer));
        backIV.setImageDrawable(getResources().getDrawable(R.drawable.back_selector));
        topRightTV.setOnClickListener((v) -> {
            HashMap<String, String> callMap = new HashMap<>();
            callMap.put("ref_page_name", getPageName());
            callMap.put("ref_page_id", getPageId());
            try {
                // csId must parse as a long. A non-numeric or null id throws, and the click then
                // does nothing.
                ChatLauncher.start(NewChatActivity.this, false, Long.parseLong(csId), callMap);
            } catch (Exception e) {
            }
        });

        checkIMState();

        // Tapping the error bar starts a reconnect and hides the bar right away. checkIMState
        // shows it again when login-state or network events arrive.
        statusErrorLayout.setOnClickListener(view -> {
            BrinotiaIMManager.getInstance().reConnect(LinkReportUtils.reportInfo(this));
            statusErrorLayout.setVisibility(View.GONE);
        });

        // Posted so that the screen width is applied after layout; the menu row is then at least
        // as wide as the screen.
        menuContainer.post(() -> menuContainer.setMinimumWidth(DensityUtils.screenWidth(this)));
    }

    /**
     * 判断当前是否是官方客服，如果是官方客服，则显示官方客服的样式
     */
    private void initGuanFangKeFu() {
        if (!isGuanFangKeFu) {
            return;
        }
        topCenterTV.setText("购物猫猫官方客服");
        topRightTV.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The history report is sent on every resume, not only when the screen is first created.
        getPresenter().reportHistory(csId, getRefPageInfo());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callbacks registered in onCreate are removed here, and any pending busy check and
        // close-session hint are dropped.
        BrinotiaIMManager.getInstance().unRegisterLoadNewestMsgCallback(loadNewestMsgCallback);
        BrinotiaIMManager.getInstance().unRegisterLoginState(loginStateCallback);
        // Broadcasts an UpdateUnreadCount event on the EventBus, so subscribers can recount unread
        // messages once this chat is closed.
        EventBus.getDefault().post(new UpdateUnreadCount());
        if (messageHandler.hasMessages(MSG_CHECK)) {
            messageHandler.removeMessages(MSG_CHECK);
        }
        removeMsg();
    }

    /**
     * Sets the title bar text. In the isGuanFangKeFu case a fixed title is used and no lookup
     * happens; otherwise the mall name is fetched asynchronously and the presenter's mall info is
     * updated.
     */
    private void getMallInfo() {
        if (TextUtils.equals(csId, BrinotiaIMModel.getInstance().getGuanFangIMCSId())) {
            topCenterTV.setText("购物猫猫官方客服");
            return;
        }
        BrinotiaIMModel.getInstance().getIMInfoById(csId, idItemsBeanMap -> {
            // The lookup returns a map keyed by id. Only the entry for csId is used, and a missing
            // entry leaves the title and mallInfoBean unchanged.
            ItemsBean itemsBean = idItemsBeanMap.get(csId);
            if (itemsBean == null) {
                return;
            }
            mallInfoBean = itemsBean;
            topCenterTV.setText(mallInfoBean.getMall_name());
        }, LinkReportUtils.reportInfo(this));


        getPresenter().updateMallInfo(csId, null);
    }

    /**
     * Asks the IM client whether csId is online. On success it asks the presenter whether messages
     * may be sent, then sets the input hint and menu visibility. With enforce=false, for example,
     * a check 30,000 ms after the last one is skipped, while one 61,000 ms after it runs.
     */
    private void getKefuOnlineStatus(boolean running, final boolean enforce) {
        if (isRequestOnGoing) {
            return;
        }

        long current = System.currentTimeMillis();
        if (!enforce && current - timeOfLastCheck <= min_interval) {
            return;
        }

        // The time stamp is set before the client check, so a skipped request still counts
        // toward the interval.
        timeOfLastCheck = current;
        isRequestOnGoing = true;

        // If the IM client failed to initialise, the in-flight flag is cleared and nothing is
        // requested. The timestamp above has already been updated.
        if (!BrinotiaIMManager.getInstance().isInitClientSuccess()) {
            isRequestOnGoing = false;
            return;
        }
        BrinotiaIMManager.getInstance().isOnline(csId, new BaseCompletionListener<Boolean>(running) {
            @Override
            public void onSuccess(Boolean resp) {
                // Auto-unboxing of resp assumes the listener delivers a non-null Boolean.
                isSellerOnline = resp;
                isRequestOnGoing = false;
                isOnLineCheckSuccess = true;

                getPresenter().canSendMsg(NewChatActivity.this, new BaseCompletionListener<Boolean>(running) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // canSend is set to true in both outcomes. Only the hint text and the menu
                        // visibility differ between them.
                        canSend = true;
                        etContent.setHint("请输入消息");
                        menuLL.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFail(int errCode, String errMessage) {
                        canSend = true;
                        etContent.setHint("当前店铺暂不支持发消息～");
                        menuLL.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoading() {

                    }
                });
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                // A failed query leaves isSellerOnline at its previous value but clears
                // isOnLineCheckSuccess, so sayGreet stays silent until a later query succeeds.
                isOnLineCheckSuccess = false;
                isRequestOnGoing = false;
            }
        });
    }


    /**
     * Requests the bubble list for this chat and rebuilds the menu from it. The recheck flag is
     * not read.
     */
    private void getBubbleMenu(boolean recheck) {
        String chatId = csId;
        // For this one fixed channel id the request is sent with an empty chat id instead of csId.
        if ("kefuchannelimid_891293".equalsIgnoreCase(csId)) {
            chatId = "";
        }
        request.getBubbles(LinkReportUtils.reportInfo(this), chatId).enqueue(new ResponseCallback<BubblesResponse>() {
            @Override
            public void onResponse(@Nullable BubblesResponse bubblesResponse) {
                if (bubblesResponse != null && bubblesResponse.data != null) {
                    inflateMenu(bubblesResponse.data.items);
                }
            }
        });
    }

    /**
     * load menus from the bubble items
     *
     * @param items
     */
    final void inflateMenu(List<BubblesResponse.Item> items) {
        // The response can arrive after the menu has been detached or the activity has closed, so
        // the rebuild is skipped in those cases.
        if (menuContainer == null || !menuContainer.isAttachedToWindow()) {
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // An empty or null list hides the whole menu row, including the addTouSuLayout button.
        if (CollectionUtils.isEmpty(items)) {
            menuContainer.setVisibility(View.GONE);
            return;
        }
        int height = DensityUtils.dp2px(28);
        int marginLeft = DensityUtils.dp2px(8);
        int padding = DensityUtils.dp2px(6);
        // Old bubbles are cleared so a refresh, such as the one triggered by RefreshIMCoupon, does
        // not duplicate them. The addTouSuLayout button is added first so it stays leftmost.
        menuContainer.removeAllViews();
        menuContainer.setVisibility(View.VISIBLE);
        addTouSuLayout();
        boolean findJudgeServiceView = false;
        for (int i = 0, size = items.size(); i < size; i++) {
            BubblesResponse.Item item = items.get(i);
            if (item.type == Bubble_Order ||
                    item.type == Bubble_History ||
                    item.type == Bubble_H5 ||
                    item.type == Bubble_Coupon ||
                    item.type == Bubble_TuiHuanHuo ||
                    item.type == Bubble_JudgeService ||
                    item.type == Bubble_Contact) {

                // Items with an empty title are skipped for every type, including
                // Bubble_JudgeService, whose panel then stays hidden unless another item enables
                // it.
                if (TextUtils.isEmpty(item.title)) {
                    continue;
                }

                TextView textView = (TextView) LoadingUtils.inflate(R.layout.item_bubble);
                textView.setText(item.title);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                layoutParams.leftMargin = marginLeft;
                textView.setLayoutParams(layoutParams);
                textView.setPadding(padding * 2, padding, padding * 2, padding);
                // The report position is one-based. For example, the third item of the list is
                // reported as "bubble.3.<title>".
                final int reportIndex = i + 1;
                if (item.type == Bubble_Order) {
                    textView.setOnClickListener(v -> {
                        showIMDialogFragment(0);
                        reportBubbleClick(reportIndex, item.title);
                    });
                } else if (item.type == Bubble_History) {
                    textView.setOnClickListener(v -> {
                        showIMDialogFragment(1);
                        reportBubbleClick(reportIndex, item.title);
                    });
                } else if (Bubble_H5 == item.type) {
                    textView.setOnClickListener(v -> {
                        // One web fragment is reused. Its arguments are only replaced when the
                        // item has a URL, so an item without one reopens whatever URL was set
                        // before.
                        if (webViewDialogFragment == null) {
                            webViewDialogFragment = new WebViewDialogFragment();
                        }
                        if (!TextUtils.isEmpty(item.value)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", item.value);
                            webViewDialogFragment.setArguments(bundle);
                        }
                        reportBubbleClick(reportIndex, item.title);
                        showDialogFragment(webViewDialogFragment, "webViewDialogFragment");
                    });
                } else if (item.type == Bubble_Coupon) {
                    this.bubbleCoupon = textView;
                    bubbleCoupon.setOnClickListener(new BubbleCouponClickListener(JsonUtils.toJson(item.extra), i, item.title));
                } else if (item.type == Bubble_TuiHuanHuo) {
                    textView.setOnClickListener(v -> {
                        // When a user profile exists and the user is logged in, unread counts are
                        // refreshed with mode 2, and loading is dismissed whether that call
                        // succeeds or fails.
                        if (UserInfoModel.getInstance().getUserProfile() != null && LoginAndRefreshTokenModel.getInstance().getIsLogin()) {
                            UnreadModel.getInstance().updateUnread(this, new UnreadModel.UpdateUnreadListener() {
                                @Override
                                public void onSuccess() {
                                    BaseCompletionListener.dismissLoading();
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    BaseCompletionListener.dismissLoading();
                                }
                            }, 2);
                        }
                        if (tuiHuanHuoDialogFrgt == null) {
                            tuiHuanHuoDialogFrgt = new WebViewDialogFragment();
                        }
                        if (!TextUtils.isEmpty(item.value)) {
                            Bundle bundle = new Bundle();
                            // The URL comes from UrlUtils.returnGoodsUrl(); item.value only
                            // decides whether arguments are set at all.
                            bundle.putString("url", UrlUtils.returnGoodsUrl());
                            bundle.putBoolean("show_center", true);
                            tuiHuanHuoDialogFrgt.setArguments(bundle);
                        }
                        reportBubbleClick(reportIndex, item.title);
                        showDialogFragment(tuiHuanHuoDialogFrgt, "tuiHuanHuoDialogFrgt");
                    });
                } else if (item.type == Bubble_JudgeService) {
                    // This type creates no bubble of its own. The existing judgeServiceLayout view
                    // gets the click handler instead, and a null textView keeps it out of
                    // menuContainer.
                    textView = null;
                    View judgeServiceView = findViewById(R.id.judgeServiceLayout);
                    String jsonStr = JsonUtils.toJson(item.extra);
                    judgeServiceView.setOnClickListener(new JudgeServiceClickListener(jsonStr, item.title, i));
                    findJudgeServiceView = true;
                } else if (item.type == Bubble_Contact) {
                    textView.setOnClickListener(v -> {
                        // After one successful send, hasSentContactTip turns further taps into
                        // no-ops for as long as this activity lives.
                        if (hasSentContactTip) {
                            return;
                        }
                        if (TextUtils.isEmpty("联系人工客服") || TextUtils.isEmpty(csId)) {
                            return;
                        }
                        Msg msg = BrinotiaIMManager.getInstance().createMsg();
                        msg.setRead(false);
                        msg.setTo_csid(csId);
                        msg.setContent("联系人工客服");
                        msg.setType(0);

                        BrinotiaIMManager.getInstance().sendMsgAndNotifyRx(msg)
                                .subscribe(aMsg -> {
                                    // The flag is only set when the send succeeds; a failure is
                                    // logged and the button can be tapped again.
                                    hasSentContactTip = true;
                                }, throwable -> {
                                    LogUtils.warn(throwable.getMessage());
                                });
                    });
                }
                if (textView != null) {
                    menuContainer.addView(textView);
                }
            }
        }
        // The evaluation panel is shown only if this bubble list contained a Bubble_JudgeService
        // item with a title.
        showJudgeServiceLayout(findJudgeServiceView);
    }

    /**
     * Shows or hides the evaluation panel. When showing it, it pins the container to its measured
     * size and installs a slide-in transition that animJudgeServiceView replays later.
     */
    private void showJudgeServiceLayout(boolean show) {
        if (!show) {
            judgeServiceContainer.setVisibility(View.GONE);
        } else {
            judgeServiceContainer.setVisibility(View.VISIBLE);
            // Once the panel takes space, the scroll view's measured width is used as the minimum
            // width of the menu row in place of the screen width.
            menuContainer.post(() -> menuContainer.setMinimumWidth(horizontalScrollView.getMeasuredWidth()));
            judgeServiceContainer.post(() -> {
                // Fixing the container's width and height to their measured values stops it from
                // collapsing while judgeServiceLayout is briefly removed and re-added.
                ViewGroup.LayoutParams params = judgeServiceContainer.getLayoutParams();
                params.width = judgeServiceContainer.getMeasuredWidth();
                params.height = judgeServiceContainer.getMeasuredHeight();
                judgeServiceContainer.requestLayout();
                LayoutTransition transition = new LayoutTransition();
                // The APPEARING animator slides the child from translationX equal to its own width
                // back to 0, so it comes in from the right.
                ObjectAnimator animator = ObjectAnimator.ofFloat(null, "translationX",
                        judgeServiceLayout.getMeasuredWidth(), 0).setDuration(300);
                transition.setInterpolator(LayoutTransition.APPEARING, new DecelerateInterpolator());
                transition.setDuration(LayoutTransition.APPEARING, 320);
                transition.setAnimator(LayoutTransition.APPEARING, animator);
                judgeServiceContainer.setLayoutTransition(transition);
            });
        }
    }

    @SuppressLint("CheckResult")
    private void animJudgeServiceView() {
        if (animPublishSubject == null) {
            animPublishSubject = PublishSubject.create();
            animPublishSubject.throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        ViewGroup.LayoutParams params = judgeServiceLayout.getLayoutParams();
                        judgeServiceContainer.removeView(judgeServiceLayout);
                        judgeServiceContainer.addView(judgeServiceLayout, params);
                    }, throwable -> {
                    });
        }
        // The emitted value is ignored; each onNext only acts as a trigger for the throttled
        // subscriber.
        animPublishSubject.onNext("");
    }

    /**
     * Adds the button that starts a seller report. It is left out for the fixed channel id, for
     * the isGuanFangKeFu id, and when CommonModel says to hide it.
     */
    private void addTouSuLayout() {
        if ("kefuchannelimid_891293".equals(csId) || BrinotiaIMModel.getInstance().getGuanFangIMCSId().equals(csId) || CommonModel.getInstance().hideTouSuBtn()) {
            return;
        }
        View touSu = LayoutInflater.from(this).inflate(R.layout.layout_tou_su, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(28));
        params.leftMargin = DensityUtils.dp2px(10);
        touSu.setLayoutParams(params);
        menuContainer.addView(touSu);

        touSu.setOnClickListener(v -> {
            LoadingUtils.show(this, "");
            getPresenter().checkOrderList(this, csId, (haveOrder, items) -> {
                LoadingUtils.dismiss();
                // When the presenter reports haveOrder with an empty item list, the report page
                // opens with an empty order id. In every other case the user first picks an order.
                if (haveOrder && CollectionUtils.isEmpty(items)) {
                    String complain = UrlUtils.complainUrl(csId, "");
                    PageRouter
                            .fromUrl(complain)
                            .from(NewChatActivity.this)
                            .go();
                } else {
                    showSelectOrderDialog(tou_su_shang_jia);
                }
            });

            ReportDataUtils.builder().event("click_chat_complain").page(this).value1(csId)
                    .value2(LoginAndRefreshTokenModel.getInstance().getUid_h()).page(this).send();

        });
    }

    /**
     * Sends one click event whose label joins the position and the title, for example
     * "bubble.2.Orders".
     */
    private void reportBubbleClick(int index, String title) {
        ReportDataUtils.reportClick("im.bubble.click", "", "", this, "bubble." + index + "." + title, "");
    }

    /**
     * 从商家发来的消息里找出最后一条文本消息，用作评价的时候验证
     */
    private void findLatestTextMsgFromMall() {
        // A serviceId that is already set, for example from onReceiveNewMsg, is kept, and no
        // request is made.
        if (!TextUtils.isEmpty(serviceId)) {
            return;
        }
        // A copy is reversed, so the adapter's own list keeps its order.
        List<Msg> tmp = new ArrayList<>(messageAdapter.getMsgList());
        Collections.reverse(tmp);
        int min = Math.min(tmp.size(), 20);
        for (int i = 0; i < min; i++) {
            Msg msg = tmp.get(i);
            if (msg == null) {
                continue;
            }
            String uid = msg.getFrom_uid();
            // getCreated() divided by 1,000,000 gives milliseconds. For example, a message whose
            // created value equals (now - 3,600,000) × 1,000,000 is one hour old and qualifies.
            if (canJudge(msg) && System.currentTimeMillis() - msg.getCreated() / 1000000 <= 24 * 3600 * 1000) {
                long msgCreated = msg.getCreated();
                String extJson = msg.getExt();
                EvaluateVerify.Param param = new EvaluateVerify.Param();
                param.mall_id = csId;
                param.msg_evaluated_time_stamp = msgCreated / 1000000;
                param.sid = uid;
                getPresenter().evaluateVerify(param, NewChatActivity.this)
                        .subscribe(evaluateVerifyResponse -> {
                            if (evaluateVerifyResponse != null && evaluateVerifyResponse.success() && evaluateVerifyResponse.getData() != null) {
                                if (evaluateVerifyResponse.getData().is_pass) {
                                    serviceId = uid;
                                    msgTimeStamp = msgCreated;
                                    extOfMsg = extJson;
                                }
                            }
                        }, throwable -> {
                        });
                break;
            }
        }
    }

    /**
     * Runs once the base class has the first page of messages. Each step needs the message list:
     * the evaluation candidate, the close-session schedule and the appended auto-reply cards.
     */
    @Override
    protected void onFirstPageDataReady() {
        super.onFirstPageDataReady();
        findLatestTextMsgFromMall();
        sendCloseSessionTip(null);
        sendOfficialAutoReplyCard();
    }

    /**
     * Opens the order picker for either tou_su_shang_jia (orderState "0") or shen_qing_shou_hou
     * (orderState "4,5,6,7,15"). A single fragment is reused, and its listener and arguments are
     * replaced on every call.
     */
    private void showSelectOrderDialog(int type) {
        Bundle bundle = new Bundle();
        bundle.putString("mallId", csId);
        // The mall name falls back to an empty string until getMallInfo has filled mallInfoBean.
        String mallName = isGuanFangKeFu ? "购物猫猫" : (mallInfoBean == null ? "" : mallInfoBean.getMall_name());
        bundle.putString("mallNick", mallName);
        if (orderSelectDialogFrgt == null) {
            orderSelectDialogFrgt = new OrderSelectDialogFrgt();
            orderSelectDialogFrgt.setPage(this);
        }
        if (type == tou_su_shang_jia) {
            bundle.putBoolean("shenQingShouHou", false);
            bundle.putString("orderState", "0");
            orderSelectDialogFrgt.setOnItemClickListener(new TouSuShangJiaListener());
        } else if (type == shen_qing_shou_hou) {
            bundle.putBoolean("shenQingShouHou", true);
            bundle.putString("orderState", "4,5,6,7,15");
            orderSelectDialogFrgt.setOnItemClickListener(new ShenQingShouHouListener());
        }

        orderSelectDialogFrgt.setArguments(bundle);
        showDialogFragment(orderSelectDialogFrgt, "orderSelectDialogFrgt");
    }

    /**
     * Closes the picker and opens the after-sale page for the chosen order. A null item or an
     * empty id stops the flow once the picker is closed.
     */
    private class ShenQingShouHouListener implements OrderOnItemClickListener {
        @Override
        public void onItemClick(OrderListResponse.Item item) {
            if (orderSelectDialogFrgt != null) {
                orderSelectDialogFrgt.dismiss();
            }
            String id = item == null ? "" : item.id;
            if (TextUtils.isEmpty(id)) {
                return;
            }

            PageRouter.fromUrl(UrlUtils.afterSaleUrl(id)).from(NewChatActivity.this).go();
        }
    }

    /**
     * Closes the picker and opens the report page. A null item results in an empty order id in the
     * URL.
     */
    private class TouSuShangJiaListener implements OrderOnItemClickListener {

        @Override
        public void onItemClick(OrderListResponse.Item item) {
            if (orderSelectDialogFrgt != null) {
                orderSelectDialogFrgt.dismiss();
            }
            String id = item == null ? "" : item.id;
            String complain = UrlUtils.complainUrl(csId, id);
            PageRouter
                    .fromUrl(complain)
                    .from(NewChatActivity.this)
                    .go();
        }
    }

    /* 官方客服带有建议id时，拉取建议详情后插入一条提示消息 */
    private void sendSuggestionCard() {
        if (!isGuanFangKeFu) {
            return;
        }
        String suggestionId = getIntent().getStringExtra("suggestion_id");
        if (TextUtils.isEmpty(suggestionId)) {
            return;
        }

        // The tip row (type 1007) is only added to the local list through notifyHandler, and only
        // after the presenter has loaded the detail for suggestion_id.
        getPresenter().getSuggestionDetail(this, suggestionId, () -> {
            Msg msg = BrinotiaIMManager.getInstance().createMsg();
            msg.setContent("您好，购物猫猫人工客服很高兴为您服务");
            msg.setTo_csid(csId);
            msg.setType(1007);
            msg.setNeedShowTime(false);
            notifyHandler(msg);
        });
    }

    /**
     * Once the presenter returns a non-null config, appends two local rows in order: a robot text
     * (type 109) and a card (type 1008) holding the config as JSON. Neither is sent to the server.
     */
    private void sendOfficialAutoReplyCard() {
        if (!isGuanFangKeFu) {
            return;
        }
        getPresenter().getOfficialAutoReplyConfig(this, new ReturnCallback<OfficialAutoReplyConfig>() {
            @Override
            public void call(OfficialAutoReplyConfig config) {
                if (config == null) {
                    return;
                }
                if (!TextUtils.isEmpty("你好，我是智能客服小萌，有什么我可以帮助你的吗？")) {
                    Msg goodReplyRobot = BrinotiaIMManager.getInstance().createMsg();
                    goodReplyRobot.setFrom_csid(csId);
                    // The sender uid comes from IMUtil.asRobot, so the row is attributed to the
                    // robot instead of the seller.
                    goodReplyRobot.setFrom_uid(IMUtil.asRobot(csId, csId));
                    goodReplyRobot.setType(109);
                    goodReplyRobot.setNeedShowTime(false);
                    goodReplyRobot.setContent("你好，我是智能客服小萌，有什么我可以帮助你的吗？");
                    addMsgLast(goodReplyRobot);
                }

                Msg msg = BrinotiaIMManager.getInstance().createMsg();
                msg.setFrom_csid(csId);
                msg.setFrom_uid(csId);
                msg.setType(1008);
                msg.setNeedShowTime(false);
                msg.setContent(JsonUtils.toJson(config));
                addMsgLast(msg);
            }
        });
    }

    /**
     * Appends a local preview card for the item the user came from: type 1004 built from the goods
     * detail for FromType.goods, or type 1005 for FromType.order. Nothing is sent to the server.
     */
    final void autoFakeSendMsg() {
        if (fromType == FromType.goods) {
            // A goods entry without goodsId adds no card.
            if (TextUtils.isEmpty(goodsId)) {
                return;
            }
            getPresenter().getGoodsDetail(goodsId, new ReturnCallback<BaseGoodsEntity>() {
                @Override
                public void call(BaseGoodsEntity baseGoodsEntity) {
                    if (baseGoodsEntity == null) {
                        return;
                    }

                    // The mall name is copied into the entity so the card can show it; it is empty
                    // until getMallInfo has finished.
                    baseGoodsEntity.mall_name = mallInfoBean != null ? mallInfoBean.getMall_name() : "";
                    Msg msg = getPresenter().getGoodsMsg(1004,
                            priceValue, moneyType, goodsId, imageUrl,
                            goodsName, getToRoleValue(), baseGoodsEntity
                    );
                    if (msg != null) {
                        addMsgLast(msg);
                    }
                }
            });
        } else if (fromType == FromType.order) {
            try {
                Msg msg = getPresenter().getOrderMsg(1005, priceValue, moneyType, orderId, imageUrl,
                        goodsName, process_status, getToRoleValue());
                if (msg != null) {
                    addMsgLast(msg);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Has the seller side send the greeting text chosen by the presenter for the current online
     * state. It does nothing until an online check has succeeded, or when the presenter returns an
     * empty text.
     */
    private void sayGreet() {
        if (!isOnLineCheckSuccess) {
            return;
        }
        String sayGreet = getPresenter().checkSayGreet(isSellerOnline);
        if (!TextUtils.isEmpty(sayGreet)) {
            BrinotiaIMManager.getInstance().sellerSay(0, sayGreet, IMUtil.asRobot(csId, csId), csId);
        }
    }

    /**
     * Sends the welcome string as the seller, only in the isGuanFangKeFu case and only when the
     * presenter reports work time.
     */
    private void sayOfficialGreet() {
        if (!isGuanFangKeFu) {
            return;
        }

        boolean work = getPresenter().isWorkTime();
        if (!work) {
            return;
        }

        BrinotiaIMManager.getInstance().sellerSay(0, ResourceUtils.getString(R.string.im_txt_welcome), "", csId);
    }

    /**
     * 发送一个投诉card
     *
     * @param mallId
     * @param mallName
     * @param mallImId
     */
    private void sendTouSuCard(String mallId, String mallName, String mallImId) {
        // The card carries the mall id, the mall IM id, the mall name and the user's nickname and
        // IM uid as JSON. A JSON failure is swallowed and nothing is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mall_id", mallId);
            jsonObject.put("mall_im_id", mallImId);
            jsonObject.put("mall_name", mallName);
            jsonObject.put("nick_name", UserInfoModel.getInstance().getNickName());
            jsonObject.put("user_im_id", BrinotiaIMManager.getInstance().getMyUid());

            Msg msg = BrinotiaIMManager.getInstance().createMsg();
            msg.setContent(String.valueOf(jsonObject));
            msg.setTo_csid(csId);
            msg.setType(105);
            msg.setNeedShowTime(false);
            // The card is sent to the server, but MyCustomRowProvider renders type 105 with
            // InvisibleMsgViewHolder, so no row is visible in this list.
            BrinotiaIMManager.getInstance().sendMsgAndNotify(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Dialog arguments with the mall id and a display name. A generic default name is used when
     * mallInfoBean has not loaded yet.
     */
    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("mallId", csId);
        String mallName = "店铺";
        if (isGuanFangKeFu) {
            mallName = "购物猫猫";
        } else {
            if (mallInfoBean != null) {
                mallName = mallInfoBean.getMall_name();
            }
        }
        bundle.putString("mallNick", mallName);
        return bundle;
    }

    /**
     * Opens the shared dialog with the given tab selected: 0 from the order bubble, 1 from the
     * history bubble and the history menu. Listeners are attached only when the fragment is first
     * created.
     */
    private void showIMDialogFragment(int tab) {
        Bundle bundle = getBundle();
        if (imDialogFragment == null) {
            imDialogFragment = new IMDialogFragment();
            imDialogFragment.setPage(this);
            imDialogFragment.setHistoryOnItemClickListener(new HistoryItemClickListener());
            imDialogFragment.setOrderOnItemClickListener(new OrderItemClickListener());
        }
        bundle.putInt("selectedTab", tab);
        imDialogFragment.setArguments(bundle);
        showDialogFragment(imDialogFragment, "imDialogFragment");
    }

    /**
     * Turns a history goods entry into a type-5 goods card and sends it.
     */
    private class HistoryItemClickListener implements HistoryOnItemClickListener {

        @Override
        public void onItemClick(BaseGoodsEntity baseGoodsEntity) {
            // Converting through JSON maps BaseGoodsEntity onto IMGoodsEntity. A null result ends
            // the click.
            IMGoodsEntity item = JsonUtils.fromJson(JsonUtils.toJson(baseGoodsEntity), IMGoodsEntity.class);
            if (item == null) {
                return;
            }

            String priceValue = "";
            try {
                // The price depends on the first money type: none gives min_normal_price, 1 gives
                // the coin amount truncated to int (12.9 becomes "12"), 2 gives the diamond amount
                // truncated the same way, and any other value gives min_normal_price.
                if (CollectionUtils.isEmpty(item.money_types)) {
                    priceValue += item.min_normal_price;
                } else if (item.money_types.get(0) == 1) {
                    priceValue += (int) item.min_normal_coin;
                } else if (item.money_types.get(0) == 2) {
                    priceValue += (int) item.min_normal_diamond;
                } else {
                    priceValue += item.min_normal_price;
                }
            } catch (Exception e) {
                LogUtils.error(e.getMessage());
            }

            item.mall_name = mallInfoBean != null ? mallInfoBean.getMall_name() : "";
            Msg msg = getPresenter().getGoodsMsg(5, priceValue,
                    CollectionUtils.isEmpty(item.money_types) ? "" : "" + String.valueOf(item.money_types.get(0)), item.goods_id,
                    item.thumb_url, item.goods_name, getToRoleValue(), item
            );
            if (msg != null) {
                BrinotiaIMManager.getInstance().sendMsgAndNotify(msg);
            }
        }
    }

    /**
     * Sends the tapped order as a type-6 order card, using the payment total, the money type, the
     * icon, the name and the status text.
     */
    private class OrderItemClickListener implements OrderOnItemClickListener {
        @Override
        public void onItemClick(OrderListResponse.Item item) {
            Msg msg = getPresenter().getOrderMsg(6, item.payment_total + "", item.payment_money_type + "", item.id, item.goods_icon,
                    item.goods_name, item.status_text, getToRoleValue());
            if (msg != null) {
                BrinotiaIMManager.getInstance().sendMsgAndNotify(msg);

            }
        }
    }

    @SuppressLint("CheckResult")
    private void showDialogFragment(BaseDialogFragment dialogFragment, String tag) {
        if (dialogFragment == null || TextUtils.isEmpty(tag)) {
            return;
        }

        if (publishSubject == null) {
            publishSubject = PublishSubject.create();
            publishSubject.throttleFirst(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        if (aBoolean == null || aBoolean.dialogFragment == null) {
                            return;
                        }
                        BaseDialogFragment fragment = aBoolean.dialogFragment;
                        String fragTag = aBoolean.tag;
                        // A fragment that is already added, visible or being removed is not shown
                        // again, which avoids a second show of the same fragment.
                        if (fragment.isAdded() || fragment.isVisible() || fragment.isRemoving()) {
                            return;
                        }

                        try {
                            // show() can throw, for example once the activity state is saved; the
                            // exception is only printed.
                            fragment.show(getSupportFragmentManager(), fragTag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, throwable -> {
                        LogUtils.error(throwable.getMessage());
                    });
        }

        publishSubject.onNext(new FragmentWrapper(dialogFragment, tag));
    }

    @Override
    protected void onMenuVideoClick() {
        super.onMenuVideoClick();
        shotVideo();
    }

    @Override
    protected void onMenuHistoryClick() {
        super.onMenuHistoryClick();
        showIMDialogFragment(1);
    }

    /**
     * Starts video picking. The callback adds a local placeholder row straight away, uploads, and
     * then sends the real message or marks the placeholder with status 4.
     */
    private void shotVideo() {
        VideoRecordStore.pickVideo(this, this,
                                   new MediaUploader.VideoPickCallback<VideoEntity>() {

                                       // The placeholder from onStart, which onSuccess and
                                       // onFailure both update. It assumes onStart runs before
                                       // either of them.
                                       private Msg localMsg;

                                       @Override
                                       public void onStart(VideoEntity entity) {
                                           localMsg = BrinotiaIMManager.getInstance().createMsg();
                                           localMsg.setType(4);
                                           localMsg.setStatus(3);
                                           localMsg.setTo_csid(csId);
                                           localMsg.setContent("视频");
                                           try {
                                               JSONObject jsonObject = new JSONObject();
                                               JSONObject innerObject = new JSONObject();
                                               // The local file path and duration are stored in the
                                               // ext, which is how reUploadVideo finds the file
                                               // again later.
                                               innerObject.put("filePath", entity.filePath);
                                               innerObject.put("duration", entity.video_duration);
                                               jsonObject.put("video", innerObject);
                                               localMsg.setExt(String.valueOf(jsonObject));
                                           } catch (Exception e) {

                                           }
                                           // The cover is cached under the placeholder's client id
                                           // so getVideoCoverByMsgId can show it while the upload
                                           // runs.
                                           coverImgMap.put(localMsg.getClient_msg_id(), entity.bitmap);
                                           addMsgLast(localMsg);
                                       }

                                       @Override
                                       public void onSuccess(VideoEntity s) {
                                           if (s == null) {
                                               return;
                                           }

                                           // Once the activity is destroyed, the upload result is
                                           // dropped and no message is sent.
                                           if (isDestroyed()) {
                                               return;
                                           }

                                           coverImgMap.remove(localMsg.getClient_msg_id());
                                           sendVideoMsg(localMsg, s);
                                       }

                                       @Override
                                       public void onFailure(Throwable throwable) {
                                           LogUtils.error(throwable.getMessage());
                                           localMsg.setStatus(4);
                                           messageAdapter.refresh(localMsg);
                                       }

                                       @Override
                                       public void onLoading(long totalBytes, long bytesWritten) {

                                       }
                                   });
    }

    @SuppressLint("CheckResult")
    private void sendVideoMsg(Msg localMsg, VideoEntity entity) {
        // An entity without a URL ends here, and the placeholder stays in its current state.
        if (entity == null || TextUtils.isEmpty(entity.url)) {
            return;
        }

        Msg msg = BrinotiaIMManager.getInstance().createMsg();
        msg.setStatus(2);
        msg.setTo_csid(csId);
        msg.setType(4);
        msg.setContent("视频");
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject innerObject = new JSONObject();
            innerObject.put("type", "MP4");
            innerObject.put("snapshot", entity.snapshot_url);
            innerObject.put("url", entity.url);
            innerObject.put("duration", entity.video_duration);
            jsonObject.put("video", innerObject);
            msg.setExt(String.valueOf(jsonObject));

            BrinotiaIMManager.getInstance().sendMsg(msg)
                    .subscribe(msg1 -> {
                        messageAdapter.replace(localMsg, msg1);
                    }, throwable -> {
                        localMsg.setStatus(4);
                        messageAdapter.refresh(localMsg);
                    });
        } catch (Exception e) {

        }
    }

    @Override
    protected void reUploadVideo(Msg msg) {
        super.reUploadVideo(msg);
        if (msg == null) {
            return;
        }

        try {
            String ext = msg.getExt();
            JSONObject obj = new JSONObject(ext);
            JSONObject videoObj = obj.optJSONObject("video");
            String filePath = videoObj.optString("filePath");
            File file = new File(filePath);
            if (!file.exists()) {
                ToastUtils.show("视频已损坏");
                return;
            }

            final String msgId = msg.getClient_msg_id();
            VideoEntity entity = new VideoEntity();
            entity.filePath = filePath;
            VideoRecordStore.processVideo(entity, this,
                                          new MediaUploader.VideoPickCallback<VideoEntity>() {
                                              @Override
                                              public void onStart(VideoEntity videoEntity) {

                                              }

                                              @Override
                                              public void onSuccess(VideoEntity s) {
                                                  if (isDestroyed()) {
                                                      return;
                                                  }
                                                  // The original message is passed to sendVideoMsg as
                                                  // the row to replace, so the retried upload takes
                                                  // over the same row.
                                                  coverImgMap.remove(msgId);
                                                  sendVideoMsg(msg, s);
                                              }

                                              @Override
                                              public void onFailure(Throwable throwable) {

                                              }

                                              @Override
                                              public void onLoading(long totalBytes, long bytesWritten) {

                                              }
                                          });
        } catch (Exception e) {
            ToastUtils.show("视频文件已丢失");
        }
    }

    /**
     * Used by video rows to get the cover of an upload still in progress. It returns null once the
     * upload has succeeded or when no cover was cached.
     */
    public Bitmap getVideoCoverByMsgId(String client_msg_id) {
        return coverImgMap.get(client_msg_id);
    }

    @Override
    protected void onMsgSendSuccess(SendResponse sendResponse) {
        super.onMsgSendSuccess(sendResponse);
        if (sendResponse == null || sendResponse.getResult() == null) {
            return;
        }
        if (!BrinotiaIMManager.getInstance().isMsgBelongToSession(sendResponse.getResult().getMsg(), csId)) {
            return;
        }

        sayGreet();

        // An already-pending check is left as it is, so the timer counts from the first unanswered
        // send and is not pushed back by later sends.
        if (!messageHandler.hasMessages(MSG_CHECK)) {
            messageHandler.sendEmptyMessageDelayed(MSG_CHECK, DELAY);
        }
        getKefuOnlineStatus(false, false);

        sendCloseSessionTip(null);
    }

    @Override
    protected void onMsgSendFailed(SendResponse sendResponse) {
        super.onMsgSendFailed(sendResponse);
        //未登录且未显示连接异常提示时，上报消息发送失败
        if (!BrinotiaIMManager.getInstance().isLogin() && statusErrorLayout.getVisibility() != View.VISIBLE) {
            IMErrorReporter.reportError(13);
        }
        if (sendResponse != null) {
            MtIMReportUtil.reportIMError("3", "" + sendResponse.getErr(),
                    sendResponse.getMsg());
        }
    }

    @Override
    protected void onReceiveNewMsg(Msg msg) {
        super.onReceiveNewMsg(msg);
        if (messageHandler.hasMessages(MSG_CHECK)) {
            messageHandler.removeMessages(MSG_CHECK);
        }

        // Runs before the session filter so that the incoming message can take part in choosing
        // the latest message.
        sendCloseSessionTip(msg);

        if (BrinotiaIMManager.getInstance().isMsgBelongToSession(msg, csId) && !isSellerOnline) {
            getKefuOnlineStatus(false, true);
        }

        if (!BrinotiaIMManager.getInstance().isMsgBelongToSession(msg, csId)) {
            return;
        }

        if (!canJudge(msg)) {
            return;
        }

        // Unlike findLatestTextMsgFromMall, this replaces the candidate without a verify request,
        // and each new seller text overwrites it.
        serviceId = msg.getFrom_uid();
        msgTimeStamp = msg.getCreated();
        extOfMsg = msg.getExt();

        if (!TextUtils.isEmpty(serviceId) && !hasEvaluated) {
            animJudgeServiceView();
        }
    }

    /**
     * A message counts as a seller text for evaluation only if its sender uid is set, is not the
     * current user, is not a system message, and the type is 0.
     */
    private boolean canJudge(Msg msg) {
        if (msg == null) {
            return false;
        }
        String uid = msg.getFrom_uid();
        if (TextUtils.isEmpty(uid)) {
            return false;
        }

        return !TextUtils.equals(uid, BrinotiaIMManager.getInstance().getMyUid()) &&
                !BrinotiaIMManager.getInstance().isMsgFromSystem(msg) && msg.getType() == 0;
    }

    /**
     * Loads the close-session config once. On success it is stored and scheduling starts at once;
     * errors are ignored, leaving the entity null and no hint scheduled.
     */
    private void getCloseSessionTip() {
        getPresenter().getCloseSessionTip(csId, this)
                .subscribe(new Consumer<Response<CloseSessionTipEntity>>() {
                    @Override
                    public void accept(Response<CloseSessionTipEntity> response) {
                        if (response != null && response.success() && response.getData() != null) {
                            closeSessionTipEntity = response.getData();
                            sendCloseSessionTip(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                    }
                });
    }

    /**
     * Cancels any pending close-session hint and, when allowed, schedules a new one based on the
     * newest message. Example: conn_time_out 600, conn_close_notify_time 60, newest message
     * 100,000 ms old; delay = 600,000 - 60,000 + (now - 100,000) - now = 440,000 ms.
     */
    private void sendCloseSessionTip(@Nullable Msg msg) {
        if (closeSessionTipEntity == null) {
            removeMsg();
            return;
        }
        List<Msg> tmp = messageAdapter.getMsgList();
        if (CollectionUtils.isEmpty(tmp)) {
            removeMsg();
            return;
        }

        Msg latest = messageAdapter.getLatestMsg();
        // Between the adapter's newest message and the incoming one, the higher msg_id is used.
        // When the adapter has no newest message, the incoming one is used.
        if (latest != null && msg != null) {
            if (latest.getMsg_id() < msg.getMsg_id()) {
                latest = msg;
            }
        } else if (latest != null) {
        } else {
            latest = msg;
        }
        // Unsent or failed messages, and messages of other sessions, leave any existing schedule
        // unchanged.
        if (latest == null || !Msg.isSucceed(latest)) {
            return;
        }

        if (!BrinotiaIMManager.getInstance().isMsgBelongToSession(latest, csId)) {
            return;
        }

        // A type-104 row cancels the hint. MyCustomRowProvider renders that type as the evaluation
        // card.
        if (latest.getType() == 104) {
            removeMsg();
            return;
        }

        if (BrinotiaIMManager.getInstance().isMsgFromSystem(latest)) {
            return;
        }

        // A message from the current user cancels the hint, so it only counts down after a seller
        // message.
        if (TextUtils.equals(latest.getFrom_uid(), BrinotiaIMManager.getInstance().getMyUid())) {
            removeMsg();
            return;
        }

        removeMsg();
        long delay = closeSessionTipEntity.conn_time_out * 1000L - closeSessionTipEntity.conn_close_notify_time * 1000L
                + latest.getCreated() / 1000000 - TimeUtils.now();
        // A delay of zero or less means the notify point has already passed. The old schedule was
        // already removed above, so no hint is sent.
        if (delay <= 0) {
            return;
        }
        messageHandler.sendEmptyMessageDelayed(MSG_SEND_CLOSE_SESSION_TIP, delay);
    }

    private void removeMsg() {
        messageHandler.removeMessages(MSG_SEND_CLOSE_SESSION_TIP);
    }

    /**
     * Adds a local busy row (type 1003) when the seller is online and more than five minutes have
     * passed since the seller's last message. The check is skipped in the isGuanFangKeFu case and
     * when the list is empty.
     */
    private void checkIfNoResponseIn5Mins() {
        if (isGuanFangKeFu) {
            return;
        }
        List<Msg> tmp = new ArrayList<>(messageAdapter.getMsgList());
        if (CollectionUtils.isEmpty(tmp)) {
            return;
        }

        // The seller's last message time is filled in lazily from the list, but only while it is
        // 0.
        if (timeOfLatestReceivedMsg == 0) {
            Collections.reverse(tmp);
            // If the newest message came from the seller, no reply is pending and the check ends.
            if (TextUtils.equals(tmp.get(0).getFrom_csid(), csId)) {
                return;
            }

            // If no seller message is found, the time stays 0. passed then equals the whole clock
            // value, so the row is added whenever the seller is online.
            for (Msg msg : tmp) {
                if (msg == null) {
                    continue;
                }
                if (TextUtils.equals(csId, msg.getFrom_csid())) {
                    timeOfLatestReceivedMsg = msg.getCreated() / 1000000;
                    break;
                }
            }
        }

        long passed = TimeUtils.now() - timeOfLatestReceivedMsg;
        if (isSellerOnline && passed > DELAY) {
            Msg msg = BrinotiaIMManager.getInstance().createMsg();
            msg.setTo_csid(csId);
            msg.setType(1003);
            msg.setNeedShowTime(false);
            addMsgLast(msg);
        }
    }

    @Override
    protected void onUserAvatarClick(Msg msg, int position, long viewId) {
        super.onUserAvatarClick(msg, position, viewId);
        if (msg == null) {
            return;
        }
        if (TextUtils.equals(msg.getFrom_uid(), BrinotiaIMManager.getInstance().getMyUid())) {
            return;
        }

        if (TextUtils.isEmpty(csId)) {
            return;
        }

        if (isGuanFangKeFu) {
            return;
        }
        try {
            HashMap<String, String> callMap = new HashMap<>();
            callMap.put("ref_page_name", getPageName());
            callMap.put("ref_page_id", getPageId());
            ChatLauncher.start(NewChatActivity.this, true, Long.parseLong(csId), callMap);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtils.show("哎呀，出错了");
        }
    }

    @Override
    protected void onBubbleLongClick(Msg msg, int position, long viewId) {
        super.onBubbleLongClick(msg, position, viewId);
        if (msg == null) {
            return;
        }
        // Only plain text messages (type 0) are copied, and the toast shows only if the copy
        // succeeded.
        if (msg.getType() == 0) {
            if (ClipboardUtils.copy(this, msg.getContent())) {
                ToastUtils.show(ResourceUtils.getString(R.string.im_txt_clip));
            }
        }
    }

    @Override
    protected void onBubbleClick(Msg msg, int position, long viewId) {
        super.onBubbleClick(msg, position, viewId);
        if (msg == null) {
            return;
        }
        // Goods cards (type 5) open the goods page, and order cards (type 6) open the order detail
        // page. Both take "id" from the JSON content and stop on invalid JSON or a missing id.
        if (msg.getType() == 5) {
            if (TextUtils.isEmpty(msg.getContent())) {
                return;
            }
            String jid = "";
            try {
                jid = new JSONObject(msg.getContent()).optString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(jid)) {
                return;
            }

            PageRouter.create("goods").id(jid).from(this).start(this);
        } else if (msg.getType() == 6) {
            if (TextUtils.isEmpty(msg.getContent())) {
                return;
            }
            String jid = "";
            try {
                jid = new JSONObject(msg.getContent()).optString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(jid)) {
                return;
            }

            PageRouter.fromUrl(UrlUtils.orderDetailUrl()).param("order_id", jid).from(this).start(this);
        }
    }

    @Override
    protected void onMsgSend() {
        super.onMsgSend();

        // The error bar is refreshed on every send, so a send while logged out shows it.
        checkIMState();
    }

    @Subscribe
    public void refreshCouponBubble(RefreshIMCoupon refreshIMCoupon) {
        getBubbleMenu(true);
    }

    @Subscribe
    public void onUrlClick(ClickUrlEvent event) {
        if (event == null || TextUtils.isEmpty(event.link)) {
            return;
        }
        // Links go through GoodsUrlHelper before routing.
        String url = GoodsUrlHelper.handleGoodsUrl(event.link);
        PageRouter
                .fromUrl(url)
                .from(this)
                .start(this);
    }

    @Subscribe
    public void hideTipCell(HideTipCell tipCell) {
        if (tipCell == null || tipCell.msg == null) {
            return;
        }
        if (messageAdapter != null) {
            // The item is removed from the adapter's list directly, and the event's position is
            // used for the removal notice. That position must match where the message was in the
            // list.
            messageAdapter.getMsgList().remove(tipCell.msg);
            messageAdapter.notifyItemRemoved(tipCell.position);
        }
    }

    @Subscribe
    public void onNetStateChanged(NetWorkStateObserver.NetStateChangedEvent event) {
        // The 500 ms delay gives the IM client a moment to react to the network change before the
        // bar is updated.
        messageHandler.postDelayed(() -> checkIMState(), 500);
    }

    @Subscribe
    public void onIMLoginStateChanged(IMLoginStateChangedEvent event) {
        checkIMState();
        if (event == null || !event.isLogin) {
            return;
        }

        if (CollectionUtils.isEmpty(messageAdapter.getMsgList())) {
            loadMsg();
        } else {
            if (!CollectionUtils.isEmpty(messageAdapter.getMsgList())) {
                if (peer != null) {
                    BrinotiaIMManager.getInstance().loadNewestMsgs(messageAdapter.getLatestMsg(), peer);
                }
            }
        }
    }

    @Subscribe
    public void onShenQingShouHouClick(EntityEvents.ShenQingShouHouEvent event) {
        showSelectOrderDialog(shen_qing_shou_hou);
    }

    @Subscribe
    public void onTouSuShangJiaClick(EntityEvents.TouSuShangJiaEvent event) {
        showSelectOrderDialog(tou_su_shang_jia);
    }

    private int getToRoleValue() {
        // -100 is passed to the message builders when no to_role was parsed.
        return toRole == null ? -100 : toRole;
    }

    private void onKickedOut() {
        // Both buttons dismiss the dialog and finish the activity. The dialog is only shown while
        // the activity is not finishing.
        Dialog dialog = DialogUtils.createConfirmDialog(this,
                "此账号在其他地方登录，当前设备已下线",
                "好的", "知道了");
        DialogUtils.setButtonClickListener(dialog, R.id.Negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        DialogUtils.setButtonClickListener(dialog, R.id.Positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Shows the connection error bar whenever the IM client is not logged in. It does nothing
     * before the base class has created the bar.
     */
    private void checkIMState() {
        if (statusErrorLayout == null) {
            return;
        }
        if (BrinotiaIMManager.getInstance().isLogin()) {
            statusErrorLayout.setVisibility(View.GONE);
        } else {
            statusErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created on first use, and csId is copied into it at that moment. The first call must
     * therefore come after initFromIntent has set csId.
     */
    final NewChatActivityPresenter getPresenter() {
        if (presenter == null) {
            presenter = new NewChatActivityPresenter();
            presenter.setCsId(csId);
            presenter.setIpvPage(this);
        }
        return presenter;
    }

    @Override
    protected void reportMenuClick(String menu) {
        ReportDataUtils.builder().event("im.menu.click").value1(menu)
                .value2(LoginAndRefreshTokenModel.getInstance().getUid_h()).value3(csId).page(this).send();
    }

    /**
     * Pairs a fragment with its tag so both travel through the single throttled subject.
     */
    private static class FragmentWrapper {
        BaseDialogFragment dialogFragment;
        String tag;

        public FragmentWrapper(BaseDialogFragment dialogFragment, String tag) {
            this.dialogFragment = dialogFragment;
            this.tag = tag;
        }
    }

    /**
     * Picks a row view holder by message type and gives each one the page for reporting. Types not
     * listed get ViewHolderNotSupport.
     */
    private static class MyCustomRowProvider implements CustomChatRowProvider {

        private ReportPage ipvPage;

        public MyCustomRowProvider(ReportPage ipvPage) {
            this.ipvPage = ipvPage;
        }

        @Override
        public BaseViewHolder getCustomViewHolder(View view, int type) {
            switch (type) {
                case 5:
                    return new GoodsViewHolder(view).setIpvPage(ipvPage);
                case 6:
                    return new OrderViewHolder(view).setIpvPage(ipvPage);
                case 8:
                    return new OrderAutoReplyViewHolder(view).setIpvPage(ipvPage);
                case 101:
                    return new RefundViewHolder(view).setIpvPage(ipvPage);
                case 102:
                    return new OrderConfirmViewHolder(view).setIpvPage(ipvPage);
                case 103:
                    return new ReturnGoodsViewHolder(view).setIpvPage(ipvPage);
                case 104:
                    return new EvaluateCardViewHolder(view).setIpvPage(ipvPage);
                // Type 105 falls through to the same invisible holder as 10000.
                case 105:
                    //投诉卡片不展示
                case 10000:
                    return new InvisibleMsgViewHolder(view).setIpvPage(ipvPage);
                case 106:
                    return new SuggestionGoodsHolder(view).setIpvPage(ipvPage);
                case 107:
                    return new SuggestionMallHolder(view).setIpvPage(ipvPage);
                case 108:
                    return new SuggestionHolder(view).setIpvPage(ipvPage);
                case 109:
                    return new RobotViewHolder(view).setIpvPage(ipvPage);

                case 1001:
                    return new AutoReplyViewHolder(view).setIpvPage(ipvPage);

                case 1002:
                    return new OfflineViewHolder(view).setIpvPage(ipvPage);

                case 1003:
                    return new BusyViewHolder(view).setIpvPage(ipvPage);

                case 1004:
                    return new TipGoodsViewHolder(view).setIpvPage(ipvPage);

                case 1005:
                    return new TipOrderViewHolder(view).setIpvPage(ipvPage);

                case 1006:
                    return new CouponViewHolder(view).setIpvPage(ipvPage);

                case 1007:
                    return new TextTipViewHolder(view).setIpvPage(ipvPage);

                case 1008:
                    return new AutoReplyOfficialViewHolder(view).setIpvPage(ipvPage);

                default:
                    break;
            }
            return new ViewHolderNotSupport(view);
        }
    }

    /**
     * Appends a local coupon card (type 1006) whose ext is the bubble's extra JSON, then reports
     * the click with the stored index and title.
     */
    class BubbleCouponClickListener implements View.OnClickListener {

        private String couponJsonStr;
        private int bubbleIndex;
        private String bubbleTitle;

        public BubbleCouponClickListener(String couponJsonStr, int bubbleIndex, String bubbleTitle) {
            this.couponJsonStr = couponJsonStr;
            this.bubbleIndex = bubbleIndex;
            this.bubbleTitle = bubbleTitle;
        }

        @Override
        public void onClick(View v) {
            Msg msg = BrinotiaIMManager.getInstance().createMsg();
            // createMsg() is checked for null here before use.
            if (msg == null) {
                return;
            }
            msg.setType(1006);
            msg.setExt(couponJsonStr);
            msg.setTo_csid(csId);
            addMsgLast(msg);
            reportBubbleClick(bubbleIndex, bubbleTitle);
        }
    }

    /**
     * Receives newest-message results. Error responses, null results and empty lists are ignored;
     * otherwise the messages are appended and the list may scroll.
     */
    private class LoadNewestMsgCallback implements LoadNewestMsgsCallback {

        @SuppressLint("CheckResult")
        @Override
        public void onNewestMsgsResponse(ThreadMsgsResponse threadMsgsResponse) {
            if (threadMsgsResponse == null || threadMsgsResponse.getErr() != 0) {
                return;
            }
            ThreadMsgs result = threadMsgsResponse.getResult();
            if (result == null) {
                return;
            }
            List<Msg> msgList = result.getMsg_list();
            if (msgList == null || msgList.size() <= 0) {
                return;
            }
            loadMoreMsgs(msgList);
            checkScrollWhenNewMsg();
        }

    }

    /**
     * Opens the evaluation dialog for the current candidate. If the user already evaluated, or
     * there is no candidate, it adds a local tip row (type 1007) instead. The bubble's extra JSON
     * supplies the evaluation options.
     */
    private class JudgeServiceClickListener implements View.OnClickListener {

        private String jsonStr;
        private String title;
        private int reportIndex;

        public JudgeServiceClickListener(String jsonStr, String title, int reportIndex) {
            this.jsonStr = jsonStr;
            this.title = title;
            this.reportIndex = reportIndex;
        }

        @Override
        public void onClick(View v) {
            reportBubbleClick(reportIndex, title);
            try {
                String reason = "";
                // The already-evaluated case is checked first, so after a success the tip for that
                // case is shown even if a new candidate arrives.
                if (hasEvaluated) {
                    reason = "本次服务已经评价过了哦～";
                } else if (TextUtils.isEmpty(serviceId)) {
                    reason = "当前客服未曾为您服务，无法评价";
                }

                if (!TextUtils.isEmpty(reason)) {
                    Msg msg = BrinotiaIMManager.getInstance().createMsg();
                    msg.setContent(reason);
                    msg.setTo_csid(csId);
                    msg.setType(1007);
                    msg.setNeedShowTime(false);
                    addMsgLast(msg);
                    return;
                }

                List<EvaluateInfo.EvaluateBean> beans = JsonUtils.fromJson(jsonStr, new TypeToken<List<EvaluateInfo.EvaluateBean>>() {
                }.getType());
                EvaluateInfo evaluateInfo = new EvaluateInfo();
                evaluateInfo.evaluateBeans = beans;
                evaluateInfo.mall_id = csId;
                // The contact button is offered only outside the isGuanFangKeFu case.
                evaluateInfo.showContactButton = !isGuanFangKeFu;
                evaluateInfo.sid = serviceId;
                evaluateInfo.extJson = extOfMsg;
                // The raw created value is divided by 1,000,000 so the dialog gets milliseconds.
                evaluateInfo.msgTimeStamp = msgTimeStamp / 1000000;
                EvaluateDialog dialog = new EvaluateDialog();
                dialog.showNow(getSupportFragmentManager(), evaluateInfo, new EvaluateCallback() {

                    @Override
                    public void onSuccess(boolean needToContact, EvaluateSubmit evaluateSubmit) {
                        // Setting this flag stops later messages from animating the panel and
                        // turns later clicks into the already-evaluated tip.
                        hasEvaluated = true;

                        Msg msg = BrinotiaIMManager.getInstance().createMsg();
                        msg.setContent("评价成功，感谢您的反馈");
                        msg.setTo_csid(csId);
                        msg.setType(1007);
                        msg.setNeedShowTime(false);
                        addMsgLast(msg);

                        if (needToContact) {
                            // When the user asks for contact in the dialog, a chat is opened
                            // through chatWithOfficial after the tip row is added.
                            ChatJumpMiddleWare.getInstance().chatWithOfficial(NewChatActivity.this, NewChatActivity.this, null);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(String errMsg) {

                    }
                });
            } catch (Exception e) {

            }
        }
    }

}
