/*
 * Builds a plain Dialog in code: a white vertical LinearLayout holding a title and one TextView
 * row per promotion, read from the parcelable goods argument. The current choice is found by
 * matching promotion ids. Tapping a row hands its Promotion to the ISelectPromotion callback and
 * then dismisses the dialog.
 */
package com.brimevex.mall.business.shoppingcar;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.business.goods.entity.Promotion;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.shoppingcar.callback.ISelectPromotion;

/**
 * Lists the promotions of a cart line (argument "goods"), the one it takes marked; a tap chooses
 * one and closes.
 */
public class SelectPromotionDialogFrgt extends DialogFragment {
    /**
     * Set by the caller before showing and not kept across recreation, so after a restore a tap
     * only closes the dialog.
     */
    private ISelectPromotion iSelectPromotion;

    public void setISelectPromotion(ISelectPromotion iSelectPromotion) {
        this.iSelectPromotion = iSelectPromotion;
    }

    public void show(FragmentManager manager) {
        // Uses a fixed tag for the fragment transaction.
        show(manager, "SelectPromotionDialogFrgt");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        // Converts 14dp to pixels; on a screen with density 3 this gives 42 px for every side of
        // the title and each row.
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        TextView title = new TextView(requireContext());
        title.setText("选择优惠");
        title.setTextSize(16);
        title.setTextColor(0xFF202020);
        title.setPadding(padding, padding, padding, padding);
        list.addView(title);
        // Without arguments, goods or promotions, only the title is shown.
        ShoppingCartResp.GoodsBean goods = getArguments() == null ? null : getArguments().getParcelable("goods");
        if (goods != null && goods.promotions != null) {
            for (Promotion promotion : goods.promotions) {
                // TextUtils.equals treats two nulls as equal, so a promotion with no id is marked
                // when the goods has no promotion id either.
                boolean selected = TextUtils.equals(promotion.promotion_id, goods.promotion_id);
                TextView row = new TextView(requireContext());
                row.setText((selected ? "✓ " : "") + promotion.label + "  " + promotion.desc);
                row.setTextColor(selected ? 0xFFFF3B30 : 0xFF202020);
                row.setPadding(padding, padding, padding, padding);
                // The listener captures the row's own Promotion, so each row reports its own
                // choice.
                row.setOnClickListener(v -> {
                    if (iSelectPromotion != null) {
                        iSelectPromotion.onSelectPromotion(promotion);
                    }
                    // dismissAllowingStateLoss avoids an exception when the tap comes after the
                    // state has been saved.
                    dismissAllowingStateLoss();
                });
                list.addView(row);
            }
        }
        dialog.setContentView(list);
        return dialog;
    }
}
