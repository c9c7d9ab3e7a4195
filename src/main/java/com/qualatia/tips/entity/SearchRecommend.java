/*
 * Serializable container that pairs a list of CityInfo entries with a list of SearchRecommendLabel
 * entries, with plain accessors.
 */
package com.qualatia.tips.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 该类封装了发现热门层列表项使用的数据对象
 * 
 *
 */
public class SearchRecommend implements Serializable {
	/**
	 * 热门层列表项数据
	 */
	private ArrayList<CityInfo> cityInfos;
	
	/**
	 * 精品标签数据
	 */
	private ArrayList<SearchRecommendLabel> labels;

	public ArrayList<CityInfo> getCityInfos() {
		return cityInfos;
	}

	public void setCityInfos(ArrayList<CityInfo> cityInfos) {
		this.cityInfos = cityInfos;
	}

	public ArrayList<SearchRecommendLabel> getLabels() {
		return labels;
	}

	public void setLabels(ArrayList<SearchRecommendLabel> labels) {
		this.labels = labels;
	}

	/**
	 * Prints each list through its own toString, for example SearchRecommend{cityInfos=null,
	 * labels=[]}; an unset list prints as null.
	 */
	@Override
	public String toString() {
		return "SearchRecommend{" +
				"cityInfos=" + cityInfos +
				", labels=" + labels +
				'}';
	}
}
