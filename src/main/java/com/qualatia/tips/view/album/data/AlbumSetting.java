/*
 * Static album settings: grid columns per row and a changeable maxNum.
 */
package com.qualatia.tips.view.album.data;

/**
 * 相册设置
 * 
 */
public class AlbumSetting {
	
	/**
	 * 每行列数
	 */
	public final static int NumColumns = 3;
	
	public static int maxNum = 9;
}
