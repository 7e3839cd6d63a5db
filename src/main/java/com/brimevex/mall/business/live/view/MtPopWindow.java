/*
 * Popup window whose content is a BubbleLayout that paints its own background: a rounded rectangle
 * starting triangleWidth below the top, and a triangle in that top band. setData rebuilds one
 * centred white text row per entry, and each row reports its index to the listener. The radius and
 * triangle setters only store values for the next draw; setTriangleWidth also pads the top so rows
 * start below the triangle. The popup is focusable and closes on an outside touch, and its
 * background is transparent, so only the painted bubble shows.
 */
package com.brimevex.mall.business.live.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimevex.mall.business.live.model.LivePopEntity;

import java.util.List;

/**
 * A dark bubble menu under an anchor: one row per entry, and a small triangle on its top edge
 * pointing at the anchor (trianglePosition 0: left, 1: right, other: middle).
 */
public class MtPopWindow extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Activity mActivity;
    private final BubbleLayout mContent;
    private OnItemClickListener mListener;

    public MtPopWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        mContent = new BubbleLayout(activity);
        setContentView(mContent);
        // Only the height is set here. showAtLocation(root, anchor) computes x from getWidth(),
        // the width set on this popup, so a pixel width must be set for the right edges to line
        // up.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setData(List<LivePopEntity> data) {
        mContent.removeAllViews();
        // A null list leaves the bubble with no rows.
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            // The index is captured per row, so the listener gets that row's position in data, for
            // example 1 for the second entry.
            final int position = i;
            TextView item = new TextView(mActivity);
            item.setText(data.get(i).name);
            item.setTextColor(Color.WHITE);
            item.setTextSize(13);
            item.setGravity(Gravity.CENTER);
            // 8 dp of vertical padding per row, converted to pixels by density: 24 px at density
            // 3.
            int padding = (int) (8 * mActivity.getResources().getDisplayMetrics().density);
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            });
            mContent.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setRadius(int radius) {
        mContent.radius = radius;
    }

    public void setTriangleWidth(int width) {
        mContent.triangleWidth = width;
        // The top padding equals the triangle's height, which is also half its base, so the rows
        // begin below the band the triangle is drawn in.
        mContent.setPadding(0, width, 0, 0);
    }

    public void setTrianglePosition(int position) {
        mContent.trianglePosition = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** Shows the menu right under the anchor, its right edge on the anchor's right edge. */
    public void showAtLocation(View root, View anchor) {
        if (mActivity.isFinishing()) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: an anchor at x 900 with width 60 and a popup width of 200 give x 760. A
        // negative x is clamped to 0, so the bubble never starts left of the screen.
        int x = location[0] + anchor.getWidth() - getWidth();
        int y = location[1] + anchor.getHeight();
        showAtLocation(root, Gravity.TOP | Gravity.START, Math.max(x, 0), y);
    }

    private static class BubbleLayout extends LinearLayout {
        int radius;
        int triangleWidth;
        int trianglePosition;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        BubbleLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            // A LinearLayout skips onDraw by default; without this call the bubble would not be
            // painted.
            setWillNotDraw(false);
            // One semi-transparent fill is used for both the body and the triangle.
            mPaint.setColor(0xCC000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            // The body spans from y = triangleWidth to the bottom; the triangle fills the band
            // from 0 to triangleWidth above it.
            RectF body = new RectF(0, triangleWidth, width, getHeight());
            canvas.drawRoundRect(body, radius, radius, mPaint);
            float tip;
            if (trianglePosition == 0) {
                // The left tip sits radius plus two triangle widths in from the edge, so the base
                // stays clear of the rounded corner. Example: radius 8 and width 10 put the tip at
                // 28, with its base from 18 to 38.
                tip = radius + triangleWidth * 2;
            } else if (trianglePosition == 1) {
                tip = width - radius - triangleWidth * 2;
            } else {
                tip = width / 2f;
            }
            mPath.reset();
            // The triangle is 2 × triangleWidth wide and triangleWidth tall, with its apex on the
            // top edge.
            mPath.moveTo(tip - triangleWidth, triangleWidth);
            mPath.lineTo(tip, 0);
            mPath.lineTo(tip + triangleWidth, triangleWidth);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
            // The background is painted before super.onDraw, so the rows draw on top of it.
            super.onDraw(canvas);
        }
    }
}
