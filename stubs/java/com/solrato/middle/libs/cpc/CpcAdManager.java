// Stand-in for the maker's CPC ad middleware (com.solrato.middle.libs.cpc) over the iclicash ad SDK: a host SDK that has no ad here.
package com.solrato.middle.libs.cpc;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;

import java.util.Map;

public class CpcAdManager {
    // The reason given when there is no ad to show.
    public static final String NO_AD = "no ad";

    private static final CpcAdManager INSTANCE = new CpcAdManager();

    // Told how a rewarded video ad went.
    public interface VideoListener {
        void onAdFailed(String reason);
    }

    private volatile CpcConfig mConfig;
    private volatile CpcParamsProvider mParamsProvider;

    public static CpcAdManager getInstance() {
        return INSTANCE;
    }

    // Sets the SDK up; its ad requests would carry the provider's params.
    public void init(Context context, CpcConfig config, CpcParamsProvider provider) {
        mConfig = config;
        mParamsProvider = provider;
    }

    /**
     * The ad SDK's JavaScript bridge for a web view; the SDK runs the scripts it wants loaded
     * through jsLoader. Null: there is no ad SDK, so no bridge.
     */
    public Object createBridge(Context context, Object options, ValueCallback<String> jsLoader) {
        return null;
    }

    public void showRewardedVideo(Activity activity, String adId, Map<String, String> extraInfo, VideoListener listener) {
        if (listener != null) {
            listener.onAdFailed(NO_AD);
        }
    }
}
