// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.data): a page of one thread's messages, oldest first.
package com.brinotia.innotechchat.data;

import java.util.List;

public class ThreadMsgs {
    private List<Msg> msg_list;

    public ThreadMsgs(List<Msg> msgList) {
        msg_list = msgList;
    }

    public List<Msg> getMsg_list() {
        return msg_list;
    }
}
