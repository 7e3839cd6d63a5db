/*
 * Builds a full-width dialog anchored to the bottom from dialog_live_coupon, fills a RecyclerView
 * with the given coupons, and wires the close icon and each row's receive button. Tapping receive
 * reports a click, then calls LiveApi.receiveCoupon with the live id given through setLiveId. On
 * success it marks the coupon received and redraws that row, which disables its button. setLiveId
 * has to be called before the first tap, or the request carries a null live id. show does nothing
 * while the activity is finishing.
 */
package com.brimevex.mall.business.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brimevex.mall.entity.CouponEntity;
import com.brimevex.mall.model.net.LiveApi;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.report.ReportPage;
import com.shoppingcat.awsl.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The coupons of a live room in a bottom sheet: amount, condition and validity of each, and a
 * button that receives it (once).
 */
public class LiveCouponDialogView {
    private final Activity mActivity;
    private final ReportPage mPage;
    private final Dialog mDialog;
    private final TextView mTitleView;
    private String mLiveId;

    public LiveCouponDialogView(Activity activity, List<CouponEntity> coupons, ReportPage page) {
        mActivity = activity;
        mPage = page;
        mDialog = new Dialog(activity, R.style.SharePopupDialog);
        mDialog.setContentView(R.layout.dialog_live_coupon);
        mDialog.setCanceledOnTouchOutside(true);
        // getWindow can return null, so bottom gravity and full width are applied only when a
        // window exists.
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mTitleView = mDialog.findViewById(R.id.live_coupon_title_tv);
        mDialog.findViewById(R.id.live_coupon_close_iv).setOnClickListener(v -> dismiss());
        RecyclerView list = mDialog.findViewById(R.id.live_coupon_rv);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CouponAdapter adapter = new CouponAdapter(coupons);
        // Child clicks come from the receive button registered in convert; the typed adapter
        // captured here is used instead of the listener's own adapter argument.
        adapter.setOnItemChildClickListener((a, view, position) -> receive(adapter, position));
        list.setAdapter(adapter);
    }

    public void setLiveId(String liveId) {
        mLiveId = liveId;
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {
        if (!mActivity.isFinishing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void receive(CouponAdapter adapter, int position) {
        CouponEntity coupon = adapter.getItem(position);
        // Coupons already marked received are skipped, so tapping a received row sends nothing.
        if (coupon == null || coupon.received) {
            return;
        }
        // The reported position is 1-based: row 0 is reported as live_coupon.1.
        ReportDataUtils.reportClick("receive_coupon", "1", coupon.coupon_id, mPage, "live_coupon." + (position + 1), null);
        LiveApi.service().receiveCoupon(mLiveId, coupon.coupon_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.success()) {
                        // The entity itself is changed, so the row still shows as received when it
                        // is rebound after scrolling.
                        coupon.received = true;
                        adapter.notifyItemChanged(position);
                        ToastUtils.show("领取成功");
                    } else {
                        // On failure the answer's own message is shown; a transport error shows a
                        // fixed text instead.
                        ToastUtils.show(response.getMessage());
                    }
                }, error -> ToastUtils.show("网络连接失败，请稍后重试！"));
    }

    private static class CouponAdapter extends BaseQuickAdapter<CouponEntity, BaseViewHolder> {

        CouponAdapter(List<CouponEntity> data) {
            super(R.layout.item_live_coupon, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CouponEntity coupon) {
            helper.setText(R.id.coupon_amount_tv, "¥" + formatAmount(coupon.amount));
            // A threshold above zero shows a text built around the formatted threshold; zero or
            // below shows a fixed text.
            helper.setText(R.id.coupon_condition_tv, coupon.threshold > 0 ? "满" + formatAmount(coupon.threshold) + "可用" : "无门槛");
            helper.setText(R.id.coupon_title_tv, coupon.title);
            helper.setText(R.id.coupon_valid_tv, coupon.valid_text);
            helper.setText(R.id.coupon_receive_tv, coupon.received ? "已领取" : "领取");
            // A received coupon's button is disabled so it cannot fire again; receive also checks
            // the flag.
            helper.getView(R.id.coupon_receive_tv).setEnabled(!coupon.received);
            helper.addOnClickListener(R.id.coupon_receive_tv);
        }

        private static String formatAmount(double amount) {
            // Compares the value with its whole part: 5.0 prints as 5, while 5.5 or 12.50 keep
            // String.valueOf(double) and print as 5.5 and 12.5.
            return amount == (long) amount ? String.valueOf((long) amount) : String.valueOf(amount);
        }
    }
}
