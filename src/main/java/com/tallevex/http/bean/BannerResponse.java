/*
 * Holds only a BannerInfo list, without the BaseResponse fields.
 */
package com.tallevex.http.bean;

import com.tallevex.ui.shoppage.BannerInfo;

import java.util.ArrayList;

public class BannerResponse {
    public ArrayList<BannerInfo> data;
}
