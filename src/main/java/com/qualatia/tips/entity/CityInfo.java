/*
 * Serializable bean for one city entry: string fields, an int type, a nested UserInfo, a list of
 * SpotInfo and a Share, each null or 0 until a setter runs. Getters and setters hand over the
 * stored references directly. toString flattens the whole graph and calls SpotInfo's own toString
 * for each spot.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市（及首页列表项）：eName 为拼音或所属字母分组
 */
public class CityInfo implements Serializable {

	private String id;
	private String name;
	/**
	 * An int, so an unset type reads as 0 and cannot be told apart from an explicit 0.
	 */
	private int type;
	private String pic;
	private String url;
	private String eName;
	private String brief;
	private String prefix;
	private String desc;
	private String chatID;
	private String near;
	private UserInfo recommend_user;
	/**
	 * No initializer, so getSpots returns null until setSpots is called, unlike LabelInfo, whose
	 * list starts empty.
	 */
	private ArrayList<SpotInfo> spots;
	private Share share;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String geteName() {
		return eName;
	}

	public void seteName(String eName) {
		this.eName = eName;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setChatID(String chatID) {
		this.chatID = chatID;
	}

	public String getNear() {
		return near;
	}

	public void setNear(String near) {
		this.near = near;
	}

	public UserInfo getRecommend_user() {
		return recommend_user;
	}

	public void setRecommend_user(UserInfo recommend_user) {
		this.recommend_user = recommend_user;
	}

	/**
	 * Returns the stored list itself, so adding or removing spots through it changes this object.
	 */
	public ArrayList<SpotInfo> getSpots() {
		return spots;
	}

	public void setSpots(ArrayList<SpotInfo> spots) {
		this.spots = spots;
	}

	public Share getShare() {
		return share;
	}

	public void setShare(Share share) {
		this.share = share;
	}

	@Override
	public String toString() {
		// UserInfo and Share declare no toString, so those two print in Object's class@hash form,
		// and null fields print as the text null.
		return "CityInfo{" +
				"id=" + id +
				", name=" + name +
				", type=" + type +
				", pic=" + pic +
				", url=" + url +
				", eName=" + eName +
				", brief=" + brief +
				", prefix=" + prefix +
				", desc=" + desc +
				", chatID=" + chatID +
				", near=" + near +
				", recommend_user=" + recommend_user +
				", spots=" + spots +
				", share=" + share +
				'}';
	}

}
