// Stand-in for the AMap search SDK (no served version fits the callers): one point of interest.
package com.amap.api.services.core;

/**
 * 兴趣点：名称
 */
public class PoiItem {
	private String title;

	public PoiItem(String title) {
		this.title = title;
	}

	/** 名称 */
	public String getTitle() {
		return title;
	}
}
