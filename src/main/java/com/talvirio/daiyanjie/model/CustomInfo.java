/*
 * Holds one star row as plain strings with getters and setters and no checks, so numbers and flags
 * stay text and callers compare them as strings.
 */
package com.talvirio.daiyanjie.model;

public class CustomInfo {
	private String star_id;
    private String star_name;
    private String star_image;
    private String star_image_small;
    private String fans_num;
    private String created;
    private String is_favorite;
    /**
     * SortGroupMemberAdapter reads the first character of this value for grouping, so it must be
     * non-empty for every listed item or drawing the row throws.
     */
    private String sortLetters;// 显示数据拼音的首字母
    
    
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getStar_id() {
		return star_id;
	}
	public void setStar_id(String star_id) {
		this.star_id = star_id;
	}
	public String getStar_name() {
		return star_name;
	}
	public void setStar_name(String star_name) {
		this.star_name = star_name;
	}
	public String getStar_image() {
		return star_image;
	}
	public void setStar_image(String star_image) {
		this.star_image = star_image;
	}
	public String getStar_image_small() {
		return star_image_small;
	}
	public void setStar_image_small(String star_image_small) {
		this.star_image_small = star_image_small;
	}
	public String getFans_num() {
		return fans_num;
	}
	public void setFans_num(String fans_num) {
		this.fans_num = fans_num;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	/**
	 * The adapter treats only the exact string "1" as favourited, and a null value throws there.
	 */
	public String getIs_favorite() {
		return is_favorite;
	}
	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}
}
