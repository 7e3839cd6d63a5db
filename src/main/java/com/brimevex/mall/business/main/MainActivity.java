/*
 * Hosts the four bottom tabs (home web page, cart, messages, mine) and shows one tab's fragment at
 * a time. Each fragment is created the first time its tab is shown and is only hidden after that,
 * so a tab keeps its state while another is shown. Intents, both the launching one and later ones
 * through onNewIntent, pick the tab and can open a link once the screen is up. EventBus events
 * keep the cart and message badges and the mine tab's new-version dot current, and back presses
 * and taps on the already selected tab go to the current fragment first. The tabs must be added
 * before any index lookup, since every tab position comes from mTabs.
 */
package com.brimevex.mall.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.brimevex.mall.activity.BaseActivity;
import com.brimevex.mall.activity.LoginActivity;
import com.brimevex.mall.app.StatusBarHost;
import com.brimevex.mall.badge.CartBadgeManager;
import com.brimevex.mall.business.home.BottomDoubleClickCallBack;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.home.fragment.HomeH5Frgt;
import com.brimevex.mall.business.msgcenter.ChatFrgt;
import com.brimevex.mall.business.mine.MyFragment;
import com.brimevex.mall.frgt.BaseHomeFragment;
import com.brimevex.mall.manager.ManagerProvider;
import com.brimevex.mall.manager.UpdateManager;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.StatusBarUtils;
import com.brimevex.mall.utils.UrlConfig;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.bean.UpdateUnreadCount;
import com.gyf.barlibrary.e;
import com.shoppingcat.awsl.R;
import com.solrato.base.view.TabNavView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 主界面: 底部 Tab (首页 H5, 购物车, 消息, 我的) 和各 Tab 的页面.
 * extra: pageIndex 选中的 Tab; launch_schema 界面起来后打开的链接.
 */
@Route(path = "/main/main")
public class MainActivity extends BaseActivity implements StatusBarHost {

    /**
     * Int extra holding the tab position; a value outside 0..3 falls back to the home tab in
     * handleIntent.
     */
    public static final String KEY_PAGE_INDEX = "pageIndex";
    public static final String KEY_LAUNCH_SCHEMA = "launch_schema";

    /**
     * Each key is also the fragment's tag in the FragmentManager, which is how showTab finds
     * fragments the system restored when the activity is recreated.
     */
    static final String TAB_HOME = "home";
    static final String TAB_CART = "cart";
    static final String TAB_MSG = "msg";
    static final String TAB_MINE = "mine";

    TabNavView bottomNav;
    View statusBarView;

    private Unbinder mUnbinder;
    /**
     * Parallel lists that share one index per tab; a null in mFragments means the tab's fragment
     * is not created or not looked up yet.
     */
    private final List<String> mTabs = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUnbinder = ButterKnife.bind(this);
        StatusBarUtils.setHeight(statusBarView, StatusBarUtils.getStatusBarHeight(this));

        // The order of the calls fixes the tab positions: home 0, cart 1, msg 2, mine 3, which is
        // what KEY_PAGE_INDEX refers to.
        addTab(TAB_HOME, getString(R.string.tab_item_home));
        addTab(TAB_CART, getString(R.string.tab_item_cart));
        addTab(TAB_MSG, getString(R.string.tab_item_chat));
        addTab(TAB_MINE, getString(R.string.tab_item_mine));
        bottomNav.setOnTabClickListener(this::onTabClick);

        EventBus.getDefault().register(this);
        // Sets the badges from the current counts before any event arrives; this must run after
        // addTab, because indexOf needs the keys to be in mTabs.
        updateShoppingCartCount(new CartBadgeManager.ShoppingCartCountEvent(CartBadgeManager.getInstance().getCartCount()));
        updateInnoIMUnreadCount(new UpdateUnreadCount());
        // Runs after the tabs exist, so showTab always has a tab to select.
        handleIntent(getIntent());
        // 进入主界面时检查新版本 (不弹窗), 结果见 checkUpdateResult
        ((UpdateManager) ((ManagerProvider) getApplication()).getManager(this, "UPDATE_MANAGER")).checkUpdate(false, this, this);
    }

    @Override
    protected void initImmersionBar() {
        // 状态栏透明, 由各 Tab 决定是否显示状态栏占位
        mImmersionBar = e.a(this);
        mImmersionBar.c(true).b();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so a later getIntent returns it, not the launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Without the extra, the default is the tab already selected, so a new intent with no
        // pageIndex keeps the current tab; a negative selection (none yet) means 0. For example,
        // pageIndex 7 fails the range check below and shows tab 0.
        int index = intent.getIntExtra(KEY_PAGE_INDEX, bottomNav.getSelected() < 0 ? 0 : bottomNav.getSelected());
        showTab(index < 0 || index >= mTabs.size() ? 0 : index);

        final String schema = intent.getStringExtra(KEY_LAUNCH_SCHEMA);
        if (!TextUtils.isEmpty(schema)) {
            // The link is removed from the intent that was stored, so handling the same intent
            // again does not open it a second time.
            intent.removeExtra(KEY_LAUNCH_SCHEMA);
            // 界面显示出来之后再打开目标页
            bottomNav.post(() -> PageRouter.url(schema).report(this).navigate(this));
        }
    }

    private void addTab(String key, CharSequence title) {
        mTabs.add(key);
        // The null placeholder keeps mFragments aligned with mTabs until showTab fills the slot.
        mFragments.add(null);
        bottomNav.addTab(title);
    }

    /**
     * Any key not matched, as well as TAB_HOME, gets the home web page fragment.
     */
    private Fragment createFragment(String key) {
        switch (key) {
            case TAB_CART:
                return new ShoppingCarFragment();
            case TAB_MSG:
                return new ChatFrgt();
            case TAB_MINE:
                return new MyFragment();
            case TAB_HOME:
            default:
                Bundle args = new Bundle();
                // The home page URL is the H5 base URL from UrlConfig followed by "h5/index.html".
                args.putString(HomeH5Frgt.URL, UrlConfig.getH5BaseUrl() + "h5/index.html");
                args.putBoolean(HomeH5Frgt.IN_HOME_PAGE, false);
                args.putBoolean(HomeH5Frgt.KEY_V3_DISPATCHER, true);
                HomeH5Frgt home = new HomeH5Frgt();
                home.setArguments(args);
                return home;
        }
    }

    /**
     * Tapping the selected tab runs no transaction; it only tells the fragment, if the fragment
     * implements BottomDoubleClickCallBack.
     */
    private void onTabClick(int index, boolean reselected) {
        if (reselected) {
            Fragment fragment = mFragments.get(index);
            if (fragment instanceof BottomDoubleClickCallBack) {
                ((BottomDoubleClickCallBack) fragment).onBottomDoubleClick();
            }
            return;
        }
        showTab(index);
    }

    /** 显示第 index 个 Tab 的页面 (第一次显示时创建), 隐藏其它 */
    private void showTab(int index) {
        // Selects the tab in the nav first, then builds one transaction that shows or adds the
        // chosen fragment and hides every other one that exists.
        bottomNav.select(index);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < mTabs.size(); i++) {
            Fragment fragment = mFragments.get(i);
            // After the activity is recreated, the list holds nulls while the FragmentManager has
            // already restored the fragments under their tags; looking them up here avoids adding
            // a second copy of a tab.
            if (fragment == null) {
                fragment = fm.findFragmentByTag(mTabs.get(i));
                mFragments.set(i, fragment);
            }
            if (i == index) {
                if (fragment == null) {
                    fragment = createFragment(mTabs.get(i));
                    mFragments.set(i, fragment);
                    // Added with the tab key as its tag, so later lookups by tag find it.
                    transaction.add(R.id.main_container, fragment, mTabs.get(i));
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                // Other tabs are hidden, not removed, so their views and state survive switching.
                transaction.hide(fragment);
            }
        }
        // Runs at once, so the FragmentManager matches mFragments before the method returns;
        // allowing state loss lets this run after the state has been saved, for example from
        // onNewIntent, at the risk that the change is not restored.
        transaction.commitNowAllowingStateLoss();
    }

    Fragment getCurrentFragment() {
        int index = bottomNav.getSelected();
        // Returns null while no tab is selected (negative index) or while the selected tab's
        // fragment is not created.
        return index < 0 ? null : mFragments.get(index);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // A home fragment that returns true from backPressed has handled the press itself, so the
        // activity does not close.
        if (current instanceof BaseHomeFragment && ((BaseHomeFragment) current).backPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void setStatusBarVisibility(int visibility) {
        statusBarView.setVisibility(visibility);
    }

    // ---- 角标和登录状态 ----

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateShoppingCartCount(CartBadgeManager.ShoppingCartCountEvent event) {
        // indexOf resolves the cart tab's position, which is 1 with the order set in onCreate.
        bottomNav.setBadge(mTabs.indexOf(TAB_CART), event.count);
    }

    @Subscribe
    public void updateInnoIMUnreadCount(UpdateUnreadCount event) {
        // The event carries nothing that is read here; the count always comes from the IM manager,
        // which is why onCreate and userLogin can pass an empty event.
        bottomNav.setBadge(mTabs.indexOf(TAB_MSG), BrinotiaIMManager.getInstance().getUnreadCount());
    }

    /** 有新版本时 "我的" Tab 上显示红点 (设置页里有更新入口) */
    @Subscribe
    public void checkUpdateResult(UpdateManager.CheckResultEvent result) {
        // A failed check leaves the dot as it was; a successful one sets or clears it by
        // hasNewVersion.
        if (result.success) {
            bottomNav.setDot(mTabs.indexOf(TAB_MINE), result.hasNewVersion);
        }
    }

    @Subscribe
    public void userLogin(LoginActivity.LoginEvents.LoginSuccessEvent event) {
        // After login, the message badge is read again for the account that has just logged in.
        updateInnoIMUnreadCount(new UpdateUnreadCount());
    }

    @Subscribe
    public void userLoginOut(LoginActivity.LoginEvents.LogoutEvent event) {
        // 退出登录: 购物车和消息的角标清空
        CartBadgeManager.getInstance().updateCartCount(0);
        // The cart count is reset through CartBadgeManager, while the message badge is set to 0
        // directly on the nav.
        bottomNav.setBadge(mTabs.indexOf(TAB_MSG), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; without it, events would keep reaching this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }
}
