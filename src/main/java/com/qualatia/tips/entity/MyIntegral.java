/*
 * Holds one credit record with id, uid, credit, info and mtime, all kept as strings with plain
 * getters and setters, so any numeric or time parsing is left to callers.
 */
package com.qualatia.tips.entity;

public class MyIntegral {

	private String mtime;
	private String uid;
	private String id;
	private String credit;
	private String info;
	public void setMtime(String mtime) {
		this.mtime = mtime;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getMtime() {
		return mtime;
	}
	public String getUid() {
		return uid;
	}
	public String getId() {
		return id;
	}
	public String getCredit() {
		return credit;
	}
	public String getInfo() {
		return info;
	}
	
}
