/*
 * Shows search results for a keyword passed in the launching intent under "key". onCreate binds
 * the views, then initData asks NetTravel for results. The callback stores the list in
 * mSearchResult, which the adapter reads directly, and then either refreshes the list or shows the
 * no-result view instead. Rows of type -1 are drawn as section headers and ignore taps, while
 * other rows open a city or spot detail screen with the row's id.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.entity.SearchResult;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchResultActivity extends BasicActivity {
	private static final String TAG = SearchResultActivity.class.getSimpleName();
	private ListView mList;
	private TextView mTitle;
	private SearchResultAdapter mSAdapter;
	private ArrayList<SearchResult> mSearchResult;
	private View mNone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		// initView must run before initData because the request callback uses mNone, mList and
		// mSAdapter.
		initView();
		initData();
	}
	private void initData() {
		String keyWord = getIntent().getStringExtra("key");
		NetTravel travel = new NetTravel(SearchResultActivity.this);
		travel.getSearchResult(keyWord, new NetTravel.RequestCallback() {

			@Override
			public void onResult(int errorCode, Object data, String... params) {
				// An errorCode of 1 is treated as success; any other code goes to Utils.netError
				// and the list is left as it was.
				if (errorCode == 1) {
					// The adapter keeps no copy of its own, so replacing this field and then
					// notifying is how new rows appear.
					mSearchResult = (ArrayList<SearchResult>) data;
					L.d(TAG, String.valueOf(mSearchResult));
					// Both a null list and an empty list hide the list and show the no-result
					// view.
					if (mSearchResult == null
							|| mSearchResult.size() == 0) {
						mNone.setVisibility(View.VISIBLE);
						mList.setVisibility(View.GONE);
					} else {
						mSAdapter.notifyDataSetChanged();
					}
				} else {
					Utils.netError(SearchResultActivity.this, errorCode);
				}
			}
		});
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.search_result_title);
		mList = (ListView) findViewById(R.id.search_result_list);
		mSAdapter = new SearchResultAdapter();
		mList.setAdapter(mSAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mSearchResult directly, because adapter rows map one-to-one
				// onto list entries.
				SearchResult result = mSearchResult.get(position);
				// type -1 is a section title row and is not clickable
				if (result.getType() == -1) {
					return;
				} else if (result.getType() == 2) {
					Intent intent = new Intent(getActivity(),
							CityInfoActivity.class);
					intent.putExtra("city_code", result.getId());
					startActivity(intent);
				} else if (result.getType() == 3) {
					Intent intent = new Intent(getActivity(),
							SpotInfoActivity.class);
					intent.putExtra("spot_code", result.getId());
					intent.putExtra("spot_type", 3);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							SpotInfoActivity.class);
					intent.putExtra("spot_code", result.getId());
					intent.putExtra("spot_type", 4);
					startActivity(intent);
				}

			}
		});
		mNone = findViewById(R.id.no_result);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * The adapter is backed by the outer mSearchResult. getItem and getItemId return placeholders
	 * because the click listener reads the list itself.
	 */
	class SearchResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns zero until data arrives, so the adapter can be attached in initView before
			// any request finishes.
			return mSearchResult == null ? 0 : mSearchResult.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so the header or
			// normal visibility never carries over from a recycled row.
			View view = View.inflate(SearchResultActivity.this, R.layout.item_search_result, null);
			TextView tv = (TextView) view.findViewById(R.id.search_result_item);
			SearchResult result = mSearchResult.get(position);
			// Header rows swap visibility, showing the title view and hiding the normal text view.
			if (result.getType() == -1) {
				TextView title = (TextView) view.findViewById(R.id.search_result_item_title);
				title.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
				title.setText(result.getTitle());
			} else {
				tv.setText(result.getTitle());
			}
			return view;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen removes the shared loading bar so it does not outlive this page.
		LoadingBar.getInstance().remove();
		MobclickAgent.onPageEnd("搜索结果"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("搜索结果"); 
		MobclickAgent.onResume(this);
	}
}
