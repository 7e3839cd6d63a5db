/*
 * Pairs the live room's presenter with its view. The presenter loads room info, the socket
 * address, chats, coupons, the shopping box and an explain clip, each by live id. It also builds
 * outgoing socket messages and parses incoming ones. The view receives each result through an
 * onLoad… / onLoad…Fail pair or a recieve… callback. Outgoing messages go from the presenter to
 * view.sendUserActionMessage, so the view sends them and hands incoming json back to
 * handleReceiveMessage.
 */
package com.brimevex.mall.business.live;

import com.brimevex.mall.business.live.model.LiveAddressEntity;
import com.brimevex.mall.business.live.model.LiveChatsBean;
import com.brimevex.mall.business.live.model.LiveCouponListBean;
import com.brimevex.mall.business.live.model.LiveGoodsEntity;
import com.brimevex.mall.business.live.model.LiveInfoEntity;
import com.brimevex.mall.business.live.model.LiveShoppingBoxBean;
import com.brimevex.mall.business.live.model.MessageBean;

import com.tujin.base.mvp.MvpPresenter;

import java.util.HashMap;
import java.util.List;

/**
 * The live room: what its presenter loads and sends, and what it tells the room.
 */
public interface LiveRoomContract {

    interface Presenter extends MvpPresenter {
        void loadLiveInfo(String liveId);

        void loadWebSocketWS(String liveId);

        void loadChats(String liveId);

        void loadCouponInfo(String liveId);

        void loadGoodsBox(String liveId);

        void loadExplainVideoUrl(HashMap<String, Object> params);

        /** type: "enter", "chat", "like", "share" or "buying"; msg: the chat text. */
        void handleSendMessage(String type, String msg, String liveId);

        /** One message from the room's socket. */
        void handleReceiveMessage(String json);
    }

    interface View {
        /**
         * Called only with non-null chats; a failed chat load calls nothing on the view.
         */
        void onLoadChats(LiveChatsBean liveChatsBean);

        /**
         * Always receives a non-empty address; an empty or missing one goes to
         * onLoadWebSocketWsFail instead.
         */
        void onLoadWebSocketWs(String ws);

        void onLoadWebSocketWsFail(Throwable exception);

        void onLoadLiveInfoSuccess(LiveInfoEntity data);

        void onLoadLiveInfoFail(Throwable exception);

        void onLoadLiveCoupon(LiveCouponListBean data);

        void onLoadLiveCouponFail(Throwable exception);

        /**
         * A failed goods box load has no failure callback and is only logged.
         */
        void onLoadGoodsBox(LiveShoppingBoxBean data);

        /**
         * Always receives data with a non-empty replay_url.
         */
        void onLoadExplainVideoUrl(LiveAddressEntity data);

        void onLoadExplainVideoUrlFail(Throwable exception);

        void sendEditTextMessage();

        /**
         * Receives the json built by handleSendMessage, ready to be written to the socket.
         */
        void sendUserActionMessage(String messageJson);

        void recieveLikeMessage(MessageBean messageBean);

        void recieveChatMessage(MessageBean messageBean);

        void recieveDanmuMessage(MessageBean messageBean);

        void recieveViewsMessage(MessageBean messageBean);

        void recieveStartLiveMessage(MessageBean messageBean);

        /**
         * Stop and hide-card messages carry no payload.
         */
        void recieveStopLiveMessage();

        void recieveHideGoodsCardMessage();

        void recievePopMessage(MessageBean messageBean);

        void recieveGoodsCardMessage(LiveGoodsEntity data);

        /**
         * The list is parsed straight from the message data and may be null.
         */
        void recieveFloatResourceMessage(List<LiveInfoEntity.FloatBean> show);

        void onLookExplainGoods(String replayUrl);

        void onBackLiveRoom();

        void onLoading();

        void onEnd();

        void onUnStart();

        void onPlaying();

        boolean isReplay();
    }
}
