// Stand-in for the maker's view library (com.solrato.view): a text box frame that holds an EditText and shows
// how many characters of its maximum are typed ("12/500").
package com.solrato.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditTextPlus extends LinearLayout {
    private static final int MAX_LENGTH = 500;

    private final TextView mCountView;

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mCountView = new TextView(context);
        mCountView.setGravity(Gravity.END);
        mCountView.setTextColor(0xFF999999);
        mCountView.setTextSize(12);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                EditText edit = (EditText) getChildAt(i);
                edit.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(MAX_LENGTH)});
                edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        showCount(s.length());
                    }
                });
                break;
            }
        }
        addView(mCountView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showCount(0);
    }

    private void showCount(int length) {
        mCountView.setText(length + "/" + MAX_LENGTH);
    }
}
