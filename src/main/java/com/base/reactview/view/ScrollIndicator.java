/*
 * Moves a bar view horizontally over a track view to mirror the position of a bound pager or
 * horizontal list. update() installs the two children and must run before layout or bind(), since
 * onMeasure, computeScroll and the offset setters all dereference bar, track or mScroller. bind()
 * attaches a listener that maps the pager's current page, or the list's scroll fraction, onto the
 * range 0..totalOffset, which onMeasure refreshes from the children's widths. Page changes animate
 * through mScroller and are advanced frame by frame in computeScroll, while list scrolling moves
 * the bar directly. Both paths end in setCurrentOffset, which shifts the bar by its left margin.
 */
package com.base.reactview.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.base.corner.CornerFrameLayout;

/**
 * 滚动指示器，跟随绑定的滚动控件移动
 */
public class ScrollIndicator extends CornerFrameLayout {
    private static final String TAG = "ScrollIndicator";
    private View bar;
    private View track;
    /**
     * Left margin last applied to the bar; setCurrentOffsetSmooth starts its animation from this
     * value.
     */
    private int currentOffset;
    /**
     * Largest left margin the bar can take, track width minus bar width; it is negative when the
     * bar is wider than the track.
     */
    private int totalOffset;
    private Scroller mScroller;
    public ScrollIndicator(@NonNull Context context) {
        super(context);
    }

    public void update(View bar,View track){
        // Clearing the children and making a fresh Scroller lets update be called again with new
        // views, dropping any animation still running for the old bar.
        removeAllViews();
        this.currentOffset = 0;
        this.bar = bar;
        this.track = track;
        mScroller = new Scroller(getContext());
        FrameLayout.LayoutParams trackParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        trackParam.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
        // The track is added before the bar so the bar is drawn on top of it. Both sit at the left
        // edge, which makes leftMargin act as the bar's x position.
        addView(track,trackParam);
        FrameLayout.LayoutParams barParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        barParam.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
        addView(bar,barParam);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth() returns sizes from the last layout pass, so before the first layout both
        // widths are 0 and totalOffset stays 0 until a later measure.
        totalOffset = track.getWidth() - bar.getWidth();
    }

    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager.OnPageChangeListener loopPageChangeListener;
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Each branch creates its listener once per indicator and calls it at once so the bar matches
     * the view's current position. It then removes and re-adds the listener, so binding the same
     * view twice does not register it twice.
     */
    public void bind(final View view){
        if(view instanceof LoopViewPager){
            if(loopPageChangeListener==null){
                loopPageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        int count = ((LoopViewPager) view).getCount();
                        int current = ((LoopViewPager) view).getCurrentItem();
                        // Integer division runs before the multiply, so the step per page is
                        // truncated: totalOffset 100 with 4 pages gives 100/3=33, and the last
                        // page lands at 99, not 100. count-1 is clamped to at least 1, as in the
                        // plain ViewPager branch, so a single page gives position 0.
                        setCurrentOffsetSmooth(Math.max(0,totalOffset/Math.max(1,count-1)*current));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
            }
            loopPageChangeListener.onPageSelected(((LoopViewPager)view).getCurrentItem());
            ((LoopViewPager) view).removeOnPageChangeListener(loopPageChangeListener);
            ((LoopViewPager) view).addOnPageChangeListener(loopPageChangeListener);
        }else if(view instanceof ViewPager){
            if(pageChangeListener==null){
                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        PagerAdapter adapter = ((ViewPager) view).getAdapter();
                        int count = adapter==null?0:adapter.getCount();
                        int current = ((ViewPager) view).getCurrentItem();
                        // With no adapter, count is 0 and the divisor is clamped to 1. Example:
                        // totalOffset 300, 4 pages, current page 2 gives 300/3*2 = 200. Math.max
                        // keeps the target at 0 or above when totalOffset is negative.
                        setCurrentOffsetSmooth(Math.max(0,totalOffset/Math.max(1,count-1)*current));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
            }
            pageChangeListener.onPageSelected(((ViewPager)view).getCurrentItem());
            ((ViewPager) view).removeOnPageChangeListener(pageChangeListener);
            ((ViewPager) view).addOnPageChangeListener(pageChangeListener);
        }else if(view instanceof RecyclerView){
            if(onScrollListener==null){
                onScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        //recyclerView 我们默认没有进行缩放等变换
                        int horOffset = recyclerView.computeHorizontalScrollOffset();
                        // The maximum scroll offset is the range minus the visible width plus
                        // horizontal padding, clamped to 1 so an unscrollable list never divides
                        // by zero. Example: range 1000, width 400 and no padding give 600; at
                        // offset 300 with totalOffset 200 the bar moves to 200*300/600 = 100.
                        int horMax = Math.max(1, recyclerView.computeHorizontalScrollRange() - recyclerView.getWidth() + recyclerView.getPaddingLeft() + recyclerView.getPaddingRight());
                        int parentW = totalOffset;
                        int offset = parentW * horOffset / horMax;
                        // Scroll events already arrive frame by frame, so the bar is placed
                        // directly instead of animated.
                        setCurrentOffset(offset);
                    }
                };
            }
            onScrollListener.onScrolled(((RecyclerView)view),0,0);
            ((RecyclerView)view).removeOnScrollListener(onScrollListener);
            ((RecyclerView) view).addOnScrollListener(onScrollListener);
        }else if(view instanceof InnerHScrollView){
            // The listener goes on the RecyclerView the wrapper returns. The same onScrollListener
            // field serves this branch and the plain RecyclerView branch, so whichever runs first
            // creates it.
            RecyclerView recyclerView = ((InnerHScrollView) view).getRecyclerView();
            if(onScrollListener==null){
                onScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        //recyclerView 我们默认没有进行缩放等变换
                        int horOffset = recyclerView.computeHorizontalScrollOffset();
                        int horMax = Math.max(1, recyclerView.computeHorizontalScrollRange() - recyclerView.getWidth() + recyclerView.getPaddingLeft() + recyclerView.getPaddingRight());
                        int parentW = totalOffset;
                        int offset = parentW * horOffset / horMax;
                        setCurrentOffset(offset);
                    }
                };
            }
            onScrollListener.onScrolled(recyclerView,0,0);
            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView.addOnScrollListener(onScrollListener);
        }else if(view instanceof ViewGroup && ((ViewGroup) view).getChildCount()==1){
            bind(((ViewGroup) view).getChildAt(0));
        }else{
            // Any other view is left unbound, and only an error is logged.
            Log.e(TAG,view.getClass()+":不支持的View 类型");
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns true while the animation runs. Each step sets a new margin
        // and requests layout, so another frame follows and reaches here again until the scroller
        // finishes.
        if(mScroller.computeScrollOffset()){
            setCurrentOffset(mScroller.getCurrX());
        }
    }

    public void setCurrentOffset(int v){
        currentOffset = v;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
        // The cast holds because update added the bar with FrameLayout.LayoutParams. With START
        // gravity, the margin is the bar's distance from the left edge.
        lp.leftMargin = v;
        bar.requestLayout();
    }

    public void setCurrentOffsetSmooth(int v){
        if(!mScroller.isFinished()){
            mScroller.abortAnimation();
        }
        // The animation starts from the margin setCurrentOffset last applied, so an interrupted
        // animation carries on from where the bar stands rather than jumping. Only x is animated;
        // y stays 0.
        mScroller.startScroll(currentOffset,0,v - currentOffset,0);
        // The bar itself moves only in computeScroll, which applies the scroller's positions on
        // later frames.
        bar.requestLayout();
    }
}
