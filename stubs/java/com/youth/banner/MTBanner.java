// Stand-in for the banner library (com.youth.banner, not served here): a paging banner.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MTBanner extends ViewPager {

    public MTBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The number of pages the banner shows. */
    public int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }
}
