/*
 * Shows one tip whose id comes from the "TipsId" extra. initData requests the detail from
 * NetTravel, and on success inflateData fills the header, the collect and digg state and counts,
 * and the picture list backed by the inner adapter. The collect and digg buttons need a stored
 * token and secret, otherwise they open LoginActivity. On a successful request they flip isCollect
 * or isDigg, move the count on both the view and mTipsData, and swap the icon. mTipsData is set
 * only by the detail callback, so most click handlers return early until it arrives; comment,
 * share and spot actions also report Umeng events keyed by the tip id.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatia.tips.entity.AlbumInfo;
import com.qualatia.tips.entity.Tips;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ShareUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class TipsDetailActivity extends BasicActivity {
	private static final String TAG = TipsDetailActivity.class.getSimpleName();

	private ImageView mCollect;
	private ImageView mDigg;
	private RoundImageView mHeadIco;
	private TextView mUNmae;
	private TextView mTime;
	private TextView mDesc;
	private TextView mCollectSize;
	private TextView mDiggCount;
	/**
	 * 0/1 flags that decide which request the next collect or digg tap sends; both start at 0,
	 * inflateData sets them to 1 when the server reports a nonzero value, and each successful tap
	 * flips them.
	 */
	private int isDigg, isCollect;

	private ListView mPicList;

	private String mTipsID;
	private Tips mTipsData;
	private MyAdapter mAdapter;
	private DisplayImageOptions mOptions;
	private ArrayList<String> mPicData;
	private EditText mInput;
	private View mPublish;
	private View mDiggBg;

	private View mBack;

	private View mShare;

	private int page = 1;
	private ListView mCommentList;

	private TextView mMakeSpot;

	/**
	 * Taken from the "spot_code" extra; when it is empty or missing the spot button is hidden.
	 */
	private String mSpotId;

	/**
	 * The "spot_type" int extra stored as text, "4" when the extra is absent; the spot click
	 * parses it back to an int.
	 */
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_detail);
		initView();
		initData();
	}

	private void initData() {
		// The bar is removed by inflateData after a successful load and by onPause.
		LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));
		mOptions = Utils.getListOptions();
		// Read before any request; every later request and analytics event in this class reuses
		// this id.
		mTipsID = getIntent().getStringExtra("TipsId");
		NetTravel netTravel = new NetTravel(this);
		netTravel.getTravelDetail(mTipsID, new NetTravel.RequestCallback() {
			@Override
			public void onResult(int state, Object data, String... msg) {
				// State 1 is treated as success by every callback in this file; any other state
				// goes to the shared network error handler.
				if (state == 1) {
					mTipsData = (Tips) data;
					inflateData();
				} else {
					Utils.netError(TipsDetailActivity.this, state);
				}

			}
		});

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", mTipsID);
		MobclickAgent.onEvent(this, "tp_tips_detail", map);
	}

	/**
	 * Runs only from the successful detail callback, so mTipsData is non-null here. Each text
	 * field is set only when its value is non-null, so the layout defaults stay otherwise. A
	 * nonzero server flag sets the local flag and the filled icon; zero leaves both at their
	 * defaults.
	 */
	private void inflateData() {
		UserInfo ui = mTipsData.getUser();
		if (ui != null) {
			if (ui.getPhoto() != null)
				ImageLoader.getInstance().displayImage(
						Utils.getSimpleUrl(this, ui.getPhoto(), 35, 35, true),
						mHeadIco, mOptions);
			if (ui.getName() != null)
				mUNmae.setText(ui.getName());
		}
		if (mTipsData.getDesc() != null) {
			mDesc.setText(mTipsData.getDesc());
		}
		if (mTipsData.getTime() != null) {
			mTime.setText(mTipsData.getTime());
		}
		if (mTipsData.getIsCollect() != 0) {
			isCollect = 1;
			mCollect.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.tips_collect_t));
		}
		// Appending to "" turns the int into text, e.g. 12 becomes "12".
		mCollectSize.setText(mTipsData.getCollectCount() + "");
		if (mTipsData.getIsDigg() != 0) {
			isDigg = 1;
			mDigg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.item_digg_s));
		}
		mDiggCount.setText(mTipsData.getDiggCount() + "");
		if (mTipsData.getName() != null) {
		}
		// The adapter reads mPicData directly, so the list must be assigned before
		// notifyDataSetChanged; the height helper runs afterwards so it sees the new rows.
		mPicData = mTipsData.getPic();
		mAdapter.notifyDataSetChanged();
		Utils.setListViewHeightBasedOnChildren(mPicList);
		LoadingBar.getInstance().remove();

	}

	private void initView() {
		View player_view = findViewById(R.id.player_bar);
		setPlayerView(player_view);

		// A long press anywhere on the detail calls Utils.report with the tip id and 2; returning
		// false lets the long-click event continue to other handlers.
		findViewById(R.id.tips_detail).setOnLongClickListener(
				new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						Utils.report(TipsDetailActivity.this, mTipsID, 2);
						return false;
					}
				});

		mBack = findViewById(R.id.tips_detail_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mHeadIco = (RoundImageView) findViewById(R.id.item_tips_head_ico);
		mHeadIco.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until the detail has loaded with a user, because mTipsData stays
				// null until the request succeeds.
				if (mTipsData == null || mTipsData.getUser() == null)
					return;
				Intent intent = new Intent(getActivity(),
						OtherInfoActivity.class);
				intent.putExtra("uid", mTipsData.getUser().getUid());
				startActivity(intent);
			}
		});
		mUNmae = (TextView) findViewById(R.id.item_tips_uname);
		mTime = (TextView) findViewById(R.id.item_tips_date);
		mPicList = (ListView) findViewById(R.id.item_tips_pic);
		mAdapter = new MyAdapter();
		mPicList.setAdapter(mAdapter);
		// Each tap passes every picture URL, in list order, to AlbumActivity as a serializable
		// "album" list of AlbumInfo; the tapped position is not put in the intent.
		mPicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(TipsDetailActivity.this,
						AlbumActivity.class);
				Bundle bundle = new Bundle();
				ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
				for (int i = 0; i < mPicData.size(); i++) {
					AlbumInfo item = new AlbumInfo();
					item.setUrl(mPicData.get(i));
					albums.add(item);
				}
				bundle.putSerializable("album", albums);
				intent.putExtras(bundle);
				startActivity(intent);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", mTipsID);
				MobclickAgent.onEvent(TipsDetailActivity.this,
						"tp_tips_detail_pic", map);
			}
		});

		mDesc = (TextView) findViewById(R.id.item_tips_desc);
		mCollect = (ImageView) findViewById(R.id.item_tips_collect);
		mCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTipsData == null)
					return;
				// Both token and secret must be present; if either is null the user is sent to
				// LoginActivity and no request is made.
				String token = ConfigUtils.getUserToken(TipsDetailActivity.this);
				String secret = ConfigUtils.getUserTokenSecret(TipsDetailActivity.this);
				if (token != null && secret != null) {
					LoadingBar.getInstance().show(TipsDetailActivity.this,
							getString(R.string.loading_msg0));
					NetTravel netTravel = new NetTravel(TipsDetailActivity.this);
					// isCollect picks collect or collectCancel; both send the tip id with the type
					// "4".
					if (isCollect == 0) {
						netTravel.collect(token, secret, mTipsID, "4",
								new NetTravel.RequestCallback() {

									@Override
									public void onResult(int state, Object data,
											String... msg) {
										if (state == 1) {
											isCollect = 1;
											// For example, a count of 5 becomes 6 on screen and in
											// mTipsData, so the next toggle starts from the
											// updated value.
											int csize = mTipsData
													.getCollectCount() + 1;
											mCollectSize.setText(csize + "");
											mTipsData.setCollectCount(csize);
											mTipsData.setIsCollect(isCollect);
											mCollect.setImageBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.tips_collect_t));
										} else {
											// On failure a non-null data is cast to String and
											// shown as the message; otherwise a fixed text is
											// shown.
											if (data != null) {
												Toast.makeText(getActivity(),
														(String) data,
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(getActivity(),
														"收藏失败",
														Toast.LENGTH_LONG)
														.show();
											}
										}
										// Removed on both outcomes, so every successful or failed
										// collect releases the bar.
										LoadingBar.getInstance().remove();
									}
								});
					} else {
						netTravel.collectCancel(token, secret, mTipsID, "4",
								new NetTravel.RequestCallback() {
									@Override
									public void onResult(int state, Object data,
											String... msg) {
										if (state == 1) {
											isCollect = 0;
											// Mirrors the collect branch: for example, 6 becomes
											// 5, and the flag and icon return to the uncollected
											// state.
											int csize = mTipsData
													.getCollectCount() - 1;
											mCollectSize.setText(csize + "");
											mTipsData.setCollectCount(csize);
											mTipsData.setIsCollect(isCollect);
											mCollect.setImageBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.tips_collect));
										} else {
											if (data != null) {
												Toast.makeText(getActivity(),
														(String) data,
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(getActivity(),
														"取消收藏失败",
														Toast.LENGTH_LONG)
														.show();
											}
										}
										LoadingBar.getInstance().remove();
									}
								});
					}

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", mTipsID);
					MobclickAgent.onEvent(TipsDetailActivity.this,
							"tp_tips_detail_collect", map);
				} else {
					Intent intent = new Intent(TipsDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		mCollectSize = (TextView) findViewById(R.id.item_tips_collect_count);
		mDiggBg = findViewById(R.id.tips_detail_digg_bg);
		mDigg = (ImageView) findViewById(R.id.tips_detail_digg);
		mDiggCount = (TextView) findViewById(R.id.tips_detail_digg_tv);
		mDiggBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTipsData == null)
					return;
				String token = ConfigUtils.getUserToken(TipsDetailActivity.this);
				String secret = ConfigUtils.getUserTokenSecret(TipsDetailActivity.this);
				if (token != null && secret != null) {
					LoadingBar.getInstance().show(TipsDetailActivity.this,
							getString(R.string.loading_msg0));
					NetTravel netTravel = new NetTravel(TipsDetailActivity.this);
					// isDigg selects the branch; in both, a success updates the flag, the count
					// shown and the count stored in mTipsData together.
					if (isDigg == 0) {
						netTravel.digg(mTipsID, token, secret,
								new NetTravel.RequestCallback() {
									@Override
									public void onResult(int state, Object data,
											String... msg) {
										if (state == 1) {
											isDigg = 1;
											// For example, 7 diggs become 8 and the filled digg
											// icon is shown.
											int dcount = mTipsData
													.getDiggCount() + 1;
											mDiggCount.setText(dcount + "");
											mTipsData.setDiggCount(dcount);
											mDigg.setImageBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.item_digg_s));
										} else {
											if (data != null) {
												Toast.makeText(getActivity(),
														(String) data,
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(getActivity(),
														"赞失败",
														Toast.LENGTH_LONG)
														.show();
											}
										}
										LoadingBar.getInstance().remove();
									}
								});
					} else {
						netTravel.digg(mTipsID, token, secret,
								new NetTravel.RequestCallback() {
									@Override
									public void onResult(int state, Object data,
											String... msg) {
										if (state == 1) {
											isDigg = 0;
											// For example, 8 becomes 7 and the plain digg icon is
											// restored.
											int dcount = mTipsData
													.getDiggCount() - 1;
											mDiggCount.setText(dcount + "");
											mTipsData.setDiggCount(dcount);
											mDigg.setImageBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.item_digg));
										} else {
											if (data != null) {
												Toast.makeText(getActivity(),
														(String) data,
														Toast.LENGTH_LONG)
														.show();
											} else {
												Toast.makeText(getActivity(),
														"取消赞失败",
														Toast.LENGTH_LONG)
														.show();
											}
										}
										// Removed whatever the state, matching the collect
										// callbacks.
										LoadingBar.getInstance().remove();
									}
								});
					}
				} else {
					Intent intent = new Intent(TipsDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		});
		mShare = findViewById(R.id.tips_detail_share);
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the detail has loaded, since the share data comes from mTipsData.
				if (mTipsData == null)
					return;
				ShareUtils share = ShareUtils.getInstance();
				share.share(TipsDetailActivity.this, mTipsData.getShare());

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", mTipsID);
				MobclickAgent.onEvent(TipsDetailActivity.this,
						"tp_tips_detail_share", map);
			}
		});
		mInput = (EditText) findViewById(R.id.et_comment_data);
		mPublish = findViewById(R.id.btn_comment_ensure);
		mPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input sends nothing. The field is cleared before the request, so a second
				// tap while the request is running finds it empty and does not send again.
				String data = mInput.getText().toString();
				if (!data.isEmpty()) {
					mInput.setText("");
					NetTravel netTravel = new NetTravel(TipsDetailActivity.this);
					netTravel.sendComment(mTipsID, data,
							new NetTravel.RequestCallback() {
								@Override
								public void onResult(int state, Object data,
										String... msg) {
									if (state == 1) {
										Toast.makeText(TipsDetailActivity.this,
												"评论成功", Toast.LENGTH_LONG)
												.show();
									} else {
										Utils.netError(TipsDetailActivity.this,
												state);
									}
								}
							});
				}
			}
		});
		
		mMakeSpot = (TextView) findViewById(R.id.tips_detail_make_spot);
		// getIntExtra falls back to 4, so a missing extra yields "4" and a value of 3 yields "3".
		mType = String.valueOf(getIntent().getIntExtra("spot_type", 4));
		
		mSpotId = getIntent().getStringExtra("spot_code");
		// With no spot code the button is hidden, so its click handler is only reachable when
		// mSpotId is non-empty.
		if(TextUtils.isEmpty(mSpotId)){
			mMakeSpot.setVisibility(View.GONE);
		}
		// Type "4", including the default, replaces the button text with a fixed label.
		if(mType!=null&&mType.equals("4")){
			mMakeSpot.setText("前往景点");
		}
		mMakeSpot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(TipsDetailActivity.this,SpotInfoActivity.class);
				intent.putExtra("spot_code", mSpotId);
				// Defaults to 4 when spot_type is missing.
				int type=4;
				// mType comes from String.valueOf of an int, so parsing normally gives that int
				// back; if it throws, type keeps its value of 4.
				try {
					type=Integer.parseInt(mType);
				} catch (Exception e) {
				}
				intent.putExtra("spot_type",type);
				startActivity(intent);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", mTipsID);
				MobclickAgent.onEvent(TipsDetailActivity.this,
						"tp_tips_detail_jd", map);
			}
		});
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes any loading bar still showing when the activity leaves the foreground, including
		// one left by a failed request.
		LoadingBar.getInstance().remove();
		
		// Paired with onPageStart in onResume, so each visible period of this screen is reported
		// as one page view.
		MobclickAgent.onPageEnd("Tips详情");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("Tips详情");
		MobclickAgent.onResume(this);
	}

	/**
	 * Rows map one-to-one to mPicData; getCount returns 0 until inflateData assigns the list, so
	 * the list is empty before the detail loads.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPicData == null ? 0 : mPicData.size();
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
			// A fresh row is inflated on every call and convertView is ignored.
			View v = View.inflate(TipsDetailActivity.this,
					R.layout.item_tips_detail, null);
			ImageView iv = (ImageView) v.findViewById(R.id.item_tips_detail);
			L.d(TAG, mPicData.get(position));
			// Picture URLs go through getSimpleUrl with 0, 0 and false, unlike the 35 by 35 header
			// image in inflateData.
			ImageLoader.getInstance().displayImage(
					Utils.getSimpleUrl(TipsDetailActivity.this,
							mPicData.get(position), 0, 0, false), iv, mOptions);
			return v;
		}
	}
}
