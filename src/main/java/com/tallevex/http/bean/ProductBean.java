package com.tallevex.http.bean;

/**
 * Product list entry. isMS is transient, so serialization skips it and it starts false.
 */
public class ProductBean {
    public int id; // 商品主键
    public String productListPicUrl; // 大图
    public int type; // 积分类型
    public String code; // 商品编码
    public String name; // 商品名称
    public float price; // 商品现价
    public int inventoryNum; // 库存
    public float oldprice; // 商品原价
    public int score; // 商品所需积分

    /***********秒杀相关内容************/
    public transient boolean isMS = false; // 是否是秒杀商品
    public long seckill_start_time;
    public long seckill_end_time;
}
