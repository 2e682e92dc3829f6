/*
 * Builds one bean per array element with the class's no-argument constructor. It then walks the
 * class and its superclasses and sets every non-static String field from the key of the same name.
 * Any failure, such as an element that is not an object, is thrown out and the partly built list
 * is lost.
 */
package com.talvirio.daiyanjie.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a JSON array of objects into beans: each String field of the bean (its superclasses'
 * too) is set from the key of the same name.
 */
public class ParseJsonCommon {

	public static List<Object> parseJsonData(String jsonArray, Class<?> clazz) throws Exception {
		List<Object> list = new ArrayList<Object>();
		JSONArray array = new JSONArray(jsonArray);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Object bean = clazz.newInstance();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					// Non-String fields are skipped and keep their defaults. Keys that have no
					// matching field are ignored.
					if (f.getType() != String.class || Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					f.setAccessible(true);
					// optString gives "" for a missing key and the text of a number, so 5 becomes
					// "5".
					f.set(bean, obj.optString(f.getName()));
				}
			}
			list.add(bean);
		}
		return list;
	}
}
