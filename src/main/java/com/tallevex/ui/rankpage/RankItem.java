/*
 * One ranking entry read by Gson; RankFragment sorts entries by sn.
 */
package com.tallevex.ui.rankpage;

public class RankItem {
	public int userId;
	public String nickName;
	public String icon;
	public String mobile;
	public int walkNum;
	public int sn;
}
