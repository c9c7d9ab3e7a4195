// Stand-in for the AMap search SDK (no served version fits the callers): one page of search results.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * 一页检索结果
 */
public class PoiResult {
	private ArrayList<PoiItem> pois;

	PoiResult(ArrayList<PoiItem> pois) {
		this.pois = pois;
	}

	/** 本页的兴趣点 */
	public ArrayList<PoiItem> getPois() {
		return pois;
	}
}
