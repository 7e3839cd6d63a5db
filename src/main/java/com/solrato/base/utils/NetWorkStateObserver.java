/*
 * Turns system connectivity broadcasts into EventBus posts. register attaches a new receiver for
 * the connectivity action, and on each broadcast onReceive looks up the active network and posts a
 * NetStateChangedEvent carrying its connected flag.
 */
package com.solrato.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the network connection and posts each change on EventBus (NetStateChangedEvent, which
 * subscribers of NetworkStateEvent get too).
 */
public class NetWorkStateObserver extends BroadcastReceiver {

    public static class NetworkStateEvent {
        public final boolean connected;

        public NetworkStateEvent(boolean connected) {
            this.connected = connected;
        }
    }

    /**
     * A subclass of NetworkStateEvent, so subscribers to either type are called for each post.
     */
    public static class NetStateChangedEvent extends NetworkStateEvent {
        public NetStateChangedEvent(boolean connected) {
            super(connected);
        }
    }

    /** Called once by the Application. */
    public static void register(Context context) {
        context.registerReceiver(new NetWorkStateObserver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service and having no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Posted on the thread that delivers the broadcast, which is the main thread by default.
        EventBus.getDefault().post(new NetStateChangedEvent(info != null && info.isConnected()));
    }
}
