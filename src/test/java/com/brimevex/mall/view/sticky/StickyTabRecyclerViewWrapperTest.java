/*
 * Checks that StickyTabRecyclerViewWrapper shows its own copy of the tabs at the top only while
 * the list row holding the inline tabs is scrolled off, and that the copy takes the inline
 * selection. wrap builds twenty 100 px rows in which row 1 either contains the inline tabs or is
 * them. layout measures the wrapper at 600 × 1000 and also draws it, since the visibility is
 * decided during drawing.
 */
package com.brimevex.mall.view.sticky;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solrato.libs.indicator.TabIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StickyTabRecyclerViewWrapperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aCopyOfTheInListTabsSticksAtTheTopOnceTheirRowHasScrolledAway() {
        TabIndicatorView inline = new TabIndicatorView(context);
        RecyclerView list = new RecyclerView(context);
        StickyTabRecyclerViewWrapper wrapper = wrap(list, inline, false);
        TabIndicatorView.IndicatorItem[] tabs = {new TabIndicatorView.IndicatorItem("推荐"), new TabIndicatorView.IndicatorItem("女装")};
        inline.setIndicatorData(Arrays.asList(tabs));
        // The inline tabs and the sticky copy get the same items, so a selected index means the
        // same tab in both.
        wrapper.setIndicatorData(Arrays.asList(tabs));
        // Binds the sticky copy to the inline tabs at adapter position 1.
        wrapper.bindIndicator(inline, 1);
        inline.setSelected(1);
        layout(wrapper);
        TabIndicatorView sticky = wrapper.getIndicatorView();
        // At rest row 1 spans 100 to 200 px, inside the list, so the copy stays INVISIBLE.
        assertEquals(View.INVISIBLE, sticky.getVisibility());

        // Scrolling 350 px moves row 1 to −250 to −150, above the top, so the copy shows with
        // index 1 copied from the inline tabs.
        list.scrollBy(0, 350);
        layout(wrapper);
        assertEquals(View.VISIBLE, sticky.getVisibility());
        assertEquals(1, sticky.getSelected());

        // Scrolling back brings row 1 into view and hides the copy again.
        list.scrollBy(0, -350);
        layout(wrapper);
        assertEquals(View.INVISIBLE, sticky.getVisibility());
    }

    @Test
    public void tabsThatAreTheirOwnRowStickOnceScrolledAway() {
        TabIndicatorView inline = new TabIndicatorView(context);
        RecyclerView list = new RecyclerView(context);
        StickyTabRecyclerViewWrapper wrapper = wrap(list, inline, true);
        wrapper.bindIndicator(inline, 1);
        layout(wrapper);
        // the row of the tabs leaves the list, and the tabs with it
        list.scrollBy(0, 350);
        layout(wrapper);
        assertEquals(View.VISIBLE, wrapper.getIndicatorView().getVisibility());
    }

    /** Twenty rows of 100 px in the wrapper; row 1 holds the tabs, or is the tabs (ownRow). */
    private StickyTabRecyclerViewWrapper wrap(RecyclerView list, TabIndicatorView inline, boolean ownRow) {
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Only position 1 is type 1, so the single inline view goes into exactly one
                // holder.
                return position == 1 ? 1 : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // With ownRow the inline view itself is the row; otherwise a FrameLayout row wraps
                // it.
                View item = viewType == 1 && ownRow ? inline : new FrameLayout(context);
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                if (viewType == 1 && !ownRow) {
                    ((FrameLayout) item).addView(inline);
                }
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        StickyTabRecyclerViewWrapper wrapper = new StickyTabRecyclerViewWrapper(context, null);
        wrapper.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called by hand after the list is added, as inflation would call it once the children
        // exist.
        wrapper.onFinishInflate();
        return wrapper;
    }

    /** Lays the list out and draws it (its decoration decides on each draw). */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 1000);
        // Drawing into an off-screen bitmap runs the draw pass in which the sticky copy is shown
        // or hidden.
        view.draw(new Canvas(Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888)));
    }
}
