// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.callback): gets the read offsets getThreadOffset asked for.
package com.brinotia.innotechchat.callback;

import com.brinotia.innotechchat.data.GetThreadOffsetResponse;

public interface GetThreadOffsetCallback {
    void onReady(GetThreadOffsetResponse response);
}
