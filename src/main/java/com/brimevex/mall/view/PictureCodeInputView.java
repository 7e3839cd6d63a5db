/*
 * Builds a row of fixed-size code boxes fed by one hidden EditText: every keystroke lands in that
 * EditText, its watcher copies the characters into the first empty boxes and then empties it, and
 * a delete key clears the last filled box. Attributes are read in the constructor, but the boxes
 * are created and wired only in onFinishInflate. Until the view has been inflated from XML,
 * textViews is null and the public methods that walk it cannot be used. An optional
 * InputCompleteListener is told of each added or deleted character, of a full row and of clear().
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevex.mall.app.R;

public class PictureCodeInputView extends RelativeLayout {

    /* 默认输入框数量 */
    private int textCount;

    /* 分割线 */
    private Drawable dividerDrawable;

    /* 宽 */
    private int itemWidth;

    /* 文本大小 */
    private float textSize;

    /* 文本颜色*/
    private int textColor;

    /* 按下背景 */
    private Drawable focusBackground;

    /* 常态背景 */
    private Drawable normalBackground;

    /* 控件 */
    private EditText editText;

    /* 父容器 */
    private LinearLayout containerLayout;

    /* 输入完成监听 */
    private InputCompleteListener inputCompleteListener;

    /* 输入框列表 */
    private TextView[] textViews;

    public PictureCodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this as root attaches the layout's views here, so picture_code_view must
        // contain container_et and et for the lookups below.
        LayoutInflater.from(context).inflate(R.layout.picture_code_view, this);

        containerLayout = findViewById(R.id.container_et);
        editText = findViewById(R.id.et);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.PictureCodeInputView, defStyleAttr, 0);
        // Defaults when an attribute is absent: one box, 60 px wide, 16 px text and white text;
        // the getDimensionPixelSize defaults are raw pixels, not dp, and the divider and both
        // backgrounds stay null.
        textCount = typedArray.getInteger(R.styleable.PictureCodeInputView_icv_et_number, 1);
        itemWidth = typedArray.getDimensionPixelSize(R.styleable.PictureCodeInputView_icv_et_width, 60);
        dividerDrawable = typedArray.getDrawable(R.styleable.PictureCodeInputView_icv_et_divider_drawable);
        textSize = typedArray.getDimensionPixelSize(R.styleable.PictureCodeInputView_icv_et_text_size, 16);
        textColor = typedArray.getColor(R.styleable.PictureCodeInputView_icv_et_text_color, Color.WHITE);
        focusBackground = typedArray.getDrawable(R.styleable.PictureCodeInputView_icv_et_bg_focus);
        normalBackground = typedArray.getDrawable(R.styleable.PictureCodeInputView_icv_et_bg_normal);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the constructor has read the attributes; the steps must stay in this order
        // because adding and wiring both depend on the textViews array built first.
        super.onFinishInflate();
        // 1. 构建n个输入框
        createEditTexts(getContext(), textCount, itemWidth, dividerDrawable, textSize, textColor);
        // 2. 添加输入框到容器
        addEditTexts(textViews);
        // 3. 添加输入框和删除按钮的事件
        setupListeners();
    }

    private void createEditTexts(Context context, int count, int width, Drawable divider, float textSize, int textColor) {
        // The hidden field never shows a cursor, and the LengthFilter truncates input to count
        // characters, so a paste can deliver at most one character per box.
        editText.setCursorVisible(false);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});


        // 分割线
        if (divider != null) {
            // A Drawable starts with empty bounds; sizing it to its minimum width and height gives
            // the divider its intrinsic size between boxes.
            divider.setBounds(0, 0, divider.getMinimumWidth(), divider.getMinimumHeight());
            containerLayout.setDividerDrawable(divider);
        }

        // One box per count: with count 4 the row holds four squares, each width by width pixels.
        textViews = new TextView[count];
        // 根据个数动态添加输入框
        for (int i = 0; i < textViews.length; i++) {
            // Each box is an EditText held as a TextView; making it unfocusable below keeps
            // keystrokes going to the hidden field instead.
            TextView textView = new EditText(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setWidth(width);
            textView.setHeight(width);
            if (i == 0) {
                // Only the first box starts with the focus background, marking where the first
                // character goes.
                textView.setBackgroundDrawable(focusBackground);
            } else {
                textView.setBackgroundDrawable(normalBackground);
            }
            textView.setGravity(Gravity.CENTER);
            textView.setFocusable(false);
            textViews[i] = textView;
        }
    }

    private void addEditTexts(TextView[] textViews) {
        // 根据个数动态添加输入框
        for (int i = 0; i < textViews.length; i++) {
            containerLayout.addView(textViews[i]);
        }
    }

    private void setupListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String userInput = s.toString();
                // Clearing the field below fires this watcher again with an empty string, which
                // this check ignores.
                if (userInput != null && !userInput.equals("")) {
                    // 更新输入框显示，并切换焦点到下一个输入框
                    setText(userInput);
                    // 清空EditText，防止连续两次输入时第一次的数据还残留在EditText中
                    editText.setText("");
                }
            }
        });

        // 真正删除输入框内容的地方
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of a delete press removes a box, so one press deletes one
                // character; returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    deleteLast();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 更新输入框显示，并切换焦点到下一个输入框
     */
    public void setText(String s) {
        // A multi-character string is split and fed back one character at a time: "12" typed into
        // four empty boxes puts "1" in box 0 and "2" in box 1.
        if (s.length() > 1) {
            for (int j = 0; j < s.length(); j++) {
                setText(String.valueOf(s.charAt(j)));
            }
            return;
        }
        // A box whose trimmed text is empty counts as free, and the leftmost free box takes the
        // character; when every box is filled, the character is dropped and no callback fires.
        for (int i = 0; i < textViews.length; i++) {
            TextView textView = textViews[i];
            String text = textView.getText().toString().trim();
            if (text.equals("")) {
                textView.setText(s);
                // onTextAdded is sent before onInputComplete, and onInputComplete fires only when
                // the box just filled is the last one.
                if (inputCompleteListener != null) {
                    inputCompleteListener.onTextAdded();
                }
                // Filled boxes keep the focus background, so the highlighted boxes run from box 0
                // to the latest entry.
                textView.setBackgroundDrawable(focusBackground);
                if (i == textViews.length - 1 && inputCompleteListener != null) {
                    // 输入完成通知
                    inputCompleteListener.onInputComplete();
                }
                break;
            }
        }
    }

    /**
     * 删除一个
     */
    public void deleteLast() {
        // 倒序遍历
        for (int i = textViews.length - 1; i >= 0; i--) {
            // Scanning from the end, the first non-empty box met is the most recently filled one;
            // if every box is empty, nothing changes and onTextDeleted is not sent.
            TextView textView = textViews[i];
            String text = textView.getText().toString().trim();
            if (text.equals("")) {
                continue;
            }
            textView.setText("");
            if (inputCompleteListener != null) {
                inputCompleteListener.onTextDeleted();
            }
            // Box 0 keeps the focus background even when emptied, matching the starting look built
            // in createEditTexts.
            if (i == 0) {
                textView.setBackgroundDrawable(focusBackground);
            } else {
                textViews[i].setBackgroundDrawable(normalBackground);
            }
            break;
        }
    }

    /**
     * 获取输入真实内容
     */
    public String getTextContent() {
        // Trimmed box texts are joined left to right, so a row of four boxes with two entries
        // returns a two-character string.
        StringBuffer buffer = new StringBuffer();
        for (TextView textView : textViews) {
            buffer.append(textView.getText().toString().trim());
        }
        return buffer.toString();
    }

    /**
     * 清空输入
     */
    public void clear() {
        // Restores the starting look, with box 0 highlighted, the rest normal and all empty;
        // onCleared fires once, and onTextDeleted does not fire here.
        for (int i = 0; i < textViews.length; i++) {
            if (i == 0) {
                textViews[i].setBackgroundDrawable(focusBackground);
            } else {
                textViews[i].setBackgroundDrawable(normalBackground);
            }
            textViews[i].setText("");
        }
        if (inputCompleteListener != null) {
            inputCompleteListener.onCleared();
        }
    }

    public int getTextCount() {
        return textCount;
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public EditText getEt() {
        return editText;
    }

    /**
     * Only the reference changes; the watcher, key listener and length filter stay on the EditText
     * found in initView.
     */
    public void setEt(EditText editText) {
        this.editText = editText;
    }

    public interface InputCompleteListener {

        void onTextAdded();

        void onTextDeleted();

        void onInputComplete();

        void onCleared();
    }
}
