/*
 * Serializable bean for a label: id, title, brief, scope and pic strings, plus the SpotInfo list
 * that belongs to it.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 标签及其下的景区列表
 */
public class LabelInfo implements Serializable {

	private String id;
	private String title;
	private String brief;
	private String scope;
	private String pic;
	/**
	 * Starts as an empty list, so getSpotInfos never returns null unless setSpotInfos(null) is
	 * called, and spots can be added right away without a null check.
	 */
	private ArrayList<SpotInfo> spotInfos = new ArrayList<SpotInfo>();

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

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<SpotInfo> getSpotInfos() {
		return spotInfos;
	}

	public void setSpotInfos(ArrayList<SpotInfo> spotInfos) {
		this.spotInfos = spotInfos;
	}

}
