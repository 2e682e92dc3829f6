/*
 * Holds one praising member's name and picture as text fields named after the JSON keys, so
 * ParseJsonCommon can fill them.
 */
package com.talvirio.daiyanjie.model;

/**
 * A member who praised a post (praise_list of fans_post_info): picture and name.
 */
public class TiedetailsInfo {
	private String member_name;
	private String avatar;
	
	public String getMember_name() {
		return member_name;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
