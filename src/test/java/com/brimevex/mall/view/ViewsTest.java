/*
 * Drives the app's custom views under Robolectric. Each view is built in code, measured and laid
 * out by the measure helper at a fixed width, and then checked for size, child positions,
 * visibility, text, colour or callbacks. Input is simulated with setText, performClick, motion
 * events or direct calls. Two tests use a set-up Activity so the view has a window and posted work
 * can run. The skin test joins a RecyclerView, its adapter and a ScrollableBgLayout through
 * SkinBgController. The bitmap test renders real pixels and reads them back.
 */
package com.brimevex.mall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brimevex.mall.business.common.response.HomeSkin;
import com.brimevex.mall.entity.AddressListEntity;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.view.skin.ScrollableBgLayout;
import com.brimevex.mall.view.skin.SkinBgController;
import com.brimevex.mall.view.skin.SkinRange;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shoppingcat.awsl.R;
import com.youth.banner.MTBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The custom views, each doing what its code says. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * This is the application context, which has no window. Tests that need an attached view or a
     * Dialog build an Activity instead.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every box is width px wide and 20 px tall. MarginLayoutParams is used so that layouts which
     * cast their children's params to the margin type can read them.
     */
    private static View box(Context context, int width) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(width, 20));
        return view;
    }

    /**
     * The width is exact and the height unspecified, as inside a scrolling parent, so each view
     * reports its own natural height. The layout call then places the children, and the position
     * checks depend on that.
     */
    private static void measure(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void flowLayoutsWrapAndCapTheirLines() {
        QPFlowLayout flow = new QPFlowLayout(context, null);
        // A horizontal gap of 10 and a line gap of 15: two boxes take 40 + 10 + 40 = 90 px, and a
        // third would need 140.
        flow.setSpacing(10, 15);
        List<int[]> breaks = new ArrayList<>();
        // The listener records an entry at each line break. With rows of 2, 2 and 1 there are two
        // breaks.
        flow.setMeasureListener((index, rows, count) -> breaks.add(new int[]{index, rows}));
        for (int i = 0; i < 5; i++) {
            flow.addView(box(context, 40));
        }
        // 40 + 10 + 40 fit 100 px, a third does not: rows of 2, 2, 1
        measure(flow, 100);
        // Three rows of 20 px with two gaps of 15 px give 90 px.
        assertEquals(20 + 15 + 20 + 15 + 20, flow.getMeasuredHeight());
        assertEquals(2, breaks.size());
        // Child 3 is the second box on the second row, so its left edge is 40 + 10 = 50, which is
        // 100 - 40 - 10.
        assertEquals(100 - 40, flow.getChildAt(3).getLeft() + 10);

        // Capping the layout at one line leaves only the first row, 20 px tall. requestLayout
        // makes sure the next measure pass is not skipped.
        flow.setMaxLinesCount(1);
        flow.requestLayout();
        measure(flow, 100);
        assertEquals(20, flow.getMeasuredHeight());

        // MTFlowLayout gets its spacing through setters. At 100 px wide with 40 px items and a 10
        // px gap, two items fit per row, so five items make three rows.
        MTFlowLayout tags = new MTFlowLayout(context, null);
        tags.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        tags.setmItemSpace(10);
        tags.setmLineSpace(5);
        for (int i = 0; i < 5; i++) {
            tags.addView(box(context, 40));
        }
        // Collapsed to one row, the layout measures 20 px high.
        tags.setmMaxShowRow(1);
        measure(tags, 100);
        assertEquals(20, tags.getMeasuredHeight());
        // Expanded, it shows all three rows. Child 4 opens the third row at 2 * 20 + 2 * 5 = 50,
        // and the total height is 3 * 20 + 2 * 5 = 70.
        tags.toggleExpanded();
        measure(tags, 100);
        assertEquals(2 * 20 + 2 * 5, tags.getChildAt(4).getTop());
        assertEquals(20 * 3 + 5 * 2, tags.getMeasuredHeight());
    }

    @Test
    public void stackInAScrollingParentTakesItsTallestChild() {
        // A fixed 100 px width with wrap-content height, so the height comes only from the child
        // and from setNowHeight.
        TranslationViewGroup stack = new TranslationViewGroup(context, null);
        stack.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
        View child = new View(context);
        child.setMinimumHeight(30);
        stack.addView(child);
        // measure() gives an unbounded height, as a scrolling parent does
        measure(stack, 100);
        // With no height limit from the parent, the group takes the height of its tallest child,
        // 30.
        assertEquals(30, stack.getMeasuredHeight());
        // A smaller current height does not shrink the group below its child while the parent
        // leaves the height unbounded.
        stack.setNowHeight(10);
        measure(stack, 100);
        assertEquals(30, stack.getMeasuredHeight());
    }

    @Test
    public void longTextCollapsesAndExpandsOnTap() {
        TextViewExpanded text = new TextViewExpanded(context, null);
        // Holds the expanded state reported by the listener. It starts at -1 so the test can tell
        // whether a report ever arrived.
        int[] state = {-1};
        text.setExpandedClick(expandedState -> state[0] = expandedState);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            lines.append("第").append(i).append("行\n");
        }
        // more than five lines: collapsed to two, with the button
        text.setTextAndExpandable(lines, false);
        measure(text, 300);
        // Both views come from the layout that TextViewExpanded inflates into itself, so they are
        // looked up by id.
        TextView button = text.findViewById(R.id.expanded);
        TextView body = text.findViewById(R.id.textview);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(2, body.getMaxLines());

        // The tap raises the line limit to 999, hides the button, and reports state 1 to the
        // listener.
        button.performClick();
        assertEquals(999, body.getMaxLines());
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(1, state[0]);
    }

    @Test
    public void pagersBlockOrPassSwipes() {
        // The pager neither intercepts nor handles a plain down event, so touches go through it
        // without starting a swipe.
        NoScrollViewPager pager = new NoScrollViewPager(context, null);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));

        MyViewPager outer = new MyViewPager(context, null);
        MTBanner banner = new MTBanner(context, null);
        // The page count is kept in an array so getCount can be changed after the adapter is set;
        // canScroll reads it when it is called.
        int[] pages = {2};
        banner.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages[0];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // a banner with more pages takes the swipe; with one, the outer pager does
        assertTrue(outer.canScroll(banner, true, -10, 5, 5));
        // With a single banner page, canScroll returns false and the outer pager takes the drag.
        pages[0] = 1;
        assertFalse(outer.canScroll(banner, true, -10, 5, 5));
    }

    @Test
    public void pictureCodeBoxesFillFromTheHiddenInputAndCallBack() {
        // The attribute asks for four boxes. onFinishInflate is called by hand because the view is
        // built in code and never inflated.
        PictureCodeInputView code = new PictureCodeInputView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.icv_et_number, "4").build());
        code.onFinishInflate();
        List<String> calls = new ArrayList<>();
        code.setInputCompleteListener(new PictureCodeInputView.InputCompleteListener() {
            @Override
            public void onTextAdded() {
                calls.add("added");
            }

            @Override
            public void onTextDeleted() {
                calls.add("deleted");
            }

            @Override
            public void onInputComplete() {
                calls.add("complete");
            }

            @Override
            public void onCleared() {
                calls.add("cleared");
            }
        });
        EditText input = code.getEt();
        // Each character set into the hidden EditText moves into the next box and the field is
        // emptied again. After four characters the boxes read 7x3k, the input is empty, and the
        // last callback is onInputComplete.
        for (String c : new String[]{"7", "x", "3", "k"}) {
            input.setText(c);
        }
        assertEquals("7x3k", code.getTextContent());
        assertEquals("", input.getText().toString());
        assertEquals("complete", calls.get(calls.size() - 1));
        // deleteLast drops the last box only. clear then empties them all and reports onCleared.
        code.deleteLast();
        assertEquals("7x3", code.getTextContent());
        code.clear();
        assertEquals("", code.getTextContent());
        assertEquals("cleared", calls.get(calls.size() - 1));
    }

    @Test
    public void priceStripJoinsOrDropsPricesByWidthAndBubbleHidesWhenEmpty() {
        PrimePriceView price = new PrimePriceView(context, null);
        TextView left = price.findViewById(R.id.prime_discount_text);
        TextView right = price.findViewById(R.id.prime_discount_mark);
        // At 1000 px the price and the saving are joined in the left text and the label stays on
        // the right.
        price.setPrices("会员价¥10", "省¥2", "开通");
        measure(price, 1000);
        assertEquals("会员价¥10省¥2", left.getText().toString());
        assertEquals("开通", right.getText().toString());
        // The same prices are set again before measuring at only 20 px. There the right text no
        // longer fits and is hidden.
        price.setPrices("会员价¥10", "省¥2", "开通");
        measure(price, 20);
        assertEquals(View.GONE, right.getVisibility());

        // Empty content hides both the text and the bottom view. Non-empty content shows the
        // bottom view.
        TextBubbleView bubble = new TextBubbleView(context);
        bubble.setContentView("");
        assertEquals(View.GONE, bubble.findViewById(R.id.process_tip_tv).getVisibility());
        assertEquals(View.GONE, bubble.findViewById(R.id.bubble_bottom_view).getVisibility());
        bubble.setContentView("新品上架");
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.bubble_bottom_view).getVisibility());

        ColorChangingTabView tab = new ColorChangingTabView(context);
        // Entering and leaving a page with the same fraction of 0.6 gives the tab two different
        // text colours, one for each direction.
        tab.onPageEnter(1, 2, 0.6f, true);
        assertEquals(0xFFFF4F4F, tab.getCurrentTextColor());
        tab.onPageLeave(1, 2, 0.6f, true);
        assertEquals(0xFF333333, tab.getCurrentTextColor());
    }

    @Test
    public void priceStripThatHidItselfShowsTheNextPrices() {
        // A real activity gives the view a window, so work it posts runs on the main looper.
        // idleFor then advances that looper by 100 ms.
        Activity activity = Robolectric.setupActivity(Activity.class);
        PrimePriceView price = new PrimePriceView(activity, null);
        // All-empty prices make the strip hide itself once laid out. Setting real prices later
        // brings it back with the joined text.
        price.setPrices("", "", "");
        activity.setContentView(price, new ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, price.getVisibility());
        price.setPrices("会员价¥10", "省¥2", "开通");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("会员价¥10省¥2", ((TextView) price.findViewById(R.id.prime_discount_text)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void topBackgroundLayoutDrawsItsBitmap() {
        // Native graphics mode makes drawing write real pixels into the bitmap. The parent and the
        // bitmap are both 10 x 10, so the centre pixel (5, 5) lies inside the red background.
        FrameLayout parent = new FrameLayout(context);
        TopBgLayout layout = new TopBgLayout(context, null);
        parent.addView(layout, new FrameLayout.LayoutParams(10, 10));
        Bitmap bg = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.RED);
        layout.setBgBitmap(bg);
        measure(parent, 10);
        Bitmap shot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(5, 5));
    }

    @Test
    public void skinBackgroundsFollowTheListItems() {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Five items, each 100 px tall, so item n starts at n * 100 px.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(context);
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        };
        list.setAdapter(adapter);
        // The controller is given the list, the adapter and the background layout before any skin
        // ranges are applied.
        ScrollableBgLayout background = new ScrollableBgLayout(context, null);
        SkinBgController controller = new SkinBgController();
        controller.setRecyclerView(list);
        controller.setAdapter(adapter);
        controller.setBgLayout(background);

        // Items 1 to 2 with a plain colour: the background starts at 100 px and is 2 * 100 = 200
        // px tall.
        SkinRange colour = new SkinRange(1, 2);
        colour.skinInfo = skin("#FFEE3344", "2", false);
        // From item 3 with an end of -1 and repeat set: the background starts at 300 px and its
        // height comes from the ratio, screen width / 2.
        SkinRange repeat = new SkinRange(3, -1);
        repeat.skinInfo = skin("#FF3344EE", "2", true);
        repeat.skinInfo.ratio = "2";
        // The range for item 4 has no skinInfo and produces no child, so only two children remain.
        // They come out in start order even though the list passed in is out of order.
        SkinRange none = new SkinRange(4, 4);
        controller.updateSkinBgItems(new ArrayList<>(Arrays.asList(repeat, none, colour)));

        assertEquals(2, background.getChildCount());
        ViewGroup.MarginLayoutParams first = (ViewGroup.MarginLayoutParams) background.getChildAt(0).getLayoutParams();
        assertEquals(100, first.topMargin);
        assertEquals(200, first.height);
        ViewGroup.MarginLayoutParams second = (ViewGroup.MarginLayoutParams) background.getChildAt(1).getLayoutParams();
        assertEquals(300, second.topMargin);
        assertEquals(DensityUtils.getScreenWidth(context) / 2, second.height);
    }

    /**
     * Builds a HomeSkin with color, type and repeat only; ratio is left unset unless the caller
     * sets it.
     */
    private static HomeSkin skin(String color, String type, boolean repeat) {
        HomeSkin skin = new HomeSkin();
        skin.color = color;
        skin.type = type;
        skin.repeat = repeat;
        return skin;
    }

    @Test
    public void aPickedAddressIsHandedOnAndClosesItsDialog() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The view sits in a shown Dialog and is handed that dialog, so picking an address can
        // dismiss it.
        AddressRecommendView view = new AddressRecommendView(activity);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.show();
        view.setDialog(dialog);
        List<AddressListEntity.DataBean.AddrsBean> picked = new ArrayList<>();
        view.setSelectAddressCallback(picked::add);
        // Gson reads the two addresses from a JSON array through a TypeToken for the generic list
        // type.
        List<AddressListEntity.DataBean.AddrsBean> addresses = new Gson().fromJson(
                "[{\"title\":\"家\",\"address\":\"北京路1号\"},{\"title\":\"公司\",\"address\":\"上海路2号\"}]",
                new TypeToken<List<AddressListEntity.DataBean.AddrsBean>>() {
                }.getType());
        view.setNewData(addresses);
        // Measuring and laying out creates the RecyclerView's item views, which getChildAt depends
        // on.
        measure(view, 600);

        RecyclerView list = view.findViewById(R.id.recyclerView);
        TextView home = list.getChildAt(0).findViewById(R.id.txtAddressTitle);
        assertEquals("家", home.getText().toString());
        // the first is marked red
        assertEquals(0xFFFF0E48, home.getCurrentTextColor());
        // Tapping the second item's container passes its bean to the callback and closes the
        // dialog.
        list.getChildAt(1).findViewById(R.id.container).performClick();
        assertEquals("公司", picked.get(0).getTitle());
        assertFalse(dialog.isShowing());
    }
}
