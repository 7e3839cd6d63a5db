/*
 * Draws a row of equal-width segments, one for each GradientRangeModel. Each segment has a stock
 * bar split into sold and remaining parts, a ringed dot at its right end, a status label, and a
 * price line shown either as a ¥ price or as a coin count beside a coin icon. Sizes are turned
 * from dp and sp into pixels when the fields are set, and the constructor derives the vertical
 * positions from them. setItems and the colour setters do not invalidate, so callers must request
 * a redraw.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.brimevex.mall.app.R;
import com.brimevex.mall.business.common.model.GradientRangeModel;
import com.brimevex.mall.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 限量进度
 *
 */

public class MultiItemProgress extends View {

    private Paint   manReachedBarPaint;  //抢购未满 背景进度
    private Paint   manUnreachedBarPaint;//抢购未满 当前剩余进度
    private Paint   labelPaint;
    private Paint   pricePaint;
    private Paint   dotPaint;
    private Paint   fillPaint;//填充背景画笔

    private int     reachedBarColor  = 0xFFFF6565;
    private int     unreachedBarColor  = 0xFFE0E0E0;
    private int     reachedDotColor    = 0x55FF6565; //圆点
    private int     unreachedDotColor  = 0x55E0E0E0; //圆点
    private int     textSelectColor    = 0xFFEF7575; //提示文字
    private int     textUnSelectColor  = 0xFF999999; //提示文字
    private int     textPassColor      = 0xFFCCCCCC; //提示文字
    private int     moneySelectColor   = 0xFFEF7575; //霸王金/现金
    private int     moneyUnSelectColor = 0xFF666666; //霸王金/现金
    private int     moneyPassColor     = 0xFFCCCCCC; //霸王金/现金

    /**
     * These initializers run after the View super-constructor, so getResources is available.
     * dpToPx adds 0.5 but returns a float, so each value is about half a pixel larger than the
     * exact conversion.
     */
    private float   horizontalPadding = dpToPx(2); //水平方向2dp
    private float   verticalGap = dpToPx(2); //垂直方向2dp
    private float   coinGap = dpToPx(2); //币图标与文字之间的间距
    private float   barHeight  = dpToPx(2);
    private float   dotSize    = dpToPx(14); //圆点
    private float   innerDotSize = dpToPx(8);//内部实心圆点
    private float   labelTextSize = spToPx(11);
    private float   priceTextSize = spToPx(12);
    private float   barTop;
    private float   labelTop;
    private float   priceTop;

    private int coinResId = R.drawable.coin14;

    private List<GradientRangeModel> items = new ArrayList<>();//显示数据
    /**
     * Cached size of items, which onDraw uses to split the width.
     */
    private int itemCount;

    private Bitmap coinBitmap;
    private int    coinWidth;
    private int    coinHeight;

    /**
     * Copies the given list into the view's own list; null or empty clears it.
     */
    public void setItems(List<GradientRangeModel> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        itemCount = this.items.size();
    }

    public MultiItemProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiItemProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Centres the bar on the dot. At density 2, the dot is 28.5 and the bar 4.5, so barTop is
        // 12. The label starts below the dot, and the price starts below the label plus the gap.
        barTop = (dotSize - barHeight) / 2;
        labelTop = dotSize;
        priceTop = labelTop + labelTextSize + verticalGap;
        initPaints();
    }

    private void initPaints() {
        manReachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        manUnreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);

        pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pricePaint.setTextSize(priceTextSize);
        pricePaint.setFilterBitmap(true);
        pricePaint.setDither(true);
        pricePaint.setAntiAlias(true);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        // Decoded once; its full size becomes the source rect when the icon is drawn.
        coinBitmap = BitmapFactory.decodeResource(getResources(), coinResId);
        coinWidth = coinBitmap.getWidth();
        coinHeight = coinBitmap.getHeight();

        // Taken from the price paint at the price text size; used for the minimum height and the
        // coin icon's y position.
        fontMetrics = pricePaint.getFontMetrics();
    }
    Paint.FontMetrics fontMetrics;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                measureSize(widthMeasureSpec, true),
                measureSize(heightMeasureSpec, false)
        );
    }

    /**
     * Uses the current width, which is 0 before the first layout.
     */
    @Override
    protected int getSuggestedMinimumWidth() {
        return getWidth();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Dot, label, gap and price text, plus half the price font's descent.
        return (int) (dotSize + labelTextSize + verticalGap + priceTextSize + fontMetrics.descent/2);
    }

    /**
     * EXACTLY uses the given size. Otherwise the result is the padding plus the suggested minimum,
     * and AT_MOST then widens the width to the full size but caps the height at it.
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int hPadding = isWidth ? getPaddingLeft() : getPaddingTop();
        int vPadding = isWidth ? getPaddingRight() : getPaddingBottom();
        int padding = hPadding + vPadding;
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = padding + (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight());

            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (itemCount <= 0) {
            return;
        }

        manUnreachedBarPaint.setColor(unreachedBarColor);
        manReachedBarPaint.setColor(reachedBarColor);

        // Integer division: 1000 px over 3 items gives 333 each, leaving 1 px on the right
        // undrawn.
        int itemWidth = getWidth() / itemCount;

        for (int i = 0; i < itemCount; i++) {
            drawItem(canvas, itemWidth * i, itemWidth, items.get(i));
        }
    }

    private void drawItem(Canvas canvas, int x, int width, GradientRangeModel item) {
        // The bar spans the segment minus the dot and both side paddings. With remain 30,
        // init_stock 100 and a bar 200 wide, the remaining part is 60 px and the sold part is 140
        // px; the float cast avoids integer division.
        float waveWidth = width - dotSize - horizontalPadding * 2; //进度条总宽度
        float waveW = (float) item.remain / item.init_stock * waveWidth;//抢购进度剩下的宽度
        float restWidth = waveWidth - waveW; //抢购进度耗尽的宽度

        int startX = x;
        // The sold part is drawn from the left in the reached colour, even when its width is 0.
        RectF wavePath = new RectF(startX + horizontalPadding, barTop, horizontalPadding + startX + restWidth, barTop + barHeight);
        canvas.drawRoundRect(wavePath, barHeight / 2, barHeight / 2, manReachedBarPaint);

        if (waveW > 0) {
            RectF milkBottleCover = new RectF(
                    startX + horizontalPadding + restWidth, barTop, startX + horizontalPadding + waveWidth, barTop + barHeight);
            canvas.drawRoundRect(milkBottleCover, barHeight / 2, barHeight / 2, manUnreachedBarPaint);
        }

        // waveW 0 means sold out, and only then does the dot take the reached colours.
        dotPaint.setColor(waveW == 0 ? reachedDotColor : unreachedDotColor);
        canvas.drawCircle(x + width - dotSize / 2, dotSize / 2, dotSize / 2, dotPaint);

        dotPaint.setColor(waveW == 0 ? reachedBarColor : unreachedBarColor);
        canvas.drawCircle(x + width - dotSize / 2, dotSize / 2, innerDotSize / 2, dotPaint);

        String text;
        // Three states: sold out, with the wording chosen by money_type 0 or not; partly sold,
        // showing the remaining count; and nothing sold, showing the total limit.
        if(waveW == 0) {
            labelPaint.setColor(textPassColor);
            pricePaint.setColor(moneyPassColor);
           if(item.money_type == 0){
               text = "已抢完";
           }else{
               text = "已兑完";
           }
        } else if(restWidth > 0){
            labelPaint.setColor(textSelectColor);
            pricePaint.setColor(moneySelectColor);
            text = String.format("仅剩%s件", item.remain);
        } else{
            labelPaint.setColor(textUnSelectColor);
            pricePaint.setColor(moneyUnSelectColor);
            text = String.format("限量%s件", item.init_stock);
        }

        Rect r = new Rect();
        labelPaint.getTextBounds(text, 0, text.length(), r);
        // Centred over the bar width, not the whole segment, and set to 0 when the text is wider.
        // A bar 200 wide with text 80 wide starts at 60.
        int textStartX = Math.max(((int) (waveWidth - r.width())) / 2, 0);
        canvas.drawText(text, x + textStartX, labelTop + labelTextSize, labelPaint);

        if(item.money_type == 0){
            // The price is formatted by ResourceUtils and given a ¥ prefix.
            String priceString = "¥" + ResourceUtils.formatPrice(item.price); //¥
            r = new Rect();
            pricePaint.getTextBounds(priceString, 0, priceString.length(), r);
            canvas.drawText(priceString, x + Math.max(((int) (waveWidth - r.width())) / 2, 0), priceTop + priceTextSize, pricePaint);
        } else{
            String coinString = String.valueOf((int)item.coin);
            r = new Rect();
            pricePaint.getTextBounds(coinString, 0, coinString.length(), r);
            // The icon is drawn as a square, sized to the digits' height plus 2 px.
            float coinIconWidth = r.height() + 2;

            // Centres the group of icon, gap and text. For a bar 200, text 30, icon 20 and gap 5,
            // (200 - 30 - 20 - 5) / 2 = 72.
            int coinPriceStartX = Math.max(((int) (waveWidth - r.width() - coinIconWidth - coinGap)) / 2, 0);
            float coinPriceEndX = x + coinPriceStartX + coinIconWidth;
            canvas.drawText(coinString, coinGap + coinPriceEndX, priceTop + priceTextSize, pricePaint);
            // Places the icon so its bottom sits at the text baseline plus half the descent.
            float minY = priceTop + priceTextSize - coinIconWidth + fontMetrics.descent/2;
            canvas.drawBitmap(coinBitmap, new Rect(0, 0, coinWidth, coinHeight),
                    new RectF((float) (x + coinPriceStartX), minY, coinPriceEndX, coinIconWidth + minY), pricePaint);
        }
    }

    public float dpToPx(float _px) {
        return _px * getResources().getDisplayMetrics().density + 0.5f;
    }

    public float spToPx(float _px) {
        return _px * getResources().getDisplayMetrics().scaledDensity;
    }

    public void setmReachedBarColor(int mReachedBarColor) {
        this.reachedBarColor = mReachedBarColor;
    }

    public void setmUnreachedBarColor(int mUnreachedBarColor) {
        this.unreachedBarColor = mUnreachedBarColor;
    }


    public void setmReachedDotColor(int mReachedDotColor) {
        this.reachedDotColor = mReachedDotColor;
    }

    public void setmUnreachedDotColor(int mUnreachedDotColor) {
        this.unreachedDotColor = mUnreachedDotColor;
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
    }

    public void setTextUnSelectColor(int textUnSelectColor) {
        this.textUnSelectColor = textUnSelectColor;
    }

    public void setTextPassColor(int textPassColor) {
        this.textPassColor = textPassColor;
    }

    public void setMoneySelectColor(int moneySelectColor) {
        this.moneySelectColor = moneySelectColor;
    }

    public void setMoneyUnSelectColor(int moneyUnSelectColor) {
        this.moneyUnSelectColor = moneyUnSelectColor;
    }

    public void setMoneyPassColor(int moneyPassColor) {
        this.moneyPassColor = moneyPassColor;
    }
}
