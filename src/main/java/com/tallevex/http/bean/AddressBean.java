package com.tallevex.http.bean;

import java.io.Serializable;

/**
 * Delivery address. Region, city and province each carry both a name and a numeric code.
 */
public class AddressBean implements Serializable {
    public String regionName;// 地区名称
    public int regionCode; // 地区编号
    public String cityName;// 城市名称
    public int cityCode; // 城市编号
    public String provinceName;// 省份名称
    public int provinceCode; // 省份编号
    public String phonesn; // 手机号
    public String detailAddress; // 详细收货地址
    public String linkman; // 收件人姓名
}
