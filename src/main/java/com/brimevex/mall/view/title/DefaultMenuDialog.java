/*
 * A dialog fragment anchored to the top of the screen that shows menu icons in rows of four.
 * Tapping an icon runs that item's listener and then closes the dialog. bindItems finds a
 * FragmentActivity from the context, copies the items and shows the dialog. onCreateView binds the
 * views, and onResume colors the status bar and builds the grid. After layout, a posted block
 * resizes the window to the measured content. If the list is empty on resume, the dialog dismisses
 * itself.
 */
package com.brimevex.mall.view.title;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.barlibrary.e;
import com.brimevex.mall.app.R;
import com.brimevex.mall.im.dialog.BaseDialogFragment;
import com.brimevex.mall.utils.ScreenUtils;
import com.brimevex.mall.utils.StatusBarUtils;
import com.brimevex.mall.view.title.item.MenuItem;
import com.brimevex.mall.view.title.listener.MenuDialog;
import com.brimevex.mall.view.title.listener.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class DefaultMenuDialog extends BaseDialogFragment implements MenuDialog {

    @BindView(R.id.txtMenuTitle)
    TextView txtMenuTitle;

    @BindView(R.id.imgClose)
    ImageView imgClose;

    @BindView(R.id.menuContainer)
    LinearLayout menuContainer;

    @BindView(R.id.titleLayout)
    LinearLayout titleLayout;

    @BindView(R.id.rootLayout)
    LinearLayout rootLayout;

    private Unbinder unbinder;
    /**
     * bindItems fills this before show, and onResume reads it, so the grid is rebuilt from this
     * list every time the dialog resumes.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private e statusBarHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fields bound below stay null until bind runs on the view inflated here, so the close
        // listener must be set after it.
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        this.unbinder = ButterKnife.bind(this, ret);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return ret;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frgt_menu;
    }

    @Override
    protected int getAnimResource() {
        return R.style.TopDialogAnimation;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreated on every resume before the color is applied, because applyStatusBarColor does
        // nothing while this field is null.
        statusBarHelper = e.a(this);
        applyStatusBarColor();
        populateMenu();
    }

    @Override
    public void bindItems(Context context, List<MenuItem> items) {
        // Accepts an activity passed directly or one wrapped in a MutableContextWrapper. If
        // neither is found, the method returns without showing and leaves the stored items
        // unchanged.
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        if (context instanceof MutableContextWrapper) {
            Context baseContext = ((MutableContextWrapper) context).getBaseContext();
            if (baseContext instanceof FragmentActivity) {
                activity = (FragmentActivity) baseContext;
            }
        }

        if (activity == null) {
            return;
        }

        // Replaces the list rather than adding to it, so repeated calls show only the latest
        // items.
        menuItems.clear();
        menuItems.addAll(items);

        // Only shows the dialog. The grid itself is built later, in onResume.
        show(activity.getSupportFragmentManager(), "");
    }

    private void populateMenu() {
        // An empty list closes the dialog instead of leaving a title with no icons.
        if (com.solrato.base.utils.CollectionUtils.isEmpty(menuItems)) {
            dismiss();
            return;
        }

        menuContainer.removeAllViews();

        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        int marginTop = ScreenUtils.dp2px(15.0F);//每行的上间距
        int space = ScreenUtils.dp2px(20.0F);//子Item的间距
        // Five gaps share the screen width with four square icons. On a 1080px screen at density
        // 3, space is 60px, so w = (1080 - 300) / 4 = 195px and padding = 195 / 4 = 48px.
        int w = (screenWidth - space * 5) / 4;
        int padding = w / 4;

        LinearLayout lastLayout = null;
        for (int i = 0; i < menuItems.size(); i++) {
            // Indexes 0, 4, 8 and so on each start a new row, so the fifth item opens the second
            // row. Index 0 always creates a row, so lastLayout is set before the first addView.
            if ((i % 4) == 0) {
                lastLayout = new LinearLayout(getContext());
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                lp.topMargin = marginTop;
                lastLayout.setLayoutParams(lp);

                menuContainer.addView(lastLayout);
            }

            RoundBitmapView view = new RoundBitmapView(getContext());
            view.setBitmap(menuItems.get(i).normalIcon);
            view.setPadding(padding, padding, padding, padding);
            // Copied into a final local so the anonymous listener can capture it. A null listener
            // still lets the tap dismiss the dialog.
            final OnMenuItemClickListener clickListener = menuItems.get(i).clickListener;
            ViewGroup.MarginLayoutParams lp2 = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(w, w));
            lp2.leftMargin = space;
            view.setLayoutParams(lp2);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onClick();
                    }

                    dismiss();
                }
            });
            lastLayout.addView(view);
        }

        // Posted so it runs after rootLayout has been measured. The height is the measured content
        // plus a 15dp gap plus the title's top margin, and applyTopMargin also sets that margin on
        // the title as it returns it.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                Window window = getDialog().getWindow();
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.gravity = Gravity.TOP;
                attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
                attrs.height = rootLayout.getMeasuredHeight() + ScreenUtils.dp2px(15.0F) + applyTopMargin();
                // Zero dim leaves the screen under the menu undarkened.
                attrs.dimAmount = 0;
                window.setAttributes(attrs);
            }
        });
    }

    private int applyTopMargin() {
        // Status bar height plus 10dp moves the title below the status bar, because the window
        // sits at the very top.
        int marginTop = StatusBarUtils.getStatusBarHeight(getContext()) + ScreenUtils.dp2px(10.0F);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
        lp.topMargin = marginTop;
        titleLayout.requestLayout();

        return marginTop;
    }

    private void applyStatusBarColor() {
        if (statusBarHelper != null) {
            statusBarHelper.b(Color.rgb(0x99, 0x99, 0x99)).b();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; calling it twice would throw.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != statusBarHelper) {
            // Guarded because the helper exists only if onResume has run.
            statusBarHelper.c();
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }

    @Override
    protected int getHeight() {
        // The posted block in populateMenu later sets an explicit measured height on the window.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

}
