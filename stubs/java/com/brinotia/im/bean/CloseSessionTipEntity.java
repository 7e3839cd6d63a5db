// Stand-in for the Brinotia IM SDK (com.brinotia.im.bean): when the shop's session closes (seconds after its last message) and the hint shown before.
package com.brinotia.im.bean;

public class CloseSessionTipEntity {
    public String session_close_hint;
    public long conn_time_out;
    public long conn_close_notify_time;
}
