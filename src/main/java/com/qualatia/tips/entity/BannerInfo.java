/*
 * Serializable bean for a banner with plain accessors. type is an int and every other field is a
 * string.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 首页及启动页的 banner；type 1/2 为城市，3/4 为景区/景点，其余为网页
 */
public class BannerInfo implements Serializable {

	private String id;
	/**
	 * object_id, index_id, need_login and status have setters only, so they can be filled in but
	 * not read back through this class.
	 */
	private String object_id;
	private String index_id;
	private String title;
	/**
	 * An int that reads 0 when it is not set.
	 */
	private int type;
	private String pic;
	private String url;
	private String need_login;
	private String status;
	private String sort;
	/**
	 * Read and written as a raw string with no parsing.
	 */
	private String location;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}

	public void setIndex_id(String index_id) {
		this.index_id = index_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setNeed_login(String need_login) {
		this.need_login = need_login;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
