/*
 * Shows a scenic area's photo, name and star score above a vertical list of the spots that a route
 * passes through. The route comes from the "passSpot" intent extra; if that is absent, it is a
 * copy of "passSpotFinal". The edit button sends the spot ids of both lists to LineEditActivity,
 * and an OK result replaces the route. A connector line beside the list is resized from the route
 * length on load and after each edit, and pressing back always returns the current route under
 * "list".
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.RedStarBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PassSpotActivity extends BasicActivity {

	
	private static final String TAG = PassSpotActivity.class.getSimpleName();

	private ImageView mSpotPic;
	private TextView mSpotTitle;
	private RedStarBar mStar;
	
	private ListView mList;
	
	private MyAdapter mAdapter;

	/**
	 * Request code for LineEditActivity, checked in onActivityResult.
	 */
	private static final int START_ACTIVITY_FOR_EDIT = 100;
	private View mEdit;
	
	private DisplayImageOptions mOptions;

	private String mSpotId;

	/**
	 * Current route, read directly by MyAdapter and returned to the caller on back.
	 */
	private ArrayList<SpotInfo> mPlayLine;
	/**
	 * Route given by the caller; only read here to pass its spot ids to the editor.
	 */
	private ArrayList<SpotInfo> mPlayLineFinal;

	private SpotInfo mSpotInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_spot);
		// initView must run first, because initData calls notifyDataSetChanged on the adapter that
		// initView creates.
		initView();
		initData();
	}

	private void initData() {
		final LoadingBar lb = LoadingBar.getInstance();
		lb.show(PassSpotActivity.this, getString(R.string.loading_msg0));

		mOptions = Utils.getListOptions();
		
		Intent intent = getIntent();
		mSpotId = intent.getStringExtra("code");
		mPlayLineFinal = (ArrayList<SpotInfo>) intent.getSerializableExtra("passSpotFinal");

		mPlayLine = (ArrayList<SpotInfo>) intent.getSerializableExtra("passSpot");
		// The fallback copies mPlayLineFinal into a new list rather than sharing the same list
		// object.
		if (mPlayLine == null) {
			mPlayLine = new ArrayList<SpotInfo>();

			if (mPlayLineFinal != null) {
				mPlayLine.addAll(mPlayLineFinal);
			}
		}
		mAdapter.notifyDataSetChanged();
		
		// 控制竖线
		controlLine();
		
		NetTravel netTravel = new NetTravel(PassSpotActivity.this);
		netTravel.getScenicInfo(mSpotId, new NetTravel.RequestCallback() {
			@Override
			public void onResult(int code, Object obj, String... objs) {
				// The loading bar is removed whatever the result code; only code 1 fills the
				// header.
				lb.remove();
				if (code == 1) {
					MobclickAgent.onEvent(PassSpotActivity.this, "tp_map_ytjd");
					mSpotInfo = (SpotInfo) obj;
					inflateSpot();
				}
			}
		});
	}

	/**
	 * Fills the header from mSpotInfo; the score arrives as a string and is parsed as a double for
	 * the star bar.
	 */
	private void inflateSpot() {
		// 景区图片
		ImageLoader.getInstance().displayImage(mSpotInfo.getPhoto(), mSpotPic, mOptions);
		// 景区名称
		mSpotTitle.setText(mSpotInfo.getName() == null ? "" : mSpotInfo.getName());
		// 景区评分
		mStar.setScore(Double.parseDouble(mSpotInfo.getScore()));
	}

	private void initView() {
		View mPlayerLayout = findViewById(R.id.player_bar);
		setPlayerView(mPlayerLayout);

		mSpotPic = (ImageView) findViewById(R.id.pass_spot_bg);
		mSpotTitle = (TextView) findViewById(R.id.pass_spot_title);
		mStar = (RedStarBar) findViewById(R.id.pass_spot_star);
		mList = (ListView) findViewById(R.id.pass_spot_list);
		mAdapter = new MyAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PassSpotActivity.this, SpotInfoActivity.class);
				// The list has no header rows, so position indexes mPlayLine directly.
				intent.putExtra("spot_code", mPlayLine.get(position).getId());
				intent.putExtra("spot_type", 4);
				startActivity(intent);
			}
		});
		
		mEdit = findViewById(R.id.pass_spot_edit);
		mEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PassSpotActivity.this, LineEditActivity.class);
				intent.putExtra("code", mSpotId);
				Bundle bundle = new Bundle();
				// Only spot ids are sent to the editor, not the full SpotInfo objects.
				if (mPlayLine != null) {
					ArrayList<String> ids = new ArrayList<String>();
					for (int i = 0; i < mPlayLine.size(); i++) {
						ids.add(mPlayLine.get(i).getId());
					}
					bundle.putSerializable("spot", ids);
				}
				if (mPlayLineFinal != null) {
					ArrayList<String> idsFinal = new ArrayList<String>();
					for (int i = 0; i < mPlayLineFinal.size(); i++) {
						idsFinal.add(mPlayLineFinal.get(i).getId());
					}
					bundle.putSerializable("spotFinal", idsFinal);
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, START_ACTIVITY_FOR_EDIT);
			}
		});
	}
	
	public void back(View v) {
		onBackPressed();
	}
	
	/**
	 * 经过路线
	 */
	private void controlLine() {
		View view = findViewById(R.id.pass_spot_line);

		// Sizes the connector line from the spot count. For 3 spots: (3−1)×184dp + 87dp = 455dp,
		// with each part converted to pixels separately. With no spots the line is 0×0.
		int size = mPlayLine == null ? 0 : mPlayLine.size();
		if (size == 0) {
			// 一个景点都没有，不显示竖线
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
			layoutParams.setMargins(ScreenUtils.dip2px(this, 16), 0, 0, 0);
			view.setLayoutParams(layoutParams);
		} else {
			size--;
			// 最后一项之前每项184dp，再加上87dp
			int height = ScreenUtils.dip2px(this, 184) * size + ScreenUtils.dip2px(this, 87);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(this, 2), height);
			layoutParams.setMargins(ScreenUtils.dip2px(this, 16), 0, 0, 0);
			view.setLayoutParams(layoutParams);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, requestCode + ":" + resultCode);
		// Canceled or other results leave the route unchanged.
		if (requestCode == START_ACTIVITY_FOR_EDIT && resultCode == RESULT_OK) {
			ArrayList<SpotInfo> list = (ArrayList<SpotInfo>) data.getSerializableExtra("list");
			mPlayLine = list;
			// 更新列表
			mAdapter.notifyDataSetChanged();
			// 控制竖线
			controlLine();
		}
	}
	
	@Override
	public void onBackPressed() {
		// 把当前路线返回给上一页
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Sent back even when nothing was edited, so the caller always receives the route as
		// shown.
		bundle.putSerializable("list", mPlayLine);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page-statistics calls for the analytics library, paired with onPageStart in onResume.
		MobclickAgent.onPageEnd("经过路线");  //统计页面
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("经过路线"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	
	/**
	 * List adapter reading mPlayLine directly; only getCount and getView carry data.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPlayLine == null ? 0 : mPlayLine.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses recycled rows and inflates only when none is given.
			if (view == null) {
				view = View.inflate(PassSpotActivity.this, R.layout.item_pass_spot, null);
			}
			ImageView img = (ImageView) view.findViewById(R.id.item_pass_spot_img);
			TextView text = (TextView) view.findViewById(R.id.item_pass_spot_text);

			SpotInfo si = mPlayLine.get(position);
			ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(PassSpotActivity.this, si.getPhoto(), 174, 174, true), img, mOptions);
			text.setText(si.getName() == null ? "" : si.getName());

			// The last-item marker is set both ways, because a recycled row may still carry the
			// marker from an earlier position.
			if (mPlayLine.size() == position + 1) {
				// 当前的最后一项
				view.findViewById(R.id.item_pass_spot_last).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.item_pass_spot_last).setVisibility(View.GONE);
			}
			return view;
		}
	}

}
