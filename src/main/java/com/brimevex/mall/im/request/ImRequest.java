/*
 * Declares the Retrofit endpoints the chat and the message centre use. Methods returning
 * Observable give RxJava streams that run when subscribed. Methods returning Call are queued or
 * executed by the caller, as OrderSelectDialogFrgt does with getOrders.
 */
package com.brimevex.mall.im.request;

import com.solrato.base.response.BaseResponse;
import com.brimevex.mall.entity.goodsentity.BaseGoodsEntity;
import com.brimevex.mall.im.evaluate.EvaluateSubmit;
import com.brimevex.mall.im.model.EvaluateVerify;
import com.brimevex.mall.im.response.BubblesResponse;
import com.brimevex.mall.im.response.GoodsListData;
import com.brimevex.mall.im.response.ImAdverRespose;
import com.brimevex.mall.im.response.OrderListResponse;
import com.brinotia.im.bean.CloseSessionTipEntity;
import com.brinotia.im.bean.OfficialAutoReplyConfig;
import com.google.gson.JsonObject;
import com.brimevex.mall.im.response.NoticeData;
import com.tujin.base.net.Response;

import java.util.HashMap;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app API's message-centre and chat calls; the maps are the page's report params as headers
 * (LinkReportUtils.buildParams).
 */
public interface ImRequest {

    /** The ads shown among the conversations. */
    @GET("v1/im/adver")
    Observable<ImAdverRespose> getImAdverData(@HeaderMap HashMap<String, String> headers);

    /** The notice entries (logistics, activity, brand, good product) with their unread counts. */
    @GET("v1/im/notices/unread")
    Observable<Response<NoticeData>> getNoticesUnreadCount(@HeaderMap HashMap<String, String> headers);

    /** The chat's bubble row (chatId: the shop's IM id, "" for the service channel). */
    @GET("v1/im/bubbles")
    Call<BubblesResponse> getBubbles(@HeaderMap HashMap<String, String> headers, @Query("chat_id") String chatId);

    /** Whether the user may write to the shop; data.greeting is the shop's greeting. */
    @GET("v1/im/can_send")
    Call<Response<JsonObject>> canSend(@HeaderMap HashMap<String, String> headers, @Query("mall_im_id") String mallImId);

    /** The user's orders with the shop in the states (comma-separated, "0" all). */
    @GET("v1/im/orders")
    Call<OrderListResponse> getOrders(@HeaderMap HashMap<String, String> headers, @Query("mall_im_id") String mallImId,
                                      @Query("order_state") String orderState);

    /**
     * The user's browsed goods, as a list in GoodsListData.
     */
    @GET("v1/im/browsed_goods")
    Call<Response<GoodsListData>> getBrowsedGoods(@HeaderMap HashMap<String, String> headers);

    /**
     * One goods by id; the only call here sent without the report headers.
     */
    @GET("v1/goods/detail")
    Call<Response<BaseGoodsEntity>> getGoodsDetail(@Query("id") String goodsId);

    /**
     * Asks whether the seat may be rated for the message; Param goes as the request body and
     * data.is_pass carries the answer.
     */
    @POST("v1/im/evaluate/verify")
    Observable<Response<EvaluateVerify.Data>> evaluateVerify(@HeaderMap HashMap<String, String> headers, @Body EvaluateVerify.Param param);

    /**
     * Sends the rating built by EvaluateDialog, without report headers; the dialog reads only
     * success and the answer's message.
     */
    @POST("v1/im/evaluate")
    Observable<Response<Object>> evaluate(@Body EvaluateSubmit submit);

    /**
     * The tip for closing the session with the shop given by mall_im_id.
     */
    @GET("v1/im/close_session_tip")
    Observable<Response<CloseSessionTipEntity>> getCloseSessionTip(@HeaderMap HashMap<String, String> headers, @Query("mall_im_id") String mallImId);

    /**
     * The official service's auto-reply settings.
     */
    @GET("v1/im/official_auto_reply")
    Call<Response<OfficialAutoReplyConfig>> getOfficialAutoReplyConfig(@HeaderMap HashMap<String, String> headers);

    /**
     * One suggestion by id, as raw JSON.
     */
    @GET("v1/im/suggestion")
    Call<Response<JsonObject>> getSuggestion(@HeaderMap HashMap<String, String> headers, @Query("id") String suggestionId);

    @FormUrlEncoded
    @POST("v1/im/dialog/delete")
    Call<BaseResponse> deleteImDialog(@HeaderMap HashMap<String, String> headers, @Field("conversation_id") String conversationId);
}
