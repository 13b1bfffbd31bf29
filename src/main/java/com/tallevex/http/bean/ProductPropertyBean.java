package com.tallevex.http.bean;

import java.util.ArrayList;

/**
 * One purchasable variant; specifics is transient, so serialization skips it.
 */
public class ProductPropertyBean {
    public int productId;
    public String materialCode; // 货号
    public int inventoryNum; // 库存
    public int score; // 积分
    public float oldprice; // 原价
    public float price; // 现价
    public String descp; // 描述

    public transient ArrayList<String> specifics; //规格 用于对数据的处理
}
