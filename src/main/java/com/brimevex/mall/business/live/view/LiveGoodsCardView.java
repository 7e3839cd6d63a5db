/*
 * A card that shows one live-stream product (rank, image, name, price and an "explaining" badge),
 * pops into a caller-supplied ViewGroup, and shrinks away after a delay. showGoodsCardView binds
 * the data, wires the click handlers, animates the card and adds it. A delayed FADE_OUT message
 * then runs hideFloatView. When that animation ends, the card is removed, the container is hidden
 * and the OnCardListener may be told. setOnCardClickListener must come first, because the click
 * paths and the hide path call the listener without a null check. setPage supplies the page used
 * for click reporting and navigation.
 */
package com.brimevex.mall.business.live.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.solrato.base.router.ArouterHelper;
import com.brimevex.mall.business.common.widget.OnMultiClickListener;
import com.brimevex.mall.business.live.OnCardListener;
import com.brimevex.mall.business.live.model.LiveGoodsEntity;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ResourceUtils;
import com.report.ReportPage;
import com.shoppingcat.awsl.R;

public class LiveGoodsCardView extends ConstraintLayout {

    public static final int HOW_TIME_SHOW_VIEW = 10 * 1000;//多久显示这个View
    public static final int VIEW_SHOW_TIEM = 10 * 1000;//View显示时间
    private static final int FADE_OUT = 100;
    private Context mContext;
    private View goodsCardView;
    private OnCardListener onCardClickListener;
    /**
     * The last entity bound; read by the click reporting and by hideFloatView to decide whether to
     * call onHideCard.
     */
    private LiveGoodsEntity mGoodsEntity;

    @BindView(R.id.goods_icon_iv)
    ImageView goodsIconIv;
    @BindView(R.id.live_goods_index_tv)
    TextView liveGoodsIndexTv;
    @BindView(R.id.goods_name_tv)
    TextView goodsNameTv;
    @BindView(R.id.goods_price_tv)
    TextView goodsPriceTv;
    @BindView(R.id.live_status_iv)
    ImageView liveStatusIv;
    @BindView(R.id.live_status_tv)
    TextView liveStatusTv;
    @BindView(R.id.live_status_ll)
    LinearLayout liveStatusLl;
    @BindView(R.id.live_price_status_fl)
    FrameLayout liveStatusFl;
    @BindView(R.id.live_sale_ll)
    LinearLayout liveSaleLl;

    private RelativeLayout.LayoutParams layoutParams;
    private ViewGroup relativeLayout;
    /**
     * Set true in initView and false when the hide animation ends; hideFloatView does nothing
     * while it is false.
     */
    private boolean mShowing;
    private int topMargin;

    //此处引用传过来的page请保持原样，不要做修改。
    private ReportPage page;

    public static final String POS_ID = "live_studio.recommend.goods";
    public static final int MARGIN_TOP = 30;

    public void setPage(ReportPage page) {
        this.page = page;
    }

    public LiveGoodsCardView(Context context) {
        this(context, null);
    }

    public LiveGoodsCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveGoodsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // With a non-null root, inflate attaches the layout to this card and returns the root, so
        // goodsCardView is this view; ButterKnife.bind then fills the @BindView fields from it.
        goodsCardView = inflate(context, R.layout.item_live_goods_card, this);
        ButterKnife.bind(this);
        layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = topMargin;
        mShowing = true;
    }

    public void setOnCardClickListener(OnCardListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    public void bindDataToView(LiveGoodsEntity liveGoodsEntity) {
        // The entity is stored before the null check, so a null argument clears mGoodsEntity and
        // then returns without touching the views.
        this.mGoodsEntity = liveGoodsEntity;
        if (liveGoodsEntity == null || mContext == null) {
            return;
        }
        //10	讲解中
        if (liveGoodsEntity.explain_status == 10) {
            liveStatusFl.setVisibility(VISIBLE);
            Glide.with(this).load(R.raw.ic_live_talk).into(liveStatusIv);
            liveStatusTv.setText("讲解中");
        } else {
            liveStatusFl.setVisibility(GONE);
        }

        // Concatenating with "" turns the int rank into text; passing an int to setText would be
        // read as a string resource id.
        liveGoodsIndexTv.setText("" + liveGoodsEntity.rank);
        ImageLoader.getInstance().loadImage(liveGoodsEntity.thumb_url, goodsIconIv, 10, 0);
        goodsNameTv.setText(liveGoodsEntity.goods_name);
        ResourceUtils.setPriceSpan(goodsPriceTv, 11, 0, "¥ ", ResourceUtils.formatPrice(liveGoodsEntity.min_price), "", 1);
    }

    public void hideFloatView() {
        if (relativeLayout != null && goodsCardView != null && mShowing) {
            // Both axes shrink from 1 to 0 over 500 ms around the bottom-left corner (pivot x 0, y
            // equal to the height), so the card collapses toward that corner.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(goodsCardView, "scaleX", 1, 0);
            ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(goodsCardView, "scaleY", 1, 0);
            goodsCardView.setPivotX(0);
            goodsCardView.setPivotY(goodsCardView.getHeight());
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(500);
            animatorSet.play(alphaAnimator).with(scaleAnimatorY);
            animatorSet.setTarget(goodsCardView);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the shrink, the card is detached and the shared container goes GONE;
                    // only products with explain_status 10 trigger onHideCard.
                    relativeLayout.removeView(goodsCardView);
                    relativeLayout.setVisibility(GONE);
                    mShowing = false;
                    if (mGoodsEntity != null && mGoodsEntity.explain_status == 10) {
                        onCardClickListener.onHideCard(mGoodsEntity);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();


        }
    }

    public void showGoodsCardView(LiveGoodsEntity liveGoodsEntity, ViewGroup relativeLayout, int delay, boolean isClick) {
        if (liveGoodsEntity == null || relativeLayout == null || goodsCardView == null || layoutParams == null) {
            return;
        }
        this.relativeLayout = relativeLayout;
        // The container is made visible again because hideFloatView leaves it GONE.
        this.relativeLayout.setVisibility(VISIBLE);
        bindDataToView(liveGoodsEntity);
        // The card click is wired only when isClick is true. It reports the click, opens goods
        // detail with goods_id, then tells the listener with a position id of POS_ID plus rank, so
        // rank 3 gives "live_studio.recommend.goods3".
        if (isClick) {
            goodsCardView.setOnClickListener(v -> {
                ReportDataUtils.reportClick("buy", "1", mGoodsEntity.goods_id, page, POS_ID + mGoodsEntity.rank, mGoodsEntity.goods_id);
                ArouterHelper.getInstance().build("/app_support/goodsdetail", page, POS_ID + liveGoodsEntity.rank).withString("goods_id", liveGoodsEntity.goods_id)
                        .navigation();
                onCardClickListener.onClick(liveGoodsEntity,POS_ID + liveGoodsEntity.rank);
            });
        }
        // The sale area is wired on every show, whatever isClick says.
        liveSaleLl.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onCardClickListener.onChildBuy(liveGoodsEntity, POS_ID + liveGoodsEntity.rank);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // Moves the card from 0 to 1 px on each axis over 500 ms.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(goodsCardView, "translationX", 0, 1);
        ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(goodsCardView, "translationY", 0, 1);
        goodsCardView.setPivotX(0);
        goodsCardView.setPivotY(0);

        animatorSet.play(alphaAnimator).with(scaleAnimatorY);
        animatorSet.setDuration(500);
        animatorSet.start();
        // addView needs the card to have no parent; hideFloatView's end listener is what detaches
        // it between shows.
        this.relativeLayout.addView(goodsCardView, layoutParams);

        // Only the newest timer survives; a delay of 0 schedules no automatic hide.
        Message message = mHandler.obtainMessage(FADE_OUT);
        if (delay != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(message, delay);
        }
    }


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
}
