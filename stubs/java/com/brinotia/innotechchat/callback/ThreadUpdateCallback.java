// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.callback): told when a message or a read offset changes a thread.
package com.brinotia.innotechchat.callback;

import com.brinotia.innotechchat.data.Msg;
import com.brinotia.innotechchat.data.UpdateThreadOffsetResponse;

public interface ThreadUpdateCallback {
    void onUpdateByMsg(Msg msg);

    void onUpdateOffset(UpdateThreadOffsetResponse response);
}
