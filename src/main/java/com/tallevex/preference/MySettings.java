/*
 * Settings whose public fields are stored together as one JSON value. Code changes a field, then
 * calls sync to write the whole object back.
 */
package com.tallevex.preference;

/**
 * 应用配置，公有字段由PreferencesManager持久化
 */
public class MySettings {

    /** 启动页列表，BootScreenResponse的JSON */
    public String bootScreenList;

    /** 当前登录用户，UserInfoBean的JSON，未登录时为null */
    public String userInfo;

    /**
     * 把当前配置写回存储
     */
    public void sync() {
        PreferencesManager.getInstance().save(this);
    }
}
