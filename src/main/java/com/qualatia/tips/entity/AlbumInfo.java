/*
 * Serializable bean for an album picture with id, title, url, width and height, read and written
 * through plain getters and setters.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 相册图片：标题、地址及宽高
 */
public class AlbumInfo implements Serializable {

	private String id;
	private String title;
	private String url;
	/**
	 * Width and height read 0 until they are set.
	 */
	private int width;
	private int height;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
