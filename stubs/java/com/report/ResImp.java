// Stand-in for the maker's event-tracking library (com.report): a resource impression (position, resource id, tdata).
package com.report;

public class ResImp {
    public String posId;
    public String resId;
    public String tdata;

    public ResImp() {
    }

    public ResImp(String posId, String resId, String tdata) {
        this.posId = posId;
        this.resId = resId;
        this.tdata = tdata;
    }
}
