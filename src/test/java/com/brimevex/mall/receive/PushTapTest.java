/*
 * Sends broadcasts to the app's own package, as a notification tap would, and checks which
 * activity the receivers start. A push whose custom JSON names a URL opens BrowserActivity with
 * it. Empty custom data opens MainActivity. A tapped download with an APK path leads to the
 * settings page for installing unknown apps. Receivers may start the activity later, so each
 * broadcast waits for the next start instead of reading it at once.
 */
package com.brimevex.mall.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.activity.BrowserActivity;
import com.brimevex.mall.business.main.MainActivity;
import com.brimevex.mall.utils.PushActionRouter;
import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.receiver.PushReciver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** A tapped notification reaches the receivers of the manifest, which open what it names. */
@RunWith(RobolectricTestRunner.class)
public class PushTapTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the broadcast started (the router may start it from its own thread, through the main looper). */
    private Intent broadcast(Intent intent) {
        // setPackage limits delivery to this app, so only the receivers in its manifest get the
        // intent.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes what it returns, so each poll sees a newer start; the
        // assignment inside the condition keeps the first non-null one.
        TestHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void aPushOpensThePageItsCustomDataNames() {
        // Inactive before any tap; the tap below must switch it on.
        assertFalse(PushActionRouter.isActive());
        Intent started = broadcast(new Intent(PushReciver.ACTION_NOTIFICATION_CLICKED)
                .putExtra(BrinotiaMessage.EXTRA_MESSAGE_ID, "m1")
                .putExtra(BrinotiaMessage.EXTRA_CUSTOM, "{\"url\":\"http://127.0.0.1:1/h5/goods.html\"}"));

        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/h5/goods.html", started.getStringExtra("url"));
        // the launch page skips its ad while the push is opened
        assertTrue(PushActionRouter.isActive());

        // no target: the main screen
        started = broadcast(new Intent(PushReciver.ACTION_NOTIFICATION_CLICKED)
                .putExtra(BrinotiaMessage.EXTRA_MESSAGE_ID, "m2").putExtra(BrinotiaMessage.EXTRA_CUSTOM, "{}"));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aTappedDownloadAsksToInstallTheApk() throws Exception {
        // The file only has to exist at the path; its content is not a real package.
        File apk = new File(app.getCacheDir(), "update.apk");
        try (FileWriter writer = new FileWriter(apk)) {
            writer.write("apk");
        }
        Intent started = broadcast(new Intent(NotificationBroadcastReceiver.ACTION_CLICK)
                .putExtra(NotificationBroadcastReceiver.KEY_PATH, apk.getPath()));

        // The result is the unknown-sources settings page, not an install started on the file
        // itself.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
    }
}
