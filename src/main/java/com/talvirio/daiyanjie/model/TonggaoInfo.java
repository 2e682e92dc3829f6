/*
 * Holds one article: its picture, page link, praise count, creation value and share texts. All
 * fields are text whose names match the backend's keys, so ParseJsonCommon fills them by
 * reflection. Unlike the post beans, its identifier field is article_id, not id.
 */
package com.talvirio.daiyanjie.model;

/**
 * An article of the articles tab (article_list). praise_num is a digit string; details_url is the
 * article page.
 */
public class TonggaoInfo {
	private String article_id;
	private String article_title;
	private String article_image;
	private String details_url;
	/**
	 * This is text, not a number, so it needs a parse before any arithmetic. Integer.parseInt
	 * throws on a value that is not all digits.
	 */
	private String praise_num;
	private String created;
	/**
	 * The four share_ fields line up with ShareInfo's, so they can be copied across field by
	 * field.
	 */
	private String share_title;
	private String share_desc;
	private String share_image;
	private String share_url;
	
	public String getArticle_id() {
		return article_id;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	public String getArticle_title() {
		return article_title;
	}
	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}
	public String getArticle_image() {
		return article_image;
	}
	public void setArticle_image(String article_image) {
		this.article_image = article_image;
	}
	public String getDetails_url() {
		return details_url;
	}
	public void setDetails_url(String details_url) {
		this.details_url = details_url;
	}
	public String getPraise_num() {
		return praise_num;
	}
	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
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
