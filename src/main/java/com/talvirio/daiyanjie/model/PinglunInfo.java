/*
 * Holds one comment on a post as text fields named after the JSON keys, so ParseJsonCommon can
 * fill them.
 */
package com.talvirio.daiyanjie.model;

/**
 * A comment on a post (fans_evaluate_list). created is unix seconds as text.
 */
public class PinglunInfo {
	private String member_name;
	private String avatar;
	private String fans_content;
	/**
	 * IsPhone.changData takes milliseconds, so this value needs a parse and a multiplication by
	 * 1000 first; for example 1500000000 becomes 1500000000000.
	 */
	private String created;
	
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
	public String getFans_content() {
		return fans_content;
	}
	public void setFans_content(String fans_content) {
		this.fans_content = fans_content;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
}
