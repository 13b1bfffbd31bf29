/*
 * Response envelope whose data holds a list of BootScreenBean entries.
 */
package com.tallevex.http.bean;

import java.util.ArrayList;

public class BootScreenResponse extends BaseResponse {
    public ArrayList<BootScreenBean> data;
}
