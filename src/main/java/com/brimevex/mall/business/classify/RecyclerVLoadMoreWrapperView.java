/*
 * Wraps a RecyclerView in a vertical LinearLayout that has a header hidden above it and a grey
 * footer below, and turns drags past the list's ends into scrolling of the wrapper itself.
 * wrapper() must run first: it puts this layout in the RecyclerView's place in its parent and adds
 * the header, the list and the footer. dispatchTouchEvent tracks finger movement and, once the
 * list cannot scroll further that way, shifts the wrapper at a third of the finger distance, up to
 * maxDragLen. On release, a pull of at least validDragLen calls onLoadMore or onRefresh, and the
 * wrapper then animates back to zero scroll.
 */
package com.brimevex.mall.business.classify;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.utils.ScreenUtils;
import com.shoppingcat.awsl.R;

public class RecyclerVLoadMoreWrapperView extends LinearLayout {
    private View loadHeaderView, loadMoreView;
    /**
     * The farthest the wrapper can be pulled either way is a quarter of the screen height, for
     * example 500 px on a 2000 px screen.
     */
    private int maxDragLen = ScreenUtils.getScreenHeight(getContext()) / 4;
    /**
     * A pull must reach 40% of maxDragLen to trigger a callback: 200 px in the example above.
     */
    private int validDragLen = (int) (maxDragLen * 0.4);
    /**
     * Header and footer height is 60dp in pixels, for example 180 at density 3.
     */
    private int viewHeight = dpToPx(60);
    private IRefreshAndLoadMore refreshAndLoadMore;
    private RecyclerView recyclerView;
    private TextView headerTxtView;
    /**
     * These flags are read on each move, so toggling them blocks further pulling in that direction
     * mid-gesture.
     */
    private boolean canLoadMore = true;
    private boolean canRefresh = true;
    private ValueAnimator animator;

    public interface IRefreshAndLoadMore {
        void onLoadMore();

        void onRefresh();
    }

    public void setLoadMoreListener(IRefreshAndLoadMore refreshAndLoadMore) {
        this.refreshAndLoadMore = refreshAndLoadMore;
    }

    public void setLoadMoreEnable(boolean able) {
        this.canLoadMore = able;
    }

    public void setRefreshEnable(boolean able) {
        this.canRefresh = able;
    }

    public RecyclerVLoadMoreWrapperView(Context context) {
        this(context, null);
    }

    public RecyclerVLoadMoreWrapperView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerVLoadMoreWrapperView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void wrapper(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        loadHeaderView = View.inflate(getContext(), R.layout.item_classify_headerview, null);
        headerTxtView = loadHeaderView.findViewById(R.id.footer_tv);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        // The negative top margin places the header above the visible top, so it appears only
        // while the scroll offset is negative.
        params.topMargin = -viewHeight;
        addView(loadHeaderView, params);

        // The wrapper takes the list's exact slot and layout params in its parent, so the
        // RecyclerView must already have a ViewGroup parent.
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        ViewGroup viewGroup = (ViewGroup) recyclerView.getParent();
        int index = viewGroup.indexOfChild(recyclerView);
        viewGroup.removeViewAt(index);
        viewGroup.addView(this, index, layoutParams);
        // The list fills the wrapper, which leaves the footer below the visible area until the
        // offset turns positive.
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadMoreView = new View(getContext());
        loadMoreView.setBackgroundColor(Color.parseColor("#fff4f4f4"));
        LayoutParams foot_params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        addView(loadMoreView, foot_params);
    }

    /**
     * lastY is the y of the previous event and is used to compute each move's dy; interceptEvents
     * records whether the current gesture moved the wrapper.
     */
    float lastY;
    boolean interceptEvents = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until wrapper() has run, touches are handled as in a plain LinearLayout.
        if (recyclerView == null || loadMoreView == null) {
            return super.dispatchTouchEvent(ev);
        }
        // A new touch stops a running scroll-back, so the finger takes over from the current
        // offset.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }

        boolean intercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // Pull-up applies when the wrapper is already shifted up, or when it is at rest,
                // the finger moves up more than 3 px, and the list is at its bottom; for example
                // dy = -10 at the bottom calls moveUp.
                if ((getScrollY() > 0 || (getScrollY() == 0 && dy < -3 && !recyclerView.canScrollVertically(1))) && canLoadMore) {
                    moveUp(dy);
                    intercept = true;
                    interceptEvents = true;
                } else if ((getScrollY() < 0 || (dy > 0 && !recyclerView.canScrollVertically(-1))) && canRefresh) {
                    moveDown(dy);
                    intercept = true;
                    interceptEvents = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                interceptEvents = false;
                break;
            case MotionEvent.ACTION_UP:
                if (interceptEvents) {
                    // Changing the UP into a CANCEL stops the list's children from treating the
                    // end of a drag as a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // The offset is checked before scrolling back, while it still reflects how far the
                // user pulled.
                checkValid();
                // fall through: an UP also scrolls back
            default:
                // Every other action, CANCEL included, also returns the wrapper to rest.
                smoothScrollBack();
                break;
        }

        // lastY is updated on every event, DOWN included, so the first move's dy is measured from
        // the touch-down point.
        lastY = ev.getY();
        // Consumed moves are not forwarded, so the list does not scroll at the same time as the
        // wrapper.
        if (intercept) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void smoothScrollBack() {
        // At rest there is nothing to animate, and no animator is created.
        if (getScrollY() == 0) return;
        animator = ValueAnimator.ofFloat(getScrollY(), 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                scrollTo(0, (int) y);
            }
        });
        animator.start();
    }

    private void moveUp(float dy) {
        // The wrapper moves a third of the finger distance: dy = -30 at offset 0 gives y = 10. The
        // value is clamped to 0..maxDragLen so a pull-up never shows the header.
        int y = (int) (getScrollY() - (float) (dy / 3.0));
        y = Math.max(0, y);
        scrollTo(0, Math.min(maxDragLen, y));
    }


    private void moveDown(float dy) {
        // dy = 60 at offset 0 gives -20; the value is clamped to -maxDragLen..0 so a pull-down
        // never shows the footer.
        int y = (int) (getScrollY() - (float) (dy / 3.0));
        y = Math.min(0, y);
        scrollTo(0, Math.max(-maxDragLen, y));
    }

    private boolean isValid() {
        return getScrollY() >= validDragLen;
    }

    /**
     * With validDragLen at 200, release at offset 250 calls onLoadMore, -250 calls onRefresh, and
     * 150 calls neither.
     */
    private void checkValid() {
        if (isValid()) {
            if (refreshAndLoadMore != null)
                refreshAndLoadMore.onLoadMore();
        }
        if (getScrollY() <= -validDragLen) {
            if (refreshAndLoadMore != null)
                refreshAndLoadMore.onRefresh();
        }
    }

    /**
     * Before wrapper() has run, headerTxtView is null and the text is dropped.
     */
    public void changeHeaderTxt(CharSequence text) {
        if (headerTxtView != null)
            headerTxtView.setText(text);
    }

    private int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 60dp at density 2.75 gives 165.5, which
        // truncates to 165.
        return (int) (dp * scale + 0.5f);
    }
}
