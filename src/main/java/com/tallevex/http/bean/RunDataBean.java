/*
 * List of RunData entries together with the isUpvote and isAttention flags.
 */
package com.tallevex.http.bean;

import java.util.ArrayList;

public class RunDataBean {
    public ArrayList<RunData> runs;
    public boolean isUpvote;
    public boolean isAttention;
}
