/*
 * A totalElements count alongside the ExchangeBean list in content.
 */
package com.tallevex.http.bean;

import java.util.ArrayList;

public class Exchanges{
    public int totalElements;
    public ArrayList<ExchangeBean> content;
}
