/*
 * Shows a coupon message as a title line and an amount-plus-condition line, both read from the
 * message's ext JSON rather than its content, and asks for its headers to be hidden.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;

import org.json.JSONObject;

/**
 * The shop's coupon (type 1006, the app's own; ext {title, amount, condition}).
 */
public class CouponViewHolder extends BaseViewHolder {
    private TextView txtCouponTitle, txtCouponCondition;

    public CouponViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        txtCouponTitle = (TextView) findViewFromContentViewById(R.id.txtCouponTitle);
        txtCouponCondition = (TextView) findViewFromContentViewById(R.id.txtCouponCondition);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_coupon;
    }

    @Override
    public void convert(Msg msg, int position) {
        JSONObject coupon;
        // Any exception while parsing ext leaves an empty object, so optString yields empty
        // strings and the row still binds.
        try {
            coupon = new JSONObject(msg.getExt());
        } catch (Exception e) {
            coupon = new JSONObject();
        }
        txtCouponTitle.setText(coupon.optString("title"));
        // Amount "10" and condition "over 99" give "¥10  over 99", with two spaces between them;
        // with neither key the line is the yen sign and two spaces.
        txtCouponCondition.setText("¥" + coupon.optString("amount") + "  " + coupon.optString("condition"));
    }

    @Override
    public boolean hideHeaders() {
        return true;
    }
}
