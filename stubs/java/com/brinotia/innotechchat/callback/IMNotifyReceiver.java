// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.callback): told of each new message, with its thread.
package com.brinotia.innotechchat.callback;

import com.brinotia.innotechchat.data.Msg;
import com.brinotia.innotechchat.data.Thread;

public interface IMNotifyReceiver {
    void onNotifyResponse(Thread thread);

    void onRecallMsg(Msg msg);
}
