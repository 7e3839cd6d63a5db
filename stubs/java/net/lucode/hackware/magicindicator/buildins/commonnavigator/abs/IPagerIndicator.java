// Stand-in for hackware's MagicIndicator (not served): the mark under the selected tab title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/**
 * Unlike the library's IPagerIndicator, whose callbacks take page positions and scroll offsets,
 * this one only receives the selected title view.
 */
public interface IPagerIndicator {
    /** Moves the mark under the given title view. */
    void onPageSelected(View titleView);
}
