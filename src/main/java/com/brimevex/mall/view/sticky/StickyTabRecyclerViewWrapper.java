/*
 * Wraps a layout that contains a RecyclerView and overlays its own copy of the tab indicator,
 * which appears pinned at the top once the list scrolls past the row holding the real indicator.
 * After inflation it finds a RecyclerView among its descendants, attaches an item decoration and
 * adds the overlay above the list. On each redraw of the list the decoration compares the first
 * visible position with the index given to bindIndicator and shows or hides the overlay. It also
 * copies the selected tab and horizontal scroll between the overlay and the in-list indicator.
 * Touch handling records drag direction, which decides whether the overlay shows while the anchor
 * row is only partly scrolled out.
 */
package com.brimevex.mall.view.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.solrato.libs.indicator.TabIndicatorView;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.view.nested_recyclerview.NestedRecyclerViewHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 带悬停TabIndicator的RecyclerView包装
 */

public class StickyTabRecyclerViewWrapper extends FrameLayout {
    private final String TAG = StickyTabRecyclerViewWrapper.class.getSimpleName();
    private RecyclerView recyclerView;
    private IndicatorDecoration decoration = new IndicatorDecoration();
    /**
     * Weak references leave the pager and in-list indicator owned by their holders; a collected
     * reference acts as unbound.
     */
    private WeakReference<ViewPager> viewPagerRef;
    private WeakReference<TabIndicatorView> indicatorRef;
    private TabIndicatorView indicatorView;
    /**
     * Adapter position of the row holding the in-list indicator; -1 keeps the overlay hidden.
     */
    private int selectedIndex = -1;
    /**
     * True while the finger moves up the screen, that is, raw Y decreasing, which brings later
     * rows into view.
     */
    private boolean scrollingDown = false;
    private float lastTouchY;
    private OnFirstVisibleItemChangeListener firstVisibleListener;

    public StickyTabRecyclerViewWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Order matters: the decoration needs the RecyclerView found first, and the overlay is
        // added last so it draws above the list.
        findRecyclerView(this);
        attachDecoration();
        createIndicator();
    }

    private void init(AttributeSet attrs) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Compared only with the previous event, so the direction reflects the latest move
                // step.
                scrollingDown = ev.getRawY() < lastTouchY;
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getRawY();
                break;
        }
        // Events are only observed; dispatch itself is unchanged.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Drives overlay visibility from the list's draw pass, so it reacts to every redraw rather
     * than only to scroll callbacks.
     */
    private class IndicatorDecoration extends RecyclerView.ItemDecoration {
        /**
         * Direct child of the list that contains the in-list indicator; bindIndicator clears it,
         * and it is looked up again lazily.
         */
        public View anchorView;

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // Called on every redraw, so the listener fires each frame, not only when the position
            // changes.
            final int firstVisibleIndex = NestedRecyclerViewHelper.getFirstVisibleItemPosition(parent);
            if (firstVisibleListener != null) {
                firstVisibleListener.onFirstVisibleItemChange(firstVisibleIndex, selectedIndex);
            }
            if (selectedIndex == -1) {
                indicatorView.setVisibility(INVISIBLE);
                return;
            }
            // The anchor row is first visible or already above the top.
            if (firstVisibleIndex >= selectedIndex && indicatorRef != null && indicatorRef.get() != null) {
                if (anchorView == null) {
                    findAnchor(parent);
                }
                boolean show = false;
                if (scrollingDown) {
                    // When dragging toward later rows, the overlay waits until the anchor row's
                    // top is at least 5 px above the list's top; in the other direction it shows
                    // at once.
                    if (anchorView != null && anchorView.getTop() <= -5) {
                        show = true;
                    }
                } else {
                    show = true;
                }
                // Once the anchor row has fully left, for example first visible 4 with selected 3,
                // the overlay shows regardless of direction.
                if (selectedIndex >= 0 && firstVisibleIndex > selectedIndex) {
                    show = true;
                }

                if (show) {
                    showIndicator(parent);
                }
            } else {
                if (indicatorView.getVisibility() == VISIBLE && indicatorRef != null && indicatorRef.get() != null) {
                    // Before hiding, the overlay's horizontal tab scroll is copied back so the
                    // in-list indicator keeps the same tab position.
                    indicatorRef.get().syncScrollX(indicatorView.getScrollX());
                }
                indicatorView.setVisibility(INVISIBLE);
            }
        }

        private void showIndicator(RecyclerView parent) {
            // Only on the hidden-to-visible change are the selection and scroll copied from the
            // in-list indicator, so the swap looks seamless.
            if (indicatorView.getVisibility() == INVISIBLE && indicatorRef != null && indicatorRef.get() != null) {
                indicatorView.setSelected(indicatorRef.get().getSelected());
                indicatorView.syncScrollX(indicatorRef.get().getScrollX());
            }
            indicatorView.setVisibility(VISIBLE);
            if (indicatorRef != null && indicatorRef.get() != null) {
                if (anchorView == null) {
                    findAnchor(parent);
                }
                if (anchorView != null) {
                    // Passes the anchor's bottom plus 5 px; an anchor bottom of 40 gives 45.
                    indicatorView.setNowHeight(anchorView.getBottom() + 5);
                }
            }
        }

        // 找到列表中包含原始indicator的直接子View
        private void findAnchor(RecyclerView parent) {
            if (indicatorRef == null || indicatorRef.get() == null) {
                anchorView = null;
                return;
            }
            View anchor = indicatorRef.get();
            ViewParent anchorInList = anchor.getParent();
            // Walks up from the indicator's parent until it reaches a view whose parent is the
            // list, and that view becomes the anchor. If the walk runs out without meeting the
            // list, anchorView is left as it was.
            if (anchorInList != parent) {
                ViewParent viewParent = anchorInList == null ? null : anchorInList.getParent();
                while (null != viewParent) {
                    if ((ViewParent) parent == viewParent) {
                        anchorView = (View) anchorInList;
                        return;
                    } else {
                        anchorInList = viewParent;
                        viewParent = anchorInList.getParent();
                    }
                }
                return;
            }
            // The indicator is itself a direct child of the list.
            anchorView = anchor;
        }
    }

    private void attachDecoration() {
        if (recyclerView != null) {
            // Removing first stops the single decoration instance from being added twice.
            recyclerView.removeItemDecoration(decoration);
            recyclerView.addItemDecoration(decoration);
        }
    }

    private void createIndicator() {
        indicatorView = new TabIndicatorView(getContext());
        // Stays hidden until the decoration decides to show it.
        indicatorView.setVisibility(INVISIBLE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorView.setPadding(0, DensityUtils.dp2px(9), 0, 2);
        addView(indicatorView, layoutParams);
    }

    /**
     * Depth-first over descendants; the break ends only the loop of the group that directly holds
     * the match, while outer levels keep searching their remaining children.
     */
    private void findRecyclerView(ViewGroup group) {
        if (null == group) {
            return;
        }
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                recyclerView = (RecyclerView) child;
                break;
            } else if (child instanceof ViewGroup) {
                findRecyclerView((ViewGroup) child);
            }
        }
    }

    public RecyclerView getInternalRecyclerView() {
        return recyclerView;
    }

    public TabIndicatorView getIndicatorView() {
        return indicatorView;
    }

    public void setIndicatorData(List<TabIndicatorView.IndicatorItem> data) {
        if (indicatorView != null) {
            indicatorView.setIndicatorData(data);
        }
    }

    public void setTabSelectedIndex(int selectedIndex) {
        if (indicatorView != null) {
            indicatorView.setSelected(selectedIndex);
        }
    }

    public void bindIndicator(TabIndicatorView indicator, int selectedIndex) {
        // The anchor is reset so the next draw looks it up for the new indicator, and the
        // indicator is linked to any pager already set.
        this.selectedIndex = selectedIndex;
        indicatorRef = new WeakReference<>(indicator);
        if (indicator != null && viewPagerRef != null && viewPagerRef.get() != null) {
            indicator.setViewPager(viewPagerRef.get());
        }
        if (decoration != null) {
            decoration.anchorView = null;
        }
    }

    public void setViewPagerItem(ViewPager viewPager) {
        // The overlay and any bound in-list indicator are both attached to this same pager.
        viewPagerRef = new WeakReference<>(viewPager);
        if (indicatorView != null) {
            indicatorView.setViewPager(viewPager);
        }
        if (indicatorRef != null && indicatorRef.get() != null) {
            indicatorRef.get().setViewPager(viewPager);
        }
    }

    public void setOnFirstVisibleItemChangeListener(OnFirstVisibleItemChangeListener onFirstVisibleItemChangeListener) {
        this.firstVisibleListener = onFirstVisibleItemChangeListener;
    }

    public interface OnFirstVisibleItemChangeListener {
        void onFirstVisibleItemChange(int firstVisibleIndex, int selectedIndex);
    }

    public void resetSelectedIndex() {
        // Hides the overlay from the next draw on, until bindIndicator is called again.
        this.selectedIndex = -1;
    }

    public int getRecommendVPHeight() {
        int height = 0;
        if (indicatorView != null) {
            height = indicatorView.getFoldedHeight();
        }
        // Own height minus the overlay's folded height, plus 40 dp: 1800 px tall with 120 px
        // folded, at a density where 40 dp is 120 px, gives 1800.
        return getMeasuredHeight() - height + DensityUtils.dp2px(3 + 37);
    }
}
