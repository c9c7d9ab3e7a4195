/*
 * Serializable bean for one saved entry: id, score, photo and scenic_region_name, all strings.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 收藏的景区
 */
public class SpotCollected implements Serializable {

	private String id;
	/**
	 * score is a string, so sorting or averaging needs parsing first; compared as text, "10" sorts
	 * before "9".
	 */
	private String score;
	private String photo;
	private String scenic_region_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getScenic_region_name() {
		return scenic_region_name;
	}

	public void setScenic_region_name(String scenic_region_name) {
		this.scenic_region_name = scenic_region_name;
	}

}
