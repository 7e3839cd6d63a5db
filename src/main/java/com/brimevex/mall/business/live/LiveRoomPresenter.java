/*
 * Presenter for the live room. Each load method calls one LiveApi endpoint through request, which
 * runs the call on the io scheduler and delivers on the main thread. The outcome is dropped once
 * the activity is finishing or destroyed. An answer counts as data only when success() holds;
 * otherwise its message becomes an IllegalStateException for the fail callback, which is null for
 * loads the room does not report. Outgoing actions become a LiveMessageStreamBean serialized to
 * json and handed to the view. Incoming json is parsed back into that bean and dispatched by its
 * type.
 */
package com.brimevex.mall.business.live;

import android.text.TextUtils;

import com.brimevex.mall.business.live.model.LiveAddressEntity;
import com.brimevex.mall.business.live.model.LiveChatsBean;
import com.brimevex.mall.business.live.model.LiveCouponListBean;
import com.brimevex.mall.business.live.model.LiveGoodsEntity;
import com.brimevex.mall.business.live.model.LiveInfoEntity;
import com.brimevex.mall.business.live.model.LiveMessageStreamBean;
import com.brimevex.mall.business.live.model.LiveShoppingBoxBean;
import com.brimevex.mall.business.live.model.MessageBean;
import com.brimevex.mall.business.live.model.MessageTypeBean;
import com.brimevex.mall.business.live.model.WebsocketUrlBean;
import com.brimevex.mall.model.net.LiveApi;
import com.brimevex.mall.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.report.LinkReportUtils;
import com.tujin.base.net.Response;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the room's data from LiveApi, builds the messages the room sends over its socket and
 * hands each message that arrives to the matching method of the room. Answers that come after
 * the room has gone are dropped.
 */
public class LiveRoomPresenter implements LiveRoomContract.Presenter {
    private static final String TAG = "LiveRoomPresenter";
    private final LiveRoomActivity mActivity;
    private final LiveRoomContract.View mView;
    /**
     * One Gson instance serves all parsing and serializing in this presenter.
     */
    private final Gson mGson = new Gson();

    public LiveRoomPresenter(LiveRoomActivity activity, LiveRoomContract.View view) {
        mActivity = activity;
        mView = view;
    }

    /** Requests off the main thread; success (code 0) and failure come back on it while the room is there. */
    private <T> void request(Observable<Response<T>> observable, Consumer<T> onData, Consumer<Throwable> onFail) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Checked on the main thread just before any callback, so an answer arriving
                    // after the user has left the room touches no views.
                    if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                        return;
                    }
                    // A null answer and an unsuccessful one both reach onFail. For example, a
                    // failure whose message is "x" reaches the view as IllegalStateException("x").
                    // With onFail null, both are ignored.
                    if (response != null && response.success()) {
                        onData.accept(response.getData());
                    } else if (onFail != null) {
                        onFail.accept(new IllegalStateException(response == null ? "no answer" : response.getMessage()));
                    }
                }, error -> {
                    // Transport errors are logged even after the room has gone; only the callback
                    // is skipped.
                    LogUtils.i(TAG, "request failed: " + error);
                    if (onFail != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                        onFail.accept(error);
                    }
                });
    }

    @Override
    public void loadLiveInfo(String liveId) {
        request(LiveApi.service().loadLiveInfo(liveId), mView::onLoadLiveInfoSuccess, mView::onLoadLiveInfoFail);
    }

    @Override
    public void loadWebSocketWS(String liveId) {
        request(LiveApi.service().loadWebSocketWS(liveId), (WebsocketUrlBean data) -> {
            // A successful answer without an address is turned into a failure, so
            // onLoadWebSocketWs never sees an empty address.
            if (data == null || TextUtils.isEmpty(data.address)) {
                mView.onLoadWebSocketWsFail(new IllegalStateException("no socket address"));
            } else {
                mView.onLoadWebSocketWs(data.address);
            }
        }, mView::onLoadWebSocketWsFail);
    }

    @Override
    public void loadChats(String liveId) {
        // Null chat data and failed chat loads are dropped without telling the view.
        request(LiveApi.service().loadChats(liveId), (LiveChatsBean data) -> {
            if (data != null) {
                mView.onLoadChats(data);
            }
        }, null);
    }

    @Override
    public void loadCouponInfo(String liveId) {
        request(LiveApi.service().loadCoupons(liveId), (LiveCouponListBean data) -> mView.onLoadLiveCoupon(data), mView::onLoadLiveCouponFail);
    }

    @Override
    public void loadGoodsBox(String liveId) {
        // A report header built from the activity, an empty string and "30" are passed before the
        // live id, unchanged on every call.
        request(LiveApi.service().loadShoppingBox(LinkReportUtils.buildHeader(null, mActivity), "", "30", liveId),
                (LiveShoppingBoxBean data) -> mView.onLoadGoodsBox(data), null);
    }

    @Override
    public void loadExplainVideoUrl(HashMap<String, Object> params) {
        request(LiveApi.service().loadExplainVideoUrl(params), (LiveAddressEntity data) -> {
            // As with the socket address, a successful answer without a replay_url is reported as
            // a failure.
            if (data == null || TextUtils.isEmpty(data.replay_url)) {
                mView.onLoadExplainVideoUrlFail(new IllegalStateException("no explain clip"));
            } else {
                mView.onLoadExplainVideoUrl(data);
            }
        }, mView::onLoadExplainVideoUrlFail);
    }

    @Override
    public void handleSendMessage(String type, String msg, String liveId) {
        // type and liveId go in unchanged, data_type is always "text" and a null msg becomes "".
        // For example, handleSendMessage("like", null, "7") yields type like, data "" and live_id
        // 7.
        LiveMessageStreamBean bean = new LiveMessageStreamBean();
        bean.live_id = liveId;
        bean.type = type;
        bean.data_type = "text";
        bean.data = msg == null ? "" : msg;
        // The presenter sends nothing itself; the json goes back to the view.
        mView.sendUserActionMessage(mGson.toJson(bean));
    }

    @Override
    public void handleReceiveMessage(String json) {
        LiveMessageStreamBean bean;
        // Malformed json is logged and dropped rather than thrown to the caller.
        try {
            bean = mGson.fromJson(json, LiveMessageStreamBean.class);
        } catch (RuntimeException e) {
            LogUtils.i(TAG, "bad message: " + json);
            return;
        }
        if (bean == null || bean.type == null) {
            return;
        }
        // A RuntimeException while parsing data inside any case (a bad goods card or float list,
        // for example) is caught around the whole switch. The bad message is logged, and later
        // messages are still handled.
        try {
            switch (bean.type) {
                case MessageTypeBean.chat:
                    mView.recieveChatMessage(message(bean));
                    break;
                // A share arrives as a chat line with share set to true, so the view renders both
                // through recieveChatMessage.
                case MessageTypeBean.share:
                    MessageBean share = message(bean);
                    share.share = true;
                    mView.recieveChatMessage(share);
                    break;
                case MessageTypeBean.like:
                    mView.recieveLikeMessage(message(bean));
                    break;
                case MessageTypeBean.viewers:
                    mView.recieveViewsMessage(message(bean));
                    break;
                case MessageTypeBean.danmu:
                    mView.recieveDanmuMessage(message(bean));
                    break;
                case MessageTypeBean.start:
                    mView.recieveStartLiveMessage(message(bean));
                    break;
                case MessageTypeBean.stop:
                    mView.recieveStopLiveMessage();
                    break;
                case MessageTypeBean.introduce:
                    // Goods cards and float resources parse data straight into their own types,
                    // bypassing message(), so they can reach the view as null.
                    mView.recieveGoodsCardMessage(mGson.fromJson(bean.data, LiveGoodsEntity.class));
                    break;
                case MessageTypeBean.stop_introduce:
                    mView.recieveHideGoodsCardMessage();
                    break;
                case MessageTypeBean.popup:
                    mView.recievePopMessage(message(bean));
                    break;
                case MessageTypeBean.resource:
                    List<LiveInfoEntity.FloatBean> floats = mGson.fromJson(bean.data,
                            new TypeToken<List<LiveInfoEntity.FloatBean>>() { }.getType());
                    mView.recieveFloatResourceMessage(floats);
                    break;
                // Unknown types are ignored silently.
                default:
                    break;
            }
        } catch (RuntimeException e) {
            LogUtils.i(TAG, "bad " + bean.type + " message: " + bean.data);
        }
    }

    /**
     * Returns an empty MessageBean instead of null when data is empty or parses to null. This way
     * the view callbacks and the share flag assignment never meet null.
     */
    private MessageBean message(LiveMessageStreamBean bean) {
        MessageBean message = TextUtils.isEmpty(bean.data) ? null : mGson.fromJson(bean.data, MessageBean.class);
        return message == null ? new MessageBean() : message;
    }
}
