/*
 * Shows the logged-in user's journeys in a pull-to-refresh list, loaded page by page through
 * NetService.myTravel and appended to mList. Pulling down clears the list and starts again at page
 * 1. Pulling up asks for the next page until the total page count on the last row is passed. A
 * publish result (code 11) puts a local placeholder row at the top, keyed by timestamp in
 * mSending, and uploads it through UploadJourney. Success swaps the placeholder for the server's
 * copy, while failure saves a draft and drops the row two seconds later.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.adpter.JourneyAdapter;
import com.qualatia.tips.db.DraftHelp;
import com.qualatia.tips.entity.Draft;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.DateUtils;
import com.qualatia.tips.utils.JsonUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.NetUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.utils.UploadJourney;
import com.qualatia.tips.view.album.util.AlbumUtils;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshBase;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description 我的旅途
 * @File MyJourneyActivity.java
 */
public class MyJourneyActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	public static final String ACTION_PUBLISH_JOURNEY = "action_publish_journey";

	private PullToRefreshListView mListView;
	private List<Journey> mList = new ArrayList<Journey>();
	private JourneyAdapter mAdapter;
	/**
	 * Holds a placeholder only while its upload is in flight: addPublishMsg adds it, and both
	 * publishSuccessed and publishFailed remove it, so upload callbacks find their row by key.
	 */
	private HashMap<Long, Journey> mSending = new HashMap<Long, Journey>(); // 发送中的数据集合<时间戳,数据>
	/**
	 * The next page to request, counted from 1. It advances only when a page returns rows and goes
	 * back to 1 on pull-down.
	 */
	private int currentPage = 1;
	/**
	 * Set from the latest publish result and read by storage when a failed upload is saved as a
	 * draft.
	 */
	private String topicId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_myjourney);
		initView();
		initData();

	}

	private void initView() {

		// 添加按钮点击事件 
		findViewById(R.id.my_travel_add).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String token = ConfigUtils.getUserToken(MyJourneyActivity.this);
						if (TextUtils.isEmpty(token)) {
							Intent intent = new Intent(MyJourneyActivity.this, LoginActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MyJourneyActivity.this, JourneyPublishActivity.class);
							// onActivityResult branches on the result code (11 to publish, 12 to
							// update a comment count), not on this request code 10.
							startActivityForResult(intent, 10);
						}
					}
				});

		mListView = (PullToRefreshListView) getId(R.id.lv_myjourney);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.head_myjourney, null);
		ListView lv = mListView.getRefreshableView();
		lv.addHeaderView(v);
		mListView.setOnRefreshListener(this);
		mAdapter = new JourneyAdapter(getActivity(), mList);
		mAdapter.isUser();
		mAdapter.inCenter();
		mListView.setAdapter(mAdapter);
	}

	protected void initData() {
		L.e("tag", "当前请求页数：" + currentPage);
		String oauth_token = ConfigUtils.getUserToken(getActivity());
		String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());
		if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
			// With an empty list there is nothing to compare, so the first page is always
			// requested.
			if (!mList.isEmpty()) {
				Journey journey = mList.get(mList.size() - 1);
				int totalPage = journey.getTotalPage();
				L.e("tag", "总页数：" + totalPage);
				// Example: the last row reports totalPage 3, and three pages have loaded, so
				// currentPage is 4; 4 > 3 ends the refresh with a toast and sends no request.
				if (currentPage > totalPage) {
					mListView.onRefreshComplete();
					LoadingBar.getInstance().remove();
					ToastUtils.show(getActivity(), getResources().getString(R.string.no_refresh_data));
					return;
				}
			}
			// No since_id is ever sent, so only currentPage selects the data.
			String since_id = null;
			NetService.myTravel(getActivity(), oauth_token, oauth_token_secret, currentPage, since_id, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					L.e("tag", "获取我的旅途成功：" + response.toString());
					// This local list shadows the field, which is why the append below names
					// MyJourneyActivity.this.mList.
					List<Journey> mList;
					mList = JsonUtils.getJourneyList(response);
					// An empty or null page leaves currentPage unchanged, so the next pull-up asks
					// for the same page again.
					if (mList != null && !mList.isEmpty()) {
						MyJourneyActivity.this.mList.addAll(mList);
						mAdapter.notifyDataSetChanged();
						currentPage++;
					}
					// Every path, including both failure overloads and the not-logged-in branch,
					// ends the refresh indicator and removes the loading bar, so neither stays on
					// screen.
					mListView.onRefreshComplete();
					LoadingBar.getInstance().remove();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					L.e("tag", "获取我的旅途失败");
					ToastUtils.show(getActivity(), getResources().getString(R.string.req_faild));
					mListView.onRefreshComplete();
					LoadingBar.getInstance().remove();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					L.e("tag", "获取我的旅途失败");
					ToastUtils.show(getActivity(), getResources().getString(R.string.req_faild));
					mListView.onRefreshComplete();
					LoadingBar.getInstance().remove();
				}
			});
		} else {
			ToastUtils.show(getActivity(), "尚未登录");
			mListView.onRefreshComplete();
			LoadingBar.getInstance().remove();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The 10 ms delay runs the refresh after this callback returns, on the thread whose looper
		// the new Handler binds to.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!NetUtils.checkNetworkAvailable(getActivity())) {
					ToastUtils.show(getActivity(), "无网络连接");
					mListView.onRefreshComplete();
				} else {
					// The list is cleared before currentPage is reset, so initData skips its
					// last-page check and fetches page 1 from scratch.
					mList.clear();
					mAdapter.notifyDataSetChanged();
					currentPage = 1;
					getData();
				}
			}
		}, 10);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!NetUtils.checkNetworkAvailable(getActivity())) {
					ToastUtils.show(getActivity(), "无网络连接");
					mListView.onRefreshComplete();
				} else {
					getData();
				}
			}
		}, 10);
	}

	private synchronized void getData() {
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 11 and code 12 both read data without a null check, so these results must come with
		// an Intent.
		switch (resultCode) {

			case 11:
				Bundle bundle = data.getExtras();
				String feed_content = bundle.getString("feed_content");
				ArrayList<CharSequence> pics = bundle.getCharSequenceArrayList("pics");
				topicId = bundle.getString("topicId");
				String location = bundle.getString("location");
				publish(feed_content, pics, topicId, location);
				break;
			case 12: // 刷新对应条目的评论数
				// With no "position" extra, this falls back to row 0. A position outside mList
				// makes get throw.
				int position = data.getIntExtra("position", 0);
				int comment_count = data.getIntExtra("comment_count", 0);
				Journey journey = mList.get(position);
				journey.setComment_count(comment_count);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	private void publish(String feed_content, ArrayList<CharSequence> pics, String topicId, String location) {
		// The placeholder and its mSending entry exist before the upload starts, so the callback's
		// key always finds them.
		Journey journey = addPublishMsg(feed_content, pics);
		List<String> mUrlList = journey.getPicUrls();
		UploadJourney upload = UploadJourney.getInstance();
		if (mUrlList.isEmpty()) { // 发布无图
			upload.upload(getActivity(), journey.getKey(), feed_content, topicId, location, new UploadJourney.OnUploadListener() {

				@Override
				public void onResult(int code, long key, String msg, Journey journey) {
					L.d("tag", "(发布旅图无图)结果：" + msg);
					if (code == 0) {
						publishSuccessed(key, journey);
					} else {
						publishFailed(key);
					}
				}
			});
		} else {// 发布有图
			upload.upload(getActivity(), journey.getKey(), feed_content, mUrlList, topicId, location, new UploadJourney.OnUploadListener() {

				@Override
				public void onResult(int code, long key, String msg, final Journey journey) {
					L.d("tag", "(发布旅图带图)结果：" + msg);
					if (code == 0) {
						publishSuccessed(key, journey);
						// This flag is read from the Intent that opened this activity. When it is
						// true, a successful upload triggers a reload 100 ms later behind a
						// loading bar. That reload requests currentPage and appends the result
						// without clearing the list.
						boolean isPublishForAD = getIntent().getBooleanExtra("isPublishForAD", false);
						if (isPublishForAD) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									LoadingBar loadingBar = LoadingBar.getInstance();
									loadingBar.show(getActivity(), getString(R.string.loading_msg0));
									getData();
								}
							}, 100);
						}
					} else {
						publishFailed(key);
					}
					// Only the with-picture path resets UploadJourney's upload flag here, after
					// either outcome.
					UploadJourney.getInstance().setUpload(false);
				}
			});
		}
	}

	private Journey addPublishMsg(String feed_content, ArrayList<CharSequence> pics) {
		// 更新显示
		Journey journey = new Journey();
		// The page counts are copied from the top row. If the list was empty, this row gets
		// totalPage 0 and becomes the last row too, so a pull-up at currentPage 1 sees 1 > 0 and
		// stops without a request.
		if (!mList.isEmpty()) {
			int totalPage = mList.get(0).getTotalPage();
			int nowPage = mList.get(0).getNowPage();
			journey.setTotalPage(totalPage);
			journey.setNowPage(nowPage);
		} else {
			journey.setTotalPage(0);
			journey.setNowPage(0);
		}
		UserInfo user = new UserInfo();
		user.setUid(ConfigUtils.getUserUid(getActivity()));
		user.setName(ConfigUtils.getUserName(getActivity()));
		journey.setUser(user);
		journey.setComment_count(0);
		journey.setIs_digg(0);
		journey.setDigg_count(0);
		journey.setFeed_content(feed_content);
		List<String> mUrlList = new ArrayList<String>();
		journey.setPicUrls(mUrlList);
		List<Pic> mPicList = new ArrayList<Pic>();
		journey.setPicList(mPicList);
		for (int i = 0; i < pics.size(); i++) {
			Pic pic = new Pic();
			pic.setUrl("file://" + pics.get(i).toString());
			mUrlList.add(pics.get(i).toString());
			// The local picture's real size is not read here, so each placeholder picture gets
			// this fixed width and height.
			pic.setWidth(3);
			pic.setHeight(2);
			mPicList.add(pic);
		}
		journey.setIsNew(true);
		mList.add(0, journey);
		// The timestamp key is how the upload callback and mSending link back to this exact row.
		journey.setKey(DateUtils.getTimeStamp());
		mSending.put(journey.getKey(), journey);
		mAdapter.notifyDataSetChanged();
		new AlbumUtils(this).clearData();
		return journey;
	}

	private void publishSuccessed(long key, Journey journey2) {
		// The placeholder leaves the list wherever it now sits, and the replacement always goes in
		// at index 0.
		Journey journey = mSending.get(key);
		mList.remove(journey);
		// A journey without pictures comes back with no copy from the server: its row stays, as sent now.
		if (journey2 == null) {
			journey.setPublish_time(DateUtils.getTimeStamp());
			journey2 = journey;
		}
		mList.add(0, journey2);
		mAdapter.notifyDataSetChanged();
		mSending.remove(key);
	}

	private void publishFailed(long key) {
		final Journey journey = mSending.get(key);
		// The failed row is stamped with the current time and stored as a type-0 draft with its
		// text, picture paths and topicId before its mSending entry is dropped.
		journey.setPublish_time(DateUtils.getTimeStamp());
		storage(journey);
		mSending.remove(key);
		showFailureWarning();
		// The failed row stays visible for 2 seconds next to the failure warning and is then taken
		// out of the list.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mList.remove(journey);
				mAdapter.notifyDataSetChanged();
			}
		}, 2000);
	}

	private void storage(Journey journey) {
		Draft draft = new Draft();
		draft.setType(0);
		draft.setText(journey.getFeed_content());
		draft.setPics(journey.getPicUrls());
		draft.setTopicId(topicId);
		DraftHelp help = DraftHelp.getInstance(getActivity());
		help.insert(draft);
	}

	private void showFailureWarning() {
		TextView mTvFailure = (TextView) getId(R.id.tv_failure);
		// The fade-in starts only when the warning is not already visible, so repeated failures
		// don't restart it. Nothing here hides it again.
		if (mTvFailure.getVisibility() != View.VISIBLE) {
			mTvFailure.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_appear);
			mTvFailure.startAnimation(anim);
		}
	}
}
