// Stand-in for the maker's push SDK (com.brinotia.innotechpush, a host service): the receiver the app extends.
package com.brinotia.innotechpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinotia.innotechpush.bean.BrinotiaMessage;

/**
 * Registered in the app's manifest for ACTION_NOTIFICATION_CLICKED: the SDK sends that broadcast to the
 * app's package when the user taps one of its notifications, and the tap reaches
 * onNotificationMessageClicked.
 */
public class PushReciver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_CLICKED = "com.brinotia.innotechpush.NOTIFICATION_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, BrinotiaMessage.from(intent), "onNotificationMessageClicked");
        }
    }

    public void onNotificationMessageClicked(Context context, BrinotiaMessage brinotiaMessage, String methodName) {
    }
}
