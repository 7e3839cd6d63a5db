// Stand-in for the maker's account-feature library (com.manager): the account's feature string sent with requests and events.
package com.manager;

import org.greenrobot.eventbus.EventBus;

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
