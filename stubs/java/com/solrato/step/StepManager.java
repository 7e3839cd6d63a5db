// Stand-in for the maker's step library (com.solrato.step): counting steps needs the device's step sensor (a host), so nothing is counted here.
package com.solrato.step;

import android.content.Context;

public class StepManager {
    private static final StepManager INSTANCE = new StepManager();

    // Told the steps counted today.
    public interface StepListener {
        void onStepChanged(int steps);
    }

    private volatile Context mContext;
    private volatile StepListener mListener;

    public static StepManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, StepListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void release() {
        mContext = null;
        mListener = null;
    }
}
