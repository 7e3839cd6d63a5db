/*
 * A title bar on TopBgLayout that inflates a status bar spacer, a left back button, a right text
 * button, two right icons, a centered title and a bottom line, on a white background. Only the
 * left and right buttons share clickListener, which forwards to the TitleBarClickListener set
 * through setBtnListener. The title, icons and other parts are exposed through getters for callers
 * to configure. The listener is read at click time, so setBtnListener can be called at any point.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevex.mall.app.R;
import com.brimevex.mall.listener.TitleBarClickListener;

/**
 * 标题栏
 */

public class TitleBarView extends TopBgLayout {
    /**
     * 左边返回
     */
    private ImageButton leftButton;
    /**
     * 右边文字
     */
    private Button rightButton;
    /**
     * 右侧图标
     */
    private ImageView rightIconButton;

    private ImageView rightIconButton2;

    /**
     * 标题
     */
    private TextView titleTextView;
    /**
     * 顶部状态栏
     */
    private View statusBarView;
    private View lineView;
    private View rootView;
    private RelativeLayout titleContainer;

    private TitleBarClickListener btnListener;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives the bar full width and wrap-content height; when a parent adds the view with its
        // own params, those replace these.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView(context);
    }

    public void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // The background is drawn before onDraw, so a bitmap set through TopBgLayout covers this
        // white.
        setBackgroundColor(0xFFFFFFFF);
        // Inflating with this as root returns this view, so the rootView lookups search this bar's
        // own children.
        rootView = inflate(context, R.layout.titlebar_view, this);

        statusBarView = rootView.findViewById(R.id.status_bar_view);
        leftButton = (ImageButton) rootView.findViewById(R.id.title_btn_left);
        rightButton = (Button) rootView.findViewById(R.id.title_btn_right);
        rightIconButton = (ImageView) rootView.findViewById(R.id.title_ibtn_right);
        rightIconButton2 = (ImageView) rootView.findViewById(R.id.title_ibtn_right2);
        titleTextView = (TextView) rootView.findViewById(R.id.title_center);
        lineView = rootView.findViewById(R.id.tob_line_view);
        titleContainer = findViewById(R.id.title_container);
        // Attaches clickListener to the two buttons; it must run after the lookups above have
        // assigned them.
        initPaint();
    }

    public View getLine(){
        return lineView;
    }

    private void initPaint() {
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    public void setBtnListener(TitleBarClickListener btnListener) {
        this.btnListener = btnListener;
    }

    /**
     * The getters return the views inflated in initView, so callers can style them or add handlers
     * to them.
     */
    public ImageView getIbtnRight() {
        return rightIconButton;
    }

    public ImageView getIbtnRight2() {
        return rightIconButton2;
    }

    public Button getBtnRight() {
        return rightButton;
    }

    public ImageButton getBtnLeft() {
        return leftButton;
    }

    public TextView getTitleView() {
        return titleTextView;
    }

    public View getStatusBarView() {
        return statusBarView;
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Clicks are dropped while no listener is set.
            if (btnListener == null) {
                return;
            }
            // Matches by view id; any other id is ignored.
            if (id == leftButton.getId()) {
                btnListener.onLeftClick(v);
            } else if (id == rightButton.getId()) {
                btnListener.onRightClick(v);
            }
        }
    };
}
