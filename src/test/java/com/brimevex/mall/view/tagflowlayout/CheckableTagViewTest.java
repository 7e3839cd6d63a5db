/*
 * Checks that toggling CheckableTagView flips its checked state, that the state shows up as
 * state_checked in its drawable state, and that getTagView returns the child that was added.
 */
package com.brimevex.mall.view.tagflowlayout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckableTagViewTest {

    private static boolean hasChecked(int[] state) {
        // Linear scan of the state array; the position of state_checked does not matter.
        for (int s : state) {
            if (s == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void toggleMergesCheckedStateIntoTheDrawableState() {
        CheckableTagView view = new CheckableTagView(RuntimeEnvironment.getApplication());
        TextView tag = new TextView(view.getContext());
        view.addView(tag);

        assertFalse(hasChecked(view.getDrawableState()));
        view.toggle();
        assertTrue(view.isChecked());
        assertTrue(hasChecked(view.getDrawableState()));
        view.toggle();
        assertFalse(hasChecked(view.getDrawableState()));
        assertTrue(view.getTagView() == tag);
    }
}
