/*
 * A totalElements count alongside the ActiveBean list in content.
 */
package com.tallevex.http.bean;

import java.util.ArrayList;

public class ActiveData {
    public int totalElements;
    public ArrayList<ActiveBean> content;
}
