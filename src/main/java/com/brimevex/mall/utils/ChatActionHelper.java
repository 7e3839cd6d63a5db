/*
 * Claims the notification reward once: execute first checks that the reward was not already
 * claimed, that the user is logged in and that the common config offers a positive coin count. It
 * then hands the push_reward mission URL, the page's report headers and "{}" to the request chain.
 * Only a response whose code is 0 sets the claimed flag and shows the toast. A failure is only
 * logged, so a later call can try again.
 */
package com.brimevex.mall.utils;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.entity.CommonEntity;
import com.brimevex.mall.entity.response.BaseResponse;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.report.LinkReportUtils;
import com.report.ReportPage;
import com.socks.okhttp.plus.b.a_2;
import com.socks.okhttp.plus.c.c_2;
import com.socks.okhttp.plus.b_2;
import com.solrato.base.utils.SpUtils;

/**
 * The coins the common config promises for opening notifications (reward_point.push_coins): claimed
 * once, when the user came back from the notification settings with notifications on.
 */
public class ChatActionHelper {
    /**
     * Preference key of the claimed flag; once it is true, execute returns early on every call.
     */
    private static final String KEY_REWARD_GOT = "push_reward_got";

    /** The reward is no longer offered once it was claimed. */
    public static boolean isRewardHidden() {
        return SpUtils.getBoolean(KEY_REWARD_GOT, false);
    }

    public void execute(ReportPage page) {
        CommonEntity common = CommonModel.getInstance().getCommonEntity();
        // Any one of these conditions skips the request: a missing config, a missing reward_point
        // block or zero coins mean nothing is offered.
        if (isRewardHidden() || !LoginAndRefreshTokenModel.getInstance().getIsLogin() || common == null
                || common.getReward_point() == null || common.getReward_point().getPush_coins() <= 0) {
            return;
        }
        b_2.e().a(UrlConfig.getBaseUrl() + "v1/missions/push_reward")
                .a(LinkReportUtils.buildHeaders(null, page))
                .b("{}").a(MainApp.getContext()).a(new a_2<String>(new c_2()) {
            @Override
            public void onSuccess(int statusCode, String response) {
                BaseResponse answer = JsonUtils.fromJson(response, BaseResponse.class);
                if (answer != null && answer.getCode() == 0) {
                    SpUtils.putBoolean(KEY_REWARD_GOT, true);
                    // The toast reads the coin count from the config object captured before the
                    // request started.
                    ToastUtils.show("+" + common.getReward_point().getPush_coins());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                LogUtils.w("ChatActionHelper", String.valueOf(e));
            }
        });
    }

    public void handle(ReportPage page) {
        execute(page);
    }
}
