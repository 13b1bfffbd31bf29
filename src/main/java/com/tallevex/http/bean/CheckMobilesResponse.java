/*
 * Response envelope whose data holds a list of PhoneBookItem entries.
 */
package com.tallevex.http.bean;

import com.tallevex.ui.rankpage.PhoneBookItem;

import java.util.ArrayList;

public class CheckMobilesResponse extends BaseResponse {
    public ArrayList<PhoneBookItem> data;
}
