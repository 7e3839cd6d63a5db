/*
 * Runs the cart page inside MainActivity, opened with pageIndex 1, against ApiServer. The server's
 * cart map is refilled from cart.json before every test, and then the user is logged in. openCart
 * waits until the wrapper has loaded and its last row has type 4001. index and line find rows by
 * predicate, row lays the RecyclerView out so a holder exists, and click taps a child view and
 * idles. Assertions read both the fragment's views and the server's state (cart, collected,
 * linePromotions, preOrder), so each test relies on the reset in @Before rather than on the order
 * the tests run in.
 */
package com.brimevex.mall.business.shoppingcar;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.badge.CartBadgeManager;
import com.brimevex.mall.business.findsimilar.FindSimilarActivity;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.main.MainActivity;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shoppingcat.awsl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.Predicate;

import apiserver.ApiServer;

import static com.brimevex.mall.TestHost.shownText;
import static com.brimevex.mall.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart jobs, through the cart page as the main screen shows it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCarFragmentTest {
    private ApiServer server;
    /**
     * Set by openCart, or directly by the logged-out test, before any helper reads it.
     */
    private ShoppingCarFragment cart;

    @Before
    public void seedCartAndLogIn() throws Exception {
        server = ApiServer.start();
        Map<String, Integer> lines = server.state().cart;
        // Holds the state object's monitor while clearing and refilling, so another thread that
        // locks the same object never sees a half-filled cart.
        synchronized (server.state()) {
            lines.clear();
            server.state().linePromotions.clear();
            for (JsonElement line : ApiServer.dataJson("cart.json").getAsJsonObject().getAsJsonArray("lines")) {
                JsonObject l = line.getAsJsonObject();
                // Keys are "goods_id/sku_id": goods g5 with sku 107 becomes "g5/107", the form the
                // tests read back.
                lines.put(l.get("goods_id").getAsString() + "/" + l.get("sku_id").getAsString(), l.get("num").getAsInt());
            }
        }
        TestHost.logIn();
    }

    private void openCart() {
        // pageIndex 1 makes the main screen open on the cart tab.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageIndex", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        cart = (ShoppingCarFragment) activity.getSupportFragmentManager().findFragmentByTag("cart");
        // carBack stays hidden when the cart is shown as a tab of the main screen.
        assertEquals(View.GONE, cart.carBack.getVisibility());
        // Ready only when loading has ended, the data is not empty and the final row has type
        // 4001.
        waitFor(() -> !cart.wrapper.isLoading() && !cart.wrapper.getData().isEmpty()
                && cart.wrapper.getData().get(cart.wrapper.getData().size() - 1).type == 4001);
    }

    private int index(Predicate<CartItem> match) {
        for (int i = 0; i < cart.wrapper.getData().size(); i++) {
            if (match.test(cart.wrapper.getData().get(i))) {
                return i;
            }
        }
        // Throws AssertionError, so a row that is missing fails the test at the lookup itself.
        throw new AssertionError("no such row");
    }

    private int line(String goodsId, long skuId) {
        // Both the goods id and the sku id must match, so line("g5", 107) and line("g5", 109) are
        // different rows of the same goods; rows without a GoodsBean never match.
        return index(item -> CartItem.getGoodsBean(item) != null && CartItem.getGoodsBean(item).goods_id.equals(goodsId)
                && CartItem.getGoodsBean(item).sku_id == skuId);
    }

    /** The view of row i, scrolled into sight. */
    private View row(int i) {
        // Waits for loading to end first, so the position still points at the intended row.
        waitFor(() -> !cart.wrapper.isLoading());
        RecyclerView list = cart.wrapper.getRecyclerView();
        list.scrollToPosition(i);
        // A layout pass now, as the next frame would make it.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        TestHost.idle();
        // If no holder is bound at i, itemView is read from null and the test fails with a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private void click(Predicate<CartItem> match, int viewId) {
        waitFor(() -> !cart.wrapper.isLoading());
        // The row index is looked up only after loading ends, because a reload can move rows.
        click(index(match), viewId);
    }

    private void click(int row, int viewId) {
        row(row).findViewById(viewId).performClick();
        TestHost.idle();
    }

    private String shown(int viewId) {
        // String.valueOf turns null text into "null" instead of throwing, so a wait simply keeps
        // polling.
        return String.valueOf(((TextView) cart.getView().findViewById(viewId)).getText());
    }

    /** The next activity started (ARouter starts it after its interceptors ran on their thread). */
    private Intent startedActivity() {
        // peek leaves the intent in place for the wait; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(cart.getActivity()).peekNextStartedActivity() != null);
        return shadowOf(cart.getActivity()).getNextStartedActivity();
    }

    private void waitForTotal(String total) {
        // Compares the whole text, label and currency included, for example "总计: ¥ 39.9".
        waitFor(() -> shown(R.id.total_price).equals(total));
    }

    @Test
    public void listsLinesByShopAndPricesTheCheckedOnes() {
        openCart();
        StringBuilder types = new StringBuilder();
        for (CartItem item : cart.wrapper.getData()) {
            // Types are joined with spaces, with none after 4001, and the result is checked as a
            // prefix of the full sequence.
            types.append(item.type).append(item.type == 4001 ? "" : " ");
        }
        assertTrue(types.toString(), types.toString().startsWith("1001 2001 2001 2002 2003 1001 2001 1002 2004 1003 4001"));
        // the line off the shelf is not counted
        assertEquals("购物车（5）", cart.carTitle.getText().toString());
        assertEquals(5, CartBadgeManager.getInstance().getCartCount());

        // Checking only the tee, g1/101, gives a total of 39.9.
        click(line("g1", 101), R.id.goods_check);
        waitForTotal("总计: ¥ 39.9");
        // Tapping space_click on row 0 raises the total to 158.9, with 10 taken off.
        click(0, R.id.space_click);
        waitForTotal("总计: ¥ 158.9");
        assertEquals("优惠减: ¥ 10", shown(R.id.discount_price));
        cart.getView().findViewById(R.id.bottom_all_check).performClick();
        // The all-check box brings the total to 276.9, with three lines sent to checkout.
        waitForTotal("总计: ¥ 276.9");
        assertEquals(" 去结算（3）", shown(R.id.submit_btn));
        assertTrue(((android.widget.CheckBox) cart.getView().findViewById(R.id.bottom_all_check)).isChecked());
    }

    @Test
    public void countStopsAtStockAndBuyLimit() {
        openCart();
        int hoodie = line("g5", 107);
        click(hoodie, R.id.btn_plus);
        click(hoodie, R.id.btn_plus);
        // Two plus taps take g5/107 to 3 on the server; the third tap is refused with the stock
        // toast, and the count still reads 3 at the end.
        waitFor(() -> server.state().cart.get("g5/107") == 3);
        click(hoodie, R.id.btn_plus);
        assertEquals("该商品没有更多库存了", ShadowToast.getTextOfLatestToast());
        int tee = line("g1", 101);
        // Five plus taps on the tee go past the buy limit: the last ones give the limit toast, and
        // the server ends at 5.
        for (int i = 0; i < 5; i++) {
            click(tee, R.id.btn_plus);
        }
        assertEquals("该商品已达到最大限购件数", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.state().cart.get("g1/101") == 5);
        assertEquals(3, (int) server.state().cart.get("g5/107"));
    }

    @Test
    public void editModeDeletesCollectsAndClearsUnavailableLines() {
        openCart();
        // carEdit switches on edit mode, where the bottom bar offers 移入收藏 and 删除.
        cart.carEdit.performClick();
        assertNotNull(shownText(cart.getView(), "移入收藏"));
        click(line("g2", 103), R.id.goods_check);
        shownText(cart.getView(), "删除").performClick();
        ShadowDialog.getLatestDialog().findViewById(com.brinotia.im.R.id.Positive).performClick();
        waitFor(() -> !server.state().cart.containsKey("g2/103"));

        // A long press opens a menu dialog. Its 移入收藏 collects g1 and removes its line, so every g1
        // row leaves the list.
        row(line("g1", 101)).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        shownText(menu.getWindow().getDecorView(), "移入收藏").performClick();
        waitFor(() -> server.state().collected.contains("g1") && !server.state().cart.containsKey("g1/101")
                && cart.wrapper.getData().stream().noneMatch(item -> CartItem.getGoodsBean(item) != null
                && "g1".equals(CartItem.getGoodsBean(item).goods_id)));

        // The clear button sits on the type 1002 row. Afterwards no 2004 or 1002 rows remain,
        // g4/106 is gone from the server, and the title count falls to 3.
        click(item -> item.type == 1002, R.id.clear_all_unable_goods);
        waitFor(() -> !server.state().cart.containsKey("g4/106")
                && cart.wrapper.getData().stream().noneMatch(item -> item.type == 2004 || item.type == 1002));
        assertEquals("购物车（3）", cart.carTitle.getText().toString());
    }

    @Test
    public void changesSkuAndPromotionAndShowsTheDiscounts() {
        openCart();
        // On g5/109 this button opens a sku dialog, while on the sold-out g3 line the same id
        // opens FindSimilarActivity.
        click(line("g5", 109), R.id.goods_find_same);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        View skuDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        shownText(skuDialog, "灰色 L  ¥129").performClick();
        shownText(skuDialog, "确定").performClick();
        // Changing the sku replaces key g5/109 with g5/108 on the server.
        waitFor(() -> server.state().cart.containsKey("g5/108") && !server.state().cart.containsKey("g5/109"));
        waitFor(() -> cart.wrapper.getData().stream().noneMatch(item -> item.type == 2003));

        click(line("g1", 101), R.id.selectPromotionLayout);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "满减  满200减30") != null);
        shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "满减  满200减30").performClick();
        // Picking the promotion stores p2 against that line on the server.
        waitFor(() -> "p2".equals(server.state().linePromotions.get("g1/101")));

        // The tee now counts towards 满200减30 only (39.9, not reached); the hoodies (129 + 129) reach
        // 满100减10, which applies: panel, discount and its breakdown.
        assertEquals("满200减30", ((TextView) row(line("g1", 101)).findViewById(R.id.txtDiscountDetail)).getText().toString());
        click(0, R.id.space_click);
        // 39.9 for the tee plus 129 + 129 for the hoodies, less the 10 off from 满100减10, gives
        // 287.9.
        waitForTotal("总计: ¥ 287.9");
        // The tee alone is 39.9 toward the 200 threshold, so 200 − 39.9 = 160.1 is still needed.
        assertNotNull(shownText(cart.discountLayout, "再买¥160.1可享满200减30"));
        cart.getView().findViewById(R.id.priceLayout).performClick();
        View breakdown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(shownText(breakdown, "满减 满100减10"));
        assertNotNull(shownText(breakdown, "-¥10"));
    }

    @Test
    public void checkoutNeedsACheckedLineThenOpensTheOrderConfirmation() {
        openCart();
        // With no line checked, checkout shows a toast and starts nothing.
        cart.getView().findViewById(R.id.submit_btn).performClick();
        assertEquals("你还没有选择商品", ShadowToast.getTextOfLatestToast());

        click(line("g2", 103), R.id.goods_check);
        // Checking only g2/103 gives a total of 118.
        waitForTotal("总计: ¥ 118");
        // The server checks the stock again: with one cup left the order of two is refused.
        JsonObject sku = server.state().goods.get(1).getAsJsonObject().getAsJsonArray("skus").get(0).getAsJsonObject();
        sku.addProperty("stock", 1);
        try {
            cart.getView().findViewById(R.id.submit_btn).performClick();
            waitFor(() -> "该商品没有更多库存了".equals(ShadowToast.getTextOfLatestToast()));
            // The refused order starts no activity.
            assertEquals(null, shadowOf(cart.getActivity()).peekNextStartedActivity());
        } finally {
            sku.addProperty("stock", 50);
        }
        cart.getView().findViewById(R.id.submit_btn).performClick();
        Intent intent = startedActivity();
        assertTrue(intent.getStringExtra("url").contains("h5/order_confirm.html?"));
        // The confirmation page is opened with cart=1, and the pre-order holds exactly the one
        // checked line.
        assertTrue(intent.getStringExtra("url").endsWith("cart=1"));
        assertEquals(1, server.state().preOrder.getAsJsonArray("lines").size());
    }

    @Test
    public void emptyCartGoesHomeAndRecommendsGoods() {
        // Clearing the server cart before opening gives rows of type 3001 then 1003, and a badge
        // count of 0.
        server.state().cart.clear();
        openCart();
        assertEquals(3001, cart.wrapper.getData().get(0).type);
        assertEquals(1003, cart.wrapper.getData().get(1).type);
        assertEquals(0, CartBadgeManager.getInstance().getCartCount());
        click(0, R.id.goto_main_page);
        Intent home = startedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The go-home button opens MainActivity with pageIndex 0.
        assertEquals(0, home.getIntExtra("pageIndex", -1));
    }

    @Test
    public void loggedOutTheCartTabOpensWithNoLines() {
        // Logged out, the list ends with no rows, and the title shows no count.
        com.brimevex.mall.model.LoginAndRefreshTokenModel.getInstance().logout();
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageIndex", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        cart = (ShoppingCarFragment) activity.getSupportFragmentManager().findFragmentByTag("cart");
        waitFor(() -> !cart.wrapper.isLoading());
        assertTrue(cart.wrapper.getData().isEmpty());
        assertEquals("购物车", cart.carTitle.getText().toString());
    }

    @Test
    public void findSimilarOpensFromASoldOutLine() {
        openCart();
        click(line("g3", 104), R.id.goods_find_same);
        Intent intent = startedActivity();
        assertEquals(FindSimilarActivity.class.getName(), intent.getComponent().getClassName());
        // The line's GoodsBean is passed as the Parcelable extra "goodsBean", and its goods_id is
        // g3.
        ShoppingCartResp.GoodsBean goods = intent.getParcelableExtra("goodsBean");
        assertEquals("g3", goods.goods_id);
    }
}
