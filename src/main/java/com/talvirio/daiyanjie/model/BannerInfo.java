/*
 * Plain holder for one banner entry. All values are strings with matching getters and setters, and
 * nothing is checked, so unset fields stay null.
 */
package com.talvirio.daiyanjie.model;

/**
 * One banner picture (app_banner); url is the page a tap opens.
 */
public class BannerInfo {
	private String id;
	private String title;
	private String image;
	private String url;
	/**
	 * Kept apart from url, so the shared link can differ from the page a tap opens.
	 */
	private String share_url;
	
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
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
