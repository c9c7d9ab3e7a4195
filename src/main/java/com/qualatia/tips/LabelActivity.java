/*
 * Shows one label: a header image, a title, a brief and a list of spots, each row opening
 * SpotInfoActivity. initData uses the "id" extra as the query string of a URL that keys
 * CacheManager. Cached data is drawn at once, and the network is asked only when nothing is cached
 * or the entry is out of date. A fresh result is redrawn and stored under the same key. The
 * loading bar shown at start is removed by inflateData or by the failure branch.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.adpter.SpotInfoAdapter;
import com.qualatia.tips.entity.LabelInfo;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 热门标签页
 */
public class LabelActivity extends BasicActivity {
	private static final String TAG = LabelActivity.class.getSimpleName();

	private DisplayImageOptions mOptions;

	private View mBack;
	private ImageView mPic;
	private TextView mName, mDetail;

	private ListView mList;

	private ArrayList<SpotInfo> mSpots;
	private LabelInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_label);

		// initView must run first because inflateData, reached from initData, writes to those
		// views.
		initView();
		initData();
	}

	private void initData() {
		LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));

		mOptions = Utils.getListOptions();
		
		String param = getIntent().getStringExtra("id");
		if (param == null) {
			finish();
			return;
		}
		final String cacheUrl = "http://api.scenic-guide.example/api_v3/Scenic/get_scenic_by_label?" + param;
		mInfo = (LabelInfo) CacheManager.getData(this, cacheUrl);
		// A stale entry is still shown at once and is replaced when the request succeeds; a fresh
		// entry ends here with no request.
		if (mInfo != null) {
			inflateData();
			if (!CacheManager.isOutOfDate(this, cacheUrl))
				return;
		}
		NetTravel ntravel = new NetTravel(this); 
			
		ntravel.getLabelInfo(param, new NetTravel.RequestCallback() {
			
			@Override
			public void onResult(int returnCode, Object obj, String... params) {
				// 1 means success; on failure any cached content already drawn stays on screen.
				if (returnCode == 1) {
					mInfo = (LabelInfo) obj;

					inflateData();
					CacheManager.setData(getActivity(), cacheUrl, mInfo);
				} else {
					Utils.netError(LabelActivity.this, returnCode);
					LoadingBar.getInstance().remove();
				}
				
			}
		});
	}

	private void inflateData() {
		ImageLoader.getInstance().displayImage(
				Utils.getSimpleUrl(this, mInfo.getPic(), 0, 0, false), mPic,
				mOptions);
		String temp = mInfo.getTitle();
		// A null title or brief leaves the layout's existing text.
		if (temp != null) {
			mName.setText(temp);
		}
		temp = mInfo.getBrief();
		if (temp != null) {
			mDetail.setText(temp);
		}
		// Kept in a field because the click listener indexes it by row position.
		mSpots = mInfo.getSpotInfos();
		// A new adapter is built on each call, so a refresh after stale cache replaces the rows
		// rather than appending to them.
		SpotInfoAdapter adapter = new SpotInfoAdapter(this);
		adapter.addData(mSpots);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SpotInfo info = mSpots.get(position);
				Intent intent = new Intent(getApplicationContext(),
						SpotInfoActivity.class);
				intent.putExtra("spot_code", info.getId());
				intent.putExtra("spot_type", 3);
				startActivity(intent);
			}
		});
		// Runs after setAdapter so it sees the new rows.
		Utils.setListViewHeightBasedOnChildren(mList);
		// Removes the loading bar shown in initData, as a failed request does.
		LoadingBar.getInstance().remove();
	}

	private void initView() {
		View layer = findViewById(R.id.player_bar);
		setPlayerView(layer);

		mBack = findViewById(R.id.label_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LabelActivity.this.finish();
			}
		});
		mPic = (ImageView) findViewById(R.id.label_bg);
		mName = (TextView) findViewById(R.id.label_name);
		mDetail = (TextView) findViewById(R.id.label_detail);
		mList = (ListView) findViewById(R.id.label_list);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("热门标签");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("热门标签");
		MobclickAgent.onResume(this);
	}
}
