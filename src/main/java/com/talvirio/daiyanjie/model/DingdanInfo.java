/*
 * Carries one record of point-goods and shipping fields as strings, each read and written through
 * a plain accessor pair with no validation or conversion. Point totals, counts, state codes and
 * times all stay text, so any arithmetic or date handling happens in callers after parsing.
 * Instances share no state and need no call order, and every field is null until set.
 */
package com.talvirio.daiyanjie.model;

public class DingdanInfo {
	private String point_orderid;
	private String member_id;
	private String point_allpoint;
	/**
	 * The state code and order_state_text are independent fields, so setting one never updates the
	 * other and callers must keep them in step.
	 */
	private String point_orderstate;
	private String order_state_text;
	private String shipping_express;
	private String shipping_code;
	private String shipping_time;
	/**
	 * The accessors mirror the field spelling exactly (getPoint_finnshedtime), so callers must use
	 * that same spelling.
	 */
	private String point_finnshedtime;
	private String point_ordermessage;
	private String point_goodsid;
	private String point_goodsname;
	/**
	 * Neither the per-item points nor the count is combined here: point_allpoint is stored on its
	 * own and never checked against points times count, so "10" and "3" may sit beside any total.
	 */
	private String point_goodspoints;
	private String point_goodsnum;
	private String point_goodsimage;
	private String created;
	/**
	 * These two goods fields sit beside the order fields in the same record, and nothing here
	 * fills them from a goods object.
	 */
	private String pgoods_description;
	private String pgoods_storage;
	
	/**
	 * The url is kept apart from point_goodsimage and no accessor derives one from the other.
	 */
	private String url;
	
	public String getPgoods_description() {
		return pgoods_description;
	}
	public void setPgoods_description(String pgoods_description) {
		this.pgoods_description = pgoods_description;
	}
	public String getPgoods_storage() {
		return pgoods_storage;
	}
	public void setPgoods_storage(String pgoods_storage) {
		this.pgoods_storage = pgoods_storage;
	}
	public String getPoint_orderid() {
		return point_orderid;
	}
	public void setPoint_orderid(String point_orderid) {
		this.point_orderid = point_orderid;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getPoint_allpoint() {
		return point_allpoint;
	}
	public void setPoint_allpoint(String point_allpoint) {
		this.point_allpoint = point_allpoint;
	}
	public String getPoint_orderstate() {
		return point_orderstate;
	}
	public void setPoint_orderstate(String point_orderstate) {
		this.point_orderstate = point_orderstate;
	}
	public String getOrder_state_text() {
		return order_state_text;
	}
	public void setOrder_state_text(String order_state_text) {
		this.order_state_text = order_state_text;
	}
	public String getShipping_express() {
		return shipping_express;
	}
	public void setShipping_express(String shipping_express) {
		this.shipping_express = shipping_express;
	}
	public String getShipping_code() {
		return shipping_code;
	}
	public void setShipping_code(String shipping_code) {
		this.shipping_code = shipping_code;
	}
	public String getShipping_time() {
		return shipping_time;
	}
	public void setShipping_time(String shipping_time) {
		this.shipping_time = shipping_time;
	}
	public String getPoint_finnshedtime() {
		return point_finnshedtime;
	}
	public void setPoint_finnshedtime(String point_finnshedtime) {
		this.point_finnshedtime = point_finnshedtime;
	}
	public String getPoint_ordermessage() {
		return point_ordermessage;
	}
	public void setPoint_ordermessage(String point_ordermessage) {
		this.point_ordermessage = point_ordermessage;
	}
	public String getPoint_goodsid() {
		return point_goodsid;
	}
	public void setPoint_goodsid(String point_goodsid) {
		this.point_goodsid = point_goodsid;
	}
	public String getPoint_goodsname() {
		return point_goodsname;
	}
	public void setPoint_goodsname(String point_goodsname) {
		this.point_goodsname = point_goodsname;
	}
	public String getPoint_goodspoints() {
		return point_goodspoints;
	}
	public void setPoint_goodspoints(String point_goodspoints) {
		this.point_goodspoints = point_goodspoints;
	}
	public String getPoint_goodsnum() {
		return point_goodsnum;
	}
	public void setPoint_goodsnum(String point_goodsnum) {
		this.point_goodsnum = point_goodsnum;
	}
	public String getPoint_goodsimage() {
		return point_goodsimage;
	}
	public void setPoint_goodsimage(String point_goodsimage) {
		this.point_goodsimage = point_goodsimage;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	
}
