/*
 * Builds the message-center list, a two-column staggered feed of notice items, IM chat threads and
 * recommended goods, and keeps it in step with the IM connection, login state and notification
 * settings. A RefreshLoadWrapper drives loading through two request sources: a combined one that
 * zips notices with chat threads, and one for recommended goods. Chat threads arrive page by page
 * through ChatListCallback, collect in the threads field, and are released through a
 * PublishSubject by handleChatList. Two caches mirror the chat and goods parts of the list, so the
 * presenter's Contract can rebuild the whole list when notices change. IM callbacks and EventBus
 * receivers are registered in onActivityCreated; onDestroyView unregisters the message listener,
 * the login-state callback and EventBus.
 */
package com.brimevex.mall.business.msgcenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.sola.libs.basic.net.observer.ARequestObserver;
import com.google.gson.reflect.TypeToken;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.brinotia.im.bean.IMLoginStateChangedEvent;
import com.brinotia.im.bean.UpdateUnreadCount;
import com.brinotia.im.callback.LoginStateCallback;
import com.brinotia.im.util.IMErrorReporter;
import com.brinotia.im.util.MtIMReportUtil;
import com.brinotia.imui.R;
import com.brinotia.innotechchat.callback.IMNotifyReceiver;
import com.brinotia.innotechchat.callback.OfflineThreadsCallback;
import com.brinotia.innotechchat.callback.ThreadUpdateCallback;
import com.brinotia.innotechchat.data.Msg;
import com.brinotia.innotechchat.data.OfflineThreadsResponse;
import com.brinotia.innotechchat.data.Thread;
import com.brinotia.innotechchat.data.UpdateThreadOffsetResponse;
import com.brinotia.rxcache.RxCacheManager;
import com.brinotia.rxcache.data.DataFromType;
import com.brinotia.rxcache.strategy.StrategyType;
import com.solrato.base.expand.IOffset;
import com.solrato.base.expand.RefreshLoadWrapper;
import com.solrato.base.expand.ExpandAdapterWrapper;
import com.solrato.base.icard.FavWrappableAdapter;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.NetWorkStateObserver;
import com.solrato.base.utils.NotificationSettingsHelper;
import com.solrato.base.utils.SpUtils;
import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.business.common.controller.StaggeredGridItemController;
import com.brimevex.mall.business.common.view.recycleView.StaggeredLayoutManagerWrapper;
import com.brimevex.mall.business.home.BottomDoubleClickCallBack;
import com.brimevex.mall.business.home.decoration.StaggerGoodsDecoration;
import com.brimevex.mall.business.msgcenter.delegate.ChatItemDelegate;
import com.brimevex.mall.business.msgcenter.delegate.DividerDelegate;
import com.brimevex.mall.business.msgcenter.delegate.GoodsItemDelegate;
import com.brimevex.mall.business.msgcenter.delegate.ThreadGroupDelegate;
import com.brimevex.mall.business.msgcenter.delegate.TitleDelegate;
import com.brimevex.mall.business.msgcenter.diff.DiffCallback;
import com.brimevex.mall.business.msgcenter.fav.MsgCenterDataAdapter;
import com.brimevex.mall.business.msgcenter.model.ChatBeanWrapper;
import com.brimevex.mall.business.msgcenter.model.ChatItem;
import com.brimevex.mall.business.msgcenter.model.ChatListResp;
import com.brimevex.mall.business.msgcenter.model.ChatThreadGroupData;
import com.brimevex.mall.business.msgcenter.model.NoticeListResp;
import com.brimevex.mall.entity.ChatListBean;
import com.brimevex.mall.frgt.BaseHomeFragment;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.icard.CartFavICardAdapter;
import com.brimevex.mall.icard.DataSetChangedListener;
import com.brimevex.mall.icard.ICardAdapterWrapper;
import com.brimevex.mall.icard.PageNameProvider;
import com.brimevex.mall.im.activity.ChatJumpMiddleWare;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.bean.Recommend;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.UrlConfig;
import com.brimevex.mall.utils.ChatActionHelper;
import com.brimevex.mall.utils.ChatLauncher;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.LoadingUtils;
import com.brimevex.mall.utils.CacheUtils;
import com.brimevex.mall.utils.DialogUtils;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.view.LoadingPager;
import com.brimevex.mall.view.TitleBarView;
import com.report.LinkReportUtils;
import com.report.Report;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.tujin.base.common.ErrorMessageUtils;
import com.tujin.base.expand.loading.LoadingHandler;
import com.tujin.base.helper.RecyclerBackTopHelper;
import com.tujin.base.mvp.IBaseView;
import com.tujin.base.net.Response;
import com.tujin.base.recyclerview.StaggeredHaveNoSpaceScrollChangeListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements BottomDoubleClickCallBack so that a second tap on the bottom tab either scrolls the
 * list back to the top or, when it is already at the top, reloads the whole page.
 */
@Report(pageName = "chat")
public class ChatFrgt extends BaseHomeFragment implements BottomDoubleClickCallBack {


    /**
     * Gates the range-change log line in onSortChatList.
     */
    private static final boolean debug = true;
    private static final String TAG = "";
    /**
     * Makes the first onVisibleChange call skip the chat refresh, because the first load already
     * comes from onViewCreated through tryNotifyData. It is cleared after that first call whether
     * or not the fragment was visible.
     */
    private boolean isFirstComeIntoChat = true;

    /**
     * These views stay null until ButterKnife.bind runs in createSuccessView, so code that changes
     * their visibility or text expects that method to have run.
     */
    @BindView(com.brinotia.im.R.id.title_bar)
    TitleBarView mTitleBarView;

    @BindView(R.id.back_top)
    View backTop;

    @BindView(com.shoppingcat.awsl.R.id.image_close)
    ImageView mImgClose;

    /**
     * One banner serves two prompts, the privacy-policy update notice and the enable-notifications
     * prompt. checkNotify decides which prompt it shows and rebinds its click listeners each time.
     */
    @BindView(com.shoppingcat.awsl.R.id.layout_notify)
    RelativeLayout mNotifyLayout;

    @BindView(R.id.tv_notify)
    TextView notifyTextView;

    @BindView(com.shoppingcat.awsl.R.id.tv_go_open)
    TextView mTvGoOpenNotify;

    /**
     * Placeholder view handed to RecyclerViewWrapper, which swaps the list in for it when
     * replace() is called.
     */
    @BindView(com.shoppingcat.awsl.R.id.listPlace)
    View replaceView;
    /**
     * Shown while the IM connection is not logged in. Tapping it asks the IM manager to reconnect.
     */
    @BindView(com.shoppingcat.awsl.R.id.statusErrorLayout)
    View statusErrorLayout;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private RecyclerBackTopHelper backTopHelper;
    /**
     * Kept in a field so that onDestroyView can unregister the same instance it registered.
     */
    private NewMsgListener newMsgListener = new NewMsgListener();

    /**
     * Set to whether IM was disconnected at the moment a page load started, in both tryNotifyData
     * and refreshWholePage.
     */
    boolean needRefreshPageWhenReconnect = false;
    /**
     * Main-looper handler, used to delay the IM state check after a network change.
     */
    Handler H = new Handler(Looper.getMainLooper());

    /**
     * Count of list items built from notices at the head of the list, and so the index where chat
     * content starts. addNewThreadToList inserts new threads relative to it. For example, with 3
     * notice items and an empty chat cache, the new thread goes to 3 and the divider to 4. With a
     * non-empty cache, the thread goes to 4, one past the divider at 3.
     */
    private int noticeListEndIndex = 0;
    /**
     * Goods items appended from each Recommend page, kept so that a notice refresh can re-append
     * them after the chat part. This cache and the chat cache below are both cleared on the first
     * page and on logout.
     */
    private List<ChatItem> recommendGoodsCache = new ArrayList<>();
    /**
     * Divider, chat thread and thread-group items as they stand in the list. onNoticeListSuccess
     * appends them after fresh notices, and deletion, group toggling and sorting keep this list in
     * step with the displayed data.
     */
    private List<ChatItem> chatListCache = new ArrayList<>();
    /**
     * Context token taken from the last Recommend response and passed to the next recommend
     * request. It is reset to an empty string on every first-page load.
     */
    private String ctx;

    /**
     * IM login and logout callbacks change banner visibility, so both post to the UI thread. The
     * helper runOnUiThread does nothing once the fragment is detached.
     */
    private LoginStateCallback loginStateCallback = new LoginStateCallback() {
        @Override
        public void login(boolean b, String s) {
            runOnUiThread(() -> checkIMLoginState());
        }

        @Override
        public void logout(String s) {
            if (getActivity() != null){
                runOnUiThread(() -> checkIMLoginState());
            }
        }
    };
    /**
     * False only while onNoticeListSuccess is dispatching diff updates. MyStaggerLayoutManager
     * reads it to block vertical scrolling during that window.
     */
    private boolean mCanScrollVertically = true;

    /**
     * Set when the user taps the banner to open system notification settings. A later check that
     * finds notifications enabled then runs ChatActionHelper.
     */
    private boolean isClickOpenNotify;
    /**
     * True when the last clicked link item was type 9. showOpenNotificationDialog only goes
     * further after such a click.
     */
    private boolean gotoWuliuDetail = false;


////////////////////////////// im call back ///////////////////////////////////////////////////////

    private List<Thread> threads = new ArrayList<>();

    /**
     * For a pushed thread whose session is already inside the two-week group, the whole list
     * reloads. Any other thread is handed to the presenter, with false as the second argument, to
     * update in place.
     */
    private class NewMsgListener implements IMNotifyReceiver {
        @Override
        public void onNotifyResponse(Thread thread) {
            if (thread == null) {
                return;
            }
            // isChatItemInTwoWeekAgo reads refreshLoadWrapper.getData(), so this path expects
            // createSuccessView to have run.
            if (isChatItemInTwoWeekAgo(thread.getSnap_msg())) {
                refreshLoadWrapper.load();
            } else {
                getPresenter().onReceiveMsg(thread.getSnap_msg(), false);
            }
        }

        @Override
        public void onRecallMsg(Msg msg) {
        }
    }

    /**
     * Follows the same group-or-update rule as NewMsgListener, but only while IM reports a
     * logged-in state, and it passes true as the second argument to onReceiveMsg. Null messages
     * are ignored.
     */
    private class ThreadOffsetCallback implements ThreadUpdateCallback {

        @Override
        public void onUpdateByMsg(Msg msg) {
            // 收到IM更新消息，新的消息推送
            if (BrinotiaIMManager.getInstance().isLogin()) {
                if (msg != null) {
                    if (isChatItemInTwoWeekAgo(msg)) {
                        refreshLoadWrapper.load();
                        return;
                    }
                    getPresenter().onReceiveMsg(msg, true);
                }
            }
        }

        @Override
        public void onUpdateOffset(UpdateThreadOffsetResponse updateThreadOffsetResponse) {
        }
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected boolean hasCache() {
        return false;
    }

    /**
     * The first load starts here, once the base class has created the view. refreshWholePage
     * returns early if createSuccessView has not yet built refreshLoadWrapper.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tryNotifyData();
    }

    /**
     * initTitleBar needs mTitleBarView bound, and the EventBus subscriptions below stay active
     * until onDestroyView unregisters them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusHelper.register(this);
        initTitleBar();
        initIM();
    }

    /**
     * The offline-threads callback is the return path for every requestMoreThreads call. The
     * thread-update and offline-threads callbacks are created inline here, so no reference to them
     * is kept.
     */
    private void initIM() {
        BrinotiaIMManager.getInstance().registerMsgListener(newMsgListener);
        BrinotiaIMManager.getInstance().registerOfflineThreadsCallback(new ChatListCallback());
        BrinotiaIMManager.getInstance().registerThreadUpdateCallback(new ThreadOffsetCallback());
        BrinotiaIMManager.getInstance().registerLoginState(loginStateCallback);
    }

    /**
     * Both banners are rechecked on every resume, including after returning from the system
     * notification settings, which is when isClickOpenNotify takes effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkNotify();
        checkIMLoginState();
    }

    /**
     * On each later show, the chat list is refreshed unless a load is already running. The page
     * view is reported with 2 the first time the fragment becomes visible, while first-page loads
     * report with 1 in FirstRequestSource.
     */
    @Override
    public void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (!isFirstComeIntoChat && isVisible && refreshLoadWrapper != null && !refreshLoadWrapper.isLoading()) {
            getPresenter().refreshChatList();
        }
        isFirstComeIntoChat = false;

        if (isVisible && !reported()) {
            reportPV(2);
        }

        if (isVisible) {
            checkIMLoginState();
        }
    }

    /**
     * ButterKnife.bind must come before initRecycler, because initRecycler uses the bound
     * replaceView, backTop and statusErrorLayout.
     */
    @Override
    protected View createSuccessView() {
        View v = LoadingUtils.inflate(com.shoppingcat.awsl.R.layout.fragment_chat);
        ButterKnife.bind(this, v);
        initRecycler();

        return v;
    }

    /**
     * Sets the tab title text and hides the right-hand title button.
     */
    protected void initTitleBar() {
        mTitleBarView.getTitleView().setText(getString(R.string.tab_item_chat));
        mTitleBarView.getBtnRight().setVisibility(View.GONE);
        mTitleBarView.getBtnRight().setTextColor(getResources().getColor(com.brinotia.im.R.color.app_main_color));
    }

    /**
     * Built in initRecycler and null before createSuccessView. isChatItemInTwoWeekAgo,
     * addNewThreadToList, onSortChatList and isCanNotifyItem use it without a null check, so they
     * expect it to exist.
     */
    RefreshLoadWrapper<IOffset, ChatItem> refreshLoadWrapper;

    /**
     * Configures the wrapper (saved list, login check on refresh, nested adapters, click routing,
     * request sources, layout and item delegates), then calls replace() to put the list in place
     * of the placeholder.
     */
    private void initRecycler() {
		refreshLoadWrapper = new RecyclerViewWrapper(getContext(), replaceView, new ErrorHandler(),
				ChatFrgt.this);
		refreshLoadWrapper.isNeedSaveList(true);
		refreshLoadWrapper.setCheckLoginWhenRefresh(true);
		refreshLoadWrapper.setAdapterWrapper(new FavAdapterWrapper());
		// Clicks are routed by item type. Types 1, 5, 6, 7 and 8 open a chat, type 2 goes to the
		// goods handler, and types 9, 10, 12 and 13 open the link of their ChatListBean. Type 11
		// toggles the thread group, and any other type does nothing.
		refreshLoadWrapper.setOnItemClick((view, holder, data, position) -> {
			if (data == null) {
				return;
			}
			if (data.getType() == 1
					|| data.getType() == 8
					|| data.getType() == 6
					|| data.getType() == 7
					|| data.getType() == 5) {// 聊天项
                onChatItemClick(data, position);
            } else if (data.getType() == 2) {// 推荐项
                onGoodsItemClick(data, position);
            } else if (data.getType() == 9
                    || data.getType() == 10
                    || data.getType() == 12
                    || data.getType() == 13) {
                // The flag is recorded before the data check, so even a type-9 item without a
                // ChatListBean arms the notification dialog.
                this.gotoWuliuDetail = data.getType() == 9;
                if (!(data.getData() instanceof ChatListBean)) {
                    return;
                }
                PageRouter.fromUrl(((ChatListBean) data.getData()).getLink()).withPage(this).start();
            } else if (data.getType() == 11) {
                onThreadGroupClick(data, position);
            }
        });
        // Only types 5, 6 and 1 reach the delete flow, and onChatItemLongClick filters again by
        // bean type.
        refreshLoadWrapper.setOnItemLongClick((view, holder, data, position) -> {
            if (data == null) {
                return;
            }
            if (data.getType() == 5 ||
                    data.getType() == 6 ||
                    data.getType() == 1) {
                onChatItemLongClick(data, position);
            }
        });
        refreshLoadWrapper.setLoadMoreItemMinCount(1);
        refreshLoadWrapper.needShowEmpty(false);

        // The combined source loads notices and chat threads together, and the goods source is
        // added after it.
        refreshLoadWrapper
                .addRequestSource(new FirstRequestSource(
                        new NoticeRequestSource(), // 通知消息
                        new ChatListRequestSource()))// IM聊天消息
                .addRequestSource(new GoodsRequestSource());// 猜你喜欢

        StaggerGoodsDecoration decoration = new StaggerGoodsDecoration();

        GoodsItemDelegate goodsDelegate = new GoodsItemDelegate();

        // Two spans with orientation 1, which is StaggeredGridLayoutManager.VERTICAL. Each
        // delegate renders its own item types.
        refreshLoadWrapper
                .setLayoutManager(new MyStaggerLayoutManager(2, 1))
                .setItemDecoration(decoration)
                .addItemViewDelegates(new ChatItemDelegate().setPage(this))
                .addItemViewDelegates(goodsDelegate.setPage(this))
                .addItemViewDelegates(new TitleDelegate().setPage(this))
                .addItemViewDelegates(new DividerDelegate().setPage(this))
                .addItemViewDelegates(new ThreadGroupDelegate().setPage(this))
                .replace();
        refreshLoadWrapper.getRecyclerView().addOnScrollListener(new StaggeredHaveNoSpaceScrollChangeListener());
        refreshLoadWrapper.getRecyclerView().setBackgroundColor(0xFFF4F4F4);
        ((SimpleItemAnimator) refreshLoadWrapper.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);

        // onBottomDoubleClick uses this helper to scroll back up.
        backTopHelper = RecyclerBackTopHelper.attach(backTop, refreshLoadWrapper.getRecyclerView());

        // Hiding the banner here is only optimistic. The next checkIMLoginState shows it again if
        // IM is still not logged in.
        statusErrorLayout.setOnClickListener(v -> {
            BrinotiaIMManager.getInstance().reConnect(LinkReportUtils.getPageSource(ChatFrgt.this));
            statusErrorLayout.setVisibility(View.GONE);
        });
    }

    /**
     * When the app account is logged in, the page loads and IM reconnects if it is down. Otherwise
     * the cache is cleared and the login screen opens for a result. Any throwable is printed and
     * swallowed.
     */
    private void tryNotifyData() {
        try {
            needRefreshPageWhenReconnect = !BrinotiaIMManager.getInstance().isLogin();
            if (LoginAndRefreshTokenModel.getInstance().getIsLogin()) {
                refreshWholePage(false);

                if (!BrinotiaIMManager.getInstance().isLogin()) {
                    BrinotiaIMManager.getInstance().reConnect(LinkReportUtils.getPageSource(this));
                }
            } else {
                CacheUtils.clear();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("base_activity_key", LinkReportUtils.buildPageLink(this, null));
                startActivityForResult(intent, 1010);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Resets thread offsets, empties both caches and clears the displayed list, so items from the
     * previous account are not shown after logout.
     */
    @Subscribe
    public void onLogout(LoginActivity.LoginEvents.LogoutEvent e) {
        BrinotiaIMManager.getInstance().resetOffsetOfThread();
        getGoodsCache().clear();
        getChatListCache().clear();
        if (refreshLoadWrapper != null && refreshLoadWrapper.getData() != null) {
            refreshLoadWrapper.getData().clear();
            refreshLoadWrapper.getUsedAdapter().notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onLogin(LoginActivity.LoginEvents.LoginSuccessEvent e) {
        refreshWholePage(false);
    }

    /**
     * The IM state is rechecked 500 ms after a network change rather than at once.
     */
    @Subscribe
    public void onNetStateChanged(NetWorkStateObserver.NetworkStateEvent event) {
        H.postDelayed(this::checkIMLoginState, 500);
    }

    @Subscribe
    public void onIMLoginStateChanged(IMLoginStateChangedEvent e) {
        checkIMLoginState();
    }

    /**
     * Clears the disposables and unregisters the message listener, the thread-update callback, the
     * login-state callback and EventBus.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        BrinotiaIMManager.getInstance().unRegisterMsgListener(newMsgListener);
        BrinotiaIMManager.getInstance().unRegisterThreadUpdateCallback(null);
        BrinotiaIMManager.getInstance().unRegisterLoginState(loginStateCallback);
        EventBusHelper.unregister(this);
    }

    /**
     * Needs statusErrorLayout to be bound.
     */
    final void checkIMLoginState() {
        if (!BrinotiaIMManager.getInstance().isLogin()) {
            statusErrorLayout.setVisibility(View.VISIBLE);
        } else {
            statusErrorLayout.setVisibility(View.GONE);
        }
    }


    /**
     * true uses autoRefresh, which onBottomDoubleClick asks for when the list is already at the
     * top. false uses load. Both record whether IM was disconnected when the load started.
     */
    final void refreshWholePage(boolean scrollUp2Top) {
        if (refreshLoadWrapper == null) {
            return;
        }
        needRefreshPageWhenReconnect = !BrinotiaIMManager.getInstance().isLogin();
        if (scrollUp2Top) {
            refreshLoadWrapper.autoRefresh();
        } else {
            refreshLoadWrapper.load();
        }
    }

    // 长按item删除，注意，从缓存中删除
    private void onChatItemLongClick(ChatItem data, int position) {
        // Threads of the system, promotion, logistics, brand, product and group bean types cannot
        // be deleted here. Any other bean type gets a confirmation dialog.
        if (data == null) {
            return;
        }
        if (data.getData() instanceof ChatListBean) {
            final RecyclerView.Adapter adapter = this.refreshLoadWrapper.getUsedAdapter();
            final ChatListBean chatItem = (ChatListBean) data.getData();
            final ChatListBean.TYPE type = chatItem.getType();
            if (type != ChatListBean.TYPE.GUANFANG && type != ChatListBean.TYPE.ADVERTISEMENT
                    && type != ChatListBean.TYPE.WU_LIU && type != ChatListBean.TYPE.CU_XIAO
                    && type != ChatListBean.TYPE.FAMOUS_BRAND && type != ChatListBean.TYPE.GOOD_PRODUCT
                    && type != ChatListBean.TYPE.THREAD_GROUP) {
                final Dialog dialog = DialogUtils.createDialog(getActivity(), "");
                DialogUtils.setOnClick(dialog, com.brinotia.im.R.id.Positive, view -> {
                    // The position is checked against the adapter's size when the user confirms,
                    // because the list may have changed while the dialog was open.
                    if (position < adapter.getItemCount()) {
                        if (refreshLoadWrapper == null || refreshLoadWrapper.getData() == null) {
                            return;
                        }

                        // On success, an UpdateUnreadCount event is posted, and the item is
                        // removed from both the displayed list and the chat cache.
                        BrinotiaIMManager.getInstance()
                                .deleteThread(chatItem.getThread())
                                .subscribe(success -> {
                                    if (success) {
                                        EventBus.getDefault().post(new UpdateUnreadCount());

                                        refreshLoadWrapper.getData().remove(data);
                                        getChatListCache().remove(data);

                                        // 没有会话项时，同时移除标题项
                                        ChatItem title = null;
                                        boolean hasMsg = false;
                                        // The scan remembers the last type-4 item seen and stops
                                        // at the first type-1 item. For example, [notice, 4, 6]
                                        // leaves hasMsg false with a title found, so the title is
                                        // removed. [notice, 4, 1] keeps it.
                                        for (ChatItem item : refreshLoadWrapper.getData()) {
                                            if (item.getType() == 4) {
                                                title = item;
                                            }
                                            if (item.getType() == 1) {
                                                hasMsg = true;
                                                break;
                                            }
                                        }
                                        if (!hasMsg && title != null) {
                                            refreshLoadWrapper.getData().remove(title);
                                            getChatListCache().remove(title);
                                        }

                                        // A full refresh covers the removal of both the thread
                                        // and, possibly, the title.
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        ToastUtils.show("哎呀，报错了");
                                    }
                                }, error -> {
                                    String errorMsg = ErrorMessageUtils.getErrorMessage(error, "");
                                    if (!TextUtils.isEmpty(errorMsg)) {
                                        ToastUtils.show(errorMsg);
                                    }
                                    adapter.notifyDataSetChanged();
                                });
                    }
                    // The dialog closes right after the delete is issued and does not wait for its
                    // result.
                    dialog.dismiss();
                });
                DialogUtils.setOnClick(dialog, com.brinotia.im.R.id.Negative, view -> dialog.dismiss());
                dialog.show();
            }
        }
    }

    /**
     * Routes a chat click by bean type. GUANFANG, HUODONG, DEFAULT and ADVERTISEMENT have
     * handlers, and any other type does nothing here.
     */
    private void onChatItemClick(ChatItem data, int position) {
        if (data == null) {
            return;
        }

        if (data.getData() instanceof ChatListBean) {
            if (refreshLoadWrapper != null && refreshLoadWrapper.getUsedAdapter() != null &&
                    position < refreshLoadWrapper.getUsedAdapter().getItemCount()) {
                ChatListBean chatItem = (ChatListBean) data.getData();
                if (chatItem == null) {
                    return;
                }
                final ChatListBean.TYPE type = chatItem.getType();
                switch (type) {
                    case GUANFANG:
                        // The target IM id depends on isSwitchGuanFangToNewIM: it is the model's
                        // official id when that returns true, and a fixed id otherwise.
                        PageRouter.fromPath("chat_shop")
                                .withParams(ChatJumpMiddleWare.ChatParamBuilder.getInstance()
                                        .withTargetIMId(BrinotiaIMManager.getInstance().isSwitchGuanFangToNewIM() ?
                                                BrinotiaIMModel.getInstance().getGuanFangIMCSId() : "kefuchannelimid_891293")
                                        .withOffset(chatItem.getOffset())
                                        .withRequestCode(1010)
                                        .withThread(chatItem.getThread())
                                        .build())
                                .withPage(this).startFrom(getActivity());
                        break;
                    // 活动消息
                    case HUODONG:
                        ChatLauncher.launch((Context) getActivity());
                        break;
                    // Clears the unread count on the bean and redraws the row before opening the
                    // chat. The row is only redrawn when the list is idle.
                    case DEFAULT: {
                        RefreshLoadWrapper<IOffset, ChatItem> refreshLoadWrapper = this.refreshLoadWrapper;
                        if (refreshLoadWrapper != null && refreshLoadWrapper.getUsedAdapter() != null
                                && position < refreshLoadWrapper.getData().size()) {
                            chatItem.setMessageCount(0);
                            wrapperNotifyItemChanged(position);
                        }
                        PageRouter.fromPath("chat_shop")
                                .withParams(ChatJumpMiddleWare.ChatParamBuilder.getInstance()
                                        .withTargetIMId(chatItem.getUserId())
                                        .withOffset(chatItem.getOffset())
                                        .withRequestCode(1010)
                                        .withThread(chatItem.getThread())
                                        .build())
                                .withPage(this).startFrom(getActivity());
                    }
                    break;

                    case ADVERTISEMENT:
                        // 广告消息
                        PageRouter.fromUrl(chatItem.getLink()).withPage(this).startFrom(getActivity());
                        break;
                }
            }
        }
    }

    /**
     * Created on the first group click and kept for the fragment's lifetime.
     */
    private PublishSubject<ChatThreadGroupData> threadGroupTitleClickPb;

    @SuppressLint("CheckResult")
    private void onThreadGroupClick(ChatItem data, int position) {
        if (data == null) {
            return;
        }
        if (data.getType() != 11) {
            return;
        }
        if (!(data.getData() instanceof ChatThreadGroupData)) {
            return;
        }
        ChatThreadGroupData threadGroup = (ChatThreadGroupData) data.getData();
        // The header position travels with the group data so that the throttled subscriber knows
        // where to insert or remove.
        threadGroup.position = position;

        if (threadGroupTitleClickPb == null) {
            threadGroupTitleClickPb = PublishSubject.create();
            // throttleFirst lets the first click through and drops clicks for the next 500 ms, so
            // a fast double tap does not open and close the group at once.
            threadGroupTitleClickPb
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<ChatThreadGroupData>() {
                        @Override
                        public void accept(ChatThreadGroupData data) throws Exception {
                            if (data == null || data.position < 0) {
                                return;
                            }
                            List<ChatItem> list = refreshLoadWrapper.getData();
                            if (CollectionUtils.isEmpty(list)) {
                                return;
                            }

                            // 查找其后第一个非会话项的位置
                            int posOfTitle = data.position;
                            int i = data.position;
                            for (int size = list.size(); i + 1 < size; i++) {
                                Object item2 = list.get(i + 1);
                                if (item2 instanceof ChatItem && ((ChatItem) item2).getType() != 1) {
                                    posOfTitle = i + 1;
                                    break;
                                }
                            }
                            Log.d(TAG, "onThreadGroupClick  posOfTitle=" + posOfTitle + " position=" + data.position);
                            if (posOfTitle < 0) {
                                return;
                            }

                            int insertPosition = Math.max(posOfTitle, data.position);
                            // The group's open state is flipped first and the header is redrawn,
                            // so isOpen below reports the new state.
                            data.toggle();
                            wrapperNotifyItemChanged(data.position);

                            if (data.isOpen()) {
                                // When the group opens, its grouped items go into the list at
                                // insertPosition and are also appended to the chat cache.
                                list.addAll(insertPosition, data.getChatItemsOfTwoWeekAgo());
                                refreshLoadWrapper.getUsedAdapter().notifyItemRangeInserted(insertPosition, data.size());
                                // 加入到缓存列表
                                getChatListCache().addAll(data.getChatItemsOfTwoWeekAgo());
                            } else {
                                // When the group closes, each index is looked up again after every
                                // removal, because earlier removals shift later positions. Items
                                // no longer in the list are skipped.
                                for (final ChatItem item : data.getChatItemsOfTwoWeekAgo()) {
                                    list = refreshLoadWrapper.getData();
                                    final int index = list.indexOf(item);
                                    if (index < 0) {
                                        continue;
                                    }
                                    list.remove(item);
                                    refreshLoadWrapper.getUsedAdapter().notifyItemRemoved(index);
                                    // 从缓存中移除
                                    getChatListCache().remove(item);
                                }
                            }
                        }
                    }, throwable -> LogUtils.d("", throwable.getMessage()));
        }
        threadGroupTitleClickPb.onNext(threadGroup);
	}

	/**
	 * If the list can still scroll up, it returns to the top. If it is already at the top, the
	 * whole page reloads with autoRefresh.
	 */
	@Override
	public void onBottomDoubleClick() {
		if (refreshLoadWrapper == null) {
			return;
		}
		RecyclerView recyclerView = refreshLoadWrapper.getRecyclerView();
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.canScrollVertically(-1)) {
			backTopHelper.backToTop();
		} else {
			refreshWholePage(true);
		}
	}

    /**
     * A pending privacy-policy update flag takes priority over the notification prompt. Tapping
     * the banner clears the flag and opens the privacy page. Closing it clears the flag and falls
     * through to the notification check.
     */
    private void checkNotify() {
        if (SpUtils.getBoolean("privacy_need_update",false)) {
            mNotifyLayout.setVisibility(View.VISIBLE);
            notifyTextView.setText("");
            mTvGoOpenNotify.setText("");
            mNotifyLayout.setOnClickListener(view -> {
                mNotifyLayout.setVisibility(View.INVISIBLE);
                SpUtils.putBoolean("privacy_need_update",false);
                PageRouter.fromUrl(UrlConfig.getBaseUrl()+"page/privacy_policy_com_shoppingcat_awsl")
                    .withPage(ChatFrgt.this).start();
            });
            mImgClose.setOnClickListener(v -> {
                SpUtils.putBoolean("privacy_need_update",false);
                mNotifyLayout.setVisibility(View.INVISIBLE);
                checkNotificationIsWork();
            });
        }else {
            checkNotificationIsWork();
        }
    }

    /**
     * The presenter emits a pair whose first value says whether notifications are enabled and
     * whose second value is the button text. A null pair is ignored, and an error hides the
     * banner.
     */
    private void checkNotificationIsWork() {
        getPresenter()
                //判断通知是否开启
                .checkNotificationIsWork(getContext())
                .subscribe(pair -> {
                    if (pair == null) {
                        return;
                    }
                    //true 已打开通知  false 未打开通知
                    showOpenNotificationDialog(pair.first);
                    // When notifications are disabled, the banner shows the supplied text, a tap
                    // opens system settings and arms isClickOpenNotify, and closing hides it. When
                    // they are enabled, the banner hides, and ChatActionHelper runs if the user
                    // came back from settings.
                    if (!pair.first) {
                        mTvGoOpenNotify.setText(pair.second);
                        mNotifyLayout.setVisibility(View.VISIBLE);
                        notifyTextView.setText("");
                        mNotifyLayout.setOnClickListener(v -> {
                            isClickOpenNotify = true;
                            NotificationSettingsHelper.openNotificationSettings(MainApp.getContext());
                        });
                        mImgClose.setOnClickListener(v -> mNotifyLayout.setVisibility(View.GONE));
                    } else {
                        mNotifyLayout.setVisibility(View.GONE);
                        if (isClickOpenNotify) {
                            new ChatActionHelper()
                                    .execute(ChatFrgt.this);
                        }
                    }

                }, e -> {
                    mNotifyLayout.setVisibility(View.GONE);
                    if (e != null) {
                        LogUtils.w("", e.getMessage());
                    }
                });
    }

    /**
     * The dialog can show only once per install. It needs a prior type-9 click, and the shown flag
     * is stored before isOpened is checked, so having notifications already enabled also uses up
     * the single chance.
     */
    private void showOpenNotificationDialog(boolean isOpened) {
        if (!gotoWuliuDetail) {
            return;
        }
        if (SpUtils.getBoolean("showedNotificationDialog", false)) {
            return;
        }
        SpUtils.putBoolean("showedNotificationDialog", true);

        if (isOpened) {
            return;
        }
        final Dialog dialog = DialogUtils.createNoticeDialog(getActivity(),
                "开启订单物流消息通知\n第一时间了解商品派送、商品售后退款状态", "", "");
        // Both buttons dismiss the dialog and report a click event. The positive button also opens
        // system notification settings.
        DialogUtils.setOnClick(dialog, com.brinotia.im.R.id.Positive, view -> {
            NotificationSettingsHelper.openNotificationSettings(MainApp.getContext());
            dialog.dismiss();
            ReportDataUtils.reportClick("chat_notification_modal.open"
                    , "", "", this, "", "");
        });
        DialogUtils.setOnClick(dialog, com.brinotia.im.R.id.Negative, view -> {
            dialog.dismiss();
            ReportDataUtils.reportClick("chat_notification_modal.close"
                    , "", "", this, "", "");
        });
        dialog.show();

        ReportDataUtils.builder().setEventId("chat_notification_modal.show")
                .setPage(this)
                .report();
    }

    /**
     * Created on first use, which can come from IM callbacks as well as UI events, and wired to
     * this page and to a Contract.
     */
    private ChatFrgtPresenter getPresenter() {
        if (presenter == null) {
            presenter = new ChatFrgtPresenter();
            presenter.setPage(this);
            presenter.setChatContract(new Contract());
        }

        return presenter;
    }

    /**
     * Gives the presenter access to the list: reading it, rebuilding it from notices, inserting
     * and re-sorting threads, redrawing rows, and switching the loading state.
     */
    private class Contract implements ChatFrgtPresenter.IChatContract {

        @Override
        public List<ChatItem> getWholeListData() {
            // When the wrapper does not exist yet, a new empty list is returned.
            return refreshLoadWrapper == null ? new ArrayList<>() : refreshLoadWrapper.getData();
        }

        /**
         * The new full list is the notices, then the chat cache, then the goods cache. DiffUtil
         * compares it with the current list, with move detection on. Observable.create has no
         * scheduler here, so the diff runs on the calling thread.
         */
        @Override
        public void onNoticeListSuccess(List<ChatItem> result) {
            if (result == null) {
                result = new ArrayList<>();
            }
            // 添加IM聊天消息, 会话列表
            result.addAll(getChatListCache());
            // 添加猜你喜欢
            result.addAll(getGoodsCache());
            if (refreshLoadWrapper == null) {
                return;
            }
            // 差量计算以更新消息列表
            final List<ChatItem> finalResult = result;
            Observable
                    .create(new ObservableOnSubscribe<DiffUtil.DiffResult>() {
                        @Override
                        public void subscribe(ObservableEmitter<DiffUtil.DiffResult> emitter) throws Exception {
                            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                                    new DiffCallback(refreshLoadWrapper.getData()
                                            , finalResult), true);
                            emitter.onNext(diffResult);
                            emitter.onComplete();
                        }
                    })
                    .subscribe(result1 -> {
                        // setData comes before dispatchUpdatesTo so the adapter reads the new list
                        // while applying the diff. Scrolling is blocked until the finally block
                        // restores it.
                        try {
                            mCanScrollVertically = false;
                            refreshLoadWrapper.setData(finalResult);
                            result1.dispatchUpdatesTo(refreshLoadWrapper.getUsedAdapter());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            mCanScrollVertically = true;
                        }
                    }, throwable -> {
                        if (refreshLoadWrapper != null && refreshLoadWrapper.getUsedAdapter() != null) {
                            refreshLoadWrapper.getUsedAdapter().notifyDataSetChanged();
                        }
                    });
        }

        /**
         * A negative position asks for a full redraw. A position past the adapter's end is
         * ignored. A valid position is redrawn only when the list is idle.
         */
        @Override
        public void notifyItemChanged(int position) {
            if (refreshLoadWrapper == null) {
                return;
            }
            if (position < 0) {
                refreshLoadWrapper.getUsedAdapter().notifyDataSetChanged();
                return;
            }

            if (position < refreshLoadWrapper.getUsedAdapter().getItemCount()) {
                wrapperNotifyItemChanged(position);
            }
        }

        @Override
        public void showLoadingUI() {
            ChatFrgt.this.notifyLoadingState(LoadingPager.STATE.LOADING);
        }

        @Override
        public void hideLoadingUI() {
            ChatFrgt.this.notifyLoadingState(LoadingPager.STATE.SUCCEED);
        }

        /**
         * Does nothing when the list holds no more items than the notice section. Otherwise the
         * list and the cache both grow, but the adapter is told only when the RecyclerView is
         * idle.
         */
        @Override
        public void addNewThreadToList(ChatItem item) {
            //addNewThreadToList 插入到 分割线 下
            if (CollectionUtils.isEmpty(refreshLoadWrapper.getData())
                    || refreshLoadWrapper.getData().size() <= noticeListEndIndex) {
                return;
            }
            if (CollectionUtils.isEmpty(getChatListCache())) {//会话缓存为空时，同时插入分割线
                final int insertPos = noticeListEndIndex;
                refreshLoadWrapper.getData().add(insertPos, getPresenter().getDividerItem());
                refreshLoadWrapper.getData().add(insertPos, item);
                if (isCanNotifyItem()) {
                    refreshLoadWrapper.getUsedAdapter().notifyItemRangeInserted(insertPos, 2);
                }
                getChatListCache().add(getPresenter().getDividerItem());
                getChatListCache().add(item);
            } else {//通知项之后为分割线
                final int insertPos = noticeListEndIndex + 1;
                refreshLoadWrapper.getData().add(insertPos, item);
                if (isCanNotifyItem()) {
                    refreshLoadWrapper.getUsedAdapter().notifyItemInserted(insertPos);
                }
                // Index 1 of the chat cache is just after its leading divider, matching the insert
                // at noticeListEndIndex + 1 in the list.
                getChatListCache().add(1, item);
            }
        }

        /**
         * The range is clamped to the end of the list. For example, oldIndex 10, entryCount 5 and
         * size 12 give itemCount 2. A zero or negative count forces a full redraw and leaves the
         * cache unchanged.
         */
        @Override
        public void onSortChatList(int oldIndex, final int entryCount, List<ChatItem> sortedChatList) {
            int itemCount = oldIndex + entryCount > refreshLoadWrapper.getData().size() ? refreshLoadWrapper.getData().size() - oldIndex : entryCount;
            if (itemCount <= 0) {
                refreshLoadWrapper.getUsedAdapter().notifyDataSetChanged();
                return;
            }
            if (debug) {
                LogUtils.debug("==> Staggered IM notifyItemRangeChanged - " + oldIndex + " - " + itemCount);
            }
            if (isCanNotifyItem()) {
                refreshLoadWrapper.getUsedAdapter().notifyItemRangeChanged(oldIndex, itemCount);
            }
            // The chat cache is replaced by the sorted list even when the range notification was
            // skipped because the list was not idle.
            getChatListCache().clear();
            getChatListCache().addAll(sortedChatList);
        }
    }

    /**
     * The runnable is dropped when the fragment has no activity.
     */
    private void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Both cache getters recreate their list if it is null, so callers can add or clear without a
     * null check.
     */
    private List<ChatItem> getGoodsCache() {
        if (recommendGoodsCache == null) {
            recommendGoodsCache = new ArrayList<>();
        }
        return recommendGoodsCache;
    }

    private List<ChatItem> getChatListCache() {
        if (chatListCache == null) {
            chatListCache = new ArrayList<>();
        }
        return chatListCache;
    }

    /**
     * Cancels the pending 5-second fallback timer in ChatListCallback, if one is still running.
     */
    private void closeAutoRequest() {
        if (chatRequestTimer != null && !chatRequestTimer.isDisposed()) {
            chatRequestTimer.dispose();
        }
    }

    /**
     * The next page of threads arrives later through ChatListCallback.onResult.
     */
    private void requestMoreThreads() {
        BrinotiaIMManager.getInstance().loadMoreThread();
    }

    /**
     * Paging loop. Each non-empty page is appended to threads, the next page is requested, and the
     * 5-second timer is restarted. An empty page or an error hands the threads gathered so far to
     * handleChatList. If pages keep arriving, the timer fires 5 seconds after the last one and
     * publishes what has been collected.
     */
    private class ChatListCallback implements OfflineThreadsCallback {

        @Override
        public void onResult(OfflineThreadsResponse response) {
            if (response != null && response.getErr() == 0) {
                if (response.getResult() == null || CollectionUtils.isEmpty(response.getResult().getThreads())) {
                    handleChatList(threads);
                } else {
                    threads.addAll(response.getResult().getThreads());
                    requestMoreThreads();
                    closeAutoRequest();
                    // 5秒内未拉取完会话时，按已有会话刷新页面
                    Observable.timer(5, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ARequestObserver<Long>() {
                                @Override
                                protected void handleData(Long aLong) {
                                    LogUtils.d(TAG, "chat request timeout 机制trigger["
                                            + aLong + "," + String.valueOf(threads) + "]强制刷新页面");
                                    handleChatList(threads);
                                }

                                @Override
                                protected void onStart(Disposable disposable) {
                                    super.onStart(disposable);
                                    // The disposable is stored here so that closeAutoRequest, or a
                                    // later page, can cancel this timer.
                                    chatRequestTimer = disposable;
                                }
                            });
                }
            } else {
                handleChatList(threads);
                // A non-zero error code is reported with the response's code and message, and the
                // list is still published with the threads collected so far.
                if (response != null) {
                    MtIMReportUtil.reportIMError("5", response.getErr() + "", response.getMsg());
                }
            }
        }
    }

    /**
     * Replaced on every ChatListRequestSource request. handleChatList emits one response on it and
     * then completes it. While it is null, results are dropped.
     */
    private PublishSubject<Response<ChatListResp>> chatListPublishSubject;
    private Disposable chatRequestTimer;

    /**
     * Cancels the fallback timer, then filters and orders the threads. The presenter adds mall
     * info through a callback, and that callback sorts the items, groups the old ones, and
     * publishes the result on the subject.
     */
    @SuppressLint("CheckResult")
    private void handleChatList(List<Thread> threads) {
        closeAutoRequest();
        if (CollectionUtils.isEmpty(threads)) {
            // With no threads, an empty ChatListResp is published and onRequestFinished is called
            // at once.
            ChatListResp resp = new ChatListResp();
            resp.setOffset("");

            Response<ChatListResp> response = new Response<>();
            response.setCode(0);
            response.setData(resp);

            if (chatListPublishSubject == null) {
                return;
            }
            chatListPublishSubject.onNext(response);
            chatListPublishSubject.onComplete();
            onRequestFinished(true, null);
            return;
        }
        List<Thread> list = new ArrayList<>();

        // fromIterable runs synchronously here, so list is fully built before
        // addMallInfoToThreadList receives it.
        Observable.fromIterable(threads)
                .filter(thread -> {
                    // Null threads, threads without a peer, and threads whose peer has an empty
                    // csid are reported as error 17 and dropped. Threads with the official
                    // account's csid are dropped without a report.
                    if (thread == null) {
                        IMErrorReporter.reportError(17, "thread is null");
                        return false;
                    }
                    if (thread.getPeer() == null) {
                        IMErrorReporter.reportError(17, "peer is null");
                        return false;
                    }
                    if (TextUtils.isEmpty(thread.getPeer().getCsid())) {
                        IMErrorReporter.reportError(17, "");
                        return false;
                    }
                    return !BrinotiaIMModel.getInstance().getGuanFangIMCSId().equals(thread.getPeer().getCsid());
                })
                .subscribe(data -> {
                    Msg lastMsg = data.getSnap_msg();
                    // A thread with no snapshot message gets id 0 and is treated as having no
                    // newer message.
                    long lastMsgId = lastMsg != null ? Msg.getUsefulMsgId(lastMsg) : 0L;// 服务器IM最新消息ID

                    // 如果服务器IM最新消息ID大于本地offset，判定为有新消息，放到最前
                    if (lastMsgId > data.getOffset()) {
                        list.add(0, data);
                    } else {
                        list.add(data);
                    }
                }, throwable -> {
                });

        getPresenter().addMallInfoToThreadList(list, data -> {
            ChatListResp resp = new ChatListResp();
            if (CollectionUtils.isEmpty(threads)) {
                resp.setOffset("");
            } else {
                resp.setOffset("");
                List<ChatItem> sortedList = new ArrayList<>();
                if (!CollectionUtils.isEmpty(data)) {
                    for (ChatItem item : data) {
                        // Each item is placed into sortedList through the presenter's
                        // insertAndSort.
                        getPresenter().insertAndSort(sortedList, item, true);
                    }
                }

                Calendar now = Calendar.getInstance();
                // The current time in milliseconds is the base for the two-week test below.
                final long msgBaseTime = now.getTime().getTime();

                // 两周前的会话归入分组项
                final ChatItem previousChatThreadItem = new ChatItem<>();
                previousChatThreadItem.setType(11);
                final ChatThreadGroupData previousChatThread = new ChatThreadGroupData();
                previousChatThreadItem.setData(previousChatThread);

                List<ChatItem> sortedListTwoWeek = new ArrayList<>();
                Observable.fromIterable(sortedList)
                        .filter(item -> {
                            if (item == null) {
                                return false;
                            }
                            if (item.getType() != 1) {
                                return true;
                            }

                            Object dataObj = item.getData();
                            if (!(dataObj instanceof ChatListBean)) {
                                return true;
                            }

                            ChatListBean msg = (ChatListBean) dataObj;
                            // 1209600000L 为两周的毫秒数
                            if ((msgBaseTime - msg.getMsgTime()) >= 1209600000L) {
                                previousChatThread.append(item);
                                return false;
                            }
                            return true;
                        })
                        .subscribe(item -> {
                            if (item == null) {
                                return;
                            }
                            sortedListTwoWeek.add(item);
                        }, throwable -> LogUtils.d(TAG, throwable.getMessage()));

                // The group row is added at the end, and only when it holds at least one item.
                if (!CollectionUtils.isEmpty(previousChatThread.getChatItemsOfTwoWeekAgo())) {
                    sortedListTwoWeek.add(previousChatThreadItem);
                }

                // 列表只有一项时，从两周前的会话中取出最多2条直接展示
                if (sortedListTwoWeek.size() == 1) {
                    List<ChatItem> chatItemsOfTwoWeekAgo = previousChatThread.getChatItemsOfTwoWeekAgo();
                    int size = Math.min(2, previousChatThread.size());
                    List<ChatItem> backItems = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        if (CollectionUtils.isEmpty(chatItemsOfTwoWeekAgo)) {
                            break;
                        }
                        final ChatItem item = chatItemsOfTwoWeekAgo.get(0);
                        chatItemsOfTwoWeekAgo.remove(item);
                        backItems.add(item);
                    }
                    sortedListTwoWeek.addAll(backItems);
                }

                resp.setChatItems(sortedListTwoWeek);
            }

            Response<ChatListResp> response = new Response<>();
            response.setCode(0);
            response.setData(resp);

            if (chatListPublishSubject == null) {
                return;
            }

            chatListPublishSubject.onNext(response);
            chatListPublishSubject.onComplete();
        });
    }

    /**
     * Returns true when the message's session_id matches the snapshot session of any thread inside
     * a type-11 group item. If a group item with an empty group is reached, the method returns
     * false at once.
     */
    private boolean isChatItemInTwoWeekAgo(Msg msg) {
        List<ChatItem> list = refreshLoadWrapper.getData();
        if (msg == null || CollectionUtils.isEmpty(list)) {
            return false;
        }
        boolean unfind = true;
        for (ChatItem chatItem : list) {
            if (chatItem == null || chatItem.getType() != 11) {
                continue;
            }
            if (!(chatItem.getData() instanceof ChatThreadGroupData)) {
                continue;
            }
            ChatThreadGroupData threadGroup = (ChatThreadGroupData) chatItem.getData();
            if (CollectionUtils.isEmpty(threadGroup.getChatItemsOfTwoWeekAgo())) {
                return false;
            }

            for (ChatItem item : threadGroup.getChatItemsOfTwoWeekAgo()) {
                if (item == null || !(item.getData() instanceof ChatListBean)) {
                    continue;
                }

                ChatListBean chat = (ChatListBean) item.getData();
                Thread thread = chat.getThread();
                if (thread != null
                        && thread.getSnap_msg() != null
                        && TextUtils.equals(msg.getSession_id(), thread.getSnap_msg().getSession_id())) {
                    unfind = false;
                    break;
                }
            }
        }
        return !unfind;
    }

    /**
     * Handles only the first type-11 item. It removes that group's items from the list, marks the
     * group closed and redraws its header. Any check that fails returns without touching later
     * items.
     */
    private void removeOldThread() {
        List<ChatItem> data = refreshLoadWrapper.getData();
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        for (ChatItem item : data) {
            if (item == null || item.getType() != 11) {
                continue;
            }

            Object obj = item.getData();
            if (!(obj instanceof ChatThreadGroupData)) {
                return;
            }

            ChatThreadGroupData group = (ChatThreadGroupData) obj;
            List<ChatItem> chatItemsOfTwoWeekAgo = group.getChatItemsOfTwoWeekAgo();
            if (CollectionUtils.isEmpty(chatItemsOfTwoWeekAgo)) {
                return;
            }

            for (ChatItem chat : chatItemsOfTwoWeekAgo) {
                final int index = data.indexOf(chat);
                if (index < 0) {
                    continue;
                }
                data.remove(chat);
                refreshLoadWrapper.getUsedAdapter().notifyItemRemoved(index);
            }

            final int index = data.indexOf(item);
            if (index < 0) {
                return;
            }
            group.setOpen(false);
            refreshLoadWrapper.getUsedAdapter().notifyItemChanged(index);
            return;
        }
    }

    /**
     * Clears the gathered threads and creates a fresh subject before starting the paging, so the
     * subject exists before any page result arrives. The returned subject emits once
     * handleChatList runs.
     */
    private class ChatListRequestSource implements RefreshLoadWrapper.RequestSource {

        @Override
        public Observable<Response<ChatListResp>> requestData(String lastOffset, int offsetInt) {
            threads.clear();

            chatListPublishSubject = PublishSubject.create();
            requestMoreThreads();

            return chatListPublishSubject;
        }

    }

    /**
     * Wraps the presenter's notices in a Response with code 0. onRequestFinished runs inside the
     * map, once for each emitted result.
     */
    private class NoticeRequestSource implements RefreshLoadWrapper.RequestSource {

        @Override
        public Observable<Response<NoticeListResp>> requestData(String lastOffset, int offsetInt) {
            Observable<Response<NoticeListResp>> responseObservable = getPresenter().notifyFromAPI()
                    .map(result -> {
                        Response<NoticeListResp> response = new Response<>();
                        NoticeListResp resp = new NoticeListResp();
                        resp.setChatListBeans(result);
                        response.setCode(0);
                        response.setData(resp);
                        onRequestFinished(true, null);
                        return response;
                    });

            return responseObservable;
        }
    }

    /**
     * Each offset has its own cache key. For example, an offset of "2" is cached under
     * "cache_chat_goods_2". With FIRST_REMOTE, changePageStatus is told whether the data came from
     * the network.
     */
    private class GoodsRequestSource implements RefreshLoadWrapper.RequestSource {

        @Override
        public Observable<Response<Recommend>> requestData(String lastOffset, int offsetInt) {
            String cacheKey = "cache_chat_goods_" + lastOffset;

            Type type = new TypeToken<Response<Recommend>>() {
            }.getType();

            Observable<Response<Recommend>> netObservable = getPresenter().getRecommend(lastOffset, String.valueOf(18), ctx);
            Observable<Response<Recommend>> responseObservable = RxCacheManager.wrapperObservable(netObservable, cacheKey, type,
                    StrategyType.FIRST_REMOTE)
                    .map(result -> {
                        changePageStatus(result.from == DataFromType.Remote);
                        return result.data;
                    });

            return responseObservable;
        }
    }

    /**
     * An empty lastOffset means a first-page load. It resets ctx, thread offsets and both caches,
     * reports the page view, and reconnects IM if needed. It then zips notices with chat threads
     * and caches the result under "cache_chat". Any other offset refreshes only the chat threads.
     */
    private class FirstRequestSource implements RefreshLoadWrapper.RequestSource {
        private NoticeRequestSource noticeRequestSource;
        private ChatListRequestSource chatListRequestSource;

        public FirstRequestSource(NoticeRequestSource noticeRequestSource, ChatListRequestSource chatListRequestSource) {
            this.noticeRequestSource = noticeRequestSource;
            this.chatListRequestSource = chatListRequestSource;
        }

        @Override
        public Observable<Response<ChatBeanWrapper>> requestData(String lastOffset, int offsetInt) {
            Observable<Response<ChatBeanWrapper>> responseObservable;

            if (TextUtils.isEmpty(lastOffset)) {
                if (TextUtils.isEmpty(lastOffset)) {
                    ctx = "";
                    BrinotiaIMManager.getInstance().resetOffsetOfThread();

                    getChatListCache().clear();
                    getGoodsCache().clear();

                    reportPV(1);

                    checkIMLoginState();

                    if (!BrinotiaIMManager.getInstance().isLogin()) {
                        BrinotiaIMManager.getInstance().reConnect(LinkReportUtils.getPageSource(ChatFrgt.this));
                    }
                }

                Type type = new TypeToken<Response<ChatBeanWrapper>>() {
                }.getType();

                // zip emits only after both sources have emitted, and the chat subject emits only
                // from handleChatList, so the first page appears once thread paging has ended or
                // the 5-second timer has fired.
                Observable<Response<ChatBeanWrapper>> netObservable = Observable.zip(noticeRequestSource.requestData("", 0), chatListRequestSource.requestData("", 0), (Response<NoticeListResp> r1, Response<ChatListResp> r2) -> {
                    ChatBeanWrapper ret = new ChatBeanWrapper();
                    ret.chatListResp = r2.getData();
                    ret.noticeListResp = r1.getData();

                    Response<ChatBeanWrapper> beanResponse = new Response<>();
                    beanResponse.setData(ret);
                    beanResponse.setCode(0);
                    return beanResponse;
                });
                responseObservable = RxCacheManager.wrapperObservable(netObservable, "cache_chat", type, StrategyType
                        .FIRST_REMOTE)
                        .map(result -> {
                            changePageStatus(result.from == DataFromType.Remote);
                            return result.data;
                        });

            } else {
                responseObservable = chatListRequestSource.requestData("", 0)
                        .map(chatListRespResponse -> {
                            ChatBeanWrapper cbw = new ChatBeanWrapper();
                            Response<ChatBeanWrapper> response = new Response<>();
                            response.setCode(0);
                            cbw.chatListResp = chatListRespResponse.getData();
                            response.setData(cbw);
                            return response;
                        });
            }

            return responseObservable;
        }
    }

    /**
     * Turns each response type into list items and records the notice count and cache contents as
     * a side effect, so the order of responses matters for the caches.
     */
    private class RecyclerViewWrapper extends RefreshLoadWrapper<IOffset, ChatItem> {
        public RecyclerViewWrapper(Context context, @NonNull View listPlace, IBaseView errorHandler,
                                   LifecycleProvider lifecycleProvider) {
            super(context, listPlace, errorHandler, lifecycleProvider);
        }

        @Override
        public List<ChatItem> getListByData(@NonNull IOffset data) {
            // The loading page is switched to success for every response, including ones that
            // produce no items.
            notifyLoadingState(LoadingPager.STATE.SUCCEED);

            List<ChatItem> chatItems = new ArrayList<>();
            if (data instanceof ChatBeanWrapper) {
                ChatBeanWrapper cbw = (ChatBeanWrapper) data;
                if (cbw.noticeListResp != null && !CollectionUtils.isEmpty(cbw.noticeListResp.getChatListBeans())) {
                    getPresenter().onNoticeListData(cbw.noticeListResp.getChatListBeans(), chatItems);
                    noticeListEndIndex = chatItems.size();
                }
                if (cbw.chatListResp != null) {
                    List<ChatItem> items = cbw.chatListResp.getChatItems();
                    if (!CollectionUtils.isEmpty(items)) {
                        // A divider goes in front of the chat items only when the chat cache is
                        // empty and notice items exist. For example, 3 notices and 2 threads give
                        // the list notice, notice, notice, divider, thread, thread.
                        if (CollectionUtils.isEmpty(getChatListCache()) && !CollectionUtils.isEmpty(chatItems)) {
                            items.add(0, getPresenter().getDividerItem());
                        }
                        chatItems.addAll(items);
                        getChatListCache().addAll(items);
                    }
                }
            } else if (data instanceof NoticeListResp) {
                NoticeListResp noticeList = (NoticeListResp) data;
                if (noticeList.getChatListBeans() != null) {
                    getPresenter().onNoticeListData(noticeList.getChatListBeans(), chatItems);
                    noticeListEndIndex = chatItems.size();
                }
            } else if (data instanceof ChatListResp) {
                ChatListResp chatList = (ChatListResp) data;
                if (chatList.getChatItems() != null) {
                    chatItems.addAll(chatList.getChatItems());
                    // Here the check runs after the threads were added, so a divider is inserted
                    // whenever the cache is empty and there is at least one thread.
                    if (CollectionUtils.isEmpty(getChatListCache()) && !CollectionUtils.isEmpty(chatItems)) {
                        // 添加分割线
                        chatItems.add(0, getPresenter().getDividerItem());
                    }
                    getChatListCache().addAll(chatItems);
                }
            } else if (data instanceof Recommend) {
                Recommend recommend = (Recommend) data;
                if (recommend.items != null) {
                    ctx = recommend.ctx;
                    // The current goods cache size is passed along as the starting count, and the
                    // new items are appended to the goods cache.
                    getPresenter().onRecommendGoods(recommend, chatItems, getGoodsCache().size());
                    getGoodsCache().addAll(chatItems);
                }
            }
            return chatItems;
        }

    }

    /**
     * The base adapter is wrapped by ExpandAdapterWrapper, then FavWrappableAdapter, and is
     * finally held inside an ICardAdapterWrapper. The CartFavICardAdapter works on the same data
     * list as the wrapper and reports replacements to dataSetChangedListener.
     */
    private class FavAdapterWrapper implements RefreshLoadWrapper.AdapterWrapper {

        @Override
        public RecyclerView.Adapter wrap(RecyclerView.Adapter adapter) {
            PageNameProvider provider = position -> "nav.1.全部.waterfall." + position + ".icard";
            RecyclerView recyclerView = refreshLoadWrapper.getRecyclerView();
            List dataSource = refreshLoadWrapper.getData();

            CartFavICardAdapter iCardAdapter =
                    new CartFavICardAdapter(recyclerView, dataSource, "1007", ChatFrgt.this, provider);
            iCardAdapter.setDataSetChangedListener(dataSetChangedListener);

            adapter = new ExpandAdapterWrapper(ChatFrgt.this).wrap(adapter);
            FavWrappableAdapter favWrappableAdapter = new FavWrappableAdapter(ChatFrgt.this, adapter);

            MsgCenterDataAdapter contentAdapter = new MsgCenterDataAdapter();
            ICardAdapterWrapper iCardAdapterWrapper = new ICardAdapterWrapper(iCardAdapter, contentAdapter);
            iCardAdapterWrapper.setWrappedAdapter(favWrappableAdapter);
            return iCardAdapterWrapper;
        }

    }

    /**
     * RecyclerView throws IllegalStateException when it is notified during layout, so fine-grained
     * notifications are sent only when the list is idle and not computing layout. Callers still
     * change the data when this returns false.
     */
    private boolean isCanNotifyItem() {
        return refreshLoadWrapper.getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !refreshLoadWrapper.getRecyclerView().isComputingLayout();
    }

    private ChatFrgtPresenter presenter;

    /**
     * When an icard swaps an item, the new item is inserted into the goods cache at the old item's
     * cache index plus pagerPosition minus its list index. For example, list index 20, cache index
     * 4 and pagerPosition 22 give 6. Targets past the cache size are skipped.
     */
    private DataSetChangedListener dataSetChangedListener = new DataSetChangedListener() {
        @Override
        public void onDataSetChanged(Object item, Object newItem, int pagerPosition) {
            if (!(newItem instanceof ChatItem)) {
                return;
            }

            List list = refreshLoadWrapper.getData();

            if (getGoodsCache().contains(item) && list.contains(item)) {
                final int from = list.indexOf(item);
                final int to = getGoodsCache().indexOf(item) + pagerPosition - from;
                if (to > getGoodsCache().size()) {
                    return;
                }
                getGoodsCache().add(to, (ChatItem) newItem);
            }
        }
    };

	/**
	 * Shows non-empty error texts and messages as toasts. It supplies no loading handler, and
	 * showContent and showEmpty do nothing.
	 */
	private static class ErrorHandler implements IBaseView {

		@Override
		public void showError(Throwable throwable) {
			String errorMsg = ErrorMessageUtils.getErrorMessage(throwable, "");
			if (!TextUtils.isEmpty(errorMsg)) {
				ToastUtils.show(errorMsg);
			}
		}

		@Override
		public void showMessage(CharSequence message) {
			if (!TextUtils.isEmpty(message)) {
				ToastUtils.show(String.valueOf(message));
			}
		}

		@Override
		public LoadingHandler loadingHandler() {
			return null;
		}

		@Override
		public void showContent() {
		}

		@Override
		public void showEmpty() {
		}
	}

	/**
	 * Vertical scrolling is blocked while mCanScrollVertically is false, and predictive item
	 * animations are turned off.
	 */
	private class MyStaggerLayoutManager extends StaggeredLayoutManagerWrapper {
		public MyStaggerLayoutManager(int spanCount, int orientation) {
			super(spanCount, orientation);
		}

		@Override
		public boolean canScrollVertically() {
			return mCanScrollVertically && super.canScrollVertically();
		}

		@Override
		public boolean supportsPredictiveItemAnimations() {
			return false;
		}
	}

	/**
	 * Redraws one row only when isCanNotifyItem allows it. Otherwise the row keeps its old look
	 * until the next redraw.
	 */
	private void wrapperNotifyItemChanged(int position) {
		if (isCanNotifyItem()) {
			refreshLoadWrapper.getUsedAdapter().notifyItemChanged(position);
		}
	}

    private void onGoodsItemClick(ChatItem data, int position) {
    }

    /**
     * A HideEvent is posted whenever the hidden state changes, whether the fragment is being
     * hidden or shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        EventBus.getDefault().post(new StaggeredGridItemController.HideEvent());
    }

}
