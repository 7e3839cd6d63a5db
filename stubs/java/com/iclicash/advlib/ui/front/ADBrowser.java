// Stand-in for the iclicash (CPC) ad SDK's ad browser (com.iclicash.advlib.ui.front): a host SDK with no ads here.
package com.iclicash.advlib.ui.front;

import android.content.Context;
import android.content.Intent;

public class ADBrowser {

    /**
     * The intent that opens an ad deep link in the SDK's browser; null, as there is no ad SDK
     * (no ad) here.
     */
    public static Intent getAiclkDpIntent(Context context, String url) {
        return null;
    }
}
