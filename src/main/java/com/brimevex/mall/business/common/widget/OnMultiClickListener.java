/*
 * Subclasses put their action in onMultiClick; each listener instance keeps its own last accepted
 * time.
 */
package com.brimevex.mall.business.common.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per interval, so a quick second tap does not buy
 * or open a page twice.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 800;
    private long mLastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Rejected clicks don't move mLastClickTime: of clicks at 1000, 1500 and 1800 ms, the
        // first and third run.
        if (mLastClickTime == 0 || now - mLastClickTime >= MIN_CLICK_INTERVAL) {
            mLastClickTime = now;
            onMultiClick(v);
        }
    }
}
