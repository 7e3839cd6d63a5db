/*
 * A single Robolectric test walks the settings screen for a logged-in user: the cache size and
 * clearing, the version check with and without a newer version, the market and terms links, the
 * shake debug switch and the logout. Later steps rely on earlier ones, such as the cache file made
 * before the screen opens and the login that logout needs, so they share one method. Confirmation
 * dialogs are answered through confirm. The logout is checked both in the model and as a
 * LogoutEvent on EventBus.
 */
package com.brimevex.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.app.R;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.github.sola.libs.basic.component.service.ServiceManager;
import com.google.gson.JsonPrimitive;
import com.solrato.protocol.shake.ShakeService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import apiserver.ApiServer;

import static com.brimevex.mall.TestHost.waitFor;
import static com.brimevex.mall.activity.LoginActivityTest.logIn;
import static com.brimevex.mall.activity.LoginActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static ApiServer sServer;
    /**
     * Set by onLogout while the test is registered around the logout tap.
     */
    private boolean mLogoutEvent;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    @Subscribe
    public void onLogout(LoginActivity.LoginEvents.LogoutEvent event) {
        mLogoutEvent = true;
    }

    /**
     * Taps the positive button of the latest dialog and idles so its action runs. It throws if no
     * dialog has been shown.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.Positive).performClick();
        TestHost.idle();
    }

    @Test
    public void showsAndRunsTheSettings() throws Exception {
        logIn();
        // A file of 2 * 1024 * 1024 = 2097152 bytes in the cache dir makes the shown size exactly
        // 2MB, and clearing the cache must delete it.
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "pages.bin");
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            file.setLength(2 * 1024 * 1024);
        }
        ShakeService shakeService = ServiceManager.getInstance().getService("SHAKE-SUPPORT", ShakeService.class);
        shakeService.setEnabled(true); // as the common config's debug_close false sets it
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView cacheSize = setting.findViewById(R.id.tv_cachelength);
        waitFor(() -> "2MB".equals(cacheSize.getText().toString()));
        assertEquals("v1.0", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());

        tap(setting, R.id.layout_cache);
        confirm();
        waitFor(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        tap(setting, R.id.layout_version);
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Raising the server's version_name to 1.1, above the app's v1.0, makes the check find an
        // update. The finally block puts back 1.0 so later checks find none.
        sServer.state().app.add("version_name", new JsonPrimitive("1.1"));
        try {
            tap(setting, R.id.layout_version);
            waitFor(() -> setting.findViewById(R.id.tv_notice).getVisibility() == View.VISIBLE);
            assertTrue(TestHost.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本 v1.1") != null);
        } finally {
            sServer.state().app.add("version_name", new JsonPrimitive("1.0"));
        }

        tap(setting, R.id.item4);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // After the dialog's yes, the rate item opens the market details page for the app's
        // package.
        assertEquals("market://details?id=com.shoppingcat.awsl", shadowOf(setting).getNextStartedActivity().getDataString());
        tap(setting, R.id.item2);
        Intent terms = shadowOf(setting).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getStringExtra("url").contains("page/terms_list_com_shoppingcat_awsl"));

        Switch shake = setting.findViewById(R.id.id_switch_debug_shake);
        assertTrue(shake.isShown());
        // Switching on opens the shake service, and the second click switches it back off.
        shake.performClick();
        assertTrue(shakeService.isOpen());
        shake.performClick();

        EventBus.getDefault().register(this);
        try {
            tap(setting, R.id.logout);
            confirm();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertFalse(LoginAndRefreshTokenModel.getInstance().getIsLogin());
        assertTrue(mLogoutEvent);
        // Logout clears the model's login, posts LogoutEvent and closes the screen.
        assertTrue(setting.isFinishing());
    }
}
