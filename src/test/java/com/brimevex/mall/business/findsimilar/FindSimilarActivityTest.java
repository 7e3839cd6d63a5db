/*
 * Opens FindSimilarActivity with cart goods g3 passed as its extra, then checks the rows its
 * wrapper builds. Row 0 is the source card (type 1) and row 1 is a title (type 2). After those
 * come similar goods, loaded page by page from ApiServer. Scrolling to the end on every poll keeps
 * pulling pages until there are 16 rows: the 2 header rows plus 14 goods.
 */
package com.brimevex.mall.business.findsimilar;

import android.content.Intent;

import com.brimevex.mall.business.findsimilar.model.SimilarItem;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import apiserver.ApiServer;

import static com.brimevex.mall.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

/** The goods like a cart line, two columns, page after page. */
@RunWith(RobolectricTestRunner.class)
public class FindSimilarActivityTest {

    @Test
    public void showsTheSourceCardATitleAndPagesOfSimilarGoods() {
        // The server is started here because the class has no setup method of its own.
        ApiServer.start();
        ShoppingCartResp.GoodsBean goods = new ShoppingCartResp.GoodsBean();
        goods.goods_id = "g3";
        goods.goods_name = "休闲牛仔裤";
        goods.price = 8900;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindSimilarActivity.class).putExtra("goodsBean", goods);
        FindSimilarActivity activity = Robolectric.buildActivity(FindSimilarActivity.class, intent).setup().get();
        // More than two rows with no load in progress means the first page has been added after
        // the two header rows.
        waitFor(() -> activity.mWrapper.getData().size() > 2 && !activity.mWrapper.isLoading());

        // getData returns the wrapper's own list, so rows keeps growing as later pages arrive; the
        // raw type makes the cast unchecked.
        @SuppressWarnings("unchecked")
        List<SimilarItem> rows = activity.mWrapper.getData();
        assertEquals("找相似", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, rows.get(0).type);
        assertEquals("g3", ((ShoppingCartResp.GoodsBean) rows.get(0).data).goods_id);
        assertEquals(2, rows.get(1).type);
        assertEquals("g1", ((GeneralGoodsEntity) rows.get(2).data).goods_id);
        // posid counts the goods from 1, so the first goods row is recommend.1 and the fourteenth
        // is recommend.14.
        assertEquals("recommend.1", ((GeneralGoodsEntity) rows.get(2).data).posid);

        // Six a page, clothes before the other goods, until all 14 goods on sale but g3 are shown.
        waitFor(() -> {
            // Scrolling to the last row on every poll asks for the next page each time a load has
            // ended.
            activity.mWrapper.getRecyclerView().scrollToPosition(rows.size() - 1);
            return rows.size() == 16 && !activity.mWrapper.isLoading();
        });
        GeneralGoodsEntity last = (GeneralGoodsEntity) rows.get(15).data;
        assertEquals("g16", last.goods_id);
        assertEquals("recommend.14", last.posid);
        // Row 12 holds the eleventh goods. g2 there and g16 in the last row pin down the order in
        // which the goods are shown.
        assertEquals("g2", ((GeneralGoodsEntity) rows.get(12).data).goods_id);
    }
}
