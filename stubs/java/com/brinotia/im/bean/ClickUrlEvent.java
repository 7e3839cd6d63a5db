// Stand-in for the Brinotia IM SDK (com.brinotia.im.bean): a link in a message was tapped.
package com.brinotia.im.bean;

public class ClickUrlEvent {
    public String link;

    public ClickUrlEvent(String link) {
        this.link = link;
    }
}
