// Stand-in for the Baidu Location SDK (location device): the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;

    /** Milliseconds between fixes. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }
}
