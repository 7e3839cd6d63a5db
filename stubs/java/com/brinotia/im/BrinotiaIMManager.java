// Stand-in for the Brinotia IM SDK (com.brinotia.im): the IM connection of the app's user. The maker's chat server is a host
// that can't be had, so this logs in, keeps the user's threads and sends messages through the API server stand-in's IM
// endpoints (ImClient, at IIMProvider.getImBaseUrl()). Callbacks and events come on the main thread.
package com.brinotia.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brimevex.mall.entity.response.ImAccountEntity;
import com.brinotia.im.bean.IMLoginStateChangedEvent;
import com.brinotia.im.bean.UpdateUnreadCount;
import com.brinotia.im.callback.IMCallback;
import com.brinotia.im.callback.LoginStateCallback;
import com.brinotia.im.util.IMUtil;
import com.brinotia.im.util.MtIMReportUtil;
import com.brinotia.innotechchat.callback.GetThreadOffsetCallback;
import com.brinotia.innotechchat.callback.IMNotifyReceiver;
import com.brinotia.innotechchat.callback.LoadNewestMsgsCallback;
import com.brinotia.innotechchat.callback.OfflineThreadsCallback;
import com.brinotia.innotechchat.callback.ThreadUpdateCallback;
import com.brinotia.innotechchat.data.GetThreadOffsetResponse;
import com.brinotia.innotechchat.data.Msg;
import com.brinotia.innotechchat.data.OfflineThreadsResponse;
import com.brinotia.innotechchat.data.Peer;
import com.brinotia.innotechchat.data.SendResponse;
import com.brinotia.innotechchat.data.Thread;
import com.brinotia.innotechchat.data.ThreadMsgs;
import com.brinotia.innotechchat.data.ThreadMsgsResponse;
import com.brinotia.innotechchat.data.UpdateThreadOffsetResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.provider.IIMProvider;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BrinotiaIMManager {
    private static final BrinotiaIMManager sInstance = new BrinotiaIMManager();
    // Threads a loadMoreThread page brings.
    static final int PAGE_SIZE = 20;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile boolean mLogin;
    private volatile boolean mConnecting;
    private volatile String mMyUid = "";
    // The user's threads as the server last gave them, by the peer's IM id.
    private final Map<String, Thread> mThreads = Collections.synchronizedMap(new LinkedHashMap<>());
    // How many threads of the list loadMoreThread has brought since resetOffsetOfThread.
    private int mThreadOffset;
    // A loadMoreThread asked for while the login was on its way.
    private boolean mLoadAfterLogin;

    private final List<IMNotifyReceiver> mMsgListeners = new CopyOnWriteArrayList<>();
    private final List<LoginStateCallback> mLoginStates = new CopyOnWriteArrayList<>();
    private final List<GetThreadOffsetCallback> mOffsetCallbacks = new CopyOnWriteArrayList<>();
    private final List<LoadNewestMsgsCallback> mNewestCallbacks = new CopyOnWriteArrayList<>();
    private final List<ChatListener> mChatListeners = new CopyOnWriteArrayList<>();
    static final long POLL_MILLIS = 3000;
    private OfflineThreadsCallback mOfflineThreadsCallback;
    private ThreadUpdateCallback mThreadUpdateCallback;

    public static BrinotiaIMManager getInstance() {
        return sInstance;
    }

    /** Nothing to set up here: the app's side (address, user, context) comes from IIMProvider when needed. */
    public void init(Context context) {
    }

    /** The app ends: the connection closes. */
    public void onTerminate() {
        mLogin = false;
    }

    public void login(BrinotiaIMModel.IBuyerIMInfoCallback callback) {
        login(callback, null);
    }

    /**
     * Logs the app's user in to the IM server; the callback and the login-state listeners learn the result.
     * Fails at once when the app has no user.
     */
    public void login(BrinotiaIMModel.IBuyerIMInfoCallback callback, Map<String, String> pageParams) {
        IIMProvider provider = ImClient.provider();
        if (provider == null || !provider.isLoggedIn()) {
            loginFailed(callback, 401, "not logged in");
            return;
        }
        mConnecting = true;
        Map<String, String> body = pageParams == null ? new HashMap<>() : pageParams;
        Observable.fromCallable(() -> ImClient.call("login", body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    mConnecting = false;
                    ImAccountEntity account = ImClient.GSON.fromJson(text, ImAccountEntity.class);
                    if (account.getCode() != 0 || account.getData() == null) {
                        loginFailed(callback, account.getCode(), account.getMessage());
                        return;
                    }
                    BrinotiaIMModel.getInstance().saveConfig(JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("data"));
                    mMyUid = account.getData().getUid();
                    mLogin = true;
                    for (LoginStateCallback state : mLoginStates) {
                        state.login(true, mMyUid);
                        state.onLoginSuccess();
                    }
                    EventBus.getDefault().post(new IMLoginStateChangedEvent(true));
                    loadAllThreads();
                    if (mLoadAfterLogin) {
                        mLoadAfterLogin = false;
                        loadMoreThread();
                    }
                    if (callback != null) {
                        callback.onSuccess(account);
                    }
                }, error -> {
                    mConnecting = false;
                    loginFailed(callback, -1, String.valueOf(error.getMessage()));
                });
    }

    private void loginFailed(BrinotiaIMModel.IBuyerIMInfoCallback callback, int code, String msg) {
        mLogin = false;
        for (LoginStateCallback state : mLoginStates) {
            state.login(false, msg);
            state.onLoginFailed(code, msg);
        }
        EventBus.getDefault().post(new IMLoginStateChangedEvent(false));
        if (mLoadAfterLogin) {
            mLoadAfterLogin = false;
            deliverThreads(OfflineThreadsResponse.failure(code, msg));
        }
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }

    /** Closes the connection (a login on its way is dropped) and forgets the user's threads. */
    void logOut(String reason) {
        boolean wasLogin = mLogin;
        mLogin = false;
        mConnecting = false;
        mLoadAfterLogin = false;
        mMyUid = "";
        mThreads.clear();
        if (wasLogin) {
            for (LoginStateCallback state : mLoginStates) {
                state.logout(reason);
                state.onLogout();
            }
            EventBus.getDefault().post(new IMLoginStateChangedEvent(false));
        }
        EventBus.getDefault().post(new UpdateUnreadCount());
    }

    public boolean isLogin() {
        return mLogin;
    }

    /** Logs in again (after the connection was lost), unless a login is on its way. */
    public void reConnect(String pageSource) {
        if (mLogin || mConnecting) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("page_source", pageSource == null ? "" : pageSource);
        login(null, params);
    }

    /** reConnect with the page's report params (LinkReportUtils.reportInfo). */
    public void reConnect(Map<String, String> reportInfo) {
        if (mLogin || mConnecting) {
            return;
        }
        login(null, reportInfo == null ? null : new HashMap<>(reportInfo));
    }

    /** The client is set up once the app's IM provider is there. */
    public boolean isInitClientSuccess() {
        return ImClient.provider() != null;
    }

    public String getMyUid() {
        return mMyUid;
    }

    public boolean isSwitchGuanFangToNewIM() {
        return BrinotiaIMModel.getInstance().isSwitchGuanFang();
    }

    /** Unread messages over all the user's threads. */
    public int getUnreadCount() {
        int count = 0;
        synchronized (mThreads) {
            for (Thread thread : mThreads.values()) {
                count += thread.getUnreadCount();
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- threads

    /** Fetches all the user's threads (after login) for the unread count. */
    private void loadAllThreads() {
        Observable.fromCallable(() -> ImClient.call("threads", null, OfflineThreadsResponse.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getErr() == 0 && response.getResult() != null) {
                        Map<String, Thread> known = new HashMap<>(mThreads);
                        mThreads.clear();
                        keep(response.getResult().getThreads());
                        // What came while the connection was down reaches the message listeners now.
                        for (Thread thread : new ArrayList<>(mThreads.values())) {
                            Thread before = known.get(thread.getPeer().getCsid());
                            if (before != null && Msg.getUsefulMsgId(thread.getSnap_msg()) > Msg.getUsefulMsgId(before.getSnap_msg())) {
                                for (IMNotifyReceiver receiver : mMsgListeners) {
                                    receiver.onNotifyResponse(thread);
                                }
                            }
                        }
                        EventBus.getDefault().post(new UpdateUnreadCount());
                    }
                }, error -> MtIMReportUtil.reportIMError("5", "", String.valueOf(error.getMessage())));
    }

    /** The next page of the user's threads, to the OfflineThreadsCallback; an empty page ends the list. */
    public void loadMoreThread() {
        if (!mLogin) {
            if (mConnecting) {
                mLoadAfterLogin = true;
            } else {
                deliverThreads(OfflineThreadsResponse.failure(401, "IM not logged in"));
            }
            return;
        }
        final int offset = mThreadOffset;
        Observable.fromCallable(() -> ImClient.call("threads?offset=" + offset + "&limit=" + PAGE_SIZE, null,
                OfflineThreadsResponse.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getErr() == 0 && response.getResult() != null && response.getResult().getThreads() != null) {
                        mThreadOffset = offset + response.getResult().getThreads().size();
                        keep(response.getResult().getThreads());
                    }
                    deliverThreads(response);
                }, error -> deliverThreads(OfflineThreadsResponse.failure(-1, String.valueOf(error.getMessage()))));
    }

    private void deliverThreads(OfflineThreadsResponse response) {
        if (mOfflineThreadsCallback != null) {
            mOfflineThreadsCallback.onResult(response);
        }
    }

    private void keep(List<Thread> threads) {
        if (threads == null) {
            return;
        }
        for (Thread thread : threads) {
            if (thread != null && thread.getPeer() != null) {
                mThreads.put(thread.getPeer().getCsid(), thread);
            }
        }
    }

    /** loadMoreThread starts again from the first thread. */
    public void resetOffsetOfThread() {
        mThreadOffset = 0;
    }

    public Thread getThreadByCsId(String csId) {
        return mThreads.get(csId);
    }

    /** A thread with the peer that has no message yet (the server keeps it once a message is sent). */
    public Thread createThread(String csId) {
        Thread thread = new Thread();
        thread.setPeer(new Peer(csId));
        return thread;
    }

    /** Deletes the thread on the server; true when it is gone. */
    public Observable<Boolean> deleteThread(Thread thread) {
        final String csId = thread == null || thread.getPeer() == null ? "" : thread.getPeer().getCsid();
        Map<String, String> body = new HashMap<>();
        body.put("csid", csId);
        return Observable.fromCallable(() -> JsonParser.parseString(ImClient.call("threads/delete", body)).getAsJsonObject())
                .map(answer -> {
                    if (answer.get("err").getAsInt() != 0) {
                        return false;
                    }
                    mThreads.remove(csId);
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The read offset of the thread, to the GetThreadOffsetCallbacks: from the threads kept here when fromLocal
     * and the thread is known, else from the server.
     */
    public void getThreadOffset(Thread thread, boolean fromLocal) {
        final String csId = thread == null || thread.getPeer() == null ? "" : thread.getPeer().getCsid();
        Thread known = mThreads.get(csId);
        if (fromLocal && known != null) {
            mMain.post(() -> deliverOffsets(new GetThreadOffsetResponse(0, "", new long[]{known.getOffset()})));
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("csids", new String[]{csId});
        Observable.fromCallable(() -> ImClient.call("offsets", body, GetThreadOffsetResponse.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Thread kept = mThreads.get(csId);
                    if (response.getErr() == 0 && kept != null && response.getOffsets() != null && response.getOffsets().length > 0) {
                        kept.setOffset(response.getOffsets()[0]);
                    }
                    deliverOffsets(response);
                }, error -> deliverOffsets(new GetThreadOffsetResponse(-1, String.valueOf(error.getMessage()), null)));
    }

    private void deliverOffsets(GetThreadOffsetResponse response) {
        for (GetThreadOffsetCallback callback : new ArrayList<>(mOffsetCallbacks)) {
            callback.onReady(response);
        }
    }

    /** The IM id of the other side of the message. */
    public String getPeerCsIdByMsg(Msg msg) {
        if (msg == null) {
            return "";
        }
        return TextUtils.equals(mMyUid, msg.getFrom_uid()) ? msg.getTo_csid() : msg.getFrom_csid();
    }

    // ---------------------------------------------------------------- messages

    public Msg createMsg() {
        Msg msg = new Msg();
        msg.setFrom_uid(mMyUid);
        msg.setClient_msg_id(mMyUid + "-" + System.nanoTime());
        return msg;
    }

    /**
     * Sends the message to its peer (to_csid); the server numbers it and keeps it in the thread, which is
     * then read up to it. The thread-update listener hears of it.
     */
    public Observable<Msg> sendMsg(Msg msg) {
        return Observable.fromCallable(() -> {
            if (!mLogin) {
                throw new IllegalStateException("IM not logged in");
            }
            JsonObject answer = JsonParser.parseString(ImClient.call("msgs/send", msg)).getAsJsonObject();
            if (answer.get("err").getAsInt() != 0) {
                throw new IllegalStateException(answer.get("msg").getAsString());
            }
            return ImClient.GSON.fromJson(answer.getAsJsonObject("result").get("msg"), Msg.class);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(sent -> {
                    Thread thread = new Thread(sent, mMyUid);
                    mThreads.put(thread.getPeer().getCsid(), thread);
                    if (mThreadUpdateCallback != null) {
                        mThreadUpdateCallback.onUpdateByMsg(sent);
                    }
                });
    }

    /** The user read the thread with csId up to the message offset; the thread-update listener hears of it. */
    public void updateThreadOffset(String csId, long offset) {
        Map<String, Object> body = new HashMap<>();
        body.put("csid", csId);
        body.put("offset", offset);
        Observable.fromCallable(() -> ImClient.call("offsets/update", body, UpdateThreadOffsetResponse.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    Thread kept = mThreads.get(csId);
                    if (response.getErr() == 0 && kept != null && kept.getOffset() < offset) {
                        kept.setOffset(offset);
                    }
                    if (mThreadUpdateCallback != null) {
                        mThreadUpdateCallback.onUpdateOffset(response);
                    }
                }, error -> MtIMReportUtil.reportIMError("6", "", String.valueOf(error.getMessage())));
    }

    /** Whether the customer service csId is online, from the IM server. */
    public void isOnline(String csId, IMCallback<Boolean> callback) {
        Observable.fromCallable(() -> JsonParser.parseString(ImClient.call("online?csid=" + csId, null)).getAsJsonObject())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    if (answer.get("err").getAsInt() != 0) {
                        callback.onFail(answer.get("err").getAsInt(), answer.get("msg").getAsString());
                    } else {
                        callback.onSuccess(answer.getAsJsonObject("result").get("online").getAsBoolean());
                    }
                }, error -> callback.onFail(-1, String.valueOf(error.getMessage())));
    }

    /** The message is between the user and the customer service csId. */
    public boolean isMsgBelongToSession(Msg msg, String csId) {
        return msg != null && !TextUtils.isEmpty(csId)
                && (TextUtils.equals(csId, msg.getTo_csid()) || TextUtils.equals(csId, msg.getFrom_csid()));
    }

    /**
     * Said by a robot of the service, a card the app made itself (types from 1001), or a message the app
     * shows without sending (sellerSay: the server never numbered it, and the user did not write it).
     */
    public boolean isMsgFromSystem(Msg msg) {
        return msg != null && (msg.getType() > 1000
                || (msg.getFrom_uid() != null && msg.getFrom_uid().startsWith(IMUtil.ROBOT_PREFIX))
                || (msg.getMsg_id() == 0 && !TextUtils.equals(mMyUid, msg.getFrom_uid())));
    }

    /**
     * A message of the type from the customer service csId (said by fromUid, the service itself when empty)
     * that the app shows without sending: it reaches the open chat as a new message.
     */
    public void sellerSay(int type, String text, String fromUid, String csId) {
        Msg msg = createMsg();
        msg.setType(type);
        msg.setContent(text);
        msg.setFrom_csid(csId);
        msg.setFrom_uid(TextUtils.isEmpty(fromUid) ? csId : fromUid);
        msg.setCreated(System.currentTimeMillis() * 1000000L);
        deliverNewest(new ThreadMsgsResponse(0, "", new ThreadMsgs(Collections.singletonList(msg))));
    }

    /** Sends the message; the open chat shows it when sent or failed (onMsgSent). */
    public void sendMsgAndNotify(Msg msg) {
        sendMsgAndNotifyRx(msg).subscribe(sent -> {
        }, error -> {
        });
    }

    /** sendMsg, and the chat screens hear how it went. */
    public Observable<Msg> sendMsgAndNotifyRx(Msg msg) {
        msg.setStatus(1);
        for (ChatListener listener : mChatListeners) {
            listener.onMsgSending(msg);
        }
        return sendMsg(msg)
                .doOnNext(sent -> {
                    sent.setStatus(2);
                    for (ChatListener listener : mChatListeners) {
                        listener.onMsgSent(msg, new SendResponse(0, "", sent));
                    }
                })
                .doOnError(error -> {
                    msg.setStatus(4);
                    for (ChatListener listener : mChatListeners) {
                        listener.onMsgSent(msg, new SendResponse(-1, String.valueOf(error.getMessage()), null));
                    }
                });
    }

    /** Messages of the thread with the peer after latest (all the newest page when null), to the LoadNewestMsgsCallbacks. */
    public void loadNewestMsgs(Msg latest, Peer peer) {
        loadMsgs(peer, Msg.getUsefulMsgId(latest), 0).subscribe(this::deliverNewest,
                error -> deliverNewest(new ThreadMsgsResponse(-1, String.valueOf(error.getMessage()), null)));
    }

    /** A page (PAGE_SIZE) of the thread's messages after the id after, or the page before the id before when it is not 0. */
    public Observable<ThreadMsgsResponse> loadMsgs(Peer peer, long after, long before) {
        String csId = peer == null ? "" : peer.getCsid();
        return Observable.fromCallable(() -> ImClient.call("msgs?csid=" + csId + "&after=" + after + "&before=" + before
                + "&limit=" + PAGE_SIZE, null, ThreadMsgsResponse.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void deliverNewest(ThreadMsgsResponse response) {
        for (LoadNewestMsgsCallback callback : mNewestCallbacks) {
            callback.onNewestMsgsResponse(response);
        }
    }

    /** Looks for new messages every POLL_MILLIS while a chat is open: the IM server has no push here. */
    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            if (mNewestCallbacks.isEmpty()) {
                return;
            }
            if (mLogin) {
                loadAllThreads();
            }
            mMain.postDelayed(this, POLL_MILLIS);
        }
    };

    // ---------------------------------------------------------------- listeners

    /** A chat screen's news of the messages it sends. */
    public interface ChatListener {
        void onMsgSending(Msg msg);

        /** The answer has the server's copy on success. */
        void onMsgSent(Msg msg, SendResponse response);
    }

    public void registerChatListener(ChatListener listener) {
        mChatListeners.add(listener);
    }

    public void unRegisterChatListener(ChatListener listener) {
        mChatListeners.remove(listener);
    }

    public void registerLoadNewestMsgCallback(LoadNewestMsgsCallback callback) {
        if (mNewestCallbacks.isEmpty()) {
            mMain.removeCallbacks(mPoll);
            mMain.postDelayed(mPoll, POLL_MILLIS);
        }
        mNewestCallbacks.add(callback);
    }

    public void unRegisterLoadNewestMsgCallback(LoadNewestMsgsCallback callback) {
        mNewestCallbacks.remove(callback);
    }

    public void registerMsgListener(IMNotifyReceiver receiver) {
        if (!mMsgListeners.contains(receiver)) {
            mMsgListeners.add(receiver);
        }
    }

    public void unRegisterMsgListener(IMNotifyReceiver receiver) {
        mMsgListeners.remove(receiver);
    }

    /** One listener of thread pages: a new one takes the place of the last. */
    public void registerOfflineThreadsCallback(OfflineThreadsCallback callback) {
        mOfflineThreadsCallback = callback;
    }

    /** One listener of thread updates: a new one takes the place of the last. */
    public void registerThreadUpdateCallback(ThreadUpdateCallback callback) {
        mThreadUpdateCallback = callback;
    }

    /** Removes the listener if it is the one registered; null removes whichever is. */
    public void unRegisterThreadUpdateCallback(ThreadUpdateCallback callback) {
        if (callback == null || callback == mThreadUpdateCallback) {
            mThreadUpdateCallback = null;
        }
    }

    public void registerLoginState(LoginStateCallback callback) {
        if (!mLoginStates.contains(callback)) {
            mLoginStates.add(callback);
        }
    }

    public void unRegisterLoginState(LoginStateCallback callback) {
        mLoginStates.remove(callback);
    }

    public void registerGetThreadOffsetCallback(GetThreadOffsetCallback callback) {
        mOffsetCallbacks.add(callback);
    }

    public void unRegisterGetThreadOffsetCallback(GetThreadOffsetCallback callback) {
        mOffsetCallbacks.remove(callback);
    }
}
