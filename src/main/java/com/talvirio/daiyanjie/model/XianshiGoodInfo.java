/*
 * Extends HcInfo with one more text field. ParseJsonCommon fills the inherited fields as well,
 * since it walks superclasses.
 */
package com.talvirio.daiyanjie.model;

/**
 * Flash-sale goods (panic_goods): the hot-goods fields of HcInfo, with created (unix seconds).
 */
public class XianshiGoodInfo extends HcInfo {
	private String created;

	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
}
