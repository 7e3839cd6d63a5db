/*
 * Drives two screens. ReactViewActivity fetches a template by the id typed into react_et when
 * refresh_btn is tapped and renders it into a ScrollView. RnRouterActivity hosts a React Native
 * component named by the "rn_component_name" extra. The template test covers a blank id, an id
 * with no data and id 1001, whose rendered tree is searched for its text, hour view, looping pager
 * and indicator. The ButterKnife debounce flag is set before every test, so that no tap is
 * dropped.
 */
package com.brimevex.mall.env;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.reactview.view.LoopViewPager;
import com.base.reactview.view.ScrollIndicator;
import com.brimevex.mall.TestHost;
import com.brimevex.mall.rn.RnRouterActivity;
import com.shoppingcat.awsl.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import butterknife.internal.DebouncingOnClickListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The template viewer on the server stand-in's templates, and the React Native host. */
@RunWith(RobolectricTestRunner.class)
public class ReactViewActivityTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.start();
    }

    /** ButterKnife's tap debouncing is one static flag, set back by a posted task that an earlier test's reset looper drops. */
    @Before
    public void tapsEnabled() {
        // Without this, a test could start with the flag left false, and its first performClick
        // would do nothing.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    private static void refresh(ReactViewActivity activity, String id) {
        ((EditText) activity.findViewById(R.id.react_et)).setText(id);
        activity.findViewById(R.id.refresh_btn).performClick();
        // Runs posted work, so the toast or the scroll view can be read right after the tap.
        TestHost.idle();
    }

    @Test
    public void templateRendersAndAnUnknownIdSaysSo() {
        ReactViewActivity activity = Robolectric.buildActivity(ReactViewActivity.class).setup().get();
        ScrollView scroll = activity.findViewById(R.id.scrollview);

        // An id of spaces only counts as empty and gives the toast.
        refresh(activity, "  ");
        assertEquals("请输入模版id", ShadowToast.getTextOfLatestToast());

        refresh(activity, "42");
        // For id 42 the reply is empty, so a toast shows and the scroll view stays without
        // children.
        TestHost.waitFor(() -> "返回数据为空，可能id不对".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, scroll.getChildCount());

        refresh(activity, "1001");
        // The rendered template is a single child of the scroll view.
        TestHost.waitFor(() -> scroll.getChildCount() == 1);
        assertNotNull(TestHost.shownText(scroll, "今日上新"));
        TextView hour = (TextView) TestHost.findView(scroll, v -> v.getId() == com.base.reactview.R.id.hour);
        // "0[1-9]" accepts 01 to 09 only, so "00" or "10" would fail.
        assertTrue(hour.getText().toString().matches("0[1-9]"));
        LoopViewPager pager = (LoopViewPager) TestHost.findView(scroll, v -> v instanceof LoopViewPager);
        // The pager reports three pages.
        assertEquals(3, pager.getCount());
        assertNotNull(TestHost.findView(scroll, v -> v instanceof ScrollIndicator));
    }

    @Test
    public void reactNativeHostLoadsTheNamedComponentOrCloses() {
        Intent named = new Intent(RuntimeEnvironment.getApplication(), RnRouterActivity.class).putExtra("rn_component_name", "OrderList");
        RnRouterActivity host = Robolectric.buildActivity(RnRouterActivity.class, named).setup().get();
        assertFalse(host.isFinishing());
        // A named component stays open and shows its name in the host's text.
        assertNotNull(TestHost.shownText(host.getWindow().getDecorView(), "React Native: OrderList"));

        // With no extra, or with an empty name, the host finishes at once.
        assertTrue(Robolectric.buildActivity(RnRouterActivity.class).setup().get().isFinishing());
        Intent unnamed = new Intent(RuntimeEnvironment.getApplication(), RnRouterActivity.class).putExtra("rn_component_name", "");
        assertTrue(Robolectric.buildActivity(RnRouterActivity.class, unnamed).setup().get().isFinishing());
    }
}
