/*
 * Resizes an activity's content view to the visible window area whenever a layout pass changes it,
 * so the content shrinks when the soft keyboard covers part of the screen and grows back when the
 * keyboard goes. assistActivity builds an instance that listens for global layout on the first
 * child of android.R.id.content. Each pass reads the bottom of the visible display frame, and when
 * it differs from the last value seen, writes a new height into the child's FrameLayout params and
 * requests layout.
 */
package com.brimevex.mall.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android bug for full screen(translucent status bar) inputMethod adjustResize not work
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity(Activity activity) {
        // The instance is not kept here; the layout listener registered in the constructor holds
        // the only reference to it.
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a nonzero visible bottom always applies a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        // Requires the content view to be set already, otherwise getChildAt(0) returns null and
        // registering the listener fails; android.R.id.content must also be a FrameLayout for the
        // cast.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // Both branches yield usableHeightNow: a root of 1920 with a visible bottom of 1100
            // gives a difference of 820, which is above 480, so the height becomes 1920 - 820 =
            // 1100.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightNow;
            }

            mChildOfContent.requestLayout();
            // Remembering the value makes the layout pass triggered by requestLayout a no-op,
            // since the frame has not changed again.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom edge is used rather than the height, so space above the frame, such as a
        // status bar, counts as usable.
        return (r.bottom);
    }

}
