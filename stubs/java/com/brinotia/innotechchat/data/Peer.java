// Stand-in for the Brinotia IM SDK (com.brinotia.innotechchat.data): the other side of a thread, a shop's or the official customer service.
package com.brinotia.innotechchat.data;

public class Peer {
    private String csid;

    public Peer(String csid) {
        this.csid = csid;
    }

    public String getCsid() {
        return csid;
    }
}
