/*
 * A ButterKnife-style binder that looks up each view an order-evaluation Activity needs and
 * assigns it to that Activity's fields. The constructor searches either the window's decor view or
 * a supplied root. Each lookup is required, so the layout must contain every listed id with a
 * compatible view type. unbind nulls every bound field exactly once, and any later call throws.
 */
package com.brimevex.mall.business.assessgoods;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrato.view.EditTextPlus;
import com.brimevex.mall.view.RatingBar;
import com.brimevex.mall.view.tagflowlayout.TagFlowLayout;
import com.shoppingcat.awsl.R;

/**
 * 订单评价
 */
public class AssessGoodsActivity_ViewBinding implements Unbinder {

    /**
     * This holds the Activity until unbind. A null value marks the bindings as cleared.
     */
    private AssessGoodsActivity target;

    @UiThread
    public AssessGoodsActivity_ViewBinding(AssessGoodsActivity target) {
        // Passing the decor view searches the whole window, including views outside the content
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AssessGoodsActivity_ViewBinding(AssessGoodsActivity target, View source) {
        this.target = target;

        // The quoted field description is the text the binding utility uses in its error message
        // when a view is missing or has the wrong type.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.evaluate_scrollView, "field 'scrollView'", ScrollView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // Some IDs come from the com.brinotia.imui resource class rather than the app's R. These
        // must stay in the layout this Activity inflates.
        target.mFlowLayout = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.comment_tags_view, "field 'mFlowLayout'", TagFlowLayout.class);
        target.editTextPlus = Utils.findRequiredViewAsType(source, R.id.edittext_plus, "field 'editTextPlus'", EditTextPlus.class);
        target.editContent = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.editContent, "field 'editContent'", EditText.class);

        // This group binds the product row and its quality rating: a rating bar plus an icon and a
        // hint view.
        target.goodsEvaluateCl = Utils.findRequiredViewAsType(source, R.id.goods_evaluate_cl, "field 'goodsEvaluateCl'", ConstraintLayout.class);
        target.goodsImgIv = Utils.findRequiredViewAsType(source, R.id.goods_img_iv, "field 'goodsImgIv'", ImageView.class);
        target.goodsNameTv = Utils.findRequiredViewAsType(source, R.id.goods_name_tv, "field 'goodsNameTv'", TextView.class);
        target.goodsSkuTv = Utils.findRequiredViewAsType(source, R.id.goods_sku_tv, "field 'goodsSkuTv'", TextView.class);
        target.goodsQualityTv = Utils.findRequiredViewAsType(source, R.id.goods_quality_tv, "field 'goodsQualityTv'", TextView.class);
        target.goodsQualityRb = Utils.findRequiredViewAsType(source, R.id.goods_quality_rb, "field 'goodsQualityRb'", RatingBar.class);
        target.goodsQualityImgIv = Utils.findRequiredViewAsType(source, R.id.goods_rb_img_iv, "field 'goodsQualityImgIv'", ImageView.class);
        target.goodsQualityHintTv = Utils.findRequiredViewAsType(source, R.id.goods_rb_hint_tv, "field 'goodsQualityHintTv'", ImageView.class);

        // The checkbox and label bound here appear together in the layout, and unbind clears them
        // in the same order.
        target.nameRadioBtn = Utils.findRequiredViewAsType(source, R.id.name_radio_btn, "field 'nameRadioBtn'", CheckBox.class);
        target.showNameTv = Utils.findRequiredViewAsType(source, R.id.show_name_tv, "field 'showNameTv'", TextView.class);

        target.mallNameTv = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.mall_name_tv, "field 'mallNameTv'", TextView.class);
        // The customer service, express packaging and shipping service rows each bind four views
        // in the same pattern: label, rating bar, icon and hint.
        target.customerServiceTv = Utils.findRequiredViewAsType(source, R.id.customer_service_tv, "field 'customerServiceTv'", TextView.class);
        target.customerServiceRb = Utils.findRequiredViewAsType(source, R.id.customer_service_rb, "field 'customerServiceRb'", RatingBar.class);
        target.customerServiceIv = Utils.findRequiredViewAsType(source, R.id.customer_service_iv, "field 'customerServiceIv'", ImageView.class);
        target.customerServiceHintTv = Utils.findRequiredViewAsType(source, R.id.customer_service_hint_tv, "field 'customerServiceHintTv'", ImageView.class);
        target.expressPkTv = Utils.findRequiredViewAsType(source, R.id.express_pk_tv, "field 'expressPkTv'", TextView.class);
        target.expressPkRb = Utils.findRequiredViewAsType(source, R.id.express_pk_rb, "field 'expressPkRb'", RatingBar.class);
        target.expressPkIv = Utils.findRequiredViewAsType(source, R.id.express_pk_iv, "field 'expressPkIv'", ImageView.class);
        target.expressPkHintTv = Utils.findRequiredViewAsType(source, R.id.express_pk_hint_tv, "field 'expressPkHintTv'", ImageView.class);
        target.shippingServiceTv = Utils.findRequiredViewAsType(source, R.id.shipping_service_tv, "field 'shippingServiceTv'", TextView.class);
        target.shippingServiceRb = Utils.findRequiredViewAsType(source, R.id.shipping_service_rb, "field 'shippingServiceRb'", RatingBar.class);
        target.shippingServiceIv = Utils.findRequiredViewAsType(source, R.id.shipping_service_iv, "field 'shippingServiceIv'", ImageView.class);
        target.shippingServiceHintTv = Utils.findRequiredViewAsType(source, R.id.shipping_service_hint_tv, "field 'shippingServiceHintTv'", ImageView.class);

        // These are the add-evaluation container and the submit area at the bottom of the screen.
        target.mallAddEvaluateCl = Utils.findRequiredViewAsType(source, R.id.mall_add_evaluate_cl, "field 'mallAddEvaluateCl'", ConstraintLayout.class);
        target.submitHintTv = Utils.findRequiredViewAsType(source, R.id.submit_hint_tv, "field 'submitHintTv'", TextView.class);
        target.submit = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.submit, "field 'submit'", Button.class);
        // findRequiredView returns a plain View with no type cast, so any view type with this id
        // is accepted.
        target.divideLine = Utils.findRequiredView(source, com.brinotia.imui.R.id.divide_line, "field 'divideLine'");

    }

    /**
     * CallSuper means any subclass that overrides unbind must call this implementation so that the
     * fields are still cleared.
     */
    @CallSuper
    @Override
    public void unbind() {
        AssessGoodsActivity target = this.target;
        // A second unbind call ends here, because target was nulled by the first call.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // The binder drops its own reference before the fields are cleared, so the binder no
        // longer holds the Activity.
        this.target = null;

        // Nulling each field releases the views so the Activity no longer references its view
        // hierarchy after unbinding. Every field bound in the constructor is listed here.
        target.scrollView = null;
        target.recyclerView = null;
        target.mFlowLayout = null;
        target.editTextPlus = null;
        target.editContent = null;
        target.goodsEvaluateCl = null;
        target.goodsImgIv = null;
        target.goodsNameTv = null;
        target.goodsSkuTv = null;
        target.goodsQualityTv = null;
        target.goodsQualityRb = null;
        target.goodsQualityImgIv = null;
        target.goodsQualityHintTv = null;
        target.nameRadioBtn = null;
        target.showNameTv = null;
        target.mallNameTv = null;
        target.customerServiceTv = null;
        target.customerServiceRb = null;
        target.customerServiceIv = null;
        target.customerServiceHintTv = null;
        target.expressPkTv = null;
        target.expressPkRb = null;
        target.expressPkIv = null;
        target.expressPkHintTv = null;
        target.shippingServiceTv = null;
        target.shippingServiceRb = null;
        target.shippingServiceIv = null;
        target.shippingServiceHintTv = null;
        target.mallAddEvaluateCl = null;
        target.submitHintTv = null;
        target.submit = null;
        target.divideLine = null;
    }


}
