package com.brimevex.mall.utils;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.brimevex.mall.app.MainApp;

import java.math.BigDecimal;

/**
 * Strings of the app's resources and the text forms of prices (in fen), counts and styled labels.
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return MainApp.getContext().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return MainApp.getContext().getString(resId, args);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
    }

    /** A text to show: null becomes "", surrounding blanks go. */
    public static String formatText(String text) {
        return text == null ? "" : text.trim();
    }

    public static String normalize(String text) {
        return formatText(text);
    }

    /**
     * prefix + text + suffix, with prefix and suffix in sizeSp (0: unchanged) and color (0:
     * unchanged), the text bold when style is 1.
     */
    public static CharSequence formatText(int sizeSp, int color, String prefix, String text, String suffix, int style) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(builder, prefix, sizeSp, color, 0);
        append(builder, text, 0, 0, style);
        append(builder, suffix, sizeSp, color, 0);
        return builder;
    }

    private static void append(SpannableStringBuilder builder, String part, int sizeSp, int color, int style) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        int start = builder.length();
        builder.append(part);
        int end = builder.length();
        if (sizeSp > 0) {
            builder.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (color != 0) {
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style == 1) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Sets a price label: see {@link #formatText(int, int, String, String, String, int)}. */
    public static void formatText(TextView view, int sizeSp, int color, String prefix, String text, String suffix, int style) {
        if (view != null) {
            view.setText(formatText(sizeSp, color, prefix, text, suffix, style));
        }
    }

    public static void setPriceSpan(TextView view, int sizeSp, int color, String prefix, String text, String suffix, int style) {
        formatText(view, sizeSp, color, prefix, text, suffix, style);
    }

    public static void setPriceText(TextView view, int sizeSp, int color, String prefix, String text, String suffix, int style) {
        formatText(view, sizeSp, color, prefix, text, suffix, style);
    }

    /** A price in fen as yuan, without trailing zeros: 1250 gives "12.5". */
    public static String formatPrice(double fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    public static String formatPrice(long fen) {
        return formatPrice((double) fen);
    }

    /** "¥" in sizeSp before the price. */
    public static CharSequence formatPriceWithSize(int sizeSp, double fen) {
        return formatText(sizeSp, 0, "¥", formatPrice(fen), "", 0);
    }

    /** The sales text the server gives, else the count. */
    public static String formatSales(long sales, String salesText) {
        return TextUtils.isEmpty(salesText) ? formatCount(sales, "") : salesText;
    }

    /** A count, in 万 from ten thousand on (12345 gives "1.2万"), then the unit. */
    public static String formatCount(long count, String unit) {
        String text = count < 10000 ? String.valueOf(count)
                : BigDecimal.valueOf(count).movePointLeft(4).setScale(1, BigDecimal.ROUND_DOWN)
                .stripTrailingZeros().toPlainString() + "万";
        return text + (unit == null ? "" : unit);
    }

    /** The discount of a goods, in fen: "优惠¥5". */
    public static String formatDiscountText(int fen) {
        return "优惠¥" + formatPrice(fen);
    }
}
