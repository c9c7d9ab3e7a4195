/*
 * Serializable bean for one recommended label: labelId, title, pic and type, all strings.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;

/**
 * 发现页的精品标签
 */
public class SearchRecommendLabel implements Serializable {

	private String labelId;
	private String title;
	private String pic;
	/**
	 * A string, not an int, so compare it with equals.
	 */
	private String type;

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Fields print unquoted, so a null field and the text "null" look the same in the output.
		return "SearchRecommendLabel{" +
				"labelId=" + labelId +
				", title=" + title +
				", pic=" + pic +
				", type=" + type +
				'}';
	}

}
