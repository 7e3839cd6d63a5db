// Stand-in for the Brinotia IM SDK (com.brinotia.im.bean): posted on EventBus when the IM connection logs in or out.
package com.brinotia.im.bean;

public class IMLoginStateChangedEvent {
    public boolean isLogin;

    public IMLoginStateChangedEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
