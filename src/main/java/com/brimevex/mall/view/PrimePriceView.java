/*
 * Shows a membership price as an icon followed by up to two text slots, choosing on each measure
 * pass which of three price strings fit the available width. setPrices stores the strings and
 * marks the layout dirty. onMeasure then calls layoutTexts whenever that flag is set or the width
 * changes, and layoutTexts merges or drops parts before handing the result to setTexts. Fitting
 * works on local copies and leaves the stored strings unchanged, so a later width change starts
 * again from the full set.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevex.mall.app.R;
import com.brimevex.mall.utils.DensityUtils;

/**
 * 会员价格
 */

public class PrimePriceView extends RoundAngleLayout {
    private TextView leftText;
    private TextView rightText;
    private ImageView leftIcon;

    /**
     * Set by setPrices and cleared only at the end of a completed fit; when layoutTexts hides the
     * view and returns early, the flag stays set.
     */
    private boolean layoutDirty = false;
    private String leftPrice;
    private String rightPrice;
    private String middlePrice;
    /**
     * Width from the last spec seen in onMeasure; a repeat pass at the same width skips the fit
     * unless layoutDirty is set.
     */
    private int lastWidth = 0;

    public PrimePriceView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
        setRadius(0, DensityUtils.dp2px(2.0F), 0, DensityUtils.dp2px(2.0F));
    }

    public PrimePriceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.layout_prime_price, this, true);
        leftIcon = findViewById(R.id.prime_text_left_ig);
        leftText = findViewById(R.id.prime_discount_text);
        rightText = findViewById(R.id.prime_discount_mark);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PrimePriceView);
        // allTextSize is read in pixels, defaulting to 11 dp converted to pixels, and is applied
        // to both slots with COMPLEX_UNIT_PX so it is not scaled a second time.
        float textSize = typedArray.getDimension(R.styleable.PrimePriceView_allTextSize, DensityUtils.dip2px(context, 11.0F));
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (lastWidth != width || layoutDirty) {
            lastWidth = width;
            layoutTexts(leftPrice, middlePrice, rightPrice, width);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void layoutTexts(String leftPrice, String middlePrice, String rightPrice, int width) {
        // With zero width or all three parts empty, the whole view is hidden; setPrices is what
        // makes it visible again.
        if (width == 0 || TextUtils.isEmpty(leftPrice + middlePrice + rightPrice)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // Both spec arguments are 0, an UNSPECIFIED spec, so the icon reports its natural width,
        // which is reserved ahead of the texts.
        leftIcon.measure(0, 0);
        int iconWidth = leftIcon.getMeasuredWidth();

        // With a part missing, the middle text stands in for an empty right text: left "99",
        // middle "89", right "" gives left "99" and right "89", while left "", middle "", right
        // "89" shows only the right text.
        if (TextUtils.isEmpty(leftPrice) || TextUtils.isEmpty(middlePrice) || TextUtils.isEmpty(rightPrice)) {
            String fallbackLeft = "";
            if (!TextUtils.isEmpty(middlePrice)) {
                fallbackLeft = leftPrice;
            } else {
                middlePrice = "";
            }

            if (TextUtils.isEmpty(rightPrice)) {
                rightPrice = middlePrice;
                leftPrice = fallbackLeft;
            }

            int price1Width = measureTextWidth(leftPrice, rightPrice);
            // When the pair does not fit beside the icon, the right text is dropped and the left
            // one is kept even if it still overflows.
            if (iconWidth + price1Width > width) {
                rightPrice = "";
            }
        } else {
            // With all three present, the left and middle are first tried joined in the left slot;
            // if that overflows, the middle is dropped, and the right is dropped too when the left
            // and right alone still overflow.
            if (iconWidth + measureTextWidth(leftPrice + middlePrice, rightPrice) > width) {
                if (iconWidth + measureTextWidth(leftPrice, rightPrice) > width) {
                    rightPrice = "";
                }
            } else {
                leftPrice += middlePrice;
            }
        }
        setTexts(leftPrice, rightPrice);
        layoutDirty = false;
    }

    /**
     * Each non-empty string is measured with the paint of the slot it would go in, rounded up,
     * plus that slot's left and right padding; an empty string adds 0.
     */
    private int measureTextWidth(String text1, String text2) {
        int price1Width = 0;
        int price2Width = 0;
        if (!TextUtils.isEmpty(text1))
            price1Width = (int) (Math.ceil(leftText.getPaint().measureText(text1)) +
                    leftText.getPaddingLeft() + leftText.getPaddingRight());
        if (!TextUtils.isEmpty(text2))
            price2Width = (int) (Math.ceil(rightText.getPaint().measureText(text2)) +
                    rightText.getPaddingLeft() + rightText.getPaddingRight());
        return price1Width + price2Width;
    }

    /**
     * An empty string hides its slot with GONE, so it takes no room in the row.
     */
    public void setTexts(String leftPrice, String rightPrice) {
        if (!TextUtils.isEmpty(leftPrice)) {
            leftText.setVisibility(VISIBLE);
            leftText.setText(leftPrice);
        } else {
            leftText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(rightPrice)) {
            rightText.setVisibility(VISIBLE);
            rightText.setText(rightPrice);
        } else {
            rightText.setVisibility(GONE);
        }
    }

    public void setPrices(String leftPrice, String middlePrice, String rightPrice) {
        // The old texts are hidden at once, so stale prices are not shown before the next measure
        // pass chooses new ones.
        if (!TextUtils.isEmpty(leftText.getText()) || !TextUtils.isEmpty(rightText.getText())) {
            setTexts("", "");
        }
        this.leftPrice = leftPrice;
        this.middlePrice = middlePrice;
        this.rightPrice = rightPrice;
        layoutDirty = true;
        // Layout only happens in onMeasure, which runs after layoutDirty is set; a view that hid
        // itself is shown again to be measured.
        setVisibility(VISIBLE);
        requestLayout();
    }

    public void setLeftBackgroundColor(int color) {
        leftText.setBackgroundColor(color);
    }

    public void setRightBackgroundColor(int color) {
        rightText.setBackgroundColor(color);
    }

    public void setleftBackground(Drawable drawable) {
        leftText.setBackground(drawable);
    }

    public void setRightBackground(Drawable drawable) {
        rightText.setBackground(drawable);
    }

    public void setLeftBgVisible(int visible) {
        leftIcon.setVisibility(visible);
    }

    public void setLeftVisible(int visible) {
        leftText.setVisibility(visible);
    }

    public void setRightVisible(int visible) {
        rightText.setVisibility(visible);
    }

    public void setTextColorLeft(int color) {
        leftText.setTextColor(color);
    }

    public void setTextSizeLeft(float size) {
        leftText.setTextSize(size);
    }

    public void setTextColorRight(int color) {
        rightText.setTextColor(color);
    }

    public void setTextSizeRight(float size) {
        rightText.setTextSize(size);
    }

    /**
     * Returns the left slot's size in pixels.
     */
    public float getTextSize() {
        return leftText.getTextSize();
    }

    /**
     * setTextSize(float) takes sp units, unlike the pixel size applied at construction; none of
     * the style setters marks the layout dirty, so the fit is redone only on the next setPrices or
     * width change.
     */
    public void setTextSize(float size) {
        leftText.setTextSize(size);
        rightText.setTextSize(size);
    }
}
