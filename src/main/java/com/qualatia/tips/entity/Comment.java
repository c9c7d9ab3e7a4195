/*
 * Serializable bean for one comment: an id, a time string, the text, a UserInfo, the id and name
 * under atUserId/atUserName, and two page counters, each null or 0 until set.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 游记评论；atUserId/atUserName 为被回复的用户
 */
public class Comment implements Serializable {

	private String comment_id;
	/**
	 * The time is kept as the raw string, and any parsing or formatting is left to the caller.
	 */
	private String ctime;
	private String comment_data;
	private UserInfo user;
	private String atUserId;
	private String atUserName;
	/**
	 * The paging counters live on each comment rather than on a list wrapper, so every item in a
	 * page carries its own copy, and both read 0 until set.
	 */
	private int totalPage;
	private int nowPage;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getComment_data() {
		return comment_data;
	}

	public void setComment_data(String comment_data) {
		this.comment_data = comment_data;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getAtUserId() {
		return atUserId;
	}

	public void setAtUserId(String atUserId) {
		this.atUserId = atUserId;
	}

	public String getAtUserName() {
		return atUserName;
	}

	public void setAtUserName(String atUserName) {
		this.atUserName = atUserName;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getNowPage() {
		return nowPage;
	}

	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}

}
