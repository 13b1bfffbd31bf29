/*
 * Response envelope whose data holds a list of RankItem entries.
 */
package com.tallevex.http.bean;

import com.tallevex.ui.rankpage.RankItem;

import java.util.ArrayList;

public class RankResponse extends BaseResponse {
    public ArrayList<RankItem> data;
}
