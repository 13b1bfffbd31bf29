/*
 * Activity record, held singly by ActiveDetailResponse and in lists by ActiveData; Serializable,
 * so Java serialization can write it.
 */
package com.tallevex.http.bean;

import java.io.Serializable;

public class ActiveBean implements Serializable {
    public int id; // 活动ID
    public int status;
    public String title; // 活动标题
    public String content; // 活动内容
    public String listimgPath; // 列表图片
    public String detailimgPath; // 详情图片
}
