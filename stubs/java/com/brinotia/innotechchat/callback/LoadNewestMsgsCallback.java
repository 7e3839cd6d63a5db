// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.callback): told of the messages that loadNewestMsgs brought.
package com.brinotia.innotechchat.callback;

import com.brinotia.innotechchat.data.ThreadMsgsResponse;

public interface LoadNewestMsgsCallback {
    void onNewestMsgsResponse(ThreadMsgsResponse response);
}
