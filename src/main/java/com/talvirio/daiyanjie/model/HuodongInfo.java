/*
 * Holds one points event as plain text fields with getters and setters. Every field is a String
 * whose name matches a backend key, so ParseJsonCommon.parseJsonData can fill a new instance by
 * reflection. Renaming a field, or giving it a non-String type, leaves it at its default after a
 * parse.
 */
package com.talvirio.daiyanjie.model;

/**
 * A points event (event_list). The credit figures and share_num are digit strings; url is the
 * event page.
 */
public class HuodongInfo {
	private String id;
	private String title;
	private String image;
	private String url;
	/**
	 * The four credit values and share_num are text. Any sum or comparison needs a parse first,
	 * and Integer.parseInt throws NumberFormatException on a value that is not all digits.
	 */
	private String total_credit;
	private String left_credit;
	private String click_credit;
	private String share_credit;
	private String share_num;
	private String created;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTotal_credit() {
		return total_credit;
	}
	public void setTotal_credit(String total_credit) {
		this.total_credit = total_credit;
	}
	public String getLeft_credit() {
		return left_credit;
	}
	public void setLeft_credit(String left_credit) {
		this.left_credit = left_credit;
	}
	public String getClick_credit() {
		return click_credit;
	}
	public void setClick_credit(String click_credit) {
		this.click_credit = click_credit;
	}
	public String getShare_credit() {
		return share_credit;
	}
	public void setShare_credit(String share_credit) {
		this.share_credit = share_credit;
	}
	public String getShare_num() {
		return share_num;
	}
	public void setShare_num(String share_num) {
		this.share_num = share_num;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
}
