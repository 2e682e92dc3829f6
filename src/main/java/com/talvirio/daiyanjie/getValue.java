/*
 * Declares a single method that looks up a string value by key.
 */
package com.talvirio.daiyanjie;

public interface getValue {
	String getPreference(String key);
}
