/*
 * Deletes the album's temporary folder under the app cache path, recursively, for
 * AlbumUtils.clearData.
 */
package com.qualatia.tips.view.album.util;

import com.qualatia.tips.utils.Consts;

import java.io.File;

/**
 * 相册临时文件
 */
public class FileUtils {
	/** 压缩图片的临时文件夹 */
	public static final String SDPATH = Consts.CACHE_PATH + "/album/";

	/**
	 * 删除临时文件夹及其中的文件；文件夹不存在时什么也不做
	 */
	public static void deleteDir() {
		deleteFile(new File(SDPATH));
	}

	/**
	 * Depth-first: children are removed before their folder, because a non-empty directory cannot
	 * be deleted.
	 */
	private static void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		// null for a plain file or an unreadable folder, which is then deleted directly.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}
}
