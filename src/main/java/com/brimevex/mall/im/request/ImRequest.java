package com.brimevex.mall.im.request;

import com.solrato.base.response.BaseResponse;
import com.brimevex.mall.im.response.ImAdverRespose;
import com.brimevex.mall.im.response.NoticeData;
import com.tujin.base.net.Response;

import java.util.HashMap;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The app API's message-centre calls; the maps are the page's report params as headers
 * (LinkReportUtils.buildParams).
 */
public interface ImRequest {

    /** The ads shown among the conversations. */
    @GET("v1/im/adver")
    Observable<ImAdverRespose> getImAdverData(@HeaderMap HashMap<String, String> headers);

    /** The notice entries (logistics, activity, brand, good product) with their unread counts. */
    @GET("v1/im/notices/unread")
    Observable<Response<NoticeData>> getNoticesUnreadCount(@HeaderMap HashMap<String, String> headers);

    @FormUrlEncoded
    @POST("v1/im/dialog/delete")
    Call<BaseResponse> deleteImDialog(@HeaderMap HashMap<String, String> headers, @Field("conversation_id") String conversationId);
}
