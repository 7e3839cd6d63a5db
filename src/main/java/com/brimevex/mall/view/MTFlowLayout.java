/*
 * Arranges child views left to right in rows and starts a new row when the next child, with its
 * margins, would pass the right padding. onMeasure calls measureLines, which measures every child,
 * stores each child's target Rect in its tag and groups the children into LineDescriptor rows
 * keyed by row index. onLayout then reads those rects, moves each one down by lineSpace per
 * earlier row, places the child and clears the row table, so every layout needs a fresh measure
 * first. A row limit (maxShowRow) caps both the measured height and the rows laid out.
 * toggleExpanded switches between the limit stored by setmMaxShowRow and no limit; when an expand
 * listener is set, one row is re-measured to leave expandedViewWidth free for an expand/collapse
 * control that the listener positions.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.brimevex.mall.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTFlowLayout extends ViewGroup {
    /**
     * Keys of the map that measureLines returns to onMeasure.
     */
    private static final String KEY_CHILD_WIDTH = "allChildWidth";
    private static final String KEY_CHILD_HEIGHT = "allChildHeight";

    // 当前显示最大行数
    private int maxShowRow = 0;
    // 显示最大行数
    private int storedMaxShowRow = 0;
    //item之间的水平距离
    private float itemSpace = 0;
    // item之间的竖直距离
    private float lineSpace = 0;

    protected int selectedMax = -1;

    // 每一行的布局信息
    private volatile SparseArray<LineDescriptor> lineDescriptors = new SparseArray<>();

    // 展开收起UI的宽度
    private int expandedViewWidth = 0;
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Set by toggleExpanded. measureLines uses it to choose which row to re-fit, and onLayout
     * passes it to the expand listener.
     */
    private boolean expanded = false;

    public MTFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public MTFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The row limit defaults to 0, meaning no limit, and both spacings default to 15 px.
     * storedMaxShowRow is not read from XML, so an XML limit caps the rows but leaves the
     * expand-control path off until setmMaxShowRow is called.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MTFlowLayout);
        maxShowRow = typedArray.getInt(R.styleable.MTFlowLayout_maxShowRow, 0);
        itemSpace = typedArray.getDimension(R.styleable.MTFlowLayout_itemSpace, 15.0F);
        lineSpace = typedArray.getDimension(R.styleable.MTFlowLayout_lineSpace, 15.0F);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Must run before the height logic below, which reads the row count it fills in.
        Map<String, Integer> wsMap = measureLines(widthSize, widthMeasureSpec, heightMeasureSpec);
        measuredWidth = widthSize;
        measuredHeight = heightSize;

        // For wrap_content, a single row takes its used width; with several rows the full
        // available width is used.
        if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
            measuredWidth = wsMap.get(KEY_CHILD_WIDTH);
        }

        // The summed child height has no gaps between rows, so (rows - 1) * lineSpace is added;
        // for 3 rows with lineSpace 15 that adds 30.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            measuredHeight = wsMap.get(KEY_CHILD_HEIGHT);
            if (lineDescriptors.size() > 1) {
                measuredHeight += lineSpace * (lineDescriptors.size() - 1);
            }
        }

        // With a row limit, this replaces both the exact and the wrap height. For example, rows of
        // 40, 40 and 40, a limit of 2, zero padding and lineSpace 15 give 40 + 40 + 15 = 95.
        if (maxShowRow != 0 && lineDescriptors != null && lineDescriptors.size() > 0) {
            measuredHeight = getPaddingTop();
            int lines = Math.min(lineDescriptors.size(), maxShowRow);
            for (int i = 0; i < lines; i++) {
                measuredHeight += lineDescriptors.get(i).lineHeight;
            }
            measuredHeight += getPaddingBottom();
            if (lines > 1) {
                measuredHeight += lineSpace * (lines - 1);
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }


    /**
     * Greedy row filling. With maxWidth 300, no padding or margins, itemSpace 15 and three
     * children 100 wide, child 0 spans 0..100, child 1 spans 115..215, and child 2 would reach 230
     * + 100 = 330 > 300, so it starts row 1 at x 0. Returns the content width and height, with no
     * gaps between rows.
     */
    private Map<String, Integer> measureLines(int maxWidth, int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // Drops the rows left from any earlier pass before rebuilding them.
        getLineDesArray().clear();
        int lineWidthUsed = getPaddingLeft();
        int lineTop = getPaddingTop();
        LineDescriptor descriptor = new LineDescriptor();

        int lineHeight = 0;
        int lineNum = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured against the parent's own specs; measureChild takes off the
            // padding but not the margins.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int usedWidth = lp.leftMargin + lp.rightMargin + childWidth;
            int usedHeight = lp.topMargin + lp.bottomMargin + childHeight;
            //如果一行放不下这个item，则换行显示
            if (lineWidthUsed + usedWidth > maxWidth - getPaddingRight()) {
                getLineDesArray().put(lineNum, descriptor);
                descriptor = new LineDescriptor();
                lineNum++;
                lineWidthUsed = getPaddingLeft();
                // lineTop moves down by the previous row's height only; the gaps between rows are
                // added in onLayout.
                lineTop += lineHeight;
                lineHeight = usedHeight;
            } else {
                lineHeight = Math.max(lineHeight, usedHeight);
            }

            // The tag Rect holds the child's bounds inside its margins, without any lineSpace
            // offset.
            lineWidthUsed += usedWidth;
            //存放每个item的位置
            child.setTag(new Rect(lineWidthUsed - usedWidth + lp.leftMargin,
                    lp.topMargin + lineTop,
                    lineWidthUsed - lp.rightMargin,
                    usedHeight + lineTop - lp.bottomMargin));
            // Updated after every child, so the row ends up holding its tallest child and the
            // right edge of its last child.
            descriptor.lineHeight = lineHeight;
            descriptor.lineRight = lineWidthUsed;

            descriptor.views.add(child);
            // 添加item间距
            lineWidthUsed += itemSpace;
            // Stores the row still open after the last child. With no children, no row is stored
            // at all.
            if (i == getChildCount() - 1) {
                getLineDesArray().put(lineNum, descriptor);
            }
        }

        // 重新测量最后显示的一行，给展开收起按钮留出位置，避免它被挤到下一排
        if (storedMaxShowRow != 0 && expandedViewListener != null && getLineDesArray().size() > storedMaxShowRow) {
            // Runs only after setmMaxShowRow, with an expand listener and more rows than the
            // limit. It re-fits the last row when expanded, or else row storedMaxShowRow - 1, and
            // rewrites only the left and right of each tag rect and the row's lineRight.
            List<View> newLastLineViews = new ArrayList<>();
            LineDescriptor lineDescriptor;
            if (expanded) {
                lineDescriptor = getLineDesArray().get(lineNum);
                if (lineDescriptor != null) {
                    newLastLineViews = getLineDesArray().get(lineNum).views;
                }
            }else {
                lineDescriptor = getLineDesArray().get(storedMaxShowRow - 1);
                if (lineDescriptor != null) {
                    newLastLineViews = getLineDesArray().get(storedMaxShowRow - 1).views;
                }
            }
            int fixedLineWidthUsed = getPaddingLeft();
            if (lineDescriptor != null && newLastLineViews != null && newLastLineViews.size() > 0) {
                for (int j = 0; j < newLastLineViews.size(); j++) {
                    View lastItem = newLastLineViews.get(j);
                    if (lastItem == null) {
                        continue;
                    }
                    // Each child gets the width left over after the reserved control and the
                    // children before it. With maxWidth 300, a control width of 60 and a first
                    // child 100 wide with itemSpace 15, the specs are 240 and then 125. Math.max
                    // keeps the width from going negative.
                    measureChild(lastItem, MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth - expandedViewWidth - (fixedLineWidthUsed - getPaddingLeft())), mode), heightMeasureSpec);
                    int lastChildWidth = lastItem.getMeasuredWidth();
                    int lastChildHeight = lastItem.getMeasuredHeight();
                    MarginLayoutParams lastLp = (MarginLayoutParams) lastItem.getLayoutParams();
                    int lastUsedWidth = lastLp.leftMargin + lastLp.rightMargin + lastChildWidth;
                    int lastLineTop = lastLp.topMargin;
                    int lastLineBottom = lastLp.bottomMargin;

                    fixedLineWidthUsed += lastUsedWidth;
                    //存放每个item的位置
                    Rect lastRect = (Rect) lastItem.getTag();
                    if (lastRect != null) {
                        lastRect.left = fixedLineWidthUsed - lastUsedWidth + lastLp.leftMargin;
                        lastRect.right = fixedLineWidthUsed - lastLp.rightMargin;
                    }
                    lastItem.setTag(lastRect);

                    lineDescriptor.lineRight = fixedLineWidthUsed;

                    fixedLineWidthUsed = (int) (fixedLineWidthUsed + itemSpace);
                }
            }
        }

        Map<String, Integer> ws = new HashMap<>();
        // A single row gives its used width minus the trailing itemSpace: for two 100-wide
        // children that is 230 - 15 = 215, with the left padding counted and the right padding
        // not.
        if (lineNum == 0) {
            ws.put(KEY_CHILD_WIDTH, (int) (lineWidthUsed - itemSpace));
        } else {
            ws.put(KEY_CHILD_WIDTH, maxWidth);
        }
        ws.put(KEY_CHILD_HEIGHT, lineTop + lineHeight + getPaddingBottom());

        return ws;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only rows up to the limit are placed; children in later rows are not positioned or made
        // visible here.
        int lines = 0;
        //当最大显示行数不为0，只布局前几行
        if (maxShowRow > 0) {
            lines = Math.min(getLineDesArray().size(), maxShowRow);
        } else {
            lines = getLineDesArray().size();
        }
        // The total row count, which decides whether the expand listener is called.
        int sum = getLineDesArray().size();
        // A running index of placed children in row order, passed to the child listener.
        int widIndex = 0;
        for (int i = 0; i < lines; i++) {
            List<View> views = getLineDesArray().get(i).views;
            int size = views.size();
            for (int j = 0; j < size; j++) {
                View child = views.get(j);
                Rect rect = (Rect) child.getTag();
                // Shifts the rect in place by lineSpace for each earlier row. The table is cleared
                // at the end, so a layout with no new measure places nothing and never applies the
                // shift twice.
                rect.top += lineSpace * i;
                rect.bottom += lineSpace * i;
                child.layout(rect.left, rect.top, rect.right, rect.bottom);
                child.setVisibility(View.VISIBLE);
                if(childLayoutListener != null){
                    childLayoutListener.onChildLayout(widIndex);
                }
                widIndex ++;
                // The last child of the last placed row reports its right edge and shifted top, so
                // the expand control can sit after it.
                if (i + 1 == lines && j == size - 1 && storedMaxShowRow != 0 && expandedViewListener != null && sum > storedMaxShowRow) {
                    expandedViewListener.onExpandedViewLayout(rect.right, rect.top, expanded);
                }

            }
        }
        // 布局完成后释放资源
        getLineDesArray().clear();
    }

    /**
     * Recreates the table if onDetachedFromWindow has nulled it.
     */
    public synchronized SparseArray<LineDescriptor> getLineDesArray() {
        if (lineDescriptors == null) {
            lineDescriptors = new SparseArray<>();
        }
        return lineDescriptors;
    }

    public int getmMaxShowRow() {
        return maxShowRow;
    }

    /**
     * Sets both the current and the stored limit but does not reset expanded. requestLayout brings
     * the new limit into a fresh measure.
     */
    public void setmMaxShowRow(int maxShowRow) {
        this.maxShowRow = maxShowRow;
        this.storedMaxShowRow = maxShowRow;
        invalidate();
        requestLayout();
    }

    /**
     * Collapsing restores the stored limit; expanding removes the limit by setting it to 0.
     */
    public void toggleExpanded(){
        if (expanded) {
            maxShowRow = storedMaxShowRow;
            expanded = false;
        }else {
            maxShowRow = 0;
            expanded = true;
        }
        invalidate();
        requestLayout();
    }

    public float getmItemSpace() {
        return itemSpace;
    }

    /**
     * Only redraws; the new spacing takes effect at the next measure and layout.
     */
    public void setmItemSpace(float itemSpace) {
        this.itemSpace = itemSpace;
        invalidate();
    }

    public float getmLineSpace() {
        return lineSpace;
    }

    public void setmLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        invalidate();
    }

    public int getmSelectedMax() {
        return selectedMax;
    }

    public void setmSelectedMax(int selectedMax) {
        this.selectedMax = selectedMax;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nulled here and recreated on attach, or on the next access through getLineDesArray.
        lineDescriptors.clear();
        lineDescriptors = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        if (lineDescriptors == null) {
            lineDescriptors = new SparseArray<>();
        }
        super.onAttachedToWindow();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    /**
     * Row data: the tallest child height including margins, the x after the last child before
     * itemSpace, and the children in placement order.
     */
    public class LineDescriptor {
        int lineHeight;
        int lineRight;
        List<View> views = new ArrayList<>();
    }

    /**
     * Called once for each child placed, with its running index.
     */
    public interface ChildLayoutListener{
        void onChildLayout(int index);
    }

    private ChildLayoutListener childLayoutListener;

    public void setChildLayoutListener(ChildLayoutListener listener){
        this.childLayoutListener = listener;
    }

    /**
     * Receives the right edge and top of the last visible child, plus the expanded state.
     */
    public interface ExpandedViewLayoutListener{
        void onExpandedViewLayout(int right, int top, boolean expanded);
    }

    private ExpandedViewLayoutListener expandedViewListener;

    /**
     * Setting a listener turns on the expand-control path in measureLines and onLayout.
     */
    public void setExpandedViewLayout(ExpandedViewLayoutListener listener){
        this.expandedViewListener = listener;
        invalidate();
    }

    public void setExpandedViewWidth(int expandedViewWidth) {
        this.expandedViewWidth = expandedViewWidth;
        invalidate();
    }
}
