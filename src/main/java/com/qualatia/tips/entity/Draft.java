/*
 * Serializable bean for one unsent post: a time string, an int type and score, an id, the text, a
 * list of picture strings and a topic id.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 发布失败后保存的草稿；time 为插入时间，也是删除的依据
 */
public class Draft implements Serializable {

	private String time;
	private int type;
	private String id;
	private int score;
	private String text;
	/**
	 * Declared as List, so whatever List the caller sets is kept as is, and serializing a Draft
	 * also needs that list implementation to be serializable. Null until set.
	 */
	private List<String> pics;
	private String topicId;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

}
