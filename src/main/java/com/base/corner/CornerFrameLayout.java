/*
 * Re-exports the live-room CornerFrameLayout under this package's name, adding no behaviour of its
 * own. Only the one- and two-argument constructors are passed through to it.
 */
package com.base.corner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * The frame layout with clipped corners (setCorner) of the live room, under the name the
 * template views use.
 */
public class CornerFrameLayout extends com.brimevex.mall.business.live.view.CornerFrameLayout {

    public CornerFrameLayout(@NonNull Context context) {
        super(context);
    }

    public CornerFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
