// Stand-in for the maker's account-feature library (com.manager): the account's feature string sent with requests and events.
package com.manager;

import android.os.Handler;
import android.os.Looper;

import com.brimevex.mall.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The features come from the maker's feature service, which is not here: a load ends at once with
 * an empty feature string. Until a load has ended the features are null (not known yet).
 */
public class FeatureManager {
    private static final FeatureManager INSTANCE = new FeatureManager();

    private volatile String mFeatures;

    // Posted when the account's features (its prime state) change.
    public static class PrimeStateEvent {
        public final String features;

        public PrimeStateEvent(String features) {
            this.features = features;
        }
    }

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    // Listens for the login state: the features belong to the account. It registers once the
    // start (which calls this first) has installed the app's default EventBus.
    public void init() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLogin(LoginActivity.LoginEvents.LoginSuccessEvent event) {
        startLoad();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userLoginOut(LoginActivity.LoginEvents.LogoutEvent event) {
        startLoad();
    }

    // Whether a load has ended (the features are known).
    public boolean isReady() {
        return mFeatures != null;
    }

    public void startLoad() {
        onLoaded("");
    }

    private void onLoaded(String features) {
        boolean changed = mFeatures == null ? features != null : !mFeatures.equals(features);
        mFeatures = features;
        if (changed) {
            EventBus.getDefault().post(new PrimeStateEvent(features));
        }
    }

    public String getFeatures() {
        return mFeatures;
    }

    // The same as getFeatures, under the name other callers use.
    public String getFeature() {
        return getFeatures();
    }
}
