/*
 * Drives the settings screen: it labels and wires a fixed set of rows, shows the cache size, the
 * version and an update notice, and handles the shake toggle and the logout and clear-cache
 * confirmations. A single onClick routes most taps by view id, including the buttons of the
 * dialogs this activity creates. Cache size and cache clearing run on an RxJava io thread and
 * report back on the main thread. The update check replies through an EventBus subscriber, so
 * registration in onCreate must pair with unregistration in onDestroy. The logoutDialog field is
 * shared by both confirm dialogs.
 */
package com.brimevex.mall.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brinotia.rxcache.RxCacheManager;
import com.github.sola.libs.basic.component.service.ServiceManager;
import com.solrato.base.config.AppStateUtils;
import com.solrato.protocol.shake.ShakeStateListener;
import com.solrato.protocol.shake.ShakeService;
import com.brimevex.mall.manager.UpdateManager;
import com.brimevex.mall.manager.ManagerProvider;
import com.brimevex.mall.app.R;
import com.brimevex.mall.entity.UserProfile;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.helper.PromptDialogHelper;
import com.brimevex.mall.model.HtmlResourceModel;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.UserInfoModel;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.CacheUtils;
import com.brimevex.mall.utils.UrlConfig;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.AppVersionUtils;
import com.brimevex.mall.utils.IntentUtils;
import com.brimevex.mall.utils.DialogUtils;
import com.brimevex.mall.utils.LogUtils;
import com.report.Report;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is the click listener for the list rows, extra layouts and dialog buttons; onClick
 * below tells them apart by view id.
 */
@Report(opportunity = 0, pageName = "setting")
public class SettingActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Children are matched by index to the setting_items string array, so every child that has a
     * textView needs an entry at the same position.
     */
    @BindView(R.id.itemsLayout)
    ViewGroup itemsLayout;

    /**
     * The logout row is shown only for a logged-in user with a loaded profile.
     */
    @BindView(R.id.logout)
    View button;

    @BindView(R.id.tv_version)
    TextView mTvVersion;

    /**
     * Shown only while updateManager reports a newer version; refreshed after each manual update
     * check.
     */
    @BindView(R.id.tv_notice)
    TextView mTvNotice;

    @BindView(R.id.layout_cache)
    View mLayoutCache;

    @BindView(R.id.layout_debug)
    View mLayoutDebug;


    /**
     * 缓存大小
     */
    @BindView(R.id.tv_cachelength)
    TextView mTvCachelength;

    /**
     * Holds whichever confirm dialog was created last, logout or clear-cache; creating one
     * overwrites the other.
     */
    Dialog logoutDialog;

    /**
     * Fetched from the Application in onCreate, which therefore must implement ManagerProvider or
     * the cast throws.
     */
    private UpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the UI is built so checkUpdateResult can receive events; unregistered
        // in onDestroy.
        EventBusHelper.register(this);
        setContentView(R.layout.activity_setting);
        // Must be set before initVersionViews, which calls isNewVersionAvailable on it.
        updateManager = (UpdateManager) ((ManagerProvider) getApplication()).getManager(this, "UPDATE_MANAGER");
        // Binds the @BindView fields after setContentView; every init step below reads those
        // fields, so they must run after this.
        ButterKnife.bind(this);

        initTitleBar();

        initShakeSwitch();

        initSettingItems();

        loadCacheSize();

        initVersionViews();

        UserProfile userProfile = UserInfoModel.getInstance().getUserProfile();

        if (userProfile != null && LoginAndRefreshTokenModel.getInstance().getIsLogin()) {
            button.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the row keeps its space in the layout.
            button.setVisibility(View.INVISIBLE);
        }

        final boolean isDebug = AppStateUtils.isDebug();
        mLayoutDebug.setVisibility(isDebug ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener shows the negation of the reported flag: on old SDKs through the text label,
     * otherwise through the Switch. Calling setChecked with a changed state also fires the
     * listener set in bindDebugShakeSwitch, which opens or closes the service.
     */
    private void initShakeSwitch() {
        final ShakeService shakeService = ServiceManager.getInstance().getService("SHAKE-SUPPORT", ShakeService.class);
        if (shakeService != null) {
            shakeService.addListener(new ShakeStateListener() {
                @Override
                public void onShakeStateChanged(boolean b) {
                    if (isLegacySdk()) {
                        TextView textView = findViewById(R.id.text_support);
                        updateShakeLabel(textView, !b);
                    } else {
                        Switch sb = findViewById(R.id.id_switch_debug_shake);
                        if (sb != null) {
                            sb.setChecked(!b);
                        }
                    }
                }
            });
        }
    }

    /**
     * Counterpart of initShakeSwitch, called from onDestroy; it looks the service up again instead
     * of keeping a reference.
     */
    private void releaseShake() {
        final ShakeService shakeService = ServiceManager.getInstance().getService("SHAKE-SUPPORT", ShakeService.class);
        if (shakeService != null) {
            shakeService.removeListener(null);
        }
    }

    /**
     * Below Lollipop (API 21) the shake row uses a tappable text label instead of a Switch.
     */
    private boolean isLegacySdk() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * just("") only carries the work onto the io thread; getCacheSize runs there and the result is
     * applied on the main thread. A size of 12 shows "12MB", and 0 clears the text. Errors are
     * ignored, so the previous text stays.
     */
    private void loadCacheSize() {
        Observable.just("")
                .map(new Function<String, Long>() {
                    @Override
                    public Long apply(String s) throws Exception {
                        return CacheUtils.getCacheSize();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                               @Override
                               public void accept(Long cacheSize) throws Exception {
                                   LogUtils.d(cacheSize + "mb");
                                   if (mTvCachelength != null) {
                                       if (cacheSize > 0) {
                                           mTvCachelength.setText(cacheSize + "MB");
                                       } else {
                                           mTvCachelength.setText("");
                                       }
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
    }

    /**
     * Prefixes the version name with "v", so "2.3.1" becomes "v2.3.1".
     */
    private void initVersionViews() {
        mTvVersion.setOnClickListener(this);
        mTvVersion.setText("v" + AppVersionUtils.getVersionName());

        mTvNotice.setVisibility(updateManager.isNewVersionAvailable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Each child i gets this activity as click listener and the title settings[i]. The shake
     * binding runs for every row, but both variants return early on rows without
     * id_switch_debug_shake, so only the shake row changes.
     */
    private void initSettingItems() {
        final String[] settings = getResources().getStringArray(R.array.setting_items);
        final int count = itemsLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            View item = itemsLayout.getChildAt(i);
            item.setOnClickListener(this);
            TextView textView = item.findViewById(R.id.textView);
            if (textView != null) {
                textView.setText(settings[i]);
            }
            if (isLegacySdk()) {
                bindShakeItem(item);
            } else {
                bindDebugShakeSwitch(item);
            }
        }

        // Hides item5 after the loop, whatever the loop did to it.
        findViewById(R.id.item5).setVisibility(View.GONE);

        // These views sit outside itemsLayout and so need their listeners set here.
        findViewById(R.id.layout_cache).setOnClickListener(this);
        findViewById(R.id.layout_version).setOnClickListener(this);
        findViewById(R.id.layout_debug).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    /**
     * If shake is supported, the switch shows isOpen before its listener is attached, so setting
     * the initial state does not call open or close. Unsupported: a release build hides the whole
     * row, and other builds swap the switch for the support text, keeping that text's layout
     * content.
     */
    private void bindDebugShakeSwitch(View item) {
        Switch sb = item.findViewById(R.id.id_switch_debug_shake);
        if (sb != null) {
            final ShakeService shakeService = ServiceManager.getInstance().getService("SHAKE-SUPPORT", ShakeService.class);
            if (shakeService != null && shakeService.isSupported()) {
                sb.setChecked(shakeService.isOpen());
                sb.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            shakeService.open(true);
                        } else {
                            shakeService.close();
                        }
                    }
                });
                sb.setVisibility(View.VISIBLE);
                final TextView textView = item.findViewById(R.id.text_support);
                textView.setVisibility(View.GONE);
            } else {
                if (AppStateUtils.isRelease()) {
                    item.setVisibility(View.GONE);
                    return;
                }
                sb.setVisibility(View.GONE);
                final TextView textView = item.findViewById(R.id.text_support);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * true gives green and the "open" string; false gives gray and the "close" string. A null view
     * is ignored.
     */
    private void updateShakeLabel(TextView textView, boolean v) {
        if (textView == null) {
            return;
        }
        textView.setTextColor(ContextCompat.getColor(this, v ? R.color.holo_green_light : R.color.gray));
        textView.setText(v ? R.string.text_shake_open : R.string.text_shake_close);
    }

    /**
     * Legacy variant: it hides the switch and shows the text label. If shake is unsupported, a
     * release build hides the row and other builds show the no-support text. It returns before
     * installing a click handler, so the row keeps the onClick listener from initSettingItems.
     */
    private void bindShakeItem(View item) {
        Switch sb = item.findViewById(R.id.id_switch_debug_shake);
        if (sb == null) {
            return;
        }
        sb.setVisibility(View.GONE);
        final TextView textView = item.findViewById(R.id.text_support);
        if (textView == null) {
            return;
        }
        textView.setVisibility(View.VISIBLE);
        final ShakeService shakeService = ServiceManager.getInstance().getService("SHAKE-SUPPORT", ShakeService.class);
        if (shakeService == null || !shakeService.isSupported()) {
            if (AppStateUtils.isRelease()) {
                item.setVisibility(View.GONE);
            } else {
                textView.setText(R.string.text_shake_no_support);
                textView.setTextColor(ContextCompat.getColor(this,
                        R.color.app_text_color));
            }
            return;
        }
        updateShakeLabel(textView, shakeService.isOpen());

        // Replaces the listener set in initSettingItems, so a tap on this row toggles shake
        // instead of reaching onClick.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ShakeService shakeService = ServiceManager.getInstance().getService("SHAKE-SUPPORT", ShakeService.class);
                boolean current = shakeService.isOpen();
                if (!current) {
                    shakeService.open(true);
                } else {
                    shakeService.close();
                }
                // The label is set from the flipped value !current instead of querying the service
                // again.
                updateShakeLabel((TextView) v.findViewById(R.id.text_support), !current);
            }
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        // Handles both page rows and dialog buttons; the dialog buttons' ids (Positive, Negative,
        // yes, no) are routed here because this activity was passed as their listener.
        final int vId = v.getId();
        if (vId == R.id.item3) {
            PageRouter.page("feedback").report(this).navigate(this);
        } else if (vId == R.id.item1) {
            PageRouter.url(UrlConfig.getH5BaseUrl() + "page/issue").report(this).navigate(this);
        } else if (vId == R.id.item2) {
            PageRouter.url(UrlConfig.getH5BaseUrl() + "page/terms_list_com_shoppingcat_awsl").report(this).navigate(this);
        } else if (vId == R.id.item4) {
            // This activity is passed as listener, so the dialog's buttons come back through this
            // method.
            PromptDialogHelper.getInstance().show(this, null, this);
        } else if (vId == R.id.item5) {
            // Unlike the other routes, this one reports with getPageInfo() instead of the
            // activity.
            PageRouter.url("/x/unregister.html").report(this.getPageInfo()).navigate(this);
        } else if (vId == R.id.logout) {
            // Both buttons route back into this method as the Positive and Negative branches
            // below.
            logoutDialog = DialogUtils.createConfirmDialog(this, "确定退出登录吗？");
            DialogUtils.setButtonListener(logoutDialog, R.id.Negative, this);
            DialogUtils.setButtonListener(logoutDialog, R.id.Positive, this);
            logoutDialog.show();
        } else if (vId == R.id.Positive) {
            CacheUtils.clearUserData();
            RxCacheManager.clear2();
            setExitSwichLayout();
            if (logoutDialog != null) {
                logoutDialog.cancel();
            }
        } else if (vId == R.id.Negative) {
            if (logoutDialog != null) {
                logoutDialog.cancel();
            }
        } else if (vId == R.id.yes) {
            // Builds an intent from this app's package name, then dismisses logoutDialog if one
            // exists.
            startActivity(IntentUtils.buildPackageIntent("" + getPackageName()));
            if (logoutDialog != null)
                logoutDialog.dismiss();
        } else if (vId == R.id.no) {
            if (logoutDialog != null) {
                logoutDialog.dismiss();
            }
        } else if (vId == R.id.tv_version || vId == R.id.layout_version) {
            checkForUpdate();
        } else if (vId == R.id.layout_cache) {
            clearCacheWarning();
        } else if (vId == R.id.layout_debug) {
            ARouter.getInstance().build("/main/env")
                    .navigation();
        }
    }

    /**
     * The outcome arrives as an UpdateManager.CheckResultEvent handled by checkUpdateResult.
     */
    private void checkForUpdate() {
        updateManager.checkUpdate(true, this, this);
    }

    /**
     * Failure shows a network-error toast, success without a new version shows the up-to-date
     * toast, and success with a new version shows no toast here. The notice is refreshed in every
     * case.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void checkUpdateResult(UpdateManager.CheckResultEvent result) {
        if (result.success) {
            if (!result.hasNewVersion) {
                ToastUtils.show(ResourceUtils.getString(R.string.text_tips_version));
            }
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.net_error));
        }
        mTvNotice.setVisibility(updateManager.isNewVersionAvailable() ? View.VISIBLE : View.GONE);
    }

    /**
     * The title comes from the activity's title; the right button is hidden, though its text color
     * is still set.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBarView.getBtnLeft().setImageResource(R.drawable.back_selector);
        mTitleBarView.getTitleView().setText("" + getTitle().toString());
        mTitleBarView.getBtnRight().setVisibility(View.GONE);
        mTitleBarView.getBtnRight().setTextColor(getResources().getColor(R.color.app_main_color));
    }

    @Override
    protected void onDestroy() {
        // Shake listener removal and EventBus unregistration follow the base-class teardown.
        super.onDestroy();
        releaseShake();
        EventBusHelper.unregister(this);
    }

    /**
     * Reuses the logoutDialog field. Negative reaches onClick and just cancels, while Positive
     * runs clearCache directly, so user data is left in place.
     */
    private void clearCacheWarning() {
        logoutDialog = DialogUtils.createConfirmDialog(this, "确定清除缓存吗？");
        DialogUtils.setButtonListener(logoutDialog, R.id.Negative, this);
        DialogUtils.setButtonListener(logoutDialog, R.id.Positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
        logoutDialog.show();
    }

    Handler handler = new Handler();

    /**
     * On the io thread it clears the Rx cache, then the file cache, then HTML resources. The &&
     * short-circuits, so if CacheUtils.clearCache returns false the HTML resources are not cleared
     * and the result is false: no toast and no size reload.
     */
    private void clearCache() {
        Observable.just("")
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        RxCacheManager.clear2();
                        boolean cleared = CacheUtils.clearCache();
                        return cleared && HtmlResourceModel.getInstance().clearHtmlResource();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            // Re-reads the size so the label reflects the cleared state, blank
                            // when it reaches 0.
                            loadCacheSize();
                            ToastUtils.showSuccess("清除成功");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        // Dismisses right away, before the background clear has finished.
        if (logoutDialog != null && logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
    }
}
