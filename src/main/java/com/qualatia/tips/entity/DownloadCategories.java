/*
 * Serializable bean for one category row: ids, title, description, logo, time, count and sort
 * values, all kept as strings and null until set.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 语音下载分类
 */
public class DownloadCategories implements Serializable {

	private String id;
	private String pid;
	private String title;
	private String desc;
	private String logo;
	private String cTime;
	private String uTime;
	/**
	 * usedCount and sort are strings, so numeric ordering or arithmetic needs parsing first;
	 * compared as text, "10" sorts before "9".
	 */
	private String usedCount;
	private String sort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public void setuTime(String uTime) {
		this.uTime = uTime;
	}

	public void setUsedCount(String usedCount) {
		this.usedCount = usedCount;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

}
