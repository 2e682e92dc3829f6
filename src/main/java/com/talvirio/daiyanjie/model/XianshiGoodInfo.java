package com.talvirio.daiyanjie.model;

/**
 * Flash-sale goods (panic_goods). Like HcInfo, with created (unix seconds) instead of a description.
 */
public class XianshiGoodInfo {
	private String goods_id;
	private String goods_title;
	private String goods_image;
	private String goods_ori_price;
	private String goods_discount_price;
	private String sold_quantity;
	private String keyword;
	private String click_url;
	private String created;
	private String is_favorite;
	private String share_title;
	private String share_desc;
	private String share_image;
	private String share_url;
	
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_title() {
		return goods_title;
	}
	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}
	public String getGoods_image() {
		return goods_image;
	}
	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}
	public String getGoods_ori_price() {
		return goods_ori_price;
	}
	public void setGoods_ori_price(String goods_ori_price) {
		this.goods_ori_price = goods_ori_price;
	}
	public String getGoods_discount_price() {
		return goods_discount_price;
	}
	public void setGoods_discount_price(String goods_discount_price) {
		this.goods_discount_price = goods_discount_price;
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
	public String getClick_url() {
		return click_url;
	}
	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getIs_favorite() {
		return is_favorite;
	}
	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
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
