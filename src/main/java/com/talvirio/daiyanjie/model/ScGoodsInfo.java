/*
 * Holds one favourite that can be either a goods or a post. It extends StarListInfo to inherit the
 * post fields and adds the goods fields beside them. ParseJsonCommon walks superclasses too, so
 * one parse fills both sets of fields. The fields of whichever kind the JSON lacks are filled the
 * same way a missing key would be.
 */
package com.talvirio.daiyanjie.model;

/**
 * A favourite (favorite_list): a goods (type "0") or a post (type "1"). The post fields come
 * from StarListInfo; these are the goods fields and the post author's name.
 */
public class ScGoodsInfo extends StarListInfo {
	private String goods_id;
	/**
	 * title, image, the prices, sold_quantity, keyword and details_url describe the goods kind. A
	 * post's picture and text live in the inherited pic and desc instead.
	 */
	private String title;
	private String image;
	private String goods_price;
	private String goods_marketprice;
	private String sold_quantity;
	private String keyword;
	private String details_url;
	private String fans_member_name;
	
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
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
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_marketprice() {
		return goods_marketprice;
	}
	public void setGoods_marketprice(String goods_marketprice) {
		this.goods_marketprice = goods_marketprice;
	}
	public String getSold_quantity() {
		return sold_quantity;
	}
	public void setSold_quantity(String sold_quantity) {
		this.sold_quantity = sold_quantity;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getDetails_url() {
		return details_url;
	}
	public void setDetails_url(String details_url) {
		this.details_url = details_url;
	}
	public String getFans_member_name() {
		return fans_member_name;
	}
	public void setFans_member_name(String fans_member_name) {
		this.fans_member_name = fans_member_name;
	}
}
