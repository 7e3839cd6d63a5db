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
        public static final int smart_push_fake_notification = R.layout.smart_push_fake_notification;
        public static final int picture_code_view = R.layout.picture_code_view;
        public static final int common_text_bubble_layout = R.layout.common_text_bubble_layout;
        public static final int layout_prime_price = R.layout.layout_prime_price;
        public static final int layout_textview_expanded = R.layout.layout_textview_expanded;
        public static final int layout_address_recommend = R.layout.layout_address_recommend;
        public static final int item_address_recommend = R.layout.item_address_recommend;
        public static final int item_home_v3_info_scroll_text = R.layout.item_home_v3_info_scroll_text;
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
        public static final int container_et = R.id.container_et;
        public static final int et = R.id.et;
        public static final int process_tip_tv = R.id.process_tip_tv;
        public static final int bubble_bottom_view = R.id.bubble_bottom_view;
        public static final int prime_text_left_ig = R.id.prime_text_left_ig;
        public static final int prime_discount_text = R.id.prime_discount_text;
        public static final int prime_discount_mark = R.id.prime_discount_mark;
        public static final int textview = R.id.textview;
        public static final int expanded = R.id.expanded;
        public static final int imgClose = R.id.imgClose;
        public static final int recyclerView = R.id.recyclerView;
        public static final int imgIcon = R.id.imgIcon;
        public static final int txtAddressTitle = R.id.txtAddressTitle;
        public static final int txtAddressDetail = R.id.txtAddressDetail;
        public static final int container = R.id.container;
        public static final int id_tv_scroll_title = R.id.id_tv_scroll_title;
        public static final int home_v3_trumpet = R.id.home_v3_trumpet;
    }

    public static final class Drawables {
        public static final int ic_bear = R.drawable.ic_bear;
        public static final int location_red = R.drawable.location_red;
        public static final int location_dot = R.drawable.location_dot;
    }

    /** The confirm dialog's buttons (utils_dialog_common). */
    public static final class DialogButton {
        public static final int Negative = R.id.Negative;
        public static final int Positive = R.id.Positive;
    }

    public static final class Styleable {
        public static final int[] PictureCodeInputView = R.styleable.PictureCodeInputView;
        public static final int PictureCodeInputView_icv_et_number = R.styleable.PictureCodeInputView_icv_et_number;
        public static final int PictureCodeInputView_icv_et_width = R.styleable.PictureCodeInputView_icv_et_width;
        public static final int PictureCodeInputView_icv_et_divider_drawable = R.styleable.PictureCodeInputView_icv_et_divider_drawable;
        public static final int PictureCodeInputView_icv_et_text_size = R.styleable.PictureCodeInputView_icv_et_text_size;
        public static final int PictureCodeInputView_icv_et_text_color = R.styleable.PictureCodeInputView_icv_et_text_color;
        public static final int PictureCodeInputView_icv_et_bg_focus = R.styleable.PictureCodeInputView_icv_et_bg_focus;
        public static final int PictureCodeInputView_icv_et_bg_normal = R.styleable.PictureCodeInputView_icv_et_bg_normal;
        public static final int[] RatioImageView = R.styleable.RatioImageView;
        public static final int RatioImageView_ratio = R.styleable.RatioImageView_ratio;
        public static final int[] PrimePriceView = R.styleable.PrimePriceView;
        public static final int PrimePriceView_allTextSize = R.styleable.PrimePriceView_allTextSize;
    }

    public static final class styleable {
        public static final int[] MTFlowLayout = R.styleable.MTFlowLayout;
        public static final int MTFlowLayout_maxShowRow = R.styleable.MTFlowLayout_maxShowRow;
        public static final int MTFlowLayout_itemSpace = R.styleable.MTFlowLayout_itemSpace;
        public static final int MTFlowLayout_lineSpace = R.styleable.MTFlowLayout_lineSpace;
    }

    public static final class Styleables {
        public static final int[] TextViewExpanded = R.styleable.TextViewExpanded;
        public static final int TextViewExpanded_e_textColor = R.styleable.TextViewExpanded_e_textColor;
        public static final int TextViewExpanded_e_textSize = R.styleable.TextViewExpanded_e_textSize;
        public static final int TextViewExpanded_e_lineSpacingExtra = R.styleable.TextViewExpanded_e_lineSpacingExtra;
        public static final int TextViewExpanded_originLines = R.styleable.TextViewExpanded_originLines;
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
