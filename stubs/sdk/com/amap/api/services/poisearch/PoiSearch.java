// Stand-in for the AMap search SDK (no served version fits the callers): searches a small POI table it ships (pois.txt).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 兴趣点检索：按关键字（名称或地址包含）、类别和范围（圆形范围，否则按城市）在自带的兴趣点表中查找，
 * 分页后在主线程回调 onPoiSearched
 */
public class PoiSearch {
	/** 检索成功 */
	private static final int CODE_SUCCESS = 0;
	/** 兴趣点表，每行：id|名称|类别|城市区号|城市|纬度|经度|地址 */
	private static List<String[]> sTable;
	private Query mQuery;
	private SearchBound mBound;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setBound(SearchBound bound) {
		mBound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	/** 异步检索，结果在主线程回调 */
	public void searchPOIAsyn() {
		// The search runs on the main thread itself over a bundled table, unlike the SDK, which
		// queries its online service off the main thread and only posts the callback back.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PoiResult result = search();
				if (mListener != null) {
					mListener.onPoiSearched(result, CODE_SUCCESS);
				}
			}
		});
	}

	private PoiResult search() {
		final List<String[]> found = new ArrayList<>();
		final List<String> types = TextUtils.isEmpty(mQuery.ctgr) ? null : Arrays.asList(mQuery.ctgr.split("\\|"));
		for (String[] row : table()) {
			boolean keyword = TextUtils.isEmpty(mQuery.query) || row[1].contains(mQuery.query) || row[7].contains(mQuery.query);
			boolean type = types == null || types.contains(row[2]);
			boolean place = mBound != null ? distance(row) <= mBound.radius
					: TextUtils.isEmpty(mQuery.city) || mQuery.city.equals(row[3]) || row[4].startsWith(mQuery.city);
			if (keyword && type && place) {
				found.add(row);
			}
		}
		if (mBound != null) {
			Collections.sort(found, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return Float.compare(distance(a), distance(b));
				}
			});
		}
		ArrayList<PoiItem> page = new ArrayList<>();
		int from = mQuery.pageNum * mQuery.pageSize;
		for (int i = from; i >= 0 && i < found.size() && i < from + mQuery.pageSize; i++) {
			String[] row = found.get(i);
			// Each item here carries only the name, while the SDK's PoiItem also holds an id, a
			// point and a snippet.
			page.add(new PoiItem(row[1]));
		}
		return new PoiResult(page);
	}

	/** 到范围中心的距离，米 */
	private float distance(String[] row) {
		float[] result = new float[1];
		Location.distanceBetween(mBound.center.getLatitude(), mBound.center.getLongitude(),
				Double.parseDouble(row[5]), Double.parseDouble(row[6]), result);
		return result[0];
	}

	private static synchronized List<String[]> table() {
		if (sTable == null) {
			sTable = new ArrayList<>();
			InputStream in = PoiSearch.class.getResourceAsStream("pois.txt");
			if (in == null) {
				return sTable;
			}
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (!line.isEmpty() && !line.startsWith("#")) {
						sTable.add(line.split("\\|"));
					}
				}
			} catch (IOException e) {
				// 读不到的部分不参与检索
			}
		}
		return sTable;
	}

	/** 检索条件：关键字、类别（用 "|" 分隔）、城市（区号或城市名），页号从 0 开始 */
	public static class Query {
		private String query;
		private String ctgr;
		private String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.ctgr = ctgr;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	/** 圆形检索范围：中心和半径（米） */
	public static class SearchBound {
		private LatLonPoint center;
		private int radius;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radius = radiusInMeters;
		}
	}

	/** 检索结果回调 */
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
