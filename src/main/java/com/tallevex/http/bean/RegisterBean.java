/*
 * Registration input; UserApi.register copies every field under a key with the same name.
 */
package com.tallevex.http.bean;

public class RegisterBean {
    public String captcha;//	验证码
    public String mobile; // 用户手机号
    public String password; // 密码
    public String invitecode; // 邀请码
    public String winxinToken;
    public String winboToken;
    public String openId;
    public String weibo;
}
