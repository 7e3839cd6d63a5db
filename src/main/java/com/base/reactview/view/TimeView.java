/*
 * Shows a running clock as hours, minutes and seconds in three labels separated by two point views
 * inflated from view_time. setTime stores a mode and a moment in Unix seconds. start shows the
 * clock at once and then refreshes it every second through a self-reposting Runnable, which stop
 * removes. TYPE_REVERSE counts down to the moment and TYPE_POSITIVE counts up from it. The
 * remaining setters style the labels and the points separately.
 */
package com.base.reactview.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.base.corner.CornerLinearLayout;
import com.base.reactview.R;

public class TimeView extends CornerLinearLayout {
    public static final int TYPE_REVERSE = 0;
    public static final int TYPE_POSITIVE = 1;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TextView m1View;
    private TextView m2View;
    private int timeType = TYPE_REVERSE;
    /**
     * Moment in seconds since the epoch, since it is compared with currentTimeMillis()/1000. It is
     * -1 until setTime is called, which reads as a past moment and shows zeros in reverse mode.
     */
    private long time = -1;
    public TimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TimeView(Context context) {
        this(context,null);
    }

    public TimeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void init(){
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.view_time,this);
        setGravity(Gravity.CENTER);
        hourView = (TextView) findViewById(R.id.hour);
        minuteView = (TextView) findViewById(R.id.minute);
        secondView = (TextView) findViewById(R.id.second);
        m1View = (TextView) findViewById(R.id.m1);
        m2View = (TextView) findViewById(R.id.m2);
    }

    /**
     * Only stores the values; the display changes at the next tick or when start is called.
     */
    public void setTime(int timeType, long time) {
        this.timeType = timeType;
        this.time = time;
    }
    private Runnable runnable;
    public void start(){
        if(runnable==null){
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Reposting before updating keeps the one-second cycle going. It ends only
                    // when stop removes the callback.
                    postDelayed(this,1000);
                    updateTime();
                }
            };
        }
        postDelayed(runnable,1000);
        updateTime();
    }

    private void updateTime(){
        long sum;
        if(this.timeType == TYPE_POSITIVE){
            sum = System.currentTimeMillis()/1000-time;
        }else{
            sum = this.time - System.currentTimeMillis()/1000;
        }
        // A countdown that has passed, or a start moment still in the future, shows 00:00:00
        // instead of negative numbers.
        if(sum <= 0){
            hourView.setText("00");
            minuteView.setText("00");
            secondView.setText("00");
            return;
        }
        // Example: sum 3725 gives hour 1, minute 2 and second 5, shown as 01, 02 and 05. Hours do
        // not wrap at 24, so 100 hours shows 100.
        long hour = sum/3600;
        long minute = sum%3600/60;
        long second = sum%60;
        String hourStr = hour>=10?String.valueOf(hour):("0"+hour);
        String minuteStr = minute>=10?String.valueOf(minute):("0"+minute);
        String secondStr = second>=10?String.valueOf(second):("0"+second);
        hourView.setText(hourStr);
        minuteView.setText(minuteStr);
        secondView.setText(secondStr);
    }

    public void stop() {
        removeCallbacks(runnable);
    }

    public void setTextSize(int textSize){
        // The size is taken in pixels, not scaled sp.
        hourView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        minuteView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        secondView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        m1View.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        m2View.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }
    public void setLabelPadding(int vPadding,int hPadding){
        hourView.setPadding(hPadding,vPadding,hPadding,vPadding);
        minuteView.setPadding(hPadding,vPadding,hPadding,vPadding);
        secondView.setPadding(hPadding,vPadding,hPadding,vPadding);
    }

    public void setPointPaddingH(int hPadding){
        m1View.setPadding(hPadding,0,hPadding,0);
        m2View.setPadding(hPadding,0,hPadding,0);
    }

    public void setTextColor(@ColorInt int textColor){
        hourView.setTextColor(textColor);
        minuteView.setTextColor(textColor);
        secondView.setTextColor(textColor);
    }

    public void setPointTextColor(@ColorInt int textColor){
        m1View.setTextColor(textColor);
        m2View.setTextColor(textColor);
    }

    public void setLabelBgColor(@ColorInt int bgColor){
        // The corner radius follows the label text size at call time, so 40px text gives 8px
        // corners; set the text size first. Each label gets its own drawable because a drawable
        // holds one set of bounds.
        float radius = hourView.getTextSize()/5;
        GradientDrawable d1 = new GradientDrawable();
        d1.setColor(bgColor);
        d1.setCornerRadius(radius);
        d1.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable d2 = new GradientDrawable();
        d2.setColor(bgColor);
        d2.setCornerRadius(radius);
        d2.setShape(GradientDrawable.RECTANGLE);

        GradientDrawable d3 = new GradientDrawable();
        d3.setColor(bgColor);
        d3.setCornerRadius(radius);
        d3.setShape(GradientDrawable.RECTANGLE);
        hourView.setBackground(d3);
        minuteView.setBackground(d1);
        secondView.setBackground(d2);
    }
}
