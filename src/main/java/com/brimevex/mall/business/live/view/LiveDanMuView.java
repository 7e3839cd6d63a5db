/*
 * Shows a one-line pill announcing a viewer's action, either entering or buying, inside a
 * RelativeLayout supplied by the caller. The pill is inflated once and reused. showFloatView fills
 * it from a MessageBean, slides it in and attaches it to the container. A delayed FADE_OUT message
 * on mHandler later calls hideFloatView, which detaches it. This LinearLayout itself never holds
 * the pill.
 */
package com.brimevex.mall.business.live.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevex.mall.business.live.model.MessageBean;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.LoadingUtils;
import com.report.ReportPage;
import com.shoppingcat.awsl.R;

public class LiveDanMuView extends LinearLayout {

    /**
     * Display time in milliseconds (2000) that callers may pass as the delay.
     */
    public static final int VIEW_SHOW_TIEM = 2 * 1000;//View显示时间
    private static final int FADE_OUT = 100;
    TextView userActionTv;
    TextView userNickTv;
    ImageView floatIc;
    /**
     * The single pill view; every message rewrites the texts and images of this same view.
     */
    private View floatView;

    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout relativeLayout;
    /**
     * Set true by initViews and false once hideFloatView detaches the pill; initViews returns
     * early while it is true.
     */
    private boolean mShowing;
    private int topMargin;

    //此处引用传过来的page请保持原样，不要做修改。
    private ReportPage page;
    private static final String POS_ID = "danmu";

    public void setPage(ReportPage page) {
        this.page = page;
    }

    public LiveDanMuView(Context context, int topMargin) {
        super(context);
        this.topMargin = topMargin;
        initViews(context);
    }

    public LiveDanMuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LiveDanMuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        if (mShowing)
            return;
        floatView = LoadingUtils.inflateLayout(R.layout.item_live_left_float);
        floatIc = floatView.findViewById(R.id.float_ic);
        userNickTv = floatView.findViewById(R.id.user_nick_tv);
        userActionTv = floatView.findViewById(R.id.user_action_tv);
        // Fixed 24dp height with a width that wraps the text.
        layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2pxDirect(24.0F));
        layoutParams.leftMargin = DensityUtils.dp2pxWithContext(getContext(), 0.0F);
        mShowing = true;

    }

    public void hideFloatView() {
        if (relativeLayout != null && floatView != null && mShowing) {
            relativeLayout.removeView(floatView);
            mShowing = false;
        }
    }

    public void showFloatView(MessageBean bean, RelativeLayout relativeLayout, int delay, boolean isClick) {
        // Any null argument or missing view makes this a no-op.
        if (bean == null || relativeLayout == null || floatView == null || layoutParams == null) {
            return;
        }
        this.relativeLayout = relativeLayout;
        userNickTv.setText(subNickName(bean.nickname));
        userActionTv.setText(bean.msg);
        // Type 1 gets the entry icon and background; every other type gets the cart icon and
        // background.
        if (bean.type == 1) {
            floatIc.setImageResource(R.mipmap.ic_live_newbody);
            floatView.setBackgroundResource(R.drawable.bg_live_float_entry);
        } else {
            floatIc.setImageResource(R.mipmap.ic_live_shopcart);
            floatView.setBackgroundResource(R.drawable.bg_live_float_buy);
        }
        // Slides the pill from 100 px to the left into place over 500 ms; auto-cancel stops any
        // earlier running animator on the same target and property.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(floatView, "translationX", -100, 0);
        alphaAnimator.setDuration(500);
        alphaAnimator.setAutoCancel(true);
        alphaAnimator.start();
        // addView throws IllegalStateException if the pill still has a parent, so hideFloatView
        // must run between two shows.
        this.relativeLayout.addView(floatView, layoutParams);

        // Removing pending FADE_OUT messages first leaves only the newest timer. A delay of 0 sets
        // no timer, so the pill stays until hideFloatView is called.
        Message message = mHandler.obtainMessage(FADE_OUT);
        if (delay != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, here the UI
     * thread that creates the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hideFloatView();
                    break;
            }
        }
    };

    /**
     * Names longer than 5 characters become first + "***" + last, so "abcdefg" gives "a***g".
     * Shorter names pass unchanged, and null or empty is returned as is.
     */
    private String subNickName(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return msg;
        }
        int length = msg.length();
        if (length > 5) {
            char first = msg.charAt(0);
            char end = msg.charAt(length - 1);
            msg = first + "***" + end;
        }
        return msg;
    }
}
