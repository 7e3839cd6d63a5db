/*
 * Builds and maintains the message-center conversation list for a view that implements
 * IChatContract. refreshChatList zips two network calls into notice entries, the official
 * customer-service thread and ad-derived conversations, then wraps each bean in a ChatItem whose
 * type code comes from map. Incoming IM messages go through onReceiveMsg. It either updates a
 * matching thread's snapshot and unread count, or builds a new thread, fills in mall info and adds
 * it. Both paths then ask the IM manager for the thread offset, and the reply triggers
 * sortChatList. sortChatList rewrites the view's live list in place, so the view must hand out its
 * real backing list.
 */
package com.brimevex.mall.business.msgcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.brinotia.imui.R;
import com.brinotia.innotechchat.callback.GetThreadOffsetCallback;
import com.brinotia.innotechchat.data.GetThreadOffsetResponse;
import com.brinotia.innotechchat.data.Msg;
import com.brinotia.innotechchat.data.Peer;
import com.brinotia.innotechchat.data.Thread;
import com.solrato.base.response.BaseResponse;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.NotificationSettingsHelper;
import com.brimevex.mall.business.msgcenter.model.ChatItem;
import com.brimevex.mall.entity.ChatListBean;
import com.brimevex.mall.entity.ChatListBean.TYPE;
import com.brimevex.mall.entity.CommonEntity;
import com.brimevex.mall.entity.dbEntity.ItemsBean;
import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.http.ResponseCallback;
import com.brimevex.mall.im.request.ImRequest;
import com.brimevex.mall.im.response.ImAdverRespose;
import com.brimevex.mall.im.response.NoticeData;
import com.brimevex.mall.im.utils.ConversationListHelper;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.model.bean.Recommend;
import com.brimevex.mall.model.net.BusinessApi;
import com.brimevex.mall.utils.ChatActionHelper;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.UrlUtils;
import com.brimevex.mall.utils.LogUtils;
import com.report.ReportPage;
import com.report.LinkReportUtils;
import com.tujin.base.net.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Presenter with no lifecycle of its own: call setChatContract and setPage before refreshing,
 * because most paths return early or pass a null page to the report parameters when these are
 * unset.
 */
public class ChatFrgtPresenter {
    /**
     * Holds the most recently registered offset callback; each getThreadOffsetRequest call
     * replaces it, and the callback unregisters itself from the IM manager after its first reply.
     */
    private GetThreadOffsetCallback callback;

    /**
     * Creates the Retrofit-style ImRequest service once, so every request method below shares it.
     */
    public ChatFrgtPresenter() {
        imRequest = ApiServiceFactory.create(ImRequest.class);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private IChatContract chatContract;
    /**
     * Stored into the mark field of every notice bean and the official-service bean built here;
     * ad-derived and IM thread beans never get it from this class.
     */
    public final String SHOW_MARK = "show_mark";

    public void setChatContract(IChatContract chatContract) {
        this.chatContract = chatContract;
    }

    /**
     * View side of the presenter. getWholeListData must return the same mutable list the adapter
     * shows, because sortChatList clears and refills it and the update paths call
     * notifyItemChanged with indexes found in it.
     */
    public interface IChatContract {
        List<ChatItem> getWholeListData();

        void notifyItemChanged(int index);

        /**
         * totalNum receives sortChatList's indexEnd (position of the first conversation) and
         * defaultNum the count of conversation and group items; dividerList is the re-ordered
         * conversation subset plus any divider items.
         */
        void onSortChatList(int totalNum, int defaultNum, List<ChatItem> dividerList);

        void onNoticeListSuccess(List<ChatItem> data);

        void addNewThreadToList(ChatItem threadBean);

        void showLoadingUI();

        void hideLoadingUI();
    }

    private ImRequest imRequest;
    //刷新页面的page
    ReportPage iPage;

    private Handler mainHandler;

    public void setPage(ReportPage page) {
        this.iPage = page;
    }

    /**
     * 如果当前已经有数据，就不要再显示loadingUI了
     */
    public void refreshChatList() {
        // Showing the loader only when the list is empty keeps a pull-to-refresh from blanking a
        // list that already has content.
        if (chatContract != null && CollectionUtils.isEmpty(chatContract.getWholeListData())) {
            chatContract.showLoadingUI();
        }

        // notifyFromAPI already delivers on the main thread, so the consumer can touch the view
        // directly.
        notifyFromAPI()
                .subscribe(new Consumer<List<ChatListBean>>() {
                    @Override
                    public void accept(List<ChatListBean> list) throws Exception {
                        refreshChatList(list);
                        if (chatContract != null) {
                            chatContract.hideLoadingUI();
                        }
                    }
                }, throwable -> {
                    // onErrorReturn in notifyFromAPI already absorbs request failures, so this
                    // branch runs only if the combining step itself throws; the list then falls
                    // back to the official-service entry alone.
                    List<ChatListBean> data = new ArrayList<>();
                    ChatListBean manager = getGuanFangChatBean();
                    data.add(manager);
                    refreshChatList(data);
                    if (chatContract != null) {
                        chatContract.hideLoadingUI();
                    }
                });
    }

    /**
     * Both requests share one parameter map built from the current report page, so setPage should
     * be called before this.
     */
    public Observable<List<ChatListBean>> notifyFromAPI() {
        HashMap<String, String> paramsMap = LinkReportUtils.buildParams(null, iPage);
        // Each request maps its own error to an empty response. Without that, zip would fail as
        // soon as either call failed and the other call's data would be lost.
        return Observable.zip(imRequest.getImAdverData(paramsMap).onErrorReturn(throwable -> new ImAdverRespose()),
                imRequest.getNoticesUnreadCount(paramsMap).onErrorReturn(throwable -> new Response<>()),
                (imAdverRespose, noticeResponse) -> {
                    List<ChatListBean> chatListBeans = new ArrayList<>();
                    // Fixed order of the result: logistics and activity notices first, then the
                    // official thread, then the two brand notice channels, then the ad
                    // conversations. A notice is skipped when its data is missing or has no
                    // notices.
                    if (noticeResponse != null && noticeResponse.success() && noticeResponse.getData() != null) {
                        NoticeData noticeData = noticeResponse.getData();
                        ChatListBean wuLiuBean = getWuLiuBean(noticeData.logistics);
                        if (wuLiuBean != null) {
                            chatListBeans.add(wuLiuBean);
                        }
                        ChatListBean cuXiaoBean = getCuXiaoBean(noticeData.activity);
                        if (cuXiaoBean != null) {
                            chatListBeans.add(cuXiaoBean);
                        }
                    }
                    //官方客服会话总是插入
                    chatListBeans.add(getGuanFangChatBean());

                    // The same success check is repeated because the official-service bean must
                    // sit between the first two notices and these two.
                    if (noticeResponse != null && noticeResponse.success() && noticeResponse.getData() != null) {
                        NoticeData noticeData = noticeResponse.getData();
                        ChatListBean boutiqueBean = convertMsgBean(noticeData.famous, "品牌馆",
                                "3", ChatListBean.TYPE.FAMOUS_BRAND, "chat_famous_brand_entry");
                        if (boutiqueBean != null) {
                            chatListBeans.add(boutiqueBean);
                        }
                        ChatListBean xiaoMengBean = convertMsgBean(noticeData.boutique, "小萌优选",
                                "4", ChatListBean.TYPE.GOOD_PRODUCT, "chat_good_product_entry");
                        if (xiaoMengBean != null) {
                            chatListBeans.add(xiaoMengBean);
                        }
                    }

                    //插入会话列表
                    List<ChatListBean> convertedImAdver = ConversationListHelper.imAdverToChatList(imAdverRespose);
                    // ConversationListHelper may return null or empty when the ad response is the
                    // empty fallback object; both cases add nothing.
                    if (!CollectionUtils.isEmpty(convertedImAdver)) {
                        chatListBeans.addAll(convertedImAdver);
                    }

                    // 计算有未读消息总数
                    calUnReadMsgCount(chatListBeans);

                    return chatListBeans;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks up the local thread for the official customer-service id. When none exists it creates
     * one and remembers that, so the entry can show a default greeting instead of snapshot text.
     */
    public ChatListBean getGuanFangChatBean() {
        boolean isExists = true;
        Thread getThreadByCsId = BrinotiaIMManager.getInstance().getThreadByCsId(BrinotiaIMModel.getInstance().getGuanFangIMCSId());
        if (getThreadByCsId == null) {
            isExists = false;
            getThreadByCsId = BrinotiaIMManager.getInstance().createThread(BrinotiaIMModel.getInstance().getGuanFangIMCSId());
        }
        ChatListBean manager = convert(getThreadByCsId);
        manager.setType(TYPE.GUANFANG);
        manager.setTitle("购物猫猫官方客服");
        manager.setIcon(null);
        manager.mark = SHOW_MARK;
        // A freshly created thread has no real history, so the preview text is replaced and the
        // unread count forced to zero.
        if (isExists == false) {
            manager.setMessage("请问有什么可以帮您吗？");
            manager.setMessageCount(0);
        }
        return manager;
    }

    /**
     * Returns null when the notice block is absent or notice_count is zero or negative, so the
     * caller drops the entry rather than showing an empty row.
     */
    private ChatListBean getWuLiuBean(NoticeData.Data data) {

        if (data == null || data.notice_count <= 0) {
            return null;
        }

        ChatListBean result = new ChatListBean(UrlUtils.buildNoticeUrl("1", "交易物流"),
                "", "交易物流", data.sub_title, data.unread_count);
        // The server time is in seconds and the list compares milliseconds; for example 1700000000
        // becomes 1700000000000.
        result.setDate(data.last_notice_time * 1000L);
        result.setType(TYPE.WU_LIU);
        result.mark = SHOW_MARK;
        result.posId = "chat_logistics_entry";

        return result;
    }

    private ChatListBean getCuXiaoBean(NoticeData.Data data) {

        if (data == null || data.notice_count <= 0) {
            return null;
        }
        ChatListBean result = new ChatListBean(UrlUtils.buildNoticeUrl("2", "活动优惠"),
                "", "活动优惠", data.sub_title, data.unread_count);
        result.setDate(data.last_notice_time * 1000L);
        result.setType(TYPE.CU_XIAO);
        result.mark = SHOW_MARK;
        result.posId = "chat_activity_entry";

        return result;
    }

    /**
     * Shared builder for the two brand channels. type is the channel key passed to buildNoticeUrl
     * together with the title, and posId is the report position id; like the two builders above,
     * it returns null when there are no notices.
     */
    private ChatListBean convertMsgBean(NoticeData.Data data, String title, String type,
                                        TYPE msgType, String posId) {

        if (data == null || data.notice_count <= 0) {
            return null;
        }
        ChatListBean result = new ChatListBean(UrlUtils.buildNoticeUrl(type, title),
                "", title, data.sub_title, data.unread_count);
        result.setDate(data.last_notice_time * 1000L);
        result.setType(msgType);
        result.mark = SHOW_MARK;
        result.posId = posId;

        return result;
    }

    /**
     * Creates the bean for the folded thread-group row; map turns its type into item type 11,
     * which sortChatList and insertThreadGroupTo treat specially.
     */
    private ChatListBean getThreadGroupBean() {
        ChatListBean result = new ChatListBean();
        result.setType(TYPE.THREAD_GROUP);
        return result;
    }

    /**
     * Fire-and-forget server delete: success and failure are only logged, and the local list is
     * not changed here, so the caller must remove the row itself.
     */
    public void deleteConversation(String conversationId) {
        HashMap<String, String> paramsMap = LinkReportUtils.buildParams(null, iPage);
        imRequest.deleteImDialog(paramsMap, conversationId).enqueue(new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                LogUtils.debug("ChatFrgt", "删除会话成功");
            }

            @Override
            public void onFailure(String desc) {
                LogUtils.debug("ChatFrgt", "删除会话失败");
            }
        });
    }

    /**
     * Returns the recommendation request unsubscribed, so the caller chooses threads. The fixed
     * "7" and the empty strings are passed through exactly as written.
     */
    public Observable<Response<Recommend>> getRecommend(String tabId, String pageId, String sceneId) {
        HashMap<String, String> headMap = LinkReportUtils.buildParams(null, iPage);

        return BusinessApi.service().recommend(headMap,
                sceneId,
                tabId,
                pageId,
                "7",
                "",
                "",
                "",
                "");
    }

    /**
     * 计算未读消息总数
     */
    public void calUnReadMsgCount(final List<ChatListBean> data) {
        // Sums getMessageCount over the non-null beans on an IO thread; for example counts 2, 0
        // and 5 give 7. An empty or null list returns before any work is scheduled.
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        Observable.just(data)
                .observeOn(Schedulers.io())
                .map(new Function<List<ChatListBean>, Integer>() {
                    @Override
                    public Integer apply(List<ChatListBean> data) {
                        int totalUnReadCount = 0;
                        for (ChatListBean chatListBean : data) {
                            if (chatListBean == null) {
                                continue;
                            }
                            totalUnReadCount += chatListBean.getMessageCount();
                        }
                        return totalUnReadCount;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer totalUnReadCount) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    /**
     * Maps a bean type to the adapter item type: for example THREAD_GROUP gives 11 and DEFAULT
     * gives 1, and unlisted types also fall back to 1. Switching on a null type throws
     * NullPointerException, so beans must carry a type.
     */
    public int map(ChatListBean.TYPE type) {
        switch (type) {
            case DEFAULT:
                return 1;
            case HUODONG:
                return 5;
            case ADVERTISEMENT:
                return 7;
            case GUANFANG:
                return 8;
            case WU_LIU:
                return 9;
            case CU_XIAO:
                return 10;
            case THREAD_GROUP:
                return 11;
            case FAMOUS_BRAND:
                return 12;
            case GOOD_PRODUCT:
                return 13;
            default:
                return 1;
        }
    }

    /**
     * Appends to the caller's list rather than replacing it, and silently skips null beans; it
     * does nothing if either argument is null.
     */
    public void onNoticeListData(List<ChatListBean> data, List<ChatItem> chatItems) {
        if (chatItems == null || data == null) {
            return;
        }
        for (ChatListBean chatListBean : data) {
            if (chatListBean == null) {
                continue;
            }
            ChatItem<ChatListBean> noticeItem = new ChatItem<>();
            noticeItem.setType(map(chatListBean.getType()));
            noticeItem.setData(chatListBean);
            chatItems.add(noticeItem);
        }
    }

    /**
     * index is the count of goods already shown. Only the first page, with index 0, adds the title
     * row of type 3, and every good becomes a type-2 row.
     */
    public void onRecommendGoods(Recommend model, List<ChatItem> chatItems, int index) {
        if (index == 0) {
            ChatItem<String> recommendTitle = new ChatItem<>();
            recommendTitle.setType(3);
            recommendTitle.setData(model.title);
            chatItems.add(recommendTitle);
        }
        for (GeneralGoodsEntity generalGoodsEntity : model.items) {
            if (generalGoodsEntity == null) {
                continue;
            }
            ChatItem<GeneralGoodsEntity> recommendGoods = new ChatItem<>();
            recommendGoods.setData(generalGoodsEntity);
            // The pre-increment numbers goods from index+1. With index 0 and three goods the ids
            // are recommend.1 to recommend.3, and a next call with index 3 continues at
            // recommend.4. The increment stays local, so the caller must track the running count.
            generalGoodsEntity.posid = "recommend." + (++index);
            recommendGoods.setType(2);
            chatItems.add(recommendGoods);
        }
    }

    /**
     * Converts an IM thread into a DEFAULT bean. The user id is set only when the peer has a
     * non-empty csid, and unread count, preview and time only when a snapshot message exists;
     * otherwise they keep their defaults.
     */
    public ChatListBean convert(Thread thread) {
        if (thread == null) {
            return null;
        }
        ChatListBean chatListBean = new ChatListBean();
        chatListBean.setType(ChatListBean.TYPE.DEFAULT);
        chatListBean.setThread(thread);
        Peer peer = thread.getPeer();
        if (peer != null && !TextUtils.isEmpty(peer.getCsid())) {
            chatListBean.setUserId(peer.getCsid());
        }
        Msg snapMsg = thread.getSnap_msg();
        if (snapMsg != null) {
            // Unread count is the gap between the latest message id and the thread's read offset;
            // for example msg_id 120 with offset 115 gives 5.
            chatListBean.setMessageCount((int) (snapMsg.getMsg_id() - thread.getOffset()));
            chatListBean.setMessage(getMsgContent(snapMsg));
            //  /1000000是将纳秒变为毫秒
            chatListBean.setMsgTime(snapMsg.getCreated() / 1000000L);
        }
        return chatListBean;
    }

    /**
     * Type 0 returns the raw content, listed media and system types return a fixed bracketed
     * label, type 10000 returns an empty preview, and anything else returns the unsupported-type
     * label.
     */
    public String getMsgContent(Msg msg) {
        if (msg == null) {
            return "";
        }
        switch (msg.getType()) {
            case 0: return msg.getContent();
            case 2: return "[图片]";
            case 3: return "[语音]";
            case 4: return "[视频]";
            case 5: return "[商品]";
            case 6: return "[订单]";
            case 8: return "[菜单]";
            case 11: return "[图片]";
            case 101: return "[退款确认提醒]";
            case 102: return "[订单确认提醒]";
            case 103: return "[商品寄回提醒]";
            case 104: return "[客服评价]";
            case 105: return "[投诉]";
            case 106: return "[举报]";
            case 107: return "[投诉]";
            case 108: return "[反馈]";
            case 1001: return "[菜单]";
            case 10000: return "";
        }
        return "[不支持的消息类型]";
    }

    /**
     * Divider rows are type 4 with no data; sortChatList gathers them into the list it passes to
     * onSortChatList.
     */
    public ChatItem getDividerItem() {
        ChatItem dividerItem = new ChatItem<>();
        dividerItem.setType(4);
        return dividerItem;
    }

    /**
     * Rebuilds the whole item list from the beans and hands it to the view in one call; the view
     * decides whether to replace or merge. A null list yields an empty item list.
     */
    private void refreshChatList(List<ChatListBean> data) {
        if (chatContract == null) {
            return;
        }
        if (data == null) {
            data = new ArrayList<>();
        }
        // 更新组合数据
        List<ChatItem> chatItems = new ArrayList<>();
        for (ChatListBean chatListBean : data) {
            ChatItem<ChatListBean> noticeItem = new ChatItem<>();
            noticeItem.setType(map(chatListBean.getType()));
            noticeItem.setData(chatListBean);
            chatItems.add(noticeItem);
        }
        if (chatContract != null) {
            chatContract.onNoticeListSuccess(chatItems);
        }

    }

    // 再次确定通知功能是否正常
    public Observable<Pair<Boolean, String>> checkNotificationIsWork(final Context context) {
        // Emits exactly one pair: (true, "") when notifications are enabled, otherwise (false,
        // prompt text). The check runs on an IO thread and the result is delivered on the main
        // thread.
        return Observable.create(new ObservableOnSubscribe<Pair<Boolean, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Boolean, String>> emitter) {
                if (context == null) {
                    emitter.onError(new Throwable("context is NULL"));
                }
                if (NotificationSettingsHelper.isNotificationEnabled(context)) {
                    emitter.onNext(new Pair<Boolean, String>(true, ""));
                    emitter.onComplete();
                    return;
                }
                String showText = ResourceUtils.getString(R.string.notify_go_open);
                CommonEntity commonEntity = CommonModel.getInstance().getCommonEntity();
                // The coin-reward wording is used only when rewards are not hidden, the common
                // config and its reward block exist, and push_coins is above zero; otherwise the
                // plain prompt is kept.
                if (!ChatActionHelper.isRewardHidden() && commonEntity != null && commonEntity.getReward_point() != null
                        && commonEntity.getReward_point().getPush_coins() > 0) {
                    showText = ResourceUtils.getString(R.string.notify_go_open_get_coins,
                            new Object[]{commonEntity.getReward_point().getPush_coins()});
                }
                emitter.onNext(new Pair<Boolean, String>(false, showText));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 为imThread添加mt店铺信息
     */
    public void addMallInfoToThreadList(final List<Thread> threads, final IAddMallInfoCallback callback) {
        // An empty or null thread list still invokes the callback, with null, so callers always
        // get an answer.
        if (CollectionUtils.isEmpty(threads)) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        // Threads sharing one csid produce one id in the set, but each still gets its own type-1
        // row, and all rows for that id receive the same mall info.
        final Set<String> uids = new HashSet<>();
        final List<ChatItem> chatItems = new ArrayList<>();
        ChatItem item;
        for (Thread thread : threads) {
            if (thread == null) {
                continue;
            }
            if (thread.getPeer() == null) {
                continue;
            }
            if (TextUtils.isEmpty(thread.getPeer().getCsid())) {
                continue;
            }

            ChatListBean chatListBean = convert(thread);
            uids.add(chatListBean.getUserId());

            item = new ChatItem<>();
            item.setType(1);
            item.setData(chatListBean);
            chatItems.add(item);
        }
        // Rows are built before the lookup and enriched in place when the mall map arrives, so the
        // callback receives the same ChatItem objects created above.
        BrinotiaIMModel.getInstance().getIMInfoById(uids, new BrinotiaIMModel.ISellerMInfoCallback() {
            @Override
            public void onReady(Map<String, ItemsBean> mtInfo) {
                // If no mall info comes back, the callback gets null and the rows built above are
                // dropped, even though they were valid threads.
                if (CollectionUtils.isEmpty(mtInfo)) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }
                ChatListBean expertBean;
                for (ChatItem item : chatItems) {
                    if (item == null) {
                        continue;
                    }
                    if (!(item.getData() instanceof ChatListBean)) {
                        continue;
                    }
                    expertBean = (ChatListBean) item.getData();
                    ItemsBean sellerModel = mtInfo.get(expertBean.getUserId());
                    if (sellerModel == null) {
                        continue;
                    }
                    expertBean.setIcon(sellerModel.getMall_logo());
                    expertBean.setTitle(sellerModel.getMall_name());
                }
                if (callback != null) {
                    callback.onResult(chatItems);
                }
            }
        }, LinkReportUtils.getPageInfo(iPage));
    }

    /**
     * 是否是新的session，如果是，需要创建新的thread
     */
    public Pair<ChatItem, Boolean> isNewSession(Msg msg) {
        // Returns the matching row with false, or true when no row matches. The row is null when
        // the contract, message or session id is missing, and in that case the flag is also false,
        // so nothing happens.
        if (chatContract == null) {
            return new Pair<>(null, false);
        }
        if (msg == null) {
            return new Pair<>(null, false);
        }
        if (TextUtils.isEmpty(msg.getSession_id())) {
            return new Pair<>(null, false);
        }
        boolean isNewThread = false;
        ChatItem tempItem = null;

        String guanFangId = BrinotiaIMModel.getInstance().getGuanFangIMCSId();
        // Official-service messages may arrive under a new session id, so for them a row whose
        // peer csid equals the official id also counts as a match.
        boolean isGuanFangMsg = TextUtils.equals(guanFangId, BrinotiaIMManager.getInstance().getPeerCsIdByMsg(msg));

        //遍历thread新旧session_id是否匹配
        Iterator<ChatItem> iterator = chatContract.getWholeListData().iterator();
        while (iterator.hasNext()) {
            tempItem = iterator.next();
            if (tempItem == null) {
                continue;
            }
            if (!(tempItem.getData() instanceof ChatListBean)) {
                continue;
            }
            Thread thread = ((ChatListBean) tempItem.getData()).getThread();
            if (thread == null) {
                continue;
            }

            // Messages are first matched by session id against each thread's snapshot message; the
            // official csid check runs only when this fails.
            if (thread.getSnap_msg() != null) {
                if (TextUtils.equals(msg.getSession_id(), thread.getSnap_msg().getSession_id())) {
                    return new Pair<>(tempItem, isNewThread);
                }
            }
            //如果是官方客服，就不需要匹配新旧session_id了
            if (!isGuanFangMsg) {
                continue;
            }
            //根据csid匹配
            Peer peer = thread.getPeer();
            if (peer == null) {
                continue;
            }
            if (TextUtils.equals(peer.getCsid(), guanFangId)) {
                return new Pair<>(tempItem, isNewThread);
            }
        }

        //会话跟原会话session改变了
        isNewThread = true;
        // On no match, tempItem still holds the last row visited; onReceiveMsg ignores it when the
        // flag is true.
        return new Pair<>(tempItem, isNewThread);
    }

    /**
     * Exactly one branch runs per message: update the matched row, or create a new thread. A null
     * message is ignored.
     */
    public void onReceiveMsg(Msg msg, boolean offLineMsg) {
        if (msg == null) {
            return;
        }

        Pair<ChatItem, Boolean> result = isNewSession(msg);
        boolean isNewThread = result.second.booleanValue();
        ChatItem resultItem = result.first;

        //更新会话列表
        if (!isNewThread && resultItem != null) {
            updateThreadContentByMsg(msg, resultItem, offLineMsg);
        }

        //如果是新会话，请求im服务器，创建thread
        if (isNewThread) {
            addNewThreadToList(msg);
        }
    }

    /**
     * Replaces the row's snapshot with the new message, recomputes unread and preview, and
     * refreshes that row. Online messages then fetch a fresh offset, which re-sorts when it
     * returns; offline ones re-sort right away.
     */
    private void updateThreadContentByMsg(final Msg msg, ChatItem oldThreadItem, boolean offLineMsg) {
        if (msg == null) {
            return;
        }
        if (oldThreadItem == null) {
            return;
        }
        if (!(oldThreadItem.getData() instanceof ChatListBean)) {
            return;
        }
        ChatListBean oldChatListBean = (ChatListBean) oldThreadItem.getData();
        Thread oldThread = oldChatListBean.getThread();

        // The snapshot must be updated first, because isNewSession matches later messages against
        // it.
        oldThread.setSnap_msg(msg);
        int unreadCount = 0;
        //本地发送的消息和离线消息不计未读数
        if (!offLineMsg && !TextUtils.equals(BrinotiaIMManager.getInstance().getMyUid(), msg.getFrom_uid())) {
            // Only incoming online messages count as unread; own and offline messages set the
            // count to 0. For example a useful id of 130 with offset 126 gives 4.
            unreadCount = (int) (Msg.getUsefulMsgId(msg) - oldThread.getOffset());
        }
        oldChatListBean.setMessageCount(unreadCount);
        oldChatListBean.setMessage(getMsgContent(msg));
        //  /1000000是将纳秒变为毫秒
        oldChatListBean.setMsgTime(msg.getCreated() / 1000000L);
        // The row is found by identity in the live list, so a row that has been removed since is
        // simply not redrawn.
        int index = chatContract.getWholeListData().indexOf(oldThreadItem);
        if (index >= 0 && index < chatContract.getWholeListData().size()) {
            chatContract.notifyItemChanged(index);
        }
        if (!offLineMsg) {
            getThreadOffsetRequest(msg, oldThreadItem);
        } else {
            sortChatList();
        }
    }

    /**
     * Builds a thread from the message and own uid and runs it through the mall-info path so the
     * new row has a name and logo. The row is added only if that lookup returns something.
     */
    private void addNewThreadToList(final Msg msg) {
        if (msg == null) {
            return;
        }

        final Thread thread = new Thread(msg, BrinotiaIMManager.getInstance().getMyUid());
        List<Thread> convertThreads = new ArrayList<>();
        convertThreads.add(thread);
        addMallInfoToThreadList(convertThreads, new IAddMallInfoCallback() {
            @Override
            public void onResult(List<ChatItem> newThreadItems) {
                if (CollectionUtils.isEmpty(newThreadItems)) {
                    return;
                }
                if (chatContract.getWholeListData() != null) {
                    chatContract.addNewThreadToList(newThreadItems.get(0));
                }
                getThreadOffsetRequest(msg, newThreadItems.get(0));
            }
        });
    }

    /**
     * Asks the IM manager for the thread's read offset and handles the reply asynchronously. Any
     * exception while preparing the request is caught and ignored, which leaves the row as it was.
     */
    public void getThreadOffsetRequest(final Msg msg, final ChatItem aboutedThreadItem) {
        if (chatContract == null) {
            return;
        }
        try {
            List tempList = chatContract.getWholeListData();
            if (tempList == null) {
                return;
            }
            if (msg == null) {
                return;
            }
            if (aboutedThreadItem == null) {
                return;
            }
            if (!(aboutedThreadItem.getData() instanceof ChatListBean)) {
                return;
            }
            if (((ChatListBean) aboutedThreadItem.getData()).getThread() == null) {
                return;
            }
            final List mTempList = tempList;
            final ChatListBean chatListBean = (ChatListBean) aboutedThreadItem.getData();
            final Thread thread = ((ChatListBean) aboutedThreadItem.getData()).getThread();
            if (thread == null) {
                return;
            }

            // Captures the message, bean and list so the reply can recompute this row's unread
            // count without searching by thread again.
            callback = new GetThreadOffsetCallback() {
                @Override
                public void onReady(GetThreadOffsetResponse response) {
                    // Only a reply with err 0 and at least one offset updates the row; the first
                    // offset is taken as the thread's new read position.
                    if (!(response == null || response.getErr() != 0)) {
                        long[] offset = response.getOffsets();
                        if (offset != null && offset.length > 0) {
                            thread.setOffset(offset[0]);
                            chatListBean.setMessageCount((int) (Msg.getUsefulMsgId(msg) - thread.getOffset()));
                            chatListBean.setMessage(getMsgContent(msg));
                            int findIndex = mTempList.indexOf(aboutedThreadItem);
                            if (findIndex >= 0 && findIndex < mTempList.size()) {
                                chatContract.notifyItemChanged(findIndex);
                            }
                        }
                    }
                    // Unregistering and sorting happen on every reply, even a failed one, so each
                    // request leaves exactly one sort behind.
                    BrinotiaIMManager.getInstance().unRegisterGetThreadOffsetCallback(this);

                    // 重新排序并刷新列表
                    sortChatList();
                }
            };
            BrinotiaIMManager.getInstance().registerGetThreadOffsetCallback(callback);
            BrinotiaIMManager.getInstance().getThreadOffset(thread, false);

        } catch (Exception e) {
        }
    }

    /**
     * 管理会话列表排序
     */
    public void sortChatList() {

        // Re-orders the conversation block only: notice rows before it keep their order,
        // conversations with unread messages are ordered newest first ahead of those without, and
        // the group row is re-inserted by time. The live list changes only when at least one
        // conversation was seen and one had unread messages.
        if (chatContract == null) {
            return;
        }
        if (CollectionUtils.isEmpty(chatContract.getWholeListData())) {
            return;
        }

        //indexEnd 为第一个会话条目的位置
        int indexEnd = -1;
        boolean isHaveUnReadMsg = false;
        boolean isAfterGoodProduct = true;
        //会话条目和折叠群组条目的数量
        int currentOrderItemIndex = 0;
        ChatItem orderItem = null;
        List<ChatItem> chatItemNoMsg = new ArrayList<>();

        List<ChatItem> newChatItemList = new ArrayList<>();

        List<ChatItem> dividerList = new ArrayList<>();
        Iterator<ChatItem> iterator = chatContract.getWholeListData().iterator();
        // For example, with [logistics, official, convA, convB], indexEnd counts up once for every
        // non-null row until the first conversation and ends at 2, that conversation's position.
        while (iterator.hasNext()) {
            ChatItem chatItem = iterator.next();
            if (chatItem == null) {
                continue;
            }
            if (isAfterGoodProduct) {
                indexEnd++;
            }

            // Divider rows are copied into dividerList and, since they are not types 11 or 1, also
            // kept at their place in the new list.
            if (chatItem.getType() == 4) {
                dividerList.add(chatItem);
            }

            // The group row is taken out here and put back later by insertThreadGroupTo, so its
            // position depends on message times rather than its old index.
            if (chatItem.getType() == 11) {
                orderItem = chatItem;
                currentOrderItemIndex++;
                continue;
            }
            // Each type-1 row counts toward defaultNum. Its item is placed by insertAndSort
            // without the unread shortcut, so rows with unread messages end up in descending
            // message time.
            if (chatItem.getType() == 1) {
                currentOrderItemIndex++;
                ChatListBean bean = null;
                if (chatItem.getData() instanceof ChatListBean) {
                    bean = (ChatListBean) chatItem.getData();
                    // 对有消息的会话和没有消息的会话分别列出并insert
                    if (bean.getMessageCount() > 0) {
                        insertAndSort(newChatItemList, chatItem, false);
                        insertAndSort(dividerList, chatItem, false);
                        isHaveUnReadMsg = true;
                    } else {
                        //没有未读消息 按照之前列表的顺序 不排序
                        chatItemNoMsg.add(chatItem);
                    }

                    // When the last item in the list is a conversation, the rows without unread
                    // messages are flushed here after the sorted ones, keeping their original
                    // relative order.
                    if (!iterator.hasNext()) {
                        //遍历到最后，无未读消息的会话追加到末尾
                        newChatItemList.addAll(chatItemNoMsg);
                        dividerList.addAll(chatItemNoMsg);
                        chatItemNoMsg.clear();
                    }
                }
                isAfterGoodProduct = false;
                continue;
            }
            //遇到推荐条目时还没有未读消息，不需要排序
            if (chatItem.getType() == 2 || chatItem.getType() == 3) {
                // Reaching the recommendation rows with no unread conversation means there is
                // nothing to reorder, so the method returns with the list untouched.
                if (!isHaveUnReadMsg) {
                    return;
                }
                if (!CollectionUtils.isEmpty(chatItemNoMsg)) {
                    for (ChatItem imsg : chatItemNoMsg) {
                        newChatItemList.add(imsg);
                    }
                    dividerList.addAll(chatItemNoMsg);
                    //记得清空
                    chatItemNoMsg.clear();
                }
            }
            // Notice rows, dividers and recommendation rows are kept in encounter order;
            // conversations without unread messages were flushed just before the first
            // recommendation row, so they stay above it.
            newChatItemList.add(chatItem);
        }

        // Covers lists that end in a non-conversation row with no recommendation rows after the
        // conversations; leftover rows go at the end.
        if (!CollectionUtils.isEmpty(chatItemNoMsg)) {
            newChatItemList.addAll(chatItemNoMsg);
            dividerList.addAll(chatItemNoMsg);
        }

        // Both lists get the group row so the adapter and the divider logic agree on its position.
        insertThreadGroupTo(newChatItemList, orderItem);
        insertThreadGroupTo(dividerList, orderItem);

        // isAfterGoodProduct is false once any conversation row was seen; together with an unread
        // conversation, this is the condition for replacing the live list contents and notifying
        // the view.
        if (!isAfterGoodProduct && isHaveUnReadMsg) {
            chatContract.getWholeListData().clear();
            chatContract.getWholeListData().addAll(newChatItemList);
            chatContract.onSortChatList(indexEnd, currentOrderItemIndex, dividerList);
        }
    }


    //按消息时间把折叠群组条目插入列表
    private void insertThreadGroupTo(List<ChatItem> tList, ChatItem target) {
        // Inserts the group row before the first recommendation row, or before the first
        // conversation at least 14 days old. It is appended when the scan reaches the last row and
        // that row is a conversation; a non-type-11 target is ignored.
        long timeNow = Calendar.getInstance().getTime().getTime();

        if (target == null || target.getType() != 11) {
            return;
        }

        if (tList == null) {
            return;
        }
        if (CollectionUtils.isEmpty(tList)) {
            tList.add(target);
            return;
        }
        int indexEnd = tList.size();
        ChatItem tempItem;
        ChatListBean chatListBean = null;
        long curTime = 0;
        for (int i = 0; i < indexEnd; i++) {
            tempItem = tList.get(i);
            if (tempItem == null) {
                continue;
            }
            if (tempItem.getType() == 3 || tempItem.getType() == 2) {
                tList.add(i, target);
                return;
            }
            // The last-row check comes before the age check, so if the final row is a conversation
            // the group is appended after it whatever its age.
            if (tempItem.getType() == 1) {
                if (tempItem.getData() instanceof ChatListBean) {
                    chatListBean = (ChatListBean) tempItem.getData();
                    curTime = chatListBean.getMsgTime();
                    //如果遍历到最后一个条目
                    if (i == indexEnd - 1) {
                        tList.add(target);
                        return;
                    }
                    //如果当前时间大于该条聊天时间2周（14天）
                    if ((timeNow - curTime) >= 14 * 24 * 60 * 60 * 1000) {
                        // The threshold is 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms. That fits
                        // in an int, so the product is exact before the comparison with the long
                        // difference.
                        tList.add(i, target);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 按消息时间插入会话条目
     */
    public void insertAndSort(List<ChatItem> tList, ChatItem target, boolean isCheckHaveUnRead) {
        // Inserts a type-1 row before the first conversation whose time is not later than the
        // target's, which keeps the list in descending time; a target of another type is ignored.
        // Within this class it is always called with isCheckHaveUnRead false.
        if (tList == null) {
            return;
        }
        if (target == null) {
            return;
        }

        //按照消息时间从大到小排列
        if (target.getType() == 1) {
            if (target.getData() instanceof ChatListBean) {
                long curMsgTime = ((ChatListBean) target.getData()).getMsgTime();
                if (CollectionUtils.isEmpty(tList)) {
                    tList.add(target);
                    return;
                }
                //如果有msg
                if (isCheckHaveUnRead && ((ChatListBean) target.getData()).getMessageCount() > 0) {
                    // With the unread check on, an unread target jumps to the front, and the time
                    // scan below skips existing unread rows so they stay ahead.
                    tList.add(0, target);
                } else {
                    // Equal times insert the target before the existing row; for example a target
                    // at 500 goes before a row at 500 and after one at 600.
                    int indexEnd = tList.size();
                    ChatItem tempItem;
                    ChatListBean chatListBean;
                    for (int i = 0; i < indexEnd; i++) {
                        tempItem = tList.get(i);
                        if (tempItem == null) {
                            continue;
                        }
                        if (tempItem.getType() == 1) {
                            if (tempItem.getData() instanceof ChatListBean) {
                                chatListBean = (ChatListBean) tempItem.getData();
                                //如果当前的对象消息比target消息时间更早 那么插入对象当前的位置
                                if ((!isCheckHaveUnRead || chatListBean.getMessageCount() <= 0)
                                        && chatListBean.getMsgTime() <= curMsgTime) {
                                    tList.add(i, target);
                                    return;
                                }
                            }
                        }
                    }
                    //遍历到最后都没有位置插进去 直接添加到最后
                    if (!tList.contains(target)) {
                        // Nothing earlier than the target was found, so it is appended; the
                        // contains check stops the same item from being added twice.
                        tList.add(target);
                    }
                }
                return;
            }
        }
    }

    /**
     * Receives the enriched rows, or null when there were no usable threads or no mall info came
     * back.
     */
    public interface IAddMallInfoCallback {
        void onResult(List<ChatItem> threadBeans);
    }
}
