// Stand-in for the maker's push SDK (com.brinotia.innotechpush, a host service): no push server is reached.
package com.brinotia.innotechpush;

import android.app.Activity;
import android.content.Intent;

import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.receiver.PushReciver;

public class BrinotiaPushMethod {
    /**
     * Called by the launch activity: when a tapped notification opened it (its intent carries the
     * message), the tap is handed to the app's push receiver as a notification click.
     */
    public static void launcher(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(BrinotiaMessage.EXTRA_MESSAGE_ID)) {
            return;
        }
        Intent click = new Intent(PushReciver.ACTION_NOTIFICATION_CLICKED).setPackage(activity.getPackageName());
        click.putExtras(intent);
        intent.removeExtra(BrinotiaMessage.EXTRA_MESSAGE_ID);
        activity.sendBroadcast(click);
    }

    /** Addresses later pushes to the logged-in user; there is no push server to tell here. */
    public static void setAlias(String alias) {
    }
}
