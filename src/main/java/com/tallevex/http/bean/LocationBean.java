package com.tallevex.http.bean;

/**
 * Region node; parentId links it to its parent region.
 */
public class LocationBean {
    public int regionId; // 地区ID
    public String regionName; // 地区名称
    public int regionType; // 地区类型
    public int parentId; // 父级地区id
}
