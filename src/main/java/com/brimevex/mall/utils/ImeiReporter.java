/*
 * Reads the device IMEI and posts it once to the v1/device/imei endpoint, then records success in
 * shared preferences so later calls skip the upload. The static facade methods hand off to a
 * single lazily created ImeiUploadTask, which reads the IMEI through ContextInitializer each time
 * it is asked. An upload needs both a non-empty IMEI and a device id from DeviceHelper. When the
 * device id is absent, it is fetched first and the upload continues in that fetch's success
 * callback.
 */
package com.brimevex.mall.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.solrato.base.utils.SpUtils;
import com.brimevex.mall.helper.DeviceHelper;
import com.brimevex.mall.http.ApiServiceFactory;
import com.tujin.base.net.Response;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Imei收集上报
 */
public class ImeiReporter {

    /**
     * Stores the current wall-clock time in milliseconds under the "lastRequestTime" preference
     * key.
     */
    public static void saveLastRequestTime(){
        SpUtils.put("lastRequestTime",System.currentTimeMillis());
    }

    @SuppressLint("MissingPermission")
    public static void uploadImei() {
        // Returns at once, since the network post is subscribed on the io scheduler and completes
        // asynchronously.
        ImeiUploadTask.getInstance().uploadImeiIfNeeded();
    }

    public static String getImei() {
        // Reads a fresh value on every call rather than the value captured when the singleton was
        // built.
        return ImeiUploadTask.getInstance().fetchImei();
    }

    // 上传Imei信息
    private static class ImeiUploadTask {

        interface ImeiApi {
            @POST("v1/device/imei")
            Observable<Response> postImei(@Body HashMap<String, String> hashMap);
        }

        private String cachedImei;

        private ImeiUploadTask() {
            cachedImei = fetchImei();
        }

        private static class ImeiUploadTaskHolder {
            /**
             * The holder class is initialised only on the first getInstance call, so the JVM's
             * class initialisation creates the single instance lazily and thread-safely.
             */
            private static ImeiUploadTask instance = new ImeiUploadTask();
        }

        public static ImeiUploadTask getInstance() {
            return ImeiUploadTaskHolder.instance;
        }

        @SuppressLint("MissingPermission")
        public String fetchImei() {
            return ContextInitializer.getInstance().getImei();
        }

        public void uploadImeiIfNeeded() {
            final String imei = fetchImei();

            if (TextUtils.isEmpty(imei)) {
                return;
            }

            // The flag is written only after a successful response, so a failed upload is
            // attempted again on a later call.
            if (SpUtils.getBoolean("UPLOADED_IMEI",false)) {
                return;
            }

            // Without a device id, submitImei would return without sending, so the id is fetched
            // first and the upload resumes in onSuccess; if the fetch fails, nothing is sent.
            if(TextUtils.isEmpty(DeviceHelper.getInstance().getDeviceId())){
                DeviceHelper.getInstance().fetchDeviceId(new DeviceHelper.SessionCallback(){
                    @Override
                    public void onSuccess(String session) {
                        submitImei(imei);
                    }
                    @Override
                    public void onError(Throwable error) {
                    }
                });
            }else{
                submitImei(imei);
            }
        }

        private void submitImei(String imei){
            // Checks both values again because this can run from the device-id callback, where the
            // fetch may still have left the id empty.
            if(TextUtils.isEmpty(imei) || TextUtils.isEmpty(DeviceHelper.getInstance().getDeviceId())){
                return;
            }
            HashMap<String, String> param = new HashMap<>();
            param.put("imei", imei);
            ApiServiceFactory.create(ImeiApi.class)
                    .postImei(param)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response>() {
                        @Override
                        public void accept(Response response) throws Exception {
                            // A code of 0 counts as success; only then is UPLOADED_IMEI set, which
                            // makes every later uploadImeiIfNeeded return early.
                            if (response != null && response.getCode() == 0) {
                                SpUtils.put("UPLOADED_IMEI",true);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    });

        }
    }
}
