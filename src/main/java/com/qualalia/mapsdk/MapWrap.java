/*
 * Static settings for the native map engine: the map directory, font size and pixel scale, plus
 * the engine version. setMapPath updates both the engine and the cached path that getMapPath
 * returns.
 */
package com.qualalia.mapsdk;

import android.os.Environment;

public class MapWrap {
    private static String MAP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JMap";
	/**
	 * 设置地图存放目录
	 * @param path：目录
	 */
	public static void setMapPath(String path) {

		MapEngine.setMapPath(path);
		MAP_PATH = path;
	}

    protected static String getMapPath(){
        return MAP_PATH;
    }

	/**
	 * 设置地图字体大小
	 * @param size
	 */
	public static void setFontPixSize(int size) {
		MapEngine.setMapFontSize(size);
	}
	/**
	 * 设置地图pix scale
	 * @param size
	 */
	public static void setPixSize(float size) {
		MapEngine.setMapScale(size);
	}
	public static String engineVersion(){
		return MapEngine.VERSION();
	}
}
