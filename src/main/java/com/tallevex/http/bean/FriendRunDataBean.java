/*
 * Run list with isUpvote and isAttention flags, plus memberLevel, which isGoldMember checks.
 */
package com.tallevex.http.bean;

import java.util.ArrayList;

public class FriendRunDataBean {
    public ArrayList<RunData> runs;
    public boolean isUpvote;
    public boolean isAttention;
    public int memberLevel; //用户会员等级 2：黄金会员

    public boolean isGoldMember() {
        return memberLevel == 2;
    }
}
