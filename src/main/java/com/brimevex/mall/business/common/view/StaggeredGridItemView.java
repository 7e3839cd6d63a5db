/*
 * A goods card filled by setData and reused as rows are recycled, so each call closes the "not
 * interested" layer and replaces the click listener with one bound to the new goods. The layer is
 * found once in onFinishInflate, which has to have run before setData or an event can reach the
 * card. While attached to a window the card is registered on the event bus and closes the layer
 * whenever a StaggeredGridItemController.HideEvent is posted; it unregisters on detach.
 */
package com.brimevex.mall.business.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevex.mall.business.common.controller.StaggeredGridItemController;
import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.ResourceUtils;
import com.report.ReportPage;
import com.solrato.base.router.ArouterHelper;
import com.shoppingcat.awsl.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A goods card of the recommended-goods waterfall (the root of its layout): picture, name, price
 * and sales; a tap opens the goods, a long press shows the "not interested" layer, which a tap or
 * the page going out of sight closes.
 */
public class StaggeredGridItemView extends FrameLayout {
    /**
     * Set in onFinishInflate and null before it, so setData and hideNegativeLayout need an
     * inflated card.
     */
    private View negativeLayout;

    public StaggeredGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getStaggerGoodsLayoutId() {
        return R.layout.item_stagger_goods;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        negativeLayout = findViewById(R.id.stagger_negative_layout);
        // Tapping the layer closes it; the long-press listener returns true, which consumes the
        // press so no click follows it.
        negativeLayout.setOnClickListener(v -> negativeLayout.setVisibility(GONE));
        setOnLongClickListener(v -> {
            negativeLayout.setVisibility(VISIBLE);
            return true;
        });
    }

    public void setData(final GeneralGoodsEntity goods, final ReportPage page) {
        // A recycled card may still show the layer opened for its previous goods, so the layer is
        // closed first.
        negativeLayout.setVisibility(GONE);
        ImageLoader.getInstance().loadImage(goods.thumb_url, (ImageView) findViewById(R.id.stagger_goods_img));
        ((TextView) findViewById(R.id.stagger_goods_title)).setText(ResourceUtils.formatText(goods.goods_name));
        ((TextView) findViewById(R.id.stagger_goods_price)).setText("¥" + ResourceUtils.formatPrice(goods.min_price));
        TextView sales = findViewById(R.id.stagger_goods_sales);
        // Zero sales leave the text empty rather than showing a count.
        sales.setText(goods.sales > 0 ? ResourceUtils.formatCount(goods.sales, "人已买") : "");
        setOnClickListener(v -> {
            // A goods without an id does not navigate, so the tap does nothing.
            if (!TextUtils.isEmpty(goods.goods_id)) {
                ArouterHelper.getInstance().build("/app_support/goodsdetail", page, goods.posid)
                        .withString("goods_id", goods.goods_id).navigation(getContext());
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so cards that are off the window receive no HideEvent.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the bus from keeping a reference to the card after it
        // leaves the window.
        EventBusHelper.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, where changing visibility is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hideNegativeLayout(StaggeredGridItemController.HideEvent event) {
        negativeLayout.setVisibility(GONE);
    }
}
