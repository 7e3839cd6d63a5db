/*
 * Shows short-lived "like" bubbles that float up and fade out. Each call to showClickLikeView adds
 * a 40dp ImageView with a random icon and a random background, animates it for 3000 ms and removes
 * it when the set ends. The flight path is a cubic Bezier curve. getPointFs builds its four points
 * from the size cached in onMeasure, and BasEvaluator interpolates between them. A random one of
 * four interpolators is picked for each bubble, so bubbles cover their curves at different paces.
 */
package com.brimevex.mall.business.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brimevex.mall.utils.DensityUtils;
import com.shoppingcat.awsl.R;

import java.util.Random;

public class ClickLikeView extends RelativeLayout {
    private Context mContext;
    private int mWidth;
    private int mHeight;
    /**
     * Filled once in initView; getBzierAnimator draws one of the four at random for each bubble.
     */
    private Interpolator[] interpolators = new Interpolator[4];
    /**
     * Shared 40dp by 40dp params reused for every bubble; getPointFs also reads their width and
     * height to place the start point.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Eight icons here and eight backgrounds below, each index drawn separately with nextInt(8),
     * so any icon can pair with any background.
     */
    private int[] imgs = new int[]{
            R.mipmap.ic_like_0,
            R.mipmap.ic_like_1,
            R.mipmap.ic_like_2,
            R.mipmap.ic_like_3,
            R.mipmap.ic_like_4,
            R.mipmap.ic_like_5,
            R.mipmap.ic_like_6,
            R.mipmap.ic_like_7};
    private int[] bgs = new int[]{
            R.drawable.bg_like_0,
            R.drawable.bg_like_1,
            R.drawable.bg_like_2,
            R.drawable.bg_like_3,
            R.drawable.bg_like_4,
            R.drawable.bg_like_5,
            R.drawable.bg_like_6,
            R.drawable.bg_like_7};
    /**
     * Pixel padding on all four sides so the icon sits inside its background drawable.
     */
    private int paddingValue = DensityUtils.dp2px(6.0F);

    public ClickLikeView(Context context) {
        this(context, null);
    }

    public ClickLikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        initView();
    }

    private void initView() {
        interpolators[0] = new AccelerateDecelerateInterpolator();
        interpolators[1] = new AccelerateInterpolator();
        interpolators[2] = new DecelerateInterpolator();
        interpolators[3] = new LinearInterpolator();
        params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(40.0F),
                DensityUtils.dp2px(40.0F));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These cached sizes are the only input to getPointFs and stay 0 until the first measure
        // pass.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    /**
     * Requires a measured view: getPointFs calls Random.nextInt with the width and half the
     * height, and nextInt throws IllegalArgumentException when the width is 0 or the height is
     * below 2.
     */
    public void showClickLikeView() {
        final ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        iv.setLayoutParams(params);
        // nextInt(8) yields 0 to 7, matching the eight entries of each array.
        iv.setImageResource(imgs[new Random().nextInt(8)]);
        iv.setBackgroundResource(bgs[new Random().nextInt(8)]);
        addView(iv);
        AnimatorSet animSet = getAnimatorSet(iv);
        animSet.start();
        // Removing the bubble on end keeps each one temporary; without this, child views would
        // pile up with every click.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(iv);
            }
        });
    }

    private AnimatorSet getAnimatorSet(ImageView iv) {
        // The Bezier animator's update listener also writes alpha on every frame, falling from 1
        // to 0 along the path.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv, "alpha", 0.3f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 0.8f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 0.8f, 1f);
        ValueAnimator bzier = getBzierAnimator(iv);
        AnimatorSet animatorSet = new AnimatorSet();
        // A duration set on the AnimatorSet overrides that of every child animator, so all four
        // run for 3000 ms.
        animatorSet.setDuration(3000);
        animatorSet.playTogether(alpha, scaleX, scaleY, bzier);
        animatorSet.setTarget(iv);
        return animatorSet;
    }

    private ValueAnimator getBzierAnimator(final ImageView iv) {
        PointF[] pointFs = getPointFs(iv);
        // The animated value runs from pointFs[0] (start) to pointFs[3] (end); pointFs[1] and
        // pointFs[2] are the control points held by the evaluator.
        ValueAnimator bzierAnimator = ValueAnimator.ofObject(
                new BasEvaluator(pointFs[1],
                        pointFs[2]), pointFs[0],
                pointFs[3]);
        bzierAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                // The curve point is scaled before use: x is doubled and y is multiplied by 1.1.
                // For example, a start point of (140, 680) is drawn at (280, 748).
                iv.setX(pointF.x * 2);
                iv.setY(pointF.y * 1.1f);
                // getAnimatedFraction is the interpolated fraction, so the fade follows the same
                // randomly chosen interpolator as the motion.
                iv.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        bzierAnimator.setTarget(iv);
        bzierAnimator.setDuration(3000);
        bzierAnimator.setInterpolator(interpolators[new Random().nextInt(4)]);
        return bzierAnimator;
    }

    private PointF[] getPointFs(ImageView iv) {
        PointF start = new PointF();
        // Start is bottom-centre minus the bubble size. With mWidth 400, mHeight 800 and 120 px
        // params, start is (140, 680).
        start.x = (mWidth - params.width) / 2;
        start.y = mHeight - params.height;
        PointF p2 = new PointF();
        // First control point: x from 0 to mWidth/4 by integer division; y from mHeight/2 +
        // params.height upward by less than mHeight/2, which is 520 to 919 in the example above.
        p2.x = new Random().nextInt(mWidth) / 4;
        p2.y = new Random().nextInt(mHeight / 2) + mHeight / 2 + params.height;
        PointF p3 = new PointF();
        // Second control point: x within the left third, y within the top half.
        p3.x = new Random().nextInt(mWidth) / 3;
        p3.y = new Random().nextInt(mHeight / 2);
        PointF end = new PointF();
        end.x = new Random().nextInt(mWidth);
        // The end point is the top-left corner (0,0) whatever nextInt returned.
        end.x = 0;
        end.y = 0;
        return new PointF[]{start, p2, p3, end};
    }

    /**
     * Evaluates the cubic Bezier (1-t)^3·p0 + 3t(1-t)^2·p1 + 3t^2(1-t)·p2 + t^3·p3, with fixed
     * control points and the animator's start and end values as p0 and p3.
     */
    public class BasEvaluator implements TypeEvaluator<PointF> {
        private PointF p1;
        private PointF p2;

        public BasEvaluator(PointF p1, PointF p2) {
            this.p1 = p1;
            this.p2 = p2;
        }

        @Override
        public PointF evaluate(float t, PointF p0, PointF p3) {

            PointF point = new PointF();
            point.x = p0.x * (1 - t) * (1 - t) * (1 - t) +
                    3 * p1.x * t * (1 - t) * (1 - t) +
                    3 * p2.x * t * t * (1 - t) +
                    p3.x * t * t * t;
            point.y = p0.y * (1 - t) * (1 - t) * (1 - t) +
                    3 * p1.y * t * (1 - t) * (1 - t) +
                    3 * p2.y * t * t * (1 - t) +
                    p3.y * t * t * t;
            return point;
        }
    }
}
