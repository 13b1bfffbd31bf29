/*
 * One product property: a key, a name and a list of values.
 */
package com.tallevex.http.bean;

import java.util.ArrayList;

public class PropertyBean {
    public String key; // 属性Key
    public String name; // 属性名称
    public ArrayList<String> values; // 属性值
}
