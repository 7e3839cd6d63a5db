/*
 * Builds its whole view tree in code: a background ImageView filling the frame, with a vertical
 * column over it holding a status-bar spacer, a 44dp bar and a 1px divider. The bar holds the back
 * text, the centred title and a row of right items. The state fields (layout mode, colour mode,
 * custom colours, the right-item list) are the source of truth, and applyColors and
 * renderRightItems redraw from them, so each setter that changes them calls one of the two. Right
 * items are rebuilt into rightContainer on every change, either as icons or, in XCX mode, as one
 * menu button that hands them to a MenuDialog.
 */
package com.brimevex.mall.view.title;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimevex.mall.utils.ScreenUtils;
import com.brimevex.mall.view.title.item.MenuItem;
import com.brimevex.mall.view.title.item.TitleIconItem;
import com.brimevex.mall.view.title.item.TitleTextItem;
import com.brimevex.mall.view.title.listener.MenuDialog;
import com.brimevex.mall.view.title.listener.OnMenuItemClickListener;
import com.brimevex.mall.view.title.listener.TitleClickListener;
import com.brimevex.mall.view.title.listener.TitleStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar of the H5 pages: status bar space, back button, title (text and icon), right icon
 * buttons and a bottom line, over a background colour / picture whose alpha can change.
 * Its look follows a {@link LayoutMode} (in XCX mode the right items go into a menu dialog) and a
 * {@link ColorMode}. Callers use two sets of names for the same things (setTitleText / setTitle,
 * addRightButtons / addRightItems, ...): both are here.
 */
public class MTTitleView extends FrameLayout {
    /**
     * Bar height and icon edge are in dp and converted with ScreenUtils.dp2px where they are used.
     */
    private static final int BAR_HEIGHT_DP = 44;
    private static final int ICON_SIZE_DP = 24;
    private static final int DIVIDER_COLOR = 0xFFE5E5E5;

    private ImageView bgView;
    private View statusBarView;
    private TextView backView;
    private TextView titleView;
    private LinearLayout rightContainer;
    private View dividerView;

    /**
     * Defaults before any setter runs: NORMAL layout, LIGHT colours, a fully opaque background and
     * the back button shown.
     */
    private LayoutMode layoutMode = LayoutMode.NORMAL;
    private ColorMode colorMode = ColorMode.LIGHT;
    /**
     * A non-null value overrides the colour mode's colour; null means the colour follows
     * colorMode.
     */
    private Integer customBgColor;
    private Integer customTitleColor;
    private int bgAlpha = 100;
    private boolean showBackBtn = true;

    /**
     * Insertion order is display order. Items are matched by title, which serves as the id.
     */
    private final List<TitleIconItem> rightItems = new ArrayList<>();
    private TitleClickListener backClickListener;
    private MenuDialog menuDialog;
    /**
     * Receives colour mode changes, and is told the current mode as soon as it is set.
     */
    private TitleStatusListener statusBarDelegate;

    public MTTitleView(Context context) {
        this(context, null);
    }

    public MTTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        bgView = new ImageView(context);
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so it lies beneath the column and fills the whole frame, including the
        // status-bar area.
        addView(bgView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        statusBarView = new View(context);
        // Zero height until setStatusBarHeightInPx supplies a height.
        column.addView(statusBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        RelativeLayout bar = new RelativeLayout(context);
        column.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(BAR_HEIGHT_DP)));

        backView = new TextView(context);
        backView.setText("‹");
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        backView.setGravity(Gravity.CENTER);
        backView.setPadding(ScreenUtils.dp2px(12), 0, ScreenUtils.dp2px(12), 0);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(backView, backParams);

        rightContainer = new LinearLayout(context);
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(rightContainer, rightParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setCompoundDrawablePadding(ScreenUtils.dp2px(4));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 80dp is reserved on each side for the back button and right items; a longer title is
        // ellipsized at the end.
        titleParams.leftMargin = ScreenUtils.dp2px(80);
        titleParams.rightMargin = ScreenUtils.dp2px(80);
        bar.addView(titleView, titleParams);

        dividerView = new View(context);
        dividerView.setBackgroundColor(DIVIDER_COLOR);
        // 1 pixel rather than 1dp, so the line stays a hairline at every density.
        column.addView(dividerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // Colours are applied once from the default LIGHT mode before any setter runs.
        applyColors();
    }

    /**
     * @param noTransition false fades the new title in
     */
    public void setTitleItem(TitleTextItem item, boolean noTransition) {
        // A null item clears the title at once, without fading.
        if (item == null) {
            clearTitle();
            return;
        }
        titleView.setText(item.text);
        if (item.icon != null) {
            BitmapDrawable icon = new BitmapDrawable(getResources(), item.icon);
            int h = ScreenUtils.dp2px(20);
            // The icon is scaled to 20dp high, keeping its aspect ratio. At 40px for 20dp, a 60x30
            // bitmap gets width 40 * 60 / 30 = 80; a zero-height bitmap falls back to a square.
            int w = item.icon.getHeight() > 0 ? h * item.icon.getWidth() / item.icon.getHeight() : h;
            icon.setBounds(0, 0, w, h);
            // setCompoundDrawables uses the bounds set above, not the drawable's intrinsic size.
            titleView.setCompoundDrawables(icon, null, null, null);
        } else {
            titleView.setCompoundDrawables(null, null, null, null);
        }
        // A size of 0 or less, or a colour of 0, keeps the current value, so an item only
        // overrides what it sets.
        if (item.textSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
        }
        // Goes through setTitleTextColor so the colour survives later applyColors calls until
        // setColorMode clears it.
        if (item.textColor != 0) {
            setTitleTextColor(item.textColor);
        }
        if (!noTransition) {
            // Alpha is reset to 0 on each call, so a new title restarts the fade even while one is
            // running.
            titleView.setAlpha(0f);
            titleView.animate().alpha(1f).setDuration(200).start();
        }
    }

    public void setTitleText(String text, boolean noTransition) {
        setTitleItem(new TitleTextItem(text), noTransition);
    }

    public void setTitle(String text, boolean noTransition) {
        setTitleText(text, noTransition);
    }

    public void clearTitle() {
        // Cancels a running fade so that it does not overwrite the alpha set next.
        titleView.animate().cancel();
        titleView.setAlpha(1f);
        titleView.setText("");
        titleView.setCompoundDrawables(null, null, null, null);
    }

    public void setTitleTextColor(int color) {
        customTitleColor = color;
        titleView.setTextColor(color);
    }

    public void setBackClickListener(TitleClickListener listener) {
        this.backClickListener = listener;
    }

    public void setShowBackBtn(boolean show) {
        showBackBtn = show;
        resetBackButton();
    }

    /**
     * Puts the left side back to the back button alone, in the colours of the colour mode.
     */
    public void resetBackButton() {
        // INVISIBLE keeps the back button's space in the bar, so hiding it does not move the other
        // items.
        backView.setVisibility(showBackBtn ? VISIBLE : INVISIBLE);
        backView.setTextColor(colorMode.colorOfBackBtn);
    }

    public void clearLeftItems() {
        resetBackButton();
    }

    /**
     * A listener, when set, replaces the default entirely. Without one, the enclosing activity's
     * onBackPressed runs, and nothing happens if no activity is found.
     */
    private void onBackClick() {
        if (backClickListener != null) {
            backClickListener.onClick();
            return;
        }
        Activity activity = findActivity(getContext());
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * An item with the id (title) of a present one replaces it.
     */
    public void addRightButtons(TitleIconItem[] items) {
        if (items == null) {
            return;
        }
        for (TitleIconItem item : items) {
            if (item == null) {
                continue;
            }
            // Matching is by title, so two items in one array with the same title leave only the
            // later one, at the earlier one's position.
            int index = indexOfRightItem(item.title);
            if (index >= 0) {
                rightItems.set(index, item);
            } else {
                rightItems.add(item);
            }
        }
        // Renders once after the whole array rather than once per item.
        renderRightItems();
    }

    public void addRightItems(TitleIconItem[] items) {
        addRightButtons(items);
    }

    public void removeRightButton(String itemId) {
        int index = indexOfRightItem(itemId);
        // An unknown id is ignored and does not trigger a re-render.
        if (index >= 0) {
            rightItems.remove(index);
            renderRightItems();
        }
    }

    public void removeRightItem(String itemId) {
        removeRightButton(itemId);
    }

    public void clearRightButtons() {
        rightItems.clear();
        renderRightItems();
    }

    public void clearRightItems() {
        clearRightButtons();
    }

    public void clearMenu() {
        clearRightButtons();
    }

    /**
     * The dialog that shows the right items in XCX (mini-program) mode.
     */
    public void setOnXCXMenuClickListener(MenuDialog menuDialog) {
        this.menuDialog = menuDialog;
        renderRightItems();
    }

    /**
     * TextUtils.equals treats two nulls as equal, so untitled items replace each other.
     */
    private int indexOfRightItem(String itemId) {
        for (int i = 0; i < rightItems.size(); i++) {
            if (TextUtils.equals(rightItems.get(i).title, itemId)) {
                return i;
            }
        }
        return -1;
    }

    private List<TitleIconItem> visibleRightItems() {
        // When the mode limits the count, items past the limit stay stored but are not shown, even
        // in the XCX menu; a limit of 2 with three items shows the first two. The returned list is
        // a view over rightItems and is only valid until rightItems changes.
        int max = layoutMode.isLimitMenuCount() ? layoutMode.getMaxMenuCount() : rightItems.size();
        return rightItems.subList(0, Math.min(max, rightItems.size()));
    }

    private void renderRightItems() {
        // Everything is rebuilt from rightItems on each call, so the views always match the list.
        rightContainer.removeAllViews();
        final List<TitleIconItem> items = visibleRightItems();
        if (layoutMode == LayoutMode.XCX) {
            // In XCX mode no right items show at all until a MenuDialog is set.
            if (menuDialog == null) {
                return;
            }
            TextView menuView = new TextView(getContext());
            menuView.setText("•••");
            menuView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            menuView.setTextColor(colorMode.colorOfBackBtn);
            menuView.setGravity(Gravity.CENTER);
            menuView.setPadding(ScreenUtils.dp2px(12), 0, ScreenUtils.dp2px(12), 0);
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items are converted at tap time from the list captured at the last render;
                    // every change re-renders, which replaces this listener.
                    menuDialog.bindItems(getContext(), toMenuItems(items));
                }
            });
            rightContainer.addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        for (final TitleIconItem item : items) {
            ImageView iconView = new ImageView(getContext());
            // DARK mode uses selectedIcon when an item has one; in every other case normalIcon is
            // used.
            Bitmap icon = colorMode == ColorMode.DARK && item.selectedIcon != null ? item.selectedIcon : item.normalIcon;
            iconView.setImageBitmap(icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.setContentDescription(item.title);
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.clickListener != null) {
                        item.clickListener.onClick();
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.dp2px(ICON_SIZE_DP), ScreenUtils.dp2px(ICON_SIZE_DP));
            lp.rightMargin = ScreenUtils.dp2px(12);
            rightContainer.addView(iconView, lp);
        }
    }

    /**
     * Each menu entry carries only normalIcon and the click; the title is not passed on.
     */
    private static List<MenuItem> toMenuItems(List<TitleIconItem> items) {
        List<MenuItem> menuItems = new ArrayList<>();
        for (final TitleIconItem item : items) {
            menuItems.add(new MenuItem(item.normalIcon, new OnMenuItemClickListener() {
                @Override
                public void onClick() {
                    if (item.clickListener != null) {
                        item.clickListener.onClick();
                    }
                }
            }));
        }
        return menuItems;
    }

    public void setStatusBarHeightInPx(int height) {
        // Relies on the spacer's layout params, which initView always sets; the height is in
        // pixels.
        ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
        lp.height = height;
        statusBarView.setLayoutParams(lp);
    }

    /**
     * Told whenever the colour mode changes, so it can set the status bar text to match.
     */
    public void setStatusBarDelegate(TitleStatusListener delegate) {
        this.statusBarDelegate = delegate;
        notifyStatusBar();
    }

    public void setShowBottomDividerLine(boolean show) {
        // INVISIBLE keeps the 1px row, so showing or hiding the line does not change the view's
        // height.
        dividerView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Shown as the image content with CENTER_CROP, on top of the background colour of the same
     * view.
     */
    public void setBgBmp(Bitmap bitmap) {
        bgView.setImageBitmap(bitmap);
    }

    public void setBgColor(int color) {
        // Remembered so that applyColors keeps it across colour mode changes until resetBgColor
        // runs.
        customBgColor = color;
        bgView.setBackgroundColor(color);
    }

    public void resetBgColor() {
        customBgColor = null;
        bgView.setBackgroundColor(colorMode.bgColor);
    }

    /**
     * @param alpha 0 (transparent) .. 100 (opaque), for the background and the bottom line
     */
    public void setBgAlpha(int alpha) {
        // Clamped to 0..100 and mapped to a view alpha, so 150 becomes 1.0 and 50 becomes 0.5. The
        // title, back button and icons are not faded.
        bgAlpha = Math.max(0, Math.min(100, alpha));
        bgView.setAlpha(bgAlpha / 100f);
        dividerView.setAlpha(bgAlpha / 100f);
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setTitleLayoutMode(LayoutMode mode) {
        if (mode == null) {
            return;
        }
        layoutMode = mode;
        // NO_TITLE hides the whole view with GONE so it takes no space; any other mode shows it
        // again.
        setVisibility(mode == LayoutMode.NO_TITLE ? GONE : VISIBLE);
        renderRightItems();
    }

    public LayoutMode getTitleLayoutMode() {
        return layoutMode;
    }

    /**
     * Colours of the back button, title and background; a title colour set by the page is reset.
     */
    public void setColorMode(ColorMode mode) {
        if (mode == null) {
            return;
        }
        colorMode = mode;
        // Clears the title colour override but keeps a custom background colour.
        customTitleColor = null;
        applyColors();
        // Re-rendered because the icon choice and the colour of the XCX menu button depend on the
        // mode.
        renderRightItems();
        notifyStatusBar();
    }

    public ColorMode getColorMode() {
        return colorMode;
    }

    private void applyColors() {
        backView.setTextColor(colorMode.colorOfBackBtn);
        titleView.setTextColor(customTitleColor != null ? customTitleColor : colorMode.colorOfTitleText);
        bgView.setBackgroundColor(customBgColor != null ? customBgColor : colorMode.bgColor);
    }

    private void notifyStatusBar() {
        if (statusBarDelegate != null) {
            // A light title has dark status bar text.
            statusBarDelegate.changeStatusTextMode(colorMode == ColorMode.LIGHT);
        }
    }

    /** The activity a view context belongs to, or null. */
    public static Activity findActivity(Context context) {
        // Walks the chain of base contexts, because a view's context can be a wrapper around the
        // activity. Returns null at the first context that is not a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
