/*
 * A bubble tip made of a text view and an arrow image, inflated into this RelativeLayout. Callers
 * set the text and the resources of both parts. Empty text hides both the text and the arrow; any
 * other text shows both.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevex.mall.app.R;

/**
 * 带箭头的气泡提示
 */

public class TextBubbleView extends RelativeLayout {
    private TextView contentView;
    private ImageView triangleView;

    public TextBubbleView(Context context) {
        // Every constructor chains to the three-argument one, so initView runs however the view is
        // created.
        this(context, null);
    }

    public TextBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this view itself, which is why the lookups that follow succeed.
        inflate(context, R.layout.common_text_bubble_layout, this);
        contentView = findViewById(R.id.process_tip_tv);
        triangleView = findViewById(R.id.bubble_bottom_view);
    }

    public void setContentView(String content) {
        // TextUtils.isEmpty is true for both null and "", so either one hides the bubble.
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(GONE);
            triangleView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            triangleView.setVisibility(VISIBLE);
            contentView.setText(content);
        }
    }

    /**
     * Takes a drawable resource id for the text background; setTriangleView takes an image
     * resource id for the arrow.
     */
    public void setContentViewBackGround(int bg){
        contentView.setBackgroundResource(bg);
    }
    public void setTriangleView(int bg){
        triangleView.setImageResource(bg);
    }



}
