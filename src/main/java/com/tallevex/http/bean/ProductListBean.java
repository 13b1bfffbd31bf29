/*
 * A totalElements count alongside the ProductBean list in content.
 */
package com.tallevex.http.bean;

import java.util.ArrayList;

public class ProductListBean {
    public int totalElements;
    public ArrayList<ProductBean> content;
}
