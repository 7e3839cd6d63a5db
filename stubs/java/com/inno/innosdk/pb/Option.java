// Stand-in for the Inno device-fingerprint SDK (com.inno.innosdk.pb): the SDK's start options, its report and config server URLs (no server is reached here).
package com.inno.innosdk.pb;

public class Option {
    private String mTurl;
    private String mRurl;

    public void setTurl(String turl) {
        mTurl = turl;
    }

    public void setRurl(String rurl) {
        mRurl = rurl;
    }
}
