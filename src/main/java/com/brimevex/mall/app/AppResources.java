package com.brimevex.mall.app;

import com.shoppingcat.awsl.R;

/**
 * Resource ids under the names the code looks them up by. DialogButtonType holds view ids,
 * buttons or not.
 */
public final class AppResources {

    public static final class Layout {
        public static final int titlebar_view = R.layout.titlebar_view;
        public static final int home_h5_frgt = R.layout.home_h5_frgt;
        public static final int loadpage_loading = R.layout.loadpage_loading;
        public static final int view_common_error = R.layout.view_common_error;
        public static final int activity_bind_mobile_afterlogin = R.layout.activity_bind_mobile_afterlogin;
        public static final int activity_bind_wechat_afterlogin = R.layout.activity_bind_wechat_afterlogin;
        public static final int dialog_bind_success = R.layout.dialog_bind_success;
        public static final int dialog_bind_fail = R.layout.dialog_bind_fail;
    }

    public static final class DialogButtonType {
        public static final int status_bar_view = R.id.status_bar_view;
        public static final int title_container = R.id.title_container;
        public static final int title_btn_left = R.id.title_btn_left;
        public static final int title_center = R.id.title_center;
        public static final int title_btn_right = R.id.title_btn_right;
        public static final int title_ibtn_right = R.id.title_ibtn_right;
        public static final int title_ibtn_right2 = R.id.title_ibtn_right2;
        public static final int tob_line_view = R.id.tob_line_view;
        public static final int Negative = R.id.Negative;
        public static final int Positive = R.id.Positive;
        public static final int error_retry = R.id.error_retry;
        public static final int tv_timer = R.id.tv_timer;
        public static final int tv_content = R.id.tv_content;
        public static final int bt_close = R.id.bt_close;
    }

    public static final class Styleable {
        public static final int[] RatioImageView = R.styleable.RatioImageView;
        public static final int RatioImageView_ratio = R.styleable.RatioImageView_ratio;
    }

    public static final class Style {
        public static final int MTDialog = R.style.MTDialog;
    }

    public static final class Strings {
        public static final int get_validation_code = R.string.get_validation_code;
    }

    public static final class drawable {
        public static final int coin14 = R.drawable.coin14;
    }
}
