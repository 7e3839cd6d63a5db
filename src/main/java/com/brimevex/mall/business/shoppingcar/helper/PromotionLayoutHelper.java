/*
 * Builds and runs a promotion picker inside a given LinearLayout: a RecyclerView of promotion
 * rows, with a single-line tip text below it. Callers feed it through updatePromotionList, which
 * sets the list height, the rows, the tip and whether the container shows. The id in
 * system_promotion_id decides which row is drawn as selected. Tapping an unselected row reports it
 * through ISelectPromotion, moves the selection to it and redraws every row. Tapping the selected
 * row, or its link text, calls IBuyMore unless that promotion is already reached.
 */
package com.brimevex.mall.business.shoppingcar.helper;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrato.base.utils.CollectionUtils;
import com.brimevex.mall.business.goods.entity.Promotion;
import com.brimevex.mall.business.shoppingcar.callback.ISelectPromotion;
import com.brimevex.mall.utils.DensityUtils;
import com.shoppingcat.awsl.R;

import java.util.List;

public class PromotionLayoutHelper {
    private LinearLayout container;
    private Context context;
    /**
     * Row heights in dp: 35 for a plain row and 55 for a row that also shows remind text.
     */
    private final int minHeightOfCell = 35;
    private final int minHeightOfCellWithRemind = 55;
    private DiscountAdapter adapter;
    private RecyclerView recyclerView;
    private TextView discountTip;
    /**
     * Id of the promotion drawn as selected; it is set by updatePromotionList and replaced when a
     * row is tapped.
     */
    private String system_promotion_id;
    private ISelectPromotion iSelectPromotion;

    public PromotionLayoutHelper(LinearLayout container) {
        this.container = container;
        if (container != null) {
            context = container.getContext();
        }
        // If container is null, init returns at once and builds no views.
        init();
    }

    private void init() {
        if (container == null) return;

        // Any old children are removed first, so the container holds only the list and then the
        // tip, in that order.
        container.removeAllViews();
        recyclerView = new RecyclerView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(minHeightOfCell));
        lp.topMargin = DensityUtils.dp2px(5);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        container.addView(recyclerView, lp);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DiscountAdapter(R.layout.item_discount);
        recyclerView.setAdapter(adapter);

        discountTip = new TextView(context);
        discountTip.setClickable(true);
        discountTip.setTextColor(Color.parseColor("#FF5A85"));
        discountTip.setTextSize(12);
        discountTip.setSingleLine();
        discountTip.setEllipsize(TextUtils.TruncateAt.END);
        discountTip.setPadding(
                DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15), DensityUtils.dp2px(5));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtils.dp2px(39);
        container.addView(discountTip, layoutParams);

        // The newly created adapter holds no rows yet, so the container starts hidden until
        // updatePromotionList gets a non-empty list.
        if (adapter != null && CollectionUtils.isEmpty(adapter.getData())) {
            container.setVisibility(View.GONE);
        }
    }

    public void updatePromotionList(List<Promotion> promotionList, String discountTipStr, String systemPromotionId) {
        this.system_promotion_id = systemPromotionId;
        // The height is set before the data, so the list has its final size when the new rows are
        // laid out.
        adjustRecyclerViewHeight(promotionList);
        if (adapter != null) {
            adapter.setNewData(promotionList);
        }

        if (TextUtils.isEmpty(discountTipStr)) {
            discountTip.setVisibility(View.GONE);
        } else {
            discountTip.setVisibility(View.VISIBLE);
            discountTip.setText(discountTipStr);
        }

        // Visibility follows only the list: a tip with no promotions still stays hidden.
        if (CollectionUtils.isEmpty(promotionList)) {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        } else {
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empties the adapter's own list in place and redraws. The selected id, the tip and the list
     * height are left as they are.
     */
    public void reset() {
        container.setVisibility(View.GONE);
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    // Sizes the list to at most three rows; rows with a remind text are taller.
    private void adjustRecyclerViewHeight(List<Promotion> promotionList) {
        // Worked example: three promotions where only the second has remind_text give 35 + 55 + 35
        // = 125 dp. With five promotions, only the first three are counted and the rest scroll.
        // Null entries add nothing, and an empty or null list gets one plain row, 35 dp.
        int count = 35;
        if (CollectionUtils.isEmpty(promotionList)) {
            count = minHeightOfCell;
        } else {
            int size = promotionList.size();
            if (size >= 3) {
                size = 3;
            }

            count = 0;
            for (int i = 0; i < size; i++) {
                Promotion promotion = promotionList.get(i);
                if (promotion != null) {
                    if (TextUtils.isEmpty(promotion.remind_text)) {
                        count += minHeightOfCell;
                    } else {
                        count += minHeightOfCellWithRemind;
                    }
                }
            }
        }
        // The cast holds because init added recyclerView to the container with
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        lp.height = DensityUtils.dp2px(count);
        recyclerView.setLayoutParams(lp);
    }

    /**
     * Both callbacks are optional; with no listener set, the call does nothing.
     */
    private void buyMore(Promotion promotion) {
        if (iBuyMore != null) {
            iBuyMore.buyMore(promotion);
        }
    }

    private void selectPromotion(Promotion promotion) {
        if (iSelectPromotion != null) {
            iSelectPromotion.onSelectPromotion(promotion);
        }
    }

    public void setISelectPromotion(ISelectPromotion iSelectPromotion) {
        this.iSelectPromotion = iSelectPromotion;
    }

    private class DiscountAdapter extends BaseQuickAdapter<Promotion, BaseViewHolder> {
        /**
         * The promotion whose selected flag this adapter last set. It is cleared when a different
         * row is chosen.
         */
        Promotion currentSelectedPromotion;

        DiscountAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Promotion promotion) {
            final View itemView = helper.getView(R.id.promotionLayout);
            final TextView detail = (TextView) helper.getView(R.id.txtDiscountDetail);
            TextView label = (TextView) helper.getView(R.id.txtDiscountType);
            TextView btnCheckDiscount = (TextView) helper.getView(R.id.txtCouDan);
            final CheckBox checkBox = (CheckBox) helper.getView(com.brinotia.im.R.id.checkbox);
            label.setText(promotion.label);
            detail.setText(promotion.desc);

            TextView txtRemind = (TextView) helper.getView(R.id.txtRemind);
            if (TextUtils.isEmpty(promotion.remind_text)) {
                txtRemind.setVisibility(View.GONE);
            } else {
                txtRemind.setVisibility(View.VISIBLE);
                txtRemind.setText(promotion.remind_text);
            }

            // Recycled row views keep the listeners and state of their last bind, so the link text
            // and checkbox are reset first on every bind.
            btnCheckDiscount.setVisibility(View.VISIBLE);
            btnCheckDiscount.setText(promotion.link_text);
            btnCheckDiscount.setClickable(false);
            btnCheckDiscount.setOnClickListener(null);

            checkBox.setClickable(false);
            checkBox.setOnClickListener(null);

            // The row whose id matches system_promotion_id becomes the current selection, even
            // when its selected flag was false.
            if (TextUtils.equals(system_promotion_id, promotion.promotion_id)) {
                currentSelectedPromotion = promotion;
                currentSelectedPromotion.selected = true;

                // A reached promotion hides its link. Otherwise the link is drawn dark and leads
                // to buyMore. Setting a click listener makes the view clickable again after the
                // setClickable(false) above.
                if (promotion.reach) {
                    btnCheckDiscount.setVisibility(View.GONE);
                } else {
                    btnCheckDiscount.setText(promotion.link_text);
                    btnCheckDiscount.setTextColor(0xFF202020);
                    btnCheckDiscount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buyMore(promotion);
                        }
                    });
                }

                checkBox.setChecked(true);
                detail.setTextColor(0xFF202020);
                txtRemind.setTextColor(0xFFFF0E48);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unchecking only clears local state, including the row's selected flag,
                        // and reports null.
                        checkBox.setChecked(false);
                        promotion.selected = false;
                        selectPromotion(null);
                        currentSelectedPromotion = null;
                    }
                });
            } else {
                // Unselected rows are greyed out, and a tap on their checkbox is passed to the
                // row.
                if (promotion.reach) {
                    btnCheckDiscount.setVisibility(View.GONE);
                }

                checkBox.setChecked(false);
                detail.setTextColor(0xFF999999);
                txtRemind.setTextColor(0xFF999999);
                btnCheckDiscount.setTextColor(0xFF999999);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemView.performClick();
                    }
                });
            }

            // On the selected row, a tap only asks to buy more, and only while the promotion is
            // not reached. On any other row, a tap reports the row first, then moves the flag and
            // the id to it. notifyDataSetChanged then rebinds all rows, so the old row turns grey.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (promotion.selected) {
                        if (promotion.reach) return;

                        buyMore(promotion);
                    } else {
                        selectPromotion(promotion);
                        promotion.selected = true;

                        if (currentSelectedPromotion != null) {
                            currentSelectedPromotion.selected = false;
                        }

                        currentSelectedPromotion = promotion;
                        system_promotion_id = promotion.promotion_id;

                        notifyDataSetChanged();
                    }

                }
            });
        }
    }

    /**
     * Optional listener for the buy-more action, set through setIBuyMore.
     */
    private IBuyMore iBuyMore;

    public void setIBuyMore(IBuyMore iBuyMore) {
        this.iBuyMore = iBuyMore;
    }

    public interface IBuyMore {
        void buyMore(Promotion promotion);
    }
}
