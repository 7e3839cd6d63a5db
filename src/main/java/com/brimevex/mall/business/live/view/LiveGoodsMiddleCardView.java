/*
 * Shows a floating goods card inside a container supplied by the caller, then animates it out
 * again. The card layout is inflated into this view and ButterKnife binds its children.
 * showGoodsCardView fills them through bindDataToView, adds the card to the container with
 * wrap-content params, and scales the container in from its bottom-left corner. A click on the
 * card reports the click, opens the goods detail route and notifies the OnCardListener. The close
 * icon calls hideFloatView, which shrinks the card toward the same corner and then detaches it;
 * the show and hide paths share the container reference and the mShowing flag.
 */
package com.brimevex.mall.business.live.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.solrato.base.router.ArouterHelper;
import com.brimevex.mall.business.common.widget.OnMultiClickListener;
import com.brimevex.mall.business.live.OnCardListener;
import com.brimevex.mall.business.live.model.LiveGoodsEntity;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.report.ReportPage;
import com.shoppingcat.awsl.R;

public class LiveGoodsMiddleCardView extends ConstraintLayout {

    public static final int MARGIN_TOP = 30;

    public static final String POS_ID = "live_studio.recommend.middle.goods";

    @BindView(R.id.goods_icon_iv)
    ImageView goodsIconIv;

    @BindView(R.id.live_goods_index_tv)
    TextView liveGoodsIndexTv;
    @BindView(R.id.live_price_tv)
    TextView goodsPriceTv;
    @BindView(R.id.live_status_iv)
    ImageView liveStatusIv;
    @BindView(R.id.live_status_tv)
    TextView liveStatusTv;
    @BindView(R.id.close_iv)
    ImageView closeView;

    /**
     * Called last in the card's click handler with the entity and position id, so set it before
     * showing a clickable card.
     */
    private OnCardListener onCardClickListener;
    /**
     * Built once in initView and reused for every addView call; its top margin is copied from
     * topMargin at that moment.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Container passed to showGoodsCardView; hideFloatView returns early while this is still null.
     */
    private ViewGroup relativeLayout;
    /**
     * Last entity given to bindDataToView, including null; the click handler reads rank and
     * goods_id from it when reporting.
     */
    private LiveGoodsEntity mGoodsEntity;
    /**
     * Holds the return value of inflate with this view as root, so it refers to this view itself
     * rather than to an inflated child.
     */
    private View goodsCardView;
    /**
     * Starts true in initView and becomes false only when the hide animation ends; hideFloatView
     * does nothing once it is false.
     */
    private boolean mShowing;
    private ReportPage page;
    private Context mContext;
    private int topMargin;

    public LiveGoodsMiddleCardView(Context context) {
        this(context, null);
    }

    public LiveGoodsMiddleCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveGoodsMiddleCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        goodsCardView = inflate(context, R.layout.item_live_middle_goods_card, this);
        // Binding must follow the inflate, because the bound ids exist only once the layout is
        // attached to this view.
        ButterKnife.bind(this);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = topMargin;
        mShowing = true;
    }

    public void setPage(ReportPage page) {
        this.page = page;
    }

    public void setOnCardClickListener(OnCardListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    public void bindDataToView(LiveGoodsEntity entity) {
        mGoodsEntity = entity;
        // The entity is stored before this check, so a null entity still clears mGoodsEntity
        // before returning.
        if (entity == null || mContext == null) {
            return;
        }
        Glide.with(this).load(R.raw.ic_explain).into(liveStatusIv);
        // Concatenating an empty string turns the rank into its decimal text, so rank 3 becomes
        // "3".
        liveGoodsIndexTv.setText(entity.rank + "");
        ImageLoader.getInstance().loadRoundImage(entity.thumb_url, goodsIconIv, 10, 0);
        ResourceUtils.setPriceText(goodsPriceTv, 11, 0, "¥ ",
                ResourceUtils.formatPrice(entity.min_price), "", 1);
    }

    public void hideFloatView() {
        // Skips when nothing has been shown yet or when the card has already been hidden.
        if (relativeLayout == null || goodsCardView == null || !mShowing) {
            return;
        }
        //执行动画
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(goodsCardView, "scaleX", 1f, 0.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(goodsCardView, "scaleY", 1f, 0.0f);
        // The pivot sits at the left edge and the bottom edge, so the card shrinks toward its
        // bottom-left corner, the same corner the show animation grows from.
        goodsCardView.setPivotX(0);
        goodsCardView.setPivotY(goodsCardView.getHeight());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setTarget(goodsCardView);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal and hiding wait for the end callback, so the 500 ms shrink plays out in
                // full; afterwards the container stays in its parent but is GONE.
                relativeLayout.removeView(goodsCardView);
                relativeLayout.setVisibility(GONE);
                mShowing = false;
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

    public void showGoodsCardView(LiveGoodsEntity entity, ViewGroup cardLayout, boolean enableClick) {
        // Needs both an entity and a container; layoutParams and goodsCardView are already set by
        // the constructor.
        if (entity == null || cardLayout == null || goodsCardView == null || layoutParams == null) {
            return;
        }
        relativeLayout = cardLayout;
        relativeLayout.setVisibility(VISIBLE);
        bindDataToView(entity);

        if (enableClick) {
            goodsCardView.setOnClickListener(v -> {
                // The position id is the constant plus the rank, so rank 3 gives
                // live_studio.recommend.middle.goods3. Reporting reads mGoodsEntity at click time,
                // while navigation and the callback use the entity captured when the card was
                // shown.
                String posId = POS_ID + mGoodsEntity.rank;
                ReportDataUtils.reportClick("buy", "1", mGoodsEntity.goods_id, page, posId, mGoodsEntity.goods_id);
                ArouterHelper.getInstance().build("/app_support/goodsdetail", page, posId)
                        .withString("goods_id", entity.goods_id)
                        .navigation();
                onCardClickListener.onClick(entity, posId);
            });
        }
        // The card is attached only after its data and click listener are set, using the shared
        // wrap-content params.
        relativeLayout.addView(goodsCardView, layoutParams);
        closeView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                hideFloatView();
            }
        });
        // Pivot values are fractions of the target's own size: x 0.0 is the left edge and y 1.0 is
        // the bottom edge. The container therefore grows from its bottom-left corner over 800 ms,
        // while the card inside it is added at full scale.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f
                , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        scaleAnimation.setDuration(800);
        relativeLayout.startAnimation(scaleAnimation);
    }
}
