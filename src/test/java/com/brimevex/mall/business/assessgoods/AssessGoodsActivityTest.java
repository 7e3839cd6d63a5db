/*
 * Runs the goods evaluation from end to end. A bridge call to gotoNative with page reviewOrder has
 * to start AssessGoodsActivity, which loads the order's goods from ApiServer. Submitting before
 * any rating shows the server's message and keeps the screen open. After the ratings, one tag, the
 * text and the anonymous choice are set, the next submit finishes the activity with RESULT_OK. The
 * stored record is then read from the server's state.
 */
package com.brimevex.mall.business.assessgoods;

import android.app.Activity;
import android.content.Intent;

import com.brimevex.mall.TestHost;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.brimevex.mall.TestHost.shownText;
import static com.brimevex.mall.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The goods evaluation, opened by the page's reviewOrder. */
@RunWith(RobolectricTestRunner.class)
public class AssessGoodsActivityTest {

    @Test
    public void ratesTagsAndSubmitsTheEvaluationFromReviewOrder() {
        TestHost host = TestHost.open();
        // Robolectric only records the started activity, so the intent is captured here and used
        // below to build the activity by hand.
        host.call(b -> b.gotoNative("{\"page\":\"reviewOrder\",\"data\":{\"orderId\":\"o1\",\"goodsId\":\"g1\",\"type\":0}}", ""));
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(AssessGoodsActivity.class.getName(), intent.getComponent().getClassName());

        AssessGoodsActivity activity = Robolectric.buildActivity(AssessGoodsActivity.class, intent).setup().get();
        // The goods name and sku arrive asynchronously from the server, so waitFor polls until the
        // name is shown.
        waitFor(() -> "纯棉短袖T恤".equals(activity.goodsNameTv.getText().toString()));
        assertEquals("白色 M", activity.goodsSkuTv.getText().toString());

        // Not rated yet: the server's answer shows and the screen stays.
        activity.submit.performClick();
        waitFor(() -> activity.submitHintTv.getText().length() > 0);
        assertEquals("请为商品质量评分", activity.submitHintTv.getText().toString());
        assertFalse(activity.isFinishing());

        // A bar's child at index n gives a rating of n + 1, as the stored values show: index 4
        // gives 5 for goods quality, 3 gives 4 for customer service and 2 gives 3 for shipping.
        activity.goodsQualityRb.getChildAt(4).performClick();
        activity.customerServiceRb.getChildAt(3).performClick();
        activity.expressPkRb.getChildAt(4).performClick();
        activity.shippingServiceRb.getChildAt(2).performClick();
        ((android.view.View) shownText(activity.mFlowLayout, "物流很快").getParent()).performClick();
        activity.editContent.setText("很合身");
        // Tapping nameRadioBtn is expected to produce anonymous = 1 in the stored record.
        activity.nameRadioBtn.performClick();
        activity.submit.performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // start() is called again only to reach the server's state. Assessments are keyed by the
        // order id and the goods id joined with a slash.
        JsonObject stored = apiserver.ApiServer.start().state().assessments.get("o1/g1");
        assertNotNull(stored);
        assertEquals(5, stored.get("goods_quality").getAsInt());
        assertEquals(4, stored.get("customer_service").getAsInt());
        assertEquals(3, stored.get("shipping_service").getAsInt());
        // Tags are compared as JSON text, so the order and the quoting have to match exactly.
        assertEquals("[\"物流很快\"]", stored.get("tags").toString());
        assertEquals("很合身", stored.get("content").getAsString());
        assertEquals(1, stored.get("anonymous").getAsInt());
    }
}
