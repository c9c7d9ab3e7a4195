/*
 * Serializable bean for one post: id, text, name and author strings, place strings, a picture
 * list, a nested UserInfo and Share, and int flags and counters. Each setter changes only its own
 * field, and no field is derived from another, so a caller changing a flag updates any related
 * counter itself.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 攻略（一条帖子）
 */
public class Tips implements Serializable {

	private String id;
	private String desc;
	private String name;
	/**
	 * uid and photo here are separate from the nested user's own uid and photo, so setting one
	 * does not update the other.
	 */
	private String uid;
	private String photo;
	private String location;
	private String area;
	private String tipsPic;
	private String spotId;
	private String rid;
	/**
	 * The time is kept as raw text, and this class neither parses nor checks it.
	 */
	private String time;
	private int isCollect;
	private int isDigg;
	private int collectCount;
	private int diggCount;
	/**
	 * An ArrayList of picture strings, null until set; getPic returns the stored list, so edits
	 * through it change this post.
	 */
	private ArrayList<String> pic;
	/**
	 * user and share are nested beans, and both classes must stay Serializable for a Tips to
	 * serialize. Neither declares a toString.
	 */
	private UserInfo user;
	private Share share;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setTipsPic(String tipsPic) {
		this.tipsPic = tipsPic;
	}

	public String getSpotId() {
		return spotId;
	}

	public void setSpotId(String spotId) {
		this.spotId = spotId;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public int getIsDigg() {
		return isDigg;
	}

	public void setIsDigg(int isDigg) {
		this.isDigg = isDigg;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public int getDiggCount() {
		return diggCount;
	}

	public void setDiggCount(int diggCount) {
		this.diggCount = diggCount;
	}

	public ArrayList<String> getPic() {
		return pic;
	}

	public void setPic(ArrayList<String> pic) {
		this.pic = pic;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public Share getShare() {
		return share;
	}

	public void setShare(Share share) {
		this.share = share;
	}

}
