/*
 * Holds one point-shop item as strings with plain accessors and no validation, so callers parse
 * points and storage before comparing or subtracting them.
 */
package com.talvirio.daiyanjie.model;

public class JifenShopInfo {
	/**
	 * Because the id is a string, matching compares text: "07" and "7" are different ids here.
	 */
	private String pgoods_id;
	private String pgoods_name;
	private String pgoods_description;
	private String pgoods_image;
	private String pgoods_points;
	private String pgoods_storage;
	private String created;
	private String url;
	/**
	 * The exchange flag is stored exactly as given and is never checked against pgoods_storage or
	 * pgoods_points, so keeping them consistent is the setter's job.
	 */
	private String if_exchange;
	
	
	public String getPgoods_id() {
		return pgoods_id;
	}
	public void setPgoods_id(String pgoods_id) {
		this.pgoods_id = pgoods_id;
	}
	public String getPgoods_name() {
		return pgoods_name;
	}
	public void setPgoods_name(String pgoods_name) {
		this.pgoods_name = pgoods_name;
	}
	public String getPgoods_description() {
		return pgoods_description;
	}
	public void setPgoods_description(String pgoods_description) {
		this.pgoods_description = pgoods_description;
	}
	public String getPgoods_image() {
		return pgoods_image;
	}
	public void setPgoods_image(String pgoods_image) {
		this.pgoods_image = pgoods_image;
	}
	public String getPgoods_points() {
		return pgoods_points;
	}
	public void setPgoods_points(String pgoods_points) {
		this.pgoods_points = pgoods_points;
	}
	public String getPgoods_storage() {
		return pgoods_storage;
	}
	public void setPgoods_storage(String pgoods_storage) {
		this.pgoods_storage = pgoods_storage;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getIf_exchange() {
		return if_exchange;
	}
	public void setIf_exchange(String if_exchange) {
		this.if_exchange = if_exchange;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
}
