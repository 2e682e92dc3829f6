/*
 * Carries one hot search keyword; the field name matches its JSON key, so ParseJsonCommon can fill
 * it.
 */
package com.talvirio.daiyanjie.model;

/**
 * A hot search keyword (hot_keywords).
 */
public class KeywordsInfo {
	private String keywords;
	
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
}
