/*
 * Carries the four texts of one share. It is a plain holder with no checks, so a field left unset
 * is null for whatever reads it.
 */
package com.talvirio.daiyanjie.model;

/**
 * Share texts for the share dialog: filled by a screen, read by ShareLayout.
 */
public class ShareInfo {
	/**
	 * The names match the share_ fields of StarListInfo and TonggaoInfo, so values can be copied
	 * across one to one.
	 */
	private String share_title;
	private String share_desc;
	private String share_image;
	private String share_url;
	
	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
	public String getShare_desc() {
		return share_desc;
	}
	public void setShare_desc(String share_desc) {
		this.share_desc = share_desc;
	}
	public String getShare_image() {
		return share_image;
	}
	public void setShare_image(String share_image) {
		this.share_image = share_image;
	}
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
