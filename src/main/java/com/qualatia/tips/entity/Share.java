/*
 * Serializable bean carrying title, image url, content, target url and ico strings, each null
 * until set; CityInfo, SpotInfo and Tips each hold one. It declares no toString, so those classes
 * print it as class@hash.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 分享内容
 */
public class Share implements Serializable {

	private String title;
	private String imgUrl;
	private String shareContent;
	private String targetUrl;
	private String ico;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

}
