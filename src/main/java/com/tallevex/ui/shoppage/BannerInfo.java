package com.tallevex.ui.shoppage;

/**
 * Field holder for one banner entry; it has no behaviour.
 */
public class BannerInfo {
    public int atype; //链接类型
    public String url; // 图片url 地址
    public String link_url; // 链接地址
    public String descp; // banner 描述
    public int id; // banner id
    public String link_id; // 链接id
}
