/*
 * Serializable bean for one route entry: id, title, count, time and pic, all strings and null
 * until set.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 景区游玩路线
 */
public class PlayInfo implements Serializable {

	private String id;
	private String title;
	/**
	 * used_count and recommend_time are strings, so any arithmetic or comparison must parse them
	 * and handle null or non-numeric text.
	 */
	private String used_count;
	private String recommend_time;
	private String pic;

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

	public String getUsed_count() {
		return used_count;
	}

	public void setUsed_count(String used_count) {
		this.used_count = used_count;
	}

	public String getRecommend_time() {
		return recommend_time;
	}

	public void setRecommend_time(String recommend_time) {
		this.recommend_time = recommend_time;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
