// Stand-in for the maker's CPC ad middleware (com.solrato.middle.libs.cpc): the ad SDK's set-up, the app's id, package and ad slot.
package com.solrato.middle.libs.cpc;

public class CpcConfig {
    private final String mAppId;
    private final String mPackageName;
    private String mSlotId;

    public CpcConfig(String appId, String packageName) {
        mAppId = appId;
        mPackageName = packageName;
    }

    // A slot other than the default one of the app id.
    public void setSlotId(String slotId) {
        mSlotId = slotId;
    }
}
