/*
 * Holds the id, name, image, fan count and created value of one star as strings through plain
 * accessors, with no sort letter or favourite flag.
 */
package com.talvirio.daiyanjie.model;

public class HotStarInfo {
	private String star_id;
	private String star_name;
	private String star_image;
	private String fans_num;
	private String created;
	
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
	
}
