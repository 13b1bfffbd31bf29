/*
 * Two URL strings, url and link_url, for one boot screen entry.
 */
package com.tallevex.http.bean;

public class BootScreenBean  {
    public String url;
    public String link_url;
}
