/*
 * A totalElements count alongside the MessageBean list in content.
 */
package com.tallevex.http.bean;

import com.tallevex.ui.mypage.MessageBean;

import java.util.ArrayList;

public class NotificationBean {
    public int totalElements;
    public ArrayList<MessageBean> content;
}
