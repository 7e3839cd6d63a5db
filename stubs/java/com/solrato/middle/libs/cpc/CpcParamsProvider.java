// Stand-in for the maker's CPC ad middleware (com.solrato.middle.libs.cpc): what the app hands the ad SDK with each ad request.
package com.solrato.middle.libs.cpc;

import android.os.Bundle;

public interface CpcParamsProvider {
    // The app's values sent with an ad request (member, device, location ...).
    Bundle getExtraParams();

    // Whether the app shows ads now.
    boolean isEnabled();
}
