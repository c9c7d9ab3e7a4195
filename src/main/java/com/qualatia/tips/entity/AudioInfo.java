/*
 * Serializable bean for an audio guide item with id, title, url, m3u8 address and logo, read and
 * written through plain getters and setters.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 语音讲解：标题、mp3 地址、m3u8 地址及封面
 */
public class AudioInfo implements Serializable {

	private String id;
	private String title;
	private String url;
	/**
	 * Held apart from url, so the two addresses are set and read independently.
	 */
	private String m3u8;
	private String logo;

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

	public String getM3u8() {
		return m3u8;
	}

	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

}
