/*
 * Backs the chat screen with one shop: it asks the app API whether the user may write, fetches
 * orders, suggestions, goods and the official auto-reply setup, and builds goods and order cards
 * as IM messages. Most calls go through the Retrofit-style ImRequest with report headers built
 * from ipvPage. Enqueued answers arrive through ResponseCallback as a body or null, and most are
 * dropped once the activity is finishing. setCsId and setIpvPage should run first, because
 * canSendMsg, the offline card and every card use the stored csId. canSendMsg stores the shop's
 * greeting, which checkSayGreet later hands out at most once per presenter.
 */
package com.brinotia.imui.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.brimevex.mall.entity.dbEntity.ItemsBean;
import com.brimevex.mall.entity.goodsentity.BaseGoodsEntity;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.im.model.EvaluateVerify;
import com.brimevex.mall.im.request.ImRequest;
import com.brimevex.mall.im.response.OrderListResponse;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.brinotia.im.bean.CloseSessionTipEntity;
import com.brinotia.im.bean.OfficialAutoReplyConfig;
import com.brinotia.innotechchat.data.Msg;
import com.google.gson.JsonObject;
import com.report.LinkReportUtils;
import com.report.PageInfo;
import com.report.ReportPage;
import com.tujin.base.net.Response;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat screen's calls to the app API (can-send, orders, rating, close-session hint, official
 * auto-reply, suggestion, goods detail) and the cards it builds (goods, order).
 */
public class NewChatActivityPresenter {
    /** The official service's working hours (the welcome is said only then). */
    private static final int WORK_START_HOUR = 9;
    /**
     * The end hour is exclusive: isWorkTime is true from 9:00 up to 21:59 and false from 22:00.
     */
    private static final int WORK_END_HOUR = 22;

    /**
     * One API proxy per presenter, shared by every request method below.
     */
    private final ImRequest request = ApiServiceFactory.create(ImRequest.class);
    private String csId;
    private ReportPage ipvPage;
    /** The shop's greeting from the can-send answer. */
    private String greeting;
    /**
     * Set once the greeting has been handed out and never reset, so a later canSendMsg refreshing
     * the greeting won't make it said again.
     */
    private boolean greeted;
    /**
     * Set on the first offline check so the offline card is posted once per presenter.
     */
    private boolean offlineTold;

    public interface OrderListCallback {
        void onResult(boolean haveOrder, List<OrderListResponse.Item> items);
    }

    public void setCsId(String csId) {
        this.csId = csId;
    }

    public void setIpvPage(ReportPage ipvPage) {
        this.ipvPage = ipvPage;
    }

    /**
     * Built fresh on each call, so a page set later by setIpvPage is used from then on.
     */
    private HashMap<String, String> headers() {
        return LinkReportUtils.buildParams(null, ipvPage);
    }

    /** Reports that the user opened the chat with the shop. */
    public void reportHistory(String csId, PageInfo refPageInfo) {
        ReportDataUtils.builder().event("im.history").value1(csId)
                .value2(refPageInfo == null ? "" : refPageInfo.pageName).page(ipvPage).send();
    }

    /** Fetches the shop behind the IM id again; the callback (may be null) gets it. */
    public void updateMallInfo(String csId, ReturnCallback<ItemsBean> callback) {
        BrinotiaIMModel.getInstance().getIMInfoById(csId, map -> {
            if (callback != null) {
                callback.call(map.get(csId));
            }
        }, headers());
    }

    /** Whether the user may write to the shop (onSuccess) or not (onFail). */
    public void canSendMsg(Activity activity, BaseCompletionListener<Boolean> listener) {
        listener.onLoading();
        // ResponseCallback turns a transport failure or a non-2xx answer into a null response,
        // which leads to onFail with code -1 and an empty message.
        request.canSend(headers(), csId).enqueue(new ResponseCallback<Response<JsonObject>>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                // A finishing activity gets neither onSuccess nor onFail, so the listener may stay
                // in its loading state.
                if (activity.isFinishing()) {
                    return;
                }
                if (response == null || !response.success()) {
                    listener.onFail(response == null ? -1 : response.getCode(), response == null ? "" : response.getMessage());
                    return;
                }
                JsonObject data = response.getData();
                // A missing or JSON-null greeting becomes an empty string, which checkSayGreet
                // treats as no greeting. Every successful answer overwrites the stored greeting.
                greeting = data != null && data.has("greeting") && !data.get("greeting").isJsonNull() ? data.get("greeting").getAsString() : "";
                listener.onSuccess(true);
            }
        });
    }

    /**
     * The greeting to say after the user's first message: the shop's own while it is online (once).
     * Offline, the offline card is shown instead (once) and nothing is said.
     */
    public String checkSayGreet(boolean isSellerOnline) {
        if (!isSellerOnline) {
            // The flag is set before posting, so repeated offline checks post nothing more and
            // always return an empty string.
            if (!offlineTold) {
                offlineTold = true;
                BrinotiaIMManager.getInstance().sellerSay(1002, "", "", csId);
            }
            return "";
        }
        // When the greeting is empty, greeted stays false, so a greeting that arrives later
        // through canSendMsg can still be said.
        if (greeted || TextUtils.isEmpty(greeting)) {
            return "";
        }
        greeted = true;
        return greeting;
    }

    public boolean isWorkTime() {
        // Uses the device's local clock and time zone. For example, 21:59 gives hour 21, which is
        // in range, while 22:00 gives 22, which is out.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= WORK_START_HOUR && hour < WORK_END_HOUR;
    }

    /** The user's orders with the shop: haveOrder false when they could not be had. */
    public void checkOrderList(Activity activity, String csId, OrderListCallback callback) {
        request.getOrders(headers(), csId, "0").enqueue(new ResponseCallback<OrderListResponse>() {
            @Override
            public void onResponse(OrderListResponse response) {
                if (activity.isFinishing()) {
                    return;
                }
                // A null answer, or one with no data, gives haveOrder false. Data with null items
                // gives haveOrder true and an empty list, so the list passed is never null.
                boolean ok = response != null && response.data != null;
                callback.onResult(ok, ok && response.data.items != null ? response.data.items : Collections.emptyList());
            }
        });
    }

    /**
     * The page is passed in rather than taken from ipvPage. The subscription runs on the io
     * scheduler and results and errors arrive on the main thread. Unlike the enqueued calls, this
     * has no finishing check, so the caller must dispose of it.
     */
    public Observable<Response<EvaluateVerify.Data>> evaluateVerify(EvaluateVerify.Param param, ReportPage page) {
        return request.evaluateVerify(LinkReportUtils.buildParams(null, page), param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<CloseSessionTipEntity>> getCloseSessionTip(String csId, ReportPage page) {
        return request.getCloseSessionTip(LinkReportUtils.buildParams(null, page), csId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The suggestion's detail; done runs when it was found. */
    public void getSuggestionDetail(Activity activity, String suggestionId, Runnable done) {
        request.getSuggestion(headers(), suggestionId).enqueue(new ResponseCallback<Response<JsonObject>>() {
            @Override
            public void onResponse(Response<JsonObject> response) {
                // Only a successful answer with data runs done, and the data itself is not passed
                // on. Failures are silent.
                if (!activity.isFinishing() && response != null && response.success() && response.getData() != null) {
                    done.run();
                }
            }
        });
    }

    public void getOfficialAutoReplyConfig(Activity activity, ReturnCallback<OfficialAutoReplyConfig> callback) {
        request.getOfficialAutoReplyConfig(headers()).enqueue(new ResponseCallback<Response<OfficialAutoReplyConfig>>() {
            @Override
            public void onResponse(Response<OfficialAutoReplyConfig> response) {
                // The callback gets null for a failed call as well as for a successful answer
                // without data.
                if (!activity.isFinishing()) {
                    callback.call(response != null && response.success() ? response.getData() : null);
                }
            }
        });
    }

    public void getGoodsDetail(String goodsId, ReturnCallback<BaseGoodsEntity> callback) {
        // Sent without report headers and without an activity check, so the callback can run after
        // the screen is finishing.
        request.getGoodsDetail(goodsId).enqueue(new ResponseCallback<Response<BaseGoodsEntity>>() {
            @Override
            public void onResponse(Response<BaseGoodsEntity> response) {
                callback.call(response != null && response.success() ? response.getData() : null);
            }
        });
    }

    /** A goods card of the type (5 sent, 1004 the tip offering to send it) to the shop; content is its JSON. */
    public Msg getGoodsMsg(int type, String priceValue, String moneyType, String goodsId, String img, String name,
                           int toRole, Object goods) {
        Msg msg = card(type, toRole);
        try {
            // The goods object's own JSON fields are kept and the five keys below override any of
            // the same name. If the serialized goods is not a JSON object, the constructor throws
            // and the caller gets null.
            JSONObject content = new JSONObject(JsonUtils.toJson(goods));
            content.put("id", goodsId);
            content.put("img", img);
            content.put("name", name);
            content.put("price", priceValue);
            content.put("money_type", moneyType);
            msg.setContent(content.toString());
        } catch (Exception e) {
            // Any failure while building the content drops the whole card, so callers must handle
            // a null message.
            return null;
        }
        return msg;
    }

    /** An order card of the type (6 sent, 1005 the tip offering to send it) to the shop. */
    public Msg getOrderMsg(int type, String price, String moneyType, String orderId, String img, String name,
                           String status, int toRole) {
        Msg msg = card(type, toRole);
        try {
            JSONObject content = new JSONObject();
            content.put("id", orderId);
            content.put("img", img);
            content.put("name", name);
            content.put("price", price);
            content.put("money_type", moneyType);
            content.put("status", status);
            msg.setContent(content.toString());
        } catch (Exception e) {
            // JSONObject.put only throws on invalid keys or numbers, which plain strings never
            // are, yet callers must still allow for null here.
            return null;
        }
        return msg;
    }

    /**
     * Shared by both card builders. It needs csId set beforehand, and ext carries only the role,
     * for example toRole 2 gives {"to_role":2}.
     */
    private Msg card(int type, int toRole) {
        Msg msg = BrinotiaIMManager.getInstance().createMsg();
        msg.setType(type);
        msg.setTo_csid(csId);
        msg.setExt("{\"to_role\":" + toRole + "}");
        return msg;
    }
}
