// Stand-in for the Baidu Location SDK (location device): the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan;

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    /** Kept only: fixes come in the device's own (WGS84) coordinates. */
    public void setCoorType(String type) {
        coorType = type;
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }
}
