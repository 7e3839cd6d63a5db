/*
 * Starts loading the member's coin tasks through UserInfoModel, passing the device id and whether
 * someone is logged in. The login state is read once, when the call starts.
 */
package com.brimevex.mall.model;

import com.brimevex.mall.entity.response.MissionsUserResponse;
import com.brimevex.mall.helper.DeviceHelper;
import com.brimevex.mall.listener.ResponseListener;
import com.brimevex.mall.utils.LogUtils;

/**
 * The member's reward coins: the coin tasks (missions) and their progress.
 */
public class MemberModel {

    private static final String TAG = "MemberModel";

    private static final MemberModel sInstance = new MemberModel();

    public static MemberModel getInstance() {
        return sInstance;
    }

    /**
     * Loads the logged-in member's coin tasks; UserInfoModel keeps their tips (coupon expiry,
     * task notice) for the pages.
     */
    public void rewardCoinScheduleStart() {
        // The listener here only logs. The result is kept by UserInfoModel, not by this class, and
        // a failure is logged with its error and not retried.
        UserInfoModel.getInstance().getMissions(new ResponseListener<MissionsUserResponse>() {
            @Override
            public void onSuccess(int statusCode, MissionsUserResponse response) {
                LogUtils.d(TAG, "missions loaded");
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtils.error(TAG, "missions failed", error);
            }
        }, DeviceHelper.getInstance().getDeviceId(), LoginAndRefreshTokenModel.getInstance().getIsLogin());
    }
}
