/*
 * Serves a list of prebuilt views to a ViewPager. Each page adds its view from the list to the
 * container and removes it on destroy, and the view itself serves as the page's key. The page
 * count follows the list's size at each call.
 */
package com.brimevex.mall.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPageAdapter extends PagerAdapter {

    private List<View> mViewList;

    public ViewPageAdapter(List<View> mViewList) {
        this.mViewList = mViewList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // addView fails for a view that already has a parent, so destroyItem must remove a page
        // before that position is created again.
        container.addView(view);

        return view;//返回该view对象，作为key标记
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check works because instantiateItem returns the view itself as the key.
        return view == object;
    }

}
