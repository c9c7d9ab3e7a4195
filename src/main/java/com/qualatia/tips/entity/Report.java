/*
 * Serializable bean pairing a display name and an int issue_type with a selection flag.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 举报原因；issue_type 为提交给服务器的编号
 */
public class Report implements Serializable {

	private String name;
	private int issue_type;
	/**
	 * Starts false, and only setIsSelected changes it.
	 */
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIssue_type() {
		return issue_type;
	}

	public void setIssue_type(int issue_type) {
		this.issue_type = issue_type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setIsSelected(boolean selected) {
		this.selected = selected;
	}

}
