/*
 * getItemOffsets reserves mSize pixels after every item except the last adapter item. onDraw
 * paints those gaps with the paint colour. Both methods branch on the same orientation value, and
 * any value other than 0 behaves as vertical.
 */
package com.brimevex.mall.view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space between the rows of a list, filled with a colour: orientation 0 puts it to the right of
 * each item (a horizontal list), 1 below each item (a vertical list). The last item gets none.
 */
public class MTDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mSize;
    private final Paint mPaint = new Paint();

    public MTDividerItemDecoration(int orientation, int size, int color) {
        mOrientation = orientation;
        mSize = size;
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offset, and neither
        // does the last item. Comparing against state.getItemCount() means the offset of the item
        // before it must be recalculated when items are appended.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            outRect.setEmpty();
        } else if (mOrientation == 0) {
            // The size goes on the right edge only, so the gap sits between an item and the next
            // one to its right.
            outRect.set(0, 0, mSize, 0);
        } else {
            outRect.set(0, 0, 0, mSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A colour of 0, which is fully transparent, skips drawing entirely and leaves the gaps
        // showing whatever is behind the list.
        if (mPaint.getColor() == 0) {
            return;
        }
        // Loops over the attached children except the last one on screen and fills the strip just
        // past each child's right or bottom edge. The coordinates come from the child's layout
        // edges.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == 0) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom(), mPaint);
            } else {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize, mPaint);
            }
        }
    }
}
