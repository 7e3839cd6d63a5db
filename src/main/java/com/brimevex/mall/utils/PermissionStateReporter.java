/*
 * Collects the grant state of location, contacts, microphone, camera, storage and notifications,
 * logs it through ReportDataUtils, and posts it to /v1/users/privileges. The work runs as one
 * RxJava chain. A trigger value is moved to the io scheduler, where a StateParam is built by
 * querying PermissionUtils and NotificationSettingsHelper. That StateParam is then logged and sent
 * through PrivilegeApi with a fixed header. Successful responses are ignored and failures are only
 * written to the log.
 */
package com.brimevex.mall.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.support.annotation.Keep;

import com.solrato.base.response.BaseResponse;
import com.solrato.base.utils.NotificationSettingsHelper;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.http.ApiServiceFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * 权限reporter
 */

public class PermissionStateReporter {

    @SuppressLint("CheckResult")
    public static void reportPermissionState() {

        final PrivilegeApi api = ApiServiceFactory.create(PrivilegeApi.class);

        // The empty string only triggers the chain; observeOn moves every later step, including
        // the permission checks in the StateParam constructor, onto an io thread.
        Observable.just("")
            .observeOn(Schedulers.io())
            .map(new Function<String, StateParam>() {
                @Override
                public StateParam apply(String o) throws Exception {
                    // All permission checks happen inside this constructor, so the snapshot
                    // reflects grant state at the moment the chain runs.
                    return new StateParam();
                }
            })
            .map(new Function<StateParam, StateParam>() {
                @Override
                public StateParam apply(StateParam param) throws Exception {

                    // privilege打点
                    if (param.privileges != null
                        && !param.privileges.isEmpty()) {
                        ReportDataUtils.reportPrivileges(JsonUtils.toJson(param.privileges));
                    }

                    return param;
                }
            })
            .flatMap(new Function<StateParam, ObservableSource<BaseResponse>>() {
                @Override
                public ObservableSource<BaseResponse> apply(StateParam param)
                    throws Exception {

                    Map<String, String> headers = new HashMap<>();
                    headers.put("ignore_check_page_id", "1");

                    // No observeOn follows the flatMap, so both subscriber callbacks run off the
                    // main thread, on the thread that delivers the Retrofit result.
                    return api.reportPrivileges(headers, param);
                }
            })
            .subscribe(new Consumer<BaseResponse>() {
                @Override
                public void accept(BaseResponse response) throws Exception {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Only the message is logged and the error is not rethrown, so a failed report
                    // ends the chain without retrying.
                    if (throwable != null) {
                        LogUtils.error("report permission state failed" + "msg=" + throwable.getMessage());
                    }
                }
            });
    }

    private interface PrivilegeApi {
        @POST("/v1/users/privileges")
        Observable<BaseResponse> reportPrivileges(@HeaderMap Map<String, String> headers,
            @Body StateParam param);
    }

    @Keep
    private static class Result {
        //privilege
        public String name;
        //检测结果 1:为已授权  2:为未授权
        public int value;

        Result(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }

    @Keep
    private static class StateParam {
        /**
         * Entries appear in constructor order: loc, dic, mac, cam, album, push.
         */
        List<Result> privileges = new ArrayList<>();

        StateParam() {
            // 粗略定位或精确定位任一已授权即算已授权
            int privilege = (PermissionUtils
                .hasPermission(MainApp.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                || PermissionUtils.hasPermission(MainApp.getContext(),
                                                 Manifest.permission.ACCESS_FINE_LOCATION))
                ? 1 : 2;
            privileges.add(new Result("loc", privilege));

            privilege = PermissionUtils.hasPermission(MainApp.getContext(), Manifest.permission.READ_CONTACTS)
                ? 1 : 2;
            privileges.add(new Result("dic", privilege));

            privilege = PermissionUtils.hasPermission(MainApp.getContext(), Manifest.permission.RECORD_AUDIO)
                ? 1 : 2;
            privileges.add(new Result("mac", privilege));

            privilege = PermissionUtils.hasPermission(MainApp.getContext(), Manifest.permission.CAMERA)
                ? 1 : 2;
            privileges.add(new Result("cam", privilege));

            privilege = PermissionUtils.hasPermission(MainApp.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                ? 1 : 2;
            privileges.add(new Result("album", privilege));

            // Notifications are not a runtime permission, so their state comes from
            // NotificationSettingsHelper, using the same 1/2 encoding.
            privilege = NotificationSettingsHelper.isEnabled(MainApp.getContext()) ? 1 : 2;
            privileges.add(new Result("push", privilege));
        }
    }
}
