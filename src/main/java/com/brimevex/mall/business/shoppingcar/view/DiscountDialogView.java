/*
 * A bubble-shaped view that lists discounts: each DiscountDetail becomes one row with its name and
 * the amount shown as a negative yuan value. init inflates the layout, binds
 * discountContainerLayout through ButterKnife, and sets the background, orientation and minimum
 * size. setDiscount rebuilds the rows on each call.
 */
package com.brimevex.mall.business.shoppingcar.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brimevex.mall.model.bean.DiscountDetail;
import com.brimevex.mall.utils.DensityUtils;
import com.shoppingcat.awsl.R;

import java.text.DecimalFormat;
import java.util.List;

public class DiscountDialogView extends LinearLayout {


    @BindView(R.id.discountContainerLayout)
    LinearLayout discountContainerLayout;


    public DiscountDialogView(Context context) {
        super(context);
        init();
    }

    public DiscountDialogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscountDialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_discount_detail, this);
        ButterKnife.bind(this);

        setBackground(getResources().getDrawable(R.drawable.qipao));
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        setMinimumHeight(DensityUtils.dp2px(120));
        setMinimumWidth(DensityUtils.dp2px(160));

    }


    /**
     * Old rows are removed before the new ones are added, so calling this again replaces the list
     * and does not append to it.
     */
    public void setDiscount(List<DiscountDetail> discoundList) {

        if (discountContainerLayout == null) {
            return;
        }

        discountContainerLayout.removeAllViews();

        for (DiscountDetail discountDetail : discoundList) {

            // A null entry ends the whole method. Rows already added stay, and later entries are
            // not shown.
            if (discountDetail == null) {
                return;
            }

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_discount, null);

            TextView txtDiscountTip = view.findViewById(R.id.txtDiscountTip);
            TextView txtDiscount = view.findViewById(R.id.txtDiscount);

            txtDiscountTip.setText(discountDetail.name);
            txtDiscount.setText(format(discountDetail.amount));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DensityUtils.dp2px(10);
            discountContainerLayout.addView(view, lp);
        }
    }


    /**
     * Field initializers run before any constructor body, so this is ready before init or
     * setDiscount can use it.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("########.##");

    /**
     * The amount is in cents, and the pattern drops trailing zeros. For example, 1250 gives
     * "-¥12.5", 1200 gives "-¥12", and 1 gives "-¥0.01".
     */
    private String format(double amount) {
        return "-¥" + decimalFormat.format(amount / 100);
    }


}
