/*
 * Binds a goods card from the message's JSON content, showing the name as it is and the price
 * formatted by its money type. The parser and price helpers are package-level statics that
 * OrderViewHolder also calls, so a change to them changes order rows too.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.brimevex.mall.utils.ResourceUtils;
import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;

import org.json.JSONObject;

/**
 * A goods card (type 5; content {id, name, price, money_type ...}). A tap opens the goods page.
 */
public class GoodsViewHolder extends BaseViewHolder {
    protected TextView txtGoodsName, txtGoodsPrice;

    public GoodsViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        txtGoodsName = (TextView) findViewFromContentViewById(R.id.txtGoodsName);
        txtGoodsPrice = (TextView) findViewFromContentViewById(R.id.txtGoodsPrice);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_goods;
    }

    @Override
    public void convert(Msg msg, int position) {
        JSONObject card = content(msg);
        txtGoodsName.setText(card.optString("name"));
        txtGoodsPrice.setText(priceText(card.optString("price"), card.optString("money_type")));
    }

    /**
     * Falls back to an empty object on any exception, so callers can read fields with optString
     * without null checks.
     */
    static JSONObject content(Msg msg) {
        try {
            return new JSONObject(msg.getContent());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The price in fen of money type 0, or coins (1) or diamonds (2). */
    static String priceText(String price, String moneyType) {
        double value;
        try {
            // A price that is not a number gives an empty price text; this includes the empty
            // string that a missing key yields.
            value = Double.parseDouble(price);
        } catch (Exception e) {
            return "";
        }
        if ("1".equals(moneyType)) {
            // Coins and diamonds drop any fraction through the long cast: "12.7" with type "1"
            // shows 12 followed by the coin label.
            return (long) value + "金币";
        } else if ("2".equals(moneyType)) {
            return (long) value + "钻石";
        }
        return "¥" + ResourceUtils.formatPrice(value);
    }
}
