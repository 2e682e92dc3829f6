/*
 * Deletes a file or a whole folder tree by recursion, children before their folder, because
 * File.delete fails on a folder that still has entries.
 */
package com.talvirio.daiyanjie.utils;

import java.io.File;

/**
 * File helpers.
 */
public class AndroidUtils {

	//删除文件或文件夹（连同其中所有文件），不存在时什么也不做
	public static void delete(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
		}
		file.delete();
	}
}
