/*
 * Shows a section title from the item_car_recommend_title layout, which is inflated as this view's
 * only child, and collapses to a bottom spacer when the title is empty. All three constructors run
 * init, so the title TextView is looked up before setText can be used. TitleDelegate applies the
 * same visibility rules to the same layout inside a list row.
 */
package com.brimevex.mall.business.mine.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shoppingcat.awsl.R;

public class RecommendTitleView extends FrameLayout {

    private TextView textView;

    public RecommendTitleView(@NonNull Context context) {
        super(context);
        init();
    }

    public RecommendTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecommendTitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The inflated layout becomes a child of this view, so the later findViewById calls on this
     * view reach its title and spacer views.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_car_recommend_title, null);
        addView(view);
        textView = view.findViewById(com.payPt.R.id.title);
    }

    public void setText(String text) {
        // Null or empty text hides the top spacer and the content but keeps the bottom spacer
        // visible, so the section still leaves a gap.
        if (TextUtils.isEmpty(text)) {
            findViewById(com.brinotia.imui.R.id.title_space).setVisibility(View.GONE);
            findViewById(com.brinotia.imui.R.id.contentLayout).setVisibility(View.GONE);
            findViewById(com.brinotia.imui.R.id.title_space_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(com.brinotia.imui.R.id.title_space).setVisibility(View.VISIBLE);
            findViewById(com.brinotia.imui.R.id.contentLayout).setVisibility(View.VISIBLE);
            findViewById(com.brinotia.imui.R.id.title_space_bottom).setVisibility(View.VISIBLE);
            if (textView != null)
                textView.setText(text);
        }
    }
}
