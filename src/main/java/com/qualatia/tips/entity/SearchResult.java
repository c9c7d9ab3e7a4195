/*
 * Serializable bean for one result row: a string id and title, plus an int type.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 搜索结果的一行；type -1 为分组标题，2 城市，3 景区，4 景点
 */
public class SearchResult implements Serializable {

	private String id;
	private String title;
	/**
	 * An int that reads 0 until set, which is none of -1, 2, 3 or 4, so a switch on it needs a
	 * default branch.
	 */
	private int type;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "SearchResult{" +
				"id=" + id +
				", title=" + title +
				", type=" + type +
				'}';
	}

}
