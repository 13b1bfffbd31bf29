/*
 * Holds one notification record; getTimeString parses sendTime as a long and formats it with
 * DateUtils, so a null or non-numeric value throws NumberFormatException.
 */
package com.tallevex.ui.mypage;

import com.tallevex.util.DateUtils;

public class MessageBean {
    public String content;
    public int id;
    public int msg_type;
    public String link_url;
    public int status;
    public String sendTime;
    public String getTimeString() {
        return DateUtils.timeMillisToDateString(Long.parseLong(sendTime));
    }
}
