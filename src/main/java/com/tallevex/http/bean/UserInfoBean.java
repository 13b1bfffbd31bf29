/*
 * User profile, held by RegisterResponse and partly posted back by UserApi.uploadUserInfo, with
 * helpers for the sex label and the membership check.
 */
package com.tallevex.http.bean;

public class UserInfoBean {
    public String accessToken; //访问令牌
    public String mobile; // 用户手机号
    public int memberLevel; // 用户会员等级
    public String bmi; // BMI值
    public String sex; // 性别
    public int gender; // 用户性别(1:男 2：女)，其他值按男处理
    public String icon; // 头像图片地址
    public String nickname; // 昵称
    public String wechat; // 微信账户名称
    public String sinaWeibo; // 新浪微博名称
    public int height; // 身高
    public int weight; // 体重
    public int status; // 用户信息完成状态
    public int bonusPoint; // 积分
    public int target; // 用户目标设定
    public int suggestTarget; // 推荐目标
    public int inviteUserNum; // 邀请人数
    public boolean signIn; // 当天是否签到
    public String pushid;

    public static final String MAN = "男";
    public static final String WOMAN = "女";


    /**
     * For any gender other than 1 or 2, this also writes gender back to 1. For example, gender 0
     * returns 男, and a later uploadUserInfo then sends gender 1.
     */
    public String getSexString() {
        String sex = "";
        if (gender == 1) {
            sex = MAN;
        } else if (gender == 2) {
            sex = WOMAN;
        } else {
            gender = 1;
            sex = MAN;
        }
        return sex;
    }

    public boolean isGoldMember() {
        return memberLevel == 2;
    }
}
