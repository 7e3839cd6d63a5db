/*
 * The constructor builds five ImageView stars; each star's click calls setRating with its 1-based
 * position. setRating clamps the value, marks the first n stars as selected and notifies the
 * listener.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.shoppingcat.awsl.R;

/**
 * A row of five stars; tapping the n-th star rates n. Each star is described as the bar's own
 * description followed by "n星", so a reader (or a tap by text) can tell the stars apart.
 */
public class RatingBar extends LinearLayout {
    public static final int MAX = 5;

    private int mRating;
    private OnRatingChangeListener mListener;

    public interface OnRatingChangeListener {
        void onRatingChange(RatingBar bar, int rating);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Stars are 24dp square with a 6dp right margin; the last star gets the margin too.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        int gap = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < MAX; i++) {
            final int rating = i + 1;
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.ic_rating_star);
            // getContentDescription() is read during construction, so the stars take the
            // description from the XML attributes. A later setContentDescription on the bar does
            // not update them.
            star.setContentDescription(getContentDescription() + "" + rating + "星");
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rating is the captured 1-based index, so the third star calls setRating(3).
                    setRating(rating);
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = gap;
            addView(star, lp);
        }
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        // Clamped to 0..MAX: setRating(7) stores 5 and setRating(-1) stores 0.
        mRating = Math.max(0, Math.min(MAX, rating));
        for (int i = 0; i < getChildCount(); i++) {
            // Children whose index is below the rating are selected; rating 3 selects children 0,
            // 1 and 2.
            getChildAt(i).setSelected(i < mRating);
        }
        // The listener fires on every call, including a tap on the current rating and calls made
        // from code.
        if (mListener != null) {
            mListener.onRatingChange(this, mRating);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }
}
