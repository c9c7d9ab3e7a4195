/*
 * Serializable bean naming one map marker by id, name and type, all strings.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 地图标注的名称与类型
 */
public class MapData implements Serializable {

	private String id;
	private String name;
	/**
	 * Kept as a string, unlike the int type fields of the other entities, so compare it with
	 * equals.
	 */
	private String type;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
