/*
 * Serializable bean for one followed-user row, holding ids, remark, time, photo and name strings,
 * each null until set.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 关注的用户
 */
public class FollowInfo implements Serializable {

	private String follow_id;
	private String uid;
	private String remark;
	/**
	 * ctime is a plain string, so sorting rows by it is correct only if every value uses the same
	 * fixed-width format.
	 */
	private String ctime;
	private String photo;
	private String uname;

	public void setFollow_id(String follow_id) {
		this.follow_id = follow_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

}
