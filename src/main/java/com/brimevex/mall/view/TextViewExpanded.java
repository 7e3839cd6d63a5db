/*
 * Shows text clipped to originLines lines, with a toggle that reveals the rest.
 * setTextAndExpandable stores the text and a flag and clears the line limit. The next onMeasure
 * measures the full text against the height of a five-line sample and decides whether the toggle
 * shows and how many lines stay. XML attributes give the color, size in px, line spacing and
 * collapsed line count (default 2). Each toggle click updates expandedState and reports it to the
 * listener.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.app.R;
import com.brimevex.mall.utils.DensityUtils;

public class TextViewExpanded extends LinearLayout {
    /* UI Widget */
    private TextView textView;
    private TextView expandedView;

    /* Attribute properties */
    private int textColor;
    private float textSize;
    private float lineSpacingExtra;
    private int originLines;

    /* expandedState */
    private int expandedState = 0;

    /* Pending text data */
    private CharSequence pendingText;
    private OnExpandedClickListener expandedClickListener;
    /**
     * Set by setTextAndExpandable and cleared by the first onMeasure after it, so the toggle is
     * decided once per call.
     */
    private boolean pendingUpdate;
    /**
     * 0 means not yet measured; once set it is reused on later passes, even if the width changes.
     */
    private int collapsedHeight = 0;
    /**
     * True shows the full text with no toggle; false keeps it collapsed behind the toggle.
     */
    private boolean pendingExpandable = false;

    public TextViewExpanded(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public TextViewExpanded(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(final Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_textview_expanded, this, true);
        textView = (TextView) findViewById(R.id.textview);
        expandedView = (TextView) findViewById(R.id.expanded);
        // Attributes must be loaded before the three setters below, since those apply the loaded
        // values.
        loadAttributes(context, attrs, defStyleAttr);
        setTextSize(textSize);
        setTextColor(textColor);
        setLineSpacingExtra(lineSpacingExtra);
        // 展开/收起操作
        expandedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expandedState == 0){
                    // 999 lines works as no limit, so the whole text shows.
                    textView.setMaxLines(999);
                    expandedView.setVisibility(GONE);
                    expandedState = 1;
                }else{
                    textView.setMaxLines(originLines);
                    expandedState = 0;
                }
                if (expandedClickListener != null) {
                    expandedClickListener.onExpandedClick(expandedState);
                }
            }
        });
    }

    /**
     * Get Attribute values
     */
    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewExpanded);
        // Defaults when an attribute is absent: color 0xFF202020, 11dp converted to px, 0 extra
        // spacing and 2 collapsed lines.
        textColor = typedArray.getColor(R.styleable.TextViewExpanded_e_textColor, 0xFF202020);
        // getDimension returns pixels, matching setTextSize, which applies the size in px.
        textSize = typedArray.getDimension(R.styleable.TextViewExpanded_e_textSize, DensityUtils.dip2px(context, 11));
        lineSpacingExtra = typedArray.getDimension(R.styleable.TextViewExpanded_e_lineSpacingExtra, 0);
        originLines = typedArray.getInt(R.styleable.TextViewExpanded_originLines, 2);
        // Returns the TypedArray to its pool, so it must not be read after this call.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* 首次用五行文字测量参考高度, 文字超出该高度时按状态显示展开按钮或全部展开 */
        if (pendingUpdate) {
            if (collapsedHeight == 0) {
                textView.setText("一\n二\n三\n四\n五");
                // A height spec of 0 is UNSPECIFIED, so the text view reports the natural height
                // of the sample; that height becomes the reference.
                textView.measure(widthMeasureSpec, 0);
                collapsedHeight = textView.getMeasuredHeight();
            }
            // Puts the real text back, and clearing the flag lets later measure passes keep the
            // decided state.
            textView.setText(pendingText);
            pendingUpdate = false;
            textView.measure(widthMeasureSpec, 0);
            // Text of five lines or fewer hides the button and keeps the line limit cleared, so the
            // button only appears for longer text.
            if (textView.getMeasuredHeight() > collapsedHeight) {
                // With originLines 2 and eight lines of text: false shows the toggle, clips to 2
                // lines and resets the state to 0; true shows all eight lines with no toggle.
                if(!pendingExpandable){
                    expandedView.setVisibility(VISIBLE);
                    textView.setMaxLines(originLines);
                    expandedState = 0;
                }else{
                    expandedView.setVisibility(GONE);
                    textView.setMaxLines(999);
                }
            } else {
                expandedView.setVisibility(GONE);
            }
        }
        // Runs after the toggle's visibility is settled, so a change made above counts in this
        // same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set textView text
     * @param text  content
     */
    public void setText(CharSequence text) {
        // Sets the text directly, without re-deciding the toggle or the line limit the way
        // setTextAndExpandable does.
        textView.setText(text);
    }

    /**
     * Set textView text color
     * @param color  color value
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Set textView text size
     * @param size  font size
     */
    public void setTextSize(float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Set textView line spacing
     * @param size  line spacing between lines
     */
    public void setLineSpacingExtra(float size) {
        // Adds size px between lines, with the spacing multiplier left at 1.
        textView.setLineSpacing(size, 1);
    }

    /**
     * Set text and expandable
     * @param text  data
     * @param expandable 展开:true, 保持关闭状态:false
     */
    public void setTextAndExpandable(CharSequence text, boolean expandable) {
        pendingText = text;
        pendingUpdate = true;
        pendingExpandable = expandable;
        // Clears the line limit so onMeasure measures the full text. invalidate schedules a
        // redraw; the stored text is applied when onMeasure next runs.
        textView.setMaxLines(999);
        invalidate();
    }

    /**
     * Set the expand/close text click event
     */
    public void setExpandedClick(OnExpandedClickListener listener) {
        expandedClickListener = listener;
    }

    /**
     * Expand/close text click event
     */
    public interface OnExpandedClickListener {
        /**
         * 展开,关闭按钮被点击时回调
         * @param state 0: close  1: unfold
         */
        void onExpandedClick(int state);
    }
}
