/*
 * Builds the styled price text as one SpannableStringBuilder: a size span on the symbol, another
 * on the formatted price, plain text for the extras, and an optional colour span over all of it.
 * getInstance hands out one shared instance that keeps no state, so calls from different views
 * don't interfere.
 */
package com.brimevex.mall.business.common.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.brimevex.mall.utils.ResourceUtils;

/**
 * The price label of a goods: "¥" and the price (in fen), then the coins and diamonds it also
 * costs, if any.
 */
public class PriceHelper {
    private static final PriceHelper INSTANCE = new PriceHelper();

    public static PriceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * prefix (or "¥") in symbolSizeSp, the price in priceSizeSp, then " +n金币" / " +n钻石" and the
     * suffix; color 0 keeps the view's colour.
     */
    public CharSequence getSpannableString(Context context, String prefix, long price, long coin, long diamond,
                                           int color, int symbolSizeSp, String suffix, int priceSizeSp) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(TextUtils.isEmpty(prefix) ? "¥" : prefix);
        // The span covers 0 to the current length before anything else is appended, so it sizes
        // only the symbol; the true flag makes symbolSizeSp a dip value rather than pixels.
        builder.setSpan(new AbsoluteSizeSpan(symbolSizeSp, true), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // start marks where the price begins, so its span leaves the symbol alone; with the
        // default "¥", start is 1.
        int start = builder.length();
        builder.append(ResourceUtils.formatPrice(price));
        builder.setSpan(new AbsoluteSizeSpan(priceSizeSp, true), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Coins and diamonds get no size span, so they keep the view's own text size; amounts of
        // zero or below are left out.
        if (coin > 0) {
            builder.append(" +").append(String.valueOf(coin)).append("金币");
        }
        if (diamond > 0) {
            builder.append(" +").append(String.valueOf(diamond)).append("钻石");
        }
        if (!TextUtils.isEmpty(suffix)) {
            builder.append(suffix);
        }
        // The colour span is set last so that it also covers the coin, diamond and suffix text.
        if (color != 0) {
            builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
