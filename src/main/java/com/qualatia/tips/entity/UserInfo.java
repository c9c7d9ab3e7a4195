/*
 * Serializable bean for one user: string profile fields, an isFollow string and an int followNum,
 * each null or 0 until set; CityInfo, Comment and Tips nest it.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 用户信息；isFollow 为 "1" 表示已关注
 */
public class UserInfo implements Serializable {

	private String uid;
	private String name;
	private String sex;
	private String mobile;
	private String email;
	private String location;
	private String photo;
	private String credit;
	private String intro;
	private String brief;
	/**
	 * A string, so test it with a constant on the left, as in "1".equals(isFollow), which also
	 * handles null without throwing.
	 */
	private String isFollow;
	/**
	 * Setting isFollow does not change followNum, so a caller that changes one updates the other
	 * itself.
	 */
	private int followNum;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(String isFollow) {
		this.isFollow = isFollow;
	}

	public int getFollowNum() {
		return followNum;
	}

	public void setFollowNum(int followNum) {
		this.followNum = followNum;
	}

}
