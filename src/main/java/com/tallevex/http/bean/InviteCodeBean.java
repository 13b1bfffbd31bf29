/*
 * Invite code record, held by InviteCodeResponse, with usage counters maxNum and userNum.
 */
package com.tallevex.http.bean;

public class InviteCodeBean {
    public String inviteCode;
    public int codeType; // 邀请码类型
    public int maxNum; // 邀请码最大可用人数
    public int userNum; // 已使用人数
    public int status;
    public String createTime;
    public String mobile;
}
