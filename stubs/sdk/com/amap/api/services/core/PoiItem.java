// Stand-in for the AMap search SDK (no served version fits the callers): one point of interest.
package com.amap.api.services.core;

/**
 * 兴趣点：id、位置、名称、地址
 */
public class PoiItem {
	private String poiId;
	private LatLonPoint point;
	private String title;
	private String snippet;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	/** 名称 */
	public String getTitle() {
		return title;
	}
}
