/*
 * Drives the cart's bottom bar: the select-all checkbox, the checkout button with its item count,
 * the total and discount text, and a popup of discount details. User actions go back to
 * ShoppingCarFragment (select all, pay, delete or move the checked items). The fragment pushes
 * state in through updateCount, updatePriceAndDiscount, changeAllButtonChecked and editModel.
 * updatePriceAndDiscount fills discountBeans, which showDiscountDialog later hands to the popup's
 * view.
 */
package com.brimevex.mall.business.shoppingcar.helper;

import android.app.Dialog;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.view.helper.BaseViewHelper;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.shoppingcar.view.DiscountDialogView;
import com.brimevex.mall.model.bean.CalculatePriceResp;
import com.brimevex.mall.model.bean.DiscountDetail;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.DialogUtils;
import com.brimevex.mall.utils.ResourceUtils;
import com.shoppingcat.awsl.R;
import com.tujin.base.layout.ViewReplacer;

import java.util.ArrayList;
import java.util.List;

/**
 *  购物车底部布局
 **/
public class CartBottomHelper extends BaseViewHelper {

    @BindView(R.id.bottom_all_check)
    CheckBox bottomAllCheck;
    @BindView(R.id.bottom_label)
    TextView bottomLabel;
    @BindView(R.id.bottom_group_n)
    LinearLayout bottomGroupN;
    @BindView(R.id.bottom_layout)
    ConstraintLayout bottomLayout;
    @BindView(R.id.total_price)
    TextView totalPrice;
    @BindView(R.id.discount_price)
    TextView discountPrice;
    @BindView(R.id.discountLayout)
    LinearLayout discountLayout;
    @BindView(R.id.priceLayout)
    LinearLayout priceLayout;
    @BindView(R.id.submit_btn)
    Button submitBtn;

    ViewReplacer modelTool;
    ShoppingCarFragment fragment;
    View editView;

    /**
     * bottomGroupN and priceLayout are used right after super, so the bound views must already be
     * in place. onClickListener is non-null here because field initializers run before the rest of
     * the constructor body. The bar starts hidden.
     */
    public CartBottomHelper(Context context, View view, ShoppingCarFragment fragment) {
        super(context, view);
        this.fragment = fragment;
        modelTool = new ViewReplacer(bottomGroupN);
        editView = View.inflate(getContext(), R.layout.view_car_bottom_edit, null);
        editView.findViewById(R.id.move_to_collect).setOnClickListener(onClickListener);
        editView.findViewById(R.id.del_all_check).setOnClickListener(onClickListener);
        priceLayout.setOnClickListener(view1 -> showDiscountDialog());
        this.view.setVisibility(View.GONE);
    }

    public void setVisibility(int visibility) {
        this.view.setVisibility(visibility);
    }

    @OnClick(R.id.bottom_all_check)
    public void allCheckedChanged(CheckBox bottomAllCheck) {
        fragment.allCheckedChanged(bottomAllCheck.isChecked());
    }

    @OnClick(R.id.submit_btn)
    public void gotoPay() {
        fragment.gotoPay();
    }

    /**
     * Shared by the edit bar's two buttons. move_to_collect passes true, del_all_check passes
     * false, and any other id also falls through with false.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isCollect = false;
            switch (v.getId()) {
                case R.id.del_all_check:
                    isCollect = false;
                    break;
                case R.id.move_to_collect:
                    isCollect = true;
                    break;
            }
            if (fragment != null) {
                fragment.delAllChecked(isCollect);
            }
        }
    };

    @Override
    public int layoutId() {
        return R.layout.view_car_bottom;
    }


    /**
     * 更新商品数量
     */
    public void updateCount(int count) {
        // For example, a count of 3 gives " 去结算（3）".
        submitBtn.setText(String.format(" 去结算（%s）", count));
    }


    /**
     * Passing null hides the discount row and shows a total of 0.
     */
    public void reset() {
        updateCount(0);
        updatePriceAndDiscount(null, 0);
    }


    /**
     * With no priceResp, totalPriceFen is shown as the total. Otherwise the payment price and the
     * total discount are shown. The discount row is visible only when priceResp exists and its
     * total discount is nonzero.
     */
    public void updatePriceAndDiscount(CalculatePriceResp priceResp, long totalPriceFen) {
        discountLayout.setVisibility(priceResp == null || priceResp.getTotal_discount() == 0 ?
                View.GONE : View.VISIBLE);
        if (priceResp == null) {
            CharSequence price = "总计: ¥ " + ResourceUtils.formatPrice(totalPriceFen);
            SpannableString spannableString = new SpannableString(price);
            // "总计: " is 4 characters, so the label (indices 0 to 4) is dark and drawn at 85% size,
            // "¥ " (indices 4 to 6) at 65%, and the amount keeps the default style.
            spannableString.setSpan(new ForegroundColorSpan(0xFF202020),
                    0, "总计: ".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.85f), 0,
                    "总计: ".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.65f), "总计: ".length(),
                    ("总计: " + "¥ ").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            totalPrice.setText(spannableString);
            return;
        }
        // The list is refilled only when the response carries discount details. Null entries are
        // skipped, so the dialog never receives a null item.
        if (!CollectionUtils.isEmpty(priceResp.getDiscount_detail())) {
            discountBeans.clear();
            for (DiscountDetail detail : priceResp.getDiscount_detail()) {
                if (detail == null) {
                    continue;
                }
                discountBeans.add(detail);
            }
        }
        CharSequence price = "总计: ¥ " + ResourceUtils.formatPrice(priceResp.getPayment_price());
        SpannableString spannableString = new SpannableString(price);
        spannableString.setSpan(new ForegroundColorSpan(0xFF202020),
                0, "总计: ".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.85f), 0,
                "总计: ".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.65f), "总计: ".length(),
                ("总计: " + "¥ ").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        totalPrice.setText(spannableString);

        // "优惠减: ¥ " is 7 characters, and all of it is drawn at 85% size.
        CharSequence discountP = "优惠减: ¥ " + ResourceUtils.formatPrice(priceResp.getTotal_discount());
        spannableString = new SpannableString(discountP);
        spannableString.setSpan(new RelativeSizeSpan(0.85f), 0,
                ("优惠减: " + "¥ ").length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        discountPrice.setText(spannableString);
    }

    public void changeAllButtonChecked(boolean checked) {
        bottomAllCheck.setChecked(checked);
    }


    /**
     * modelTool was built on bottomGroupN. Edit mode passes editView to replace, and leaving edit
     * mode calls restore.
     */
    public void editModel(boolean isEditable) {
        if (isEditable) {
            modelTool.replace(editView);
        } else {
            modelTool.restore();
        }
    }

    /**
     * Toggles first and then forwards, so a tap on the spare area acts like a tap on the checkbox.
     */
    @OnClick(R.id.space_click)
    public void onViewClicked() {
        bottomAllCheck.toggle();
        allCheckedChanged(bottomAllCheck);
    }

    private Dialog discountDialog;
    private DiscountDialogView discountDialogView;

    private List<DiscountDetail> discountBeans = new ArrayList<>();

    private void showDiscountDialog() {

        // The popup opens only while the discount row is visible, or when that row is not bound.
        if (discountLayout == null || discountLayout.getVisibility() == View.VISIBLE) {
            if (fragment == null) {
                return;
            }
            // The dialog and its view are created once and then reused; only the discount list is
            // refreshed on each show.
            if (discountDialogView == null) {
                discountDialogView = new DiscountDialogView(fragment.getActivity());
            }
            if (discountDialog == null) {
                discountDialog = DialogUtils.createDialog(context, discountDialogView);
            }
            discountDialogView.setDiscount(discountBeans);
            Window window = discountDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            int[] location = new int[2];
            priceLayout.getLocationOnScreen(location);
            lp.x = DensityUtils.dpToPx(40.0f);
            // With BOTTOM gravity, y is the distance from the screen's bottom edge. For example, a
            // 2000 px screen, priceLayout top at 1800 and height 100 give y = 2000 - 1800 + 100 =
            // 300, which puts the popup's bottom 100 px above priceLayout. x keeps it 40 dp from
            // the right edge, and dimAmount 0 leaves the background undimmed.
            lp.y = DensityUtils.getScreenHeight(context) - location[1] + priceLayout.getMeasuredHeight();
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lp.dimAmount = 0f;
            window.setAttributes(lp);
            discountDialog.show();
        }
    }
}
