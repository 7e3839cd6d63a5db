// Stand-in for hackware's MagicIndicator (not served): the tab bar that hosts a navigator. a(int) is the obfuscated
// onPageSelected: it selects that tab in the navigator.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

public class MagicIndicator extends FrameLayout {
    private IPagerNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(IPagerNavigator navigator) {
        mNavigator = navigator;
        removeAllViews();
        if (navigator instanceof View) {
            addView((View) navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Unlike the library, this stub neither detaches an earlier navigator nor ignores setting
        // the same navigator again.
        navigator.c();
    }

    public IPagerNavigator getNavigator() {
        return mNavigator;
    }

    /** Selects the tab at the position. */
    public void a(int position) {
        if (mNavigator != null) {
            mNavigator.a(position);
        }
    }
}
