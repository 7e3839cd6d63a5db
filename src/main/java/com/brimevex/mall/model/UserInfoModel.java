/*
 * Fetches, caches and edits the signed-in user's profile and related account data over HTTP. Calls
 * that return a profile parse the reply into UserProfile and, on code 0, pass it to
 * setUserProfile, which keeps it in a static field and mirrors it as JSON in shared preferences.
 * getUserProfile reads that field and reloads it from preferences when it is empty. Field updates
 * post a one-key JSON body and hand back a BaseResponse through onSuccessBaseResponse. An avatar
 * upload takes two steps: tokenAvatar fetches a form, then uploadImage posts that form with the
 * image, while getMissions also rewrites two stored tip strings.
 */
package com.brimevex.mall.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.SpUtils;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.entity.UserProfile;
import com.brimevex.mall.entity.request.PhoneParamEntity;
import com.brimevex.mall.entity.response.BaseResponse;
import com.brimevex.mall.entity.response.MissionsUserResponse;
import com.brimevex.mall.entity.response.RewardCoinsResponse;
import com.brimevex.mall.entity.response.TokenAvatarEntity;
import com.brimevex.mall.listener.ResponseListener;
import com.brimevex.mall.utils.UrlConfig;
import com.brimevex.mall.utils.RequestParamFactory;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.AppUrlConfig;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.LogUtils;
import com.report.ReportPage;
import com.report.LinkReportUtils;
import com.socks.okhttp.plus.b_2;
import com.socks.okhttp.plus.b.a_2;
import com.socks.okhttp.plus.c.c_2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, reached through getInstance; every network method takes an optional
 * listener and checks it for null before calling it.
 */
public class UserInfoModel {
    /**
     * Shared-preferences key under which setUserProfile stores the profile JSON and getUserProfile
     * reads it back.
     */
    public static final String USER_PROFILE = "user_profile";
    /**
     * In-memory copy of the profile; it is static, so it is filled either by setUserProfile or
     * lazily from preferences by getUserProfile, whichever runs first.
     */
    private static UserProfile userProfile;

    /**
     * Holder idiom: INSTANCE is created when the JVM initialises this class on the first
     * getInstance call, which makes creation lazy and thread-safe without locking.
     */
    private static final class SingletonHolder {
        private static final UserInfoModel INSTANCE = new UserInfoModel();
    }

    public static UserInfoModel getInstance() {
        return UserInfoModel.SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private UserInfoModel() {
    }

    /**
     * Requests the user-info endpoint with report headers for reportPage. A code-0 reply is cached
     * via setUserProfile even when the listener is null, then passed on. Any other code shows the
     * server message as a toast unless it is 401000, and the listener hears nothing. An empty
     * reply is ignored silently, so only transport failures reach onFailure.
     */
    public void loadUserInfo(ReportPage reportPage, ResponseListener<UserProfile> iHttpResponse) {
        b_2.b()
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .a(AppUrlConfig.Api.USER_INFO)
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        LogUtils.d("用户返回数据：" + response);
                        if (!TextUtils.isEmpty(response)) {
                            UserProfile userProfile = JsonUtils.fromJson(response, UserProfile.class);
                            if (userProfile != null && userProfile.getCode() == 0) {
                                setUserProfile(userProfile);
                                if (iHttpResponse != null) {
                                    iHttpResponse.onSuccess(statusCode, userProfile);
                                }
                            } else if (userProfile != null && userProfile.getCode() != 401000) {
                                ToastUtils.show(userProfile.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Works like loadUserInfo but against the ME endpoint. The whole reply is skipped when the
     * listener is null, so nothing is cached in that case, and non-zero codes other than 401000
     * use the error toast style.
     */
    public void getME(ReportPage reportPage, ResponseListener<UserProfile> iHttpResponse) {
        b_2.b()
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .a(AppUrlConfig.Api.ME)
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        LogUtils.d("用户返回数据：" + response);
                        if (iHttpResponse != null && !TextUtils.isEmpty(response)) {
                            UserProfile userProfile = JsonUtils.fromJson(response, UserProfile.class);
                            if (userProfile != null && userProfile.getCode() == 0) {
                                setUserProfile(userProfile);
                                iHttpResponse.onSuccess(statusCode, userProfile);
                            } else if (userProfile != null && userProfile.getCode() != 401000) {
                                ToastUtils.showError(userProfile.getMessage());
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Fetches the USER_PROFILE endpoint and caches and reports only code-0 replies. Any other
     * code, an empty reply or an unparsable one ends with no toast and no callback at all.
     */
    public void getUserProfile(ReportPage reportPage, ResponseListener<UserProfile> iHttpResponse) {
        b_2.b()
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .a(AppUrlConfig.Api.USER_PROFILE).a(MainApp.getContext()).a(new a_2<String>(new c_2()) {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (iHttpResponse != null && !TextUtils.isEmpty(response)) {
                    UserProfile userProfile = JsonUtils.fromJson(response, UserProfile.class);
                    if (userProfile != null && userProfile.getCode() == 0) {
                        setUserProfile(userProfile);
                        iHttpResponse.onSuccess(statusCode, userProfile);
                    }
                }

            }

            @Override
            public void onFailure(Throwable e) {
                if (iHttpResponse != null) {
                    iHttpResponse.onFailure(e);
                }
            }
        });
    }

    /**
     * 更新生日
     */
    public void updateBirthday(ReportPage reportPage, ResponseListener<BaseResponse> iHttpResponse, String birthDay) {
        // The body is a one-key JSON object holding birthDay exactly as given; no format check is
        // done here.
        Map<String, String> params = new HashMap<>();
        params.put("birthday", birthDay);
        b_2.e()
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .b(JsonUtils.toJson(params))
                .a(AppUrlConfig.Api.UPDATE_BIRTHDAY)
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Any non-empty reply goes to the listener as a BaseResponse, whatever its
                        // code.
                        onSuccessBaseResponse(iHttpResponse, statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(e);
                        }
                    }
                });

    }


    /**
     * 更新性别
     */
    public void updateGender(ReportPage reportPage, ResponseListener<BaseResponse> iHttpResponse, int gender) {
        // Gender is sent as a JSON number, so a gender of 2 gives {"gender":2}; the range of
        // allowed values is not checked here.
        Map<String, Integer> params = new HashMap<>();
        params.put("gender", gender);
        b_2.e()
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .b(JsonUtils.toJson(params))
                .a(AppUrlConfig.Api.UPDATE_GENDER)
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        onSuccessBaseResponse(iHttpResponse, statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(e);
                        }
                    }
                });
    }

    /**
     * 更新昵称
     */
    public void updateNickName(ReportPage reportPage, ResponseListener<BaseResponse> iHttpResponse, String nickName) {
        // The nickname is sent unchanged, including an empty or null value; no trimming or length
        // check is done here.
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickName);
        b_2.e()
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .b(JsonUtils.toJson(params))
                .a(AppUrlConfig.Api.UPDATE_NICKNAME)
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        onSuccessBaseResponse(iHttpResponse, statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(e);
                        }
                    }
                });
    }

    /**
     * 更新签名
     */
    public void updateSignature(ReportPage reportPage, ResponseListener<BaseResponse> iHttpResponse, String desc) {
        // The desc argument is sent under the key signature.
        Map<String, String> params = new HashMap<>();
        params.put("signature", desc);
        b_2.e()
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .b(JsonUtils.toJson(params))
                .a(AppUrlConfig.Api.UPDATE_SIGNATURE)
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        onSuccessBaseResponse(iHttpResponse, statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(e);
                        }
                    }
                });
    }

    /**
     * 更新地址
     */
    public void updateLocation(ReportPage reportPage, ResponseListener<BaseResponse> iHttpResponse, int provinceId, int cityId, int areaId) {
        // country_id is always 1, and areaId goes out as district_id. With provinceId 11, cityId
        // 1101 and areaId 110101, the body holds those three numbers plus country_id 1, with keys
        // in HashMap iteration order.
        Map<String, Integer> params = new HashMap<>();
        params.put("country_id", 1);
        params.put("province_id", provinceId);
        params.put("city_id", cityId);
        params.put("district_id", areaId);
        b_2.e()
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .b(JsonUtils.toJson(params))
                .a(AppUrlConfig.Api.UPDATE_LOCATION)
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        onSuccessBaseResponse(iHttpResponse, statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Shared success path for the update calls. It skips when there is no listener or the reply is
     * empty; otherwise it parses the reply into BaseResponse and passes it on without checking its
     * code, so callers must inspect the code themselves.
     */
    private void onSuccessBaseResponse(ResponseListener<BaseResponse> iHttpResponse, int statusCode, String response) {
        if (iHttpResponse != null && !TextUtils.isEmpty(response)) {
            BaseResponse baseResponse = JsonUtils.fromJson(response, BaseResponse.class);
            iHttpResponse.onSuccess(statusCode, baseResponse);
        }
    }

    /**
     * First step of an avatar upload: fetches from the relative path upload_token/avatar the data
     * whose form fields uploadImage later sends. The reply is parsed and passed on without
     * checking its code or whether it is empty.
     */
    public void tokenAvatar(ReportPage reportPage, ResponseListener<TokenAvatarEntity> iHttpResponse) {
        b_2.b()
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .a("upload_token/avatar")
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        if (iHttpResponse != null) {
                            TokenAvatarEntity tokenAvatarEntity = JsonUtils.fromJson(response, TokenAvatarEntity.class);
                            iHttpResponse.onSuccess(statusCode, tokenAvatarEntity);
                            LogUtils.d(response);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Second step: posts a multipart form directly through OkHttp rather than the request chain
     * used by the other calls. entity and entity.getData() must be non-null. Callbacks come from
     * OkHttp's enqueue, so they run on a background thread, not the main thread.
     */
    public void uploadImage(ReportPage reportPage, ResponseListener<TokenAvatarEntity> iHttpResponse, String url, TokenAvatarEntity entity, File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        TokenAvatarEntity.DataBean dataBean = entity.getData();
        // The form object is turned into a JSON tree so each top-level field becomes a text part.
        // Each value must be a JSON primitive, since getAsString throws for a nested object.
        Set<Map.Entry<String, JsonElement>> entrySet = new Gson().toJsonTree(dataBean.getForm()).getAsJsonObject().entrySet();//将json转成jsonobject
        for (Map.Entry<String, JsonElement> entry : entrySet) {
            builder.addFormDataPart(entry.getKey(), entry.getValue().getAsString());
        }
        // The image part, named file with filename ava.jpg and type image/jpeg, is added after all
        // form fields.
        builder.addFormDataPart("file", "ava.jpg", requestBody);
        // Uses the same report headers as the other calls, copied into OkHttp Headers.
        Headers headers = Headers.of(LinkReportUtils.buildHeaders(null, reportPage));
        final Request request = new Request.Builder()
                .url("https://" + url)
                .post(builder.build())//传参数、文件或者混合，改一下就行请求体就行
                .headers(headers)
                .build();

        b_2.a().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (iHttpResponse != null) {
                    iHttpResponse.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body consumes it, so it can be logged here but not read again.
                LogUtils.d(response.body().string());
                if (iHttpResponse != null) {
                    // Reports the raw HTTP status with a null payload whatever that status is, so
                    // a 4xx or 5xx reply also arrives as onSuccess and callers must check the
                    // code.
                    iHttpResponse.onSuccess(response.code(), null);
                }
            }
        });
    }
    /**
     * Sets the static cache and mirrors it to preferences with apply, which writes asynchronously.
     * Null stores an empty string, which getUserProfile treats as no saved profile.
     */
    @Deprecated
    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
        if (userProfile == null) {
            MainApp.getSharePrefer().edit().putString(USER_PROFILE, "").apply();
        } else {
            String data = JsonUtils.toJson(userProfile);
            LogUtils.d("用户保存数据：" + data);
            MainApp.getSharePrefer().edit().putString(USER_PROFILE, data).apply();
        }
    }

    /**
     * Returns the cached profile, loading it from preferences when the static field is empty.
     * Malformed stored JSON is logged and ignored. It never returns null: when nothing is
     * available it returns a fresh UserProfile, which is not cached, so the next call tries
     * preferences again.
     */
    public UserProfile getUserProfile() {
        if (userProfile == null) {
            String json = MainApp.getSharePrefer().getString(USER_PROFILE, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    userProfile = JsonUtils.fromJsonOrThrow(json, UserProfile.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

        }
        if (userProfile == null) {
            return new UserProfile();
        }
        return userProfile;
    }

    /**
     * Returns an empty string when the profile has no data; otherwise it returns the stored
     * nickname, which may itself be null.
     */
    public String getNickName() {
        UserProfile userProfile = getUserProfile();
        if (userProfile == null)
            return "";
        if (userProfile.getData() == null)
            return "";
        return userProfile.getData().getNickname();
    }


    /**
     * Posts phoneParamEntity as JSON, and server errors come back through onSuccess. Code 0 passes
     * the whole raw reply with status 0; any other code passes that code with the server message.
     * A reply without a code field counts as 0, since optInt defaults to 0. Only unparsable JSON
     * or transport errors reach onFailure.
     */
    public void verifyOldMobileCode(ReportPage reportPage, ResponseListener<String> iHttpResponse, PhoneParamEntity phoneParamEntity) {
        b_2.e()
                .a(AppUrlConfig.Api.VERIFY_OLD_MOBILE)
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .b(JsonUtils.toJson(phoneParamEntity))
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        LogUtils.d("用户返回数据：" + response);
                        if (iHttpResponse != null) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                int code = jo.optInt("code");
                                String message = jo.optString("message");
                                if (code == 0) {
                                    iHttpResponse.onSuccess(0, response);
                                } else {
                                    iHttpResponse.onSuccess(code, message);
                                }
                            } catch (JSONException e) {
                                iHttpResponse.onFailure(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(e);
                        }
                    }
                });
    }

    /**
     * Posts phoneParamEntity as JSON and parses the reply strictly, delivering it through
     * onSuccess with the server code as the status, so a non-zero code is not a failure here.
     * Parse errors, and any exception while reading the code, go to onFailure.
     */
    public void updateUserMobile(ReportPage reportPage, ResponseListener<RewardCoinsResponse> iHttpResponse, PhoneParamEntity phoneParamEntity) {
        b_2.e()
                .a(AppUrlConfig.Api.UPDATE_MOBILE)
                .a(LinkReportUtils.buildHeaders(null, reportPage))
                .b(JsonUtils.toJson(phoneParamEntity)).a(MainApp.getContext()).a(new a_2<String>(new c_2()) {
            @Override
            public void onSuccess(int statusCode, String response) {
                LogUtils.d("用户返回数据：" + response);
                if (iHttpResponse != null) {
                    try {
                        RewardCoinsResponse bindNumberResponse = JsonUtils.fromJsonOrThrow(response, RewardCoinsResponse.class);
                        iHttpResponse.onSuccess(bindNumberResponse.getCode(), bindNumberResponse);
                    } catch (Exception e) {
                        iHttpResponse.onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (iHttpResponse != null) {
                    iHttpResponse.onFailure(e);
                }
            }
        });
    }


    /**
     * Fetches mission state, identified by the X-Device header instead of report headers. The
     * query always has platform=54, plus after_login=1 when hasLogin is true. When the listener is
     * null the reply is not processed at all, so no stored tip is touched.
     */
    public void getMissions(ResponseListener<MissionsUserResponse> iHttpResponse, String deviceId, boolean hasLogin) {
        Map<String, String> params = new HashMap<>();
        if (hasLogin) {
            params.put("after_login", "1");
        }
        params.put("platform", "54");
        b_2.b()
                .a("X-Device", deviceId)
                .a(AppUrlConfig.Api.MISSIONS + RequestParamFactory.buildQueryString(params))
                .a(MainApp.getContext())
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        LogUtils.d("用户返回数据：" + response);
                        if (iHttpResponse != null) {
                            try {

                                MissionsUserResponse bindNumberResponse = JsonUtils.fromJsonOrThrow(response, MissionsUserResponse.class);
                                int code = bindNumberResponse.getCode();
                                String msg = bindNumberResponse.getMessage();
                                if (code == 0) {
                                    // A URL is built only when data exists and popup is non-empty;
                                    // otherwise data.url keeps whatever the parsed reply held.
                                    if (bindNumberResponse.data != null && !CollectionUtils.isEmpty(bindNumberResponse.data.popup)) {
                                        if (TextUtils.isEmpty(bindNumberResponse.data.popup_path)) {
                                            // Without a popup_path, it falls back to the
                                            // modal.html page under the base URL.
                                            bindNumberResponse.data.url = UrlConfig.getBaseUrl() + "modal.html?" + MissionsUserResponse.convertUrlParam(bindNumberResponse.data.popup);
                                        } else {
                                            // One leading slash is stripped before joining with
                                            // the base URL. For example, /act/p.html becomes
                                            // act/p.html, giving the base URL plus act/p.html?
                                            // plus the converted popup parameters.
                                            if(bindNumberResponse.data.popup_path.startsWith("/")){
                                                bindNumberResponse.data.popup_path = bindNumberResponse.data.popup_path.substring(1, bindNumberResponse.data.popup_path.length());
                                            }
                                            bindNumberResponse.data.url = UrlConfig.getBaseUrl() + bindNumberResponse.data.popup_path + "?" + MissionsUserResponse.convertUrlParam(bindNumberResponse.data.popup);
                                        }
                                    }

                                    // Both tips are rewritten on every successful call. A missing
                                    // notify (or data) stores null, so a tip from an earlier
                                    // response is never shown again.
                                    if (bindNumberResponse.data != null && bindNumberResponse.data.my_notify != null) {
                                        SpUtils.putString("key_coupon_expire_tips", JsonUtils.toJson(bindNumberResponse.data.my_notify));
                                    } else {
                                        SpUtils.putString("key_coupon_expire_tips", null);
                                    }
                                    if (bindNumberResponse.data != null && bindNumberResponse.data.mission_notify != null) {
                                        SpUtils.putString("key_mission_notify_tips", JsonUtils.toJson(bindNumberResponse.data.mission_notify));
                                    } else {
                                        SpUtils.putString("key_mission_notify_tips", null);
                                    }
                                    iHttpResponse.onSuccess(code, bindNumberResponse);
                                } else {
                                    // A non-zero code clears both tips and reports the server
                                    // message as the failure.
                                    SpUtils.putString("key_coupon_expire_tips", null);
                                    SpUtils.putString("key_mission_notify_tips", null);
                                    iHttpResponse.onFailure(new Exception(msg));
                                }
                            } catch (Exception e) {
                                // A parse or processing error clears the coupon tip only; the
                                // mission tip keeps its earlier value.
                                SpUtils.putString("key_coupon_expire_tips", null);
                                iHttpResponse.onFailure(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // A transport failure clears the coupon tip even when no listener was
                        // given.
                        SpUtils.putString("key_coupon_expire_tips", null);
                        if (iHttpResponse != null) {
                            iHttpResponse.onFailure(e);
                        }
                    }
                });
    }

}
