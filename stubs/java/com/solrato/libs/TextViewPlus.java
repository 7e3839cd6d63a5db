// Stand-in for the maker's view library (com.solrato.libs): a text view that shows tags before its text.
package com.solrato.libs;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * setTextWithTags(text, tags) shows each tag as a small red label, then the text; the labels'
 * text is sized from setImgHeightInPx.
 */
public class TextViewPlus extends TextView {
    private int imgHeightPx;

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgHeightInPx(int heightPx) {
        imgHeightPx = heightPx;
    }

    public void setTextWithTags(String text, List<String> tags) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (tags != null) {
            for (String tag : tags) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                int start = builder.length();
                builder.append(' ').append(tag).append(' ');
                int end = builder.length();
                builder.setSpan(new BackgroundColorSpan(0xFFFF3B30), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(0xFFFFFFFF), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (imgHeightPx > 0) {
                    builder.setSpan(new AbsoluteSizeSpan(imgHeightPx * 3 / 4), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                builder.append(' ');
            }
        }
        if (text != null) {
            builder.append(text);
        }
        setText(builder);
    }
}
