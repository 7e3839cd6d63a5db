/*
 * Shared base for the app's activities. It sets up the status bar in onCreate, gives each page a
 * SmartPushWorkFlow keyed by the page's report key param, and releases both in onDestroy. onCreate
 * starts the flow, and every onResume restarts it for the pause event. Only the first resume asks
 * for the leave strategy to be bound. Subclasses add the title bar, the retry hook, page-view
 * reports and the logout exit through protected and public helpers.
 */
package com.brimevex.mall.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.HashMap;

import com.brimevex.mall.app.R;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.listener.TitleBarClickListener;
import com.brimevex.mall.smart.SmartLifecycleOwner;
import com.brimevex.mall.smart.SmartPushWorkFlow;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.view.TitleBarView;
import com.gyf.barlibrary.e;
import com.report.LinkReportUtils;
import com.report.MTActivityEvent;
import com.report.PageInfo;
import com.report.ReportActivity;
import com.tujin.base.LoadStateListener;

/**
 * Base of the app's activities: a report page (com.report) with the status bar set up on create,
 * an optional classic title bar (view id title_bar) and a retry hook for the loading/error views.
 * Each page runs the smart push flow under its key param: the link chain on create, the stay-time
 * wait while it is in front (it stops when the page pauses), and the leave strategy, bound on its
 * first resume, when it is left (destroyed: Back key, title back).
 */
public class BaseActivity extends ReportActivity implements LoadStateListener, SmartLifecycleOwner {

    /**
     * Set by initImmersionBar. A subclass override may leave it null, which onDestroy allows for.
     */
    protected e mImmersionBar;
    protected TitleBarView mTitleBarView;
    /**
     * Each activity instance owns its own flow, and disposeAll in onDestroy ends it.
     */
    private final SmartPushWorkFlow mSmartPushWorkFlow = new SmartPushWorkFlow();
    /**
     * False until the first onResume, then true for the rest of the activity's life.
     */
    private boolean mLeaveStrategyBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
        // The page key is set only when report page info exists. It must be set before
        // startWorkFlow so the flow starts under it.
        PageInfo pageInfo = getPageInfo();
        if (pageInfo != null) {
            mSmartPushWorkFlow.setPageKey(pageInfo.keyParam);
        }
        mSmartPushWorkFlow.startWorkFlow(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The last argument is true only on the first resume. For resume, pause, resume it is true
        // and then false, so the leave strategy is bound only once.
        mSmartPushWorkFlow.startWorkFlowWithEvent(this, MTActivityEvent.PAUSE, !mLeaveStrategyBound);
        mLeaveStrategyBound = true;
    }

    /**
     * Status bar of the page (white, dark text, content below it); pages with their own status bar
     * handling override it.
     */
    protected void initImmersionBar() {
        mImmersionBar = e.a(this);
        mImmersionBar.a(true).b(Color.WHITE).c(true).b();
    }

    /**
     * Binds the layout's title bar (id title_bar): its left button goes back. Pages call it after
     * setContentView and then set the title texts.
     */
    protected void initTitleBar() {
        mTitleBarView = findViewById(R.id.title_bar);
        // Layouts without a title_bar view are allowed, and mTitleBarView then stays null.
        if (mTitleBarView == null) {
            return;
        }
        mTitleBarView.setBtnListener(new TitleBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                // Going through onBackPressed lets a subclass's own back handling apply to the
                // title button too.
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {
            }
        });
    }

    /**
     * Retry tapped on the error view; pages load their content again.
     */
    @Override
    public void loadRetry() {
    }

    /**
     * Reports the page view; opportunity says what showed it (1 loaded, 2 shown again, 3 by the base).
     */
    public void reportPV(int opportunity) {
        // The page's link report params are built first, and then the opportunity code is added as
        // a string, for example "2".
        HashMap<String, String> params = LinkReportUtils.buildReportParams(null, this);
        params.put("opportunity", String.valueOf(opportunity));
        ReportDataUtils.reportPv(params);
    }

    /**
     * After a logout: tells the pages (LogoutEvent) and leaves this one.
     */
    protected void setExitSwichLayout() {
        // The event is posted before finish, so listeners hear of the logout while this page is
        // still alive.
        EventBusHelper.post(new LoginActivity.LoginEvents.LogoutEvent());
        finish();
    }

    /**
     * Hides the status and navigation bars (camera and video pages).
     */
    protected void setFullScreen(Window window) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // IMMERSIVE_STICKY exists only from API 19, so older devices get the other flags alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    protected void onDestroy() {
        // The flow and the bar are released after the superclass teardown. c() is called only when
        // the bar was created.
        super.onDestroy();
        mSmartPushWorkFlow.disposeAll();
        if (mImmersionBar != null) {
            mImmersionBar.c();
        }
    }
}
