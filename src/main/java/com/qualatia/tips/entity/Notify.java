/*
 * Serializable bean for one notice: id, title, body, time and link strings, plus an int type.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 系统通知；type 1 为网页，2 为景区，3 为正文
 */
public class Notify implements Serializable {

	private String id;
	private String title;
	private String body;
	private String ctime;
	/**
	 * An int that reads 0 until set, which is none of 1, 2 or 3, so a switch on it needs a default
	 * branch.
	 */
	private int type;
	private String alink;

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

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAlink() {
		return alink;
	}

	public void setAlink(String alink) {
		this.alink = alink;
	}

}
