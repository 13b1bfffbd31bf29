/*
 * Plain data holder for one phone contact, its server status and its user id.
 */
package com.tallevex.ui.rankpage;

public class PhoneBookItem {
	public String name;
	public String mobile;
	public int status;		/*1：手机未注册*/
							/*2：手机已注册，未关注*/
							/*3：手机已注册，已关注*/
	public int userId;
}
