/*
 * Holds one fans' post as text fields named after the backend's JSON keys, filled by
 * ParseJsonCommon.parseJsonData. ScGoodsInfo extends this class, so renaming a field or making it
 * non-String also stops favourites from getting that value. The post carries its own share texts
 * in the same shape as ShareInfo.
 */
package com.talvirio.daiyanjie.model;

/**
 * A fans' post in the post lists (star page, fans' posts, post search). praise_num and fav_num are
 * digit strings; is_favorite is "1" when the member has it among favourites.
 */
public class StarListInfo {
	private String id;
	private String member_id;
	private String member_name;
	private String avatar;
	private String pic;
	private String desc;
	private String brand;
	/**
	 * Counts are held as text. To show a changed count, parse it, adjust it and store it back; for
	 * example "12" becomes "13". The parse throws on a value that is not digits.
	 */
	private String praise_num;
	private String fav_num;
	private String share_num;
	/**
	 * Comparing as "1".equals(getIs_favorite()) also works on a bean built by hand, where the
	 * field is still null.
	 */
	private String is_favorite;
	/**
	 * These four share_ fields match ShareInfo's names one to one, so they can be copied into a
	 * ShareInfo field by field.
	 */
	private String share_title;
	private String share_desc;
	private String share_image;
	private String share_url;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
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
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getPraise_num() {
		return praise_num;
	}
	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}
	public String getFav_num() {
		return fav_num;
	}
	public void setFav_num(String fav_num) {
		this.fav_num = fav_num;
	}
	public String getShare_num() {
		return share_num;
	}
	public void setShare_num(String share_num) {
		this.share_num = share_num;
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
