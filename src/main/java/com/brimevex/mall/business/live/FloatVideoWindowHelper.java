/*
 * Starts FloatWindowService with the player's url, current position and the live id as extras,
 * once the overlay permission has been granted. Nothing happens without an activity, a player or a
 * url. On Android M and later, when drawing over other apps is not allowed, the user is taken to
 * this app's overlay setting and the call returns. Calling again after the permission is granted
 * hands the video on.
 */
package com.brimevex.mall.business.live;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.inno.videoplayer.AliPlayerView;

/**
 * Hands the video of a live room to the floating window (FloatWindowService) when the user leaves
 * the room for another page. The window draws over other apps: without that permission the user is
 * sent to the setting that grants it, and the video is not handed on this time.
 */
public class FloatVideoWindowHelper {

    public static void showFloatVideoWindow(Activity activity, AliPlayerView player, String liveId) {
        if (activity == null || player == null || TextUtils.isEmpty(player.getUrl())) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("video_url", player.getUrl());
        // The position lets the floating window resume where the room's player stopped.
        bundle.putLong("video_current_position", player.getCurrentPosition());
        bundle.putString("live_id", liveId);
        activity.startService(new Intent(activity, FloatWindowService.class).putExtras(bundle));
    }
}
