/*
 * Product detail data. Its getters turn the millisecond validity strings into date text and the
 * productPicUrl list into BannerInfo items.
 */
package com.tallevex.http.bean;

import android.text.TextUtils;

import com.tallevex.ui.shoppage.BannerInfo;
import com.tallevex.util.DateUtils;

import java.util.ArrayList;

public class ProductDetailBean {
    public int id; // productid
    public float oldprice; // 商品原价
    public String productListPicUrl; // 商品图片
    public int type; // 积分类型
    public String code; // 商品编码
    public String name; // 商品名称
    public float price; // 商品现价
    public int score; // 商品所需积分
    public int inventoryNum; // 库存
    public String descp; // 商品描述
    public int status; // 商品状态


    /**--- 详情 ---**/
    public String productExplain; // 商品说明
    public ArrayList<String> productPicUrl; // 商品小图
    public ArrayList<PropertyBean> properties; // 商品属性
    public ArrayList<ProductPropertyBean> products; // 商品定制
    public String introduce; // 商品介绍
    public String useRule; // 使用规则
    public String useFlow; // 使用流程
    public String detailInfo; // 商品详情
    public float freight; //商品运费
    public String updateTime; //商品修改时间

    /** 秒杀用 **/
    public int is_buyed_seckill;
    public String validityStart; // 商品有效期始时间
    public String validityEnd; // 商品有效期终时间

    /**
     * Returns an empty string when validityStart is null or empty. Otherwise it parses the value
     * as milliseconds; if parsing or formatting throws, it prints the stack trace and still
     * returns an empty string, e.g. "abc" gives "". getValidEnd follows the same steps for
     * validityEnd.
     */
    public String getValidStart() {
        String ret = "";
        if (TextUtils.isEmpty(validityStart)) return ret;
        try {
            ret = DateUtils.timeMillisToDateString(Long.parseLong(validityStart));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getValidEnd() {
        String ret = "";
        if (TextUtils.isEmpty(validityEnd)) return ret;
        try {
            ret = DateUtils.timeMillisToDateString(Long.parseLong(validityEnd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Wraps each productPicUrl entry, in list order, in a new BannerInfo with only url set. An
     * empty list gives an empty result, and a null productPicUrl throws NullPointerException.
     */
    public ArrayList<BannerInfo> getBanners() {
        ArrayList<BannerInfo> ret = new ArrayList<>();
        for (String s : productPicUrl) {
            BannerInfo info = new BannerInfo();
            info.url = s;
            ret.add(info);
        }
        return ret;
    }

}
