// Stand-in for iwgang's CountdownView (not served): a view that counts down to zero and shows the time left as
// HH:mm:ss. Members under the obfuscated names the app calls: a(long) starts, a() stops, b() shows all zeros,
// getCountdown().h() lays the shown time out again.
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView extends TextView {
    private static final long TICK = 1000;

    private final Countdown mCountdown = new Countdown();
    private CountDownTimer mTimer;
    private OnCountdownEndListener mOnEndListener;
    private OnCountdownIntervalListener mOnIntervalListener;
    private long mInterval;
    private long mRemainTime;
    private long mPreviousIntervalRemain;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        b();
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    public interface OnCountdownIntervalListener {
        void onInterval(CountdownView cv, long remainTime);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        mOnEndListener = listener;
    }

    public void setOnCountdownIntervalListener(long interval, OnCountdownIntervalListener listener) {
        mInterval = interval;
        mOnIntervalListener = listener;
    }

    /** Starts counting down the given milliseconds. */
    public void a(long millisecond) {
        a();
        if (millisecond <= 0) {
            return;
        }
        mPreviousIntervalRemain = millisecond;
        updateShow(millisecond);
        mTimer = new CountDownTimer(millisecond, TICK) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateShow(millisUntilFinished);
                if (mOnIntervalListener != null && mInterval > 0
                        && mPreviousIntervalRemain - millisUntilFinished >= mInterval) {
                    mPreviousIntervalRemain = millisUntilFinished;
                    mOnIntervalListener.onInterval(CountdownView.this, millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                mTimer = null;
                b();
                if (mOnEndListener != null) {
                    mOnEndListener.onEnd(CountdownView.this);
                }
            }
        };
        mTimer.start();
    }

    /** Stops the countdown. */
    public void a() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /** Shows all zeros. */
    public void b() {
        updateShow(0);
    }

    public long getRemainTime() {
        return mRemainTime;
    }

    public Countdown getCountdown() {
        return mCountdown;
    }

    private void updateShow(long millis) {
        mRemainTime = millis;
        long seconds = (millis + 999) / 1000;
        // The text is always HH:mm:ss with seconds rounded up, so 1500 ms shows 00:00:02; the
        // library's view draws its own configured fields instead of setting TextView text.
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    /** The drawn time of the view. */
    public class Countdown {
        /** Lays the shown time out again (after its visibility or size changed). */
        public void h() {
            requestLayout();
            invalidate();
        }
    }
}
