/*
 * Service that owns at most one FloatVideoWindow. It registers with the event bus in onCreate and
 * unregisters in onDestroy. The first start builds the window and its view; later starts reuse it
 * and only play the new extras, and a null intent plays null. A PlayVideoEvent or an
 * AppBackgroundEvent releases the window, clears the field and stops the service.
 */
package com.brimevex.mall.business.live;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.view.FullScreenBanner;
import com.solrato.entity.EntityEvents;

import org.greenrobot.eventbus.Subscribe;

/**
 * Holds the floating video window of a live room while the user is on another page: each start
 * plays the Bundle it is given (video_url, video_current_position, live_id) in the window. The
 * window stops the service itself when it is closed or tapped; another video starting or the app
 * going to the background close it too.
 */
public class FloatWindowService extends Service {
    private FloatVideoWindow mFloatVideoWindow;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBusHelper.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start creates the floating view, so repeated starts never add a second
        // view.
        if (mFloatVideoWindow == null) {
            mFloatVideoWindow = new FloatVideoWindow(this);
            mFloatVideoWindow.createFloatView();
        }
        mFloatVideoWindow.play(intent == null ? null : intent.getExtras());
        // START_NOT_STICKY: the service is not recreated after its process is killed, so
        // onStartCommand never runs with a restart intent.
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onPlayVideo(FullScreenBanner.PlayVideoEvent event) {
        closeWindow();
    }

    @Subscribe
    public void onAppBackGround(EntityEvents.AppBackgroundEvent event) {
        closeWindow();
    }

    private void closeWindow() {
        if (mFloatVideoWindow != null) {
            mFloatVideoWindow.release();
            // Clearing the field lets a later start build a fresh window.
            mFloatVideoWindow = null;
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The window has released itself (close or tap) or closeWindow did; releasing it again
        // would remove its view from the window manager a second time.
        EventBusHelper.unregister(this);
        super.onDestroy();
    }
}
