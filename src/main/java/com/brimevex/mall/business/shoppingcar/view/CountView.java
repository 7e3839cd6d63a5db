/*
 * A quantity stepper: a minus button, a plus button and an EditText showing the count. A tap goes
 * through changeCount with isClicked true, which clamps the count to minCount..maxCount and shows
 * noMoreToast when it would pass the maximum. CountChangeListener hears only changes made by a
 * tap. Calls made in code skip both the clamping and the callback. After every call, the minus
 * button's enabled state and the plus icon are updated to match the count.
 */
package com.brimevex.mall.business.shoppingcar.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimevex.mall.utils.ToastUtils;
import com.shoppingcat.awsl.R;

public class CountView extends LinearLayout implements View.OnClickListener {

    private ImageView v_plus;
    private ImageView v_less;
    private EditText et_Count;

    /**
     * This starts at 0, so the constructor's changeCount(DEF, false) counts as a change and writes
     * "1" into the field.
     */
    private int currentCount = 0;
    private int maxCount = 10000;
    private int minCount = 1;
    private String noMoreToast = "无法购买更多哦";
    private static final int DEF = 1;

    private CountChangeListener countChangeListener;

    public CountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);

        inflate(context, R.layout.view_count, this);
        v_plus = findViewById(R.id.btn_plus);
        v_less = findViewById(R.id.btn_less);
        et_Count = findViewById(R.id.edit_count);

        v_plus.setOnClickListener(this);
        v_less.setOnClickListener(this);

        changeCount(DEF, false);
    }

    public CountView(Context context) {
        this(context, null);
    }

    public CountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCountChangeListener(CountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }

    /**
     * The bound setters do not redraw the buttons; the new limits take effect on the next
     * changeCount.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setNoMoreToast(String noMoreToast) {
        this.noMoreToast = noMoreToast;
    }

    /**
     * Example with maxCount 5 and a count of 5: a tap on plus asks for 6, which shows the toast
     * and clamps back to 5. Nothing changed, so the listener is not called. With isClicked false,
     * any value is kept as given, even one outside the limits.
     */
    public void changeCount(int count, boolean isClicked) {
        if (isClicked) {
            if (count > maxCount) {
                ToastUtils.show(noMoreToast);
                count = maxCount;
            }

            if (count < minCount) {
                count = minCount;
            }
        }

        boolean isChanged = false;
        if (currentCount != count) {
            currentCount = count;
            isChanged = true;
        }

        String countStr = String.valueOf(currentCount);
        // The text is written only when it differs, so a matching value leaves the EditText alone.
        if (!countStr.equals(et_Count.getText().toString())) {
            et_Count.setText(countStr);
        }

        v_less.setEnabled(currentCount > minCount);

        // At the maximum, plus only changes its icon and stays clickable, so later taps still show
        // the toast.
        if (currentCount >= maxCount) {
            v_plus.setImageResource(R.mipmap.icon_add_disable);
        } else {
            v_plus.setImageResource(R.mipmap.icon_add);
        }

        if (isClicked && isChanged && countChangeListener != null) {
            countChangeListener.onCountChange(currentCount);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_less:
                if (currentCount > minCount) {
                    changeCount(currentCount - 1, true);
                }
                break;

            case R.id.btn_plus:
                changeCount(currentCount + 1, true);
                break;
        }
    }

    public interface CountChangeListener {
        void onCountChange(int count);
    }
}
