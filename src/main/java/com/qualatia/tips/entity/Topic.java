/*
 * Serializable bean for one topic: topic_id, title, desc, category_id, uid and cTime, all strings
 * and null until set.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 游记话题
 */
public class Topic implements Serializable {

	/**
	 * topic_id is a string, so compare ids with equals, not ==.
	 */
	private String topic_id;
	private String title;
	private String desc;
	private String category_id;
	private String uid;
	/**
	 * The accessors are getcTime and setcTime, keeping the field's lower-case first letter.
	 */
	private String cTime;

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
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

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

}
