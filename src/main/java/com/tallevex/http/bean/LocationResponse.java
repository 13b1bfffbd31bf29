/*
 * Response envelope whose data holds a list of LocationBean regions.
 */
package com.tallevex.http.bean;

import java.util.ArrayList;

public class LocationResponse extends BaseResponse {
    public ArrayList<LocationBean> data;
}
