/*
 * Wraps a single tag view in a frame and keeps a checked flag. When the flag is set, the
 * platform's checked state is added to the view's drawable state so selectors can react to it.
 * Both setChecked and toggle go through one path, which refreshes the drawable state only when the
 * flag really changes.
 */
package com.brimevex.mall.view.tagflowlayout;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableTagView extends FrameLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    private boolean checked;

    public CheckableTagView(Context context) {
        super(context);
    }

    /**
     * Treats the first child as the tag view and returns null before any child has been added.
     */
    public View getTagView() {
        return getChildAt(0);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the single checked state fits when it is merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
