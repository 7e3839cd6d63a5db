// Stand-in for the maker's protocol library (com.solrato.protocol.shake): what the app does when the user shakes the device.
package com.solrato.protocol.shake;

import android.app.Activity;

public interface ShakeProtocol {
    // The user shook the device while activity was shown.
    void onShake(Activity activity);
}
