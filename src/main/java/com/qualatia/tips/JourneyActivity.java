/*
 * Shows a paged feed of journeys in a pull-to-refresh list, either unfiltered or narrowed by rid,
 * topicId, cityId and spotId from the launching intent. getData picks the request by those
 * filters, appends each returned page to mList, caches the raw response under a filter-dependent
 * key and advances currentPage; getDataFromCache reads the same key when offline. Publishing puts
 * a placeholder at the top of mList, tracks it in mSending by a timestamp key and hands it to
 * UploadJourney, whose result swaps it for the server copy or moves it to drafts. initData must
 * run before any request or new intent, since it creates mAdapter and titleUtils.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.adpter.JourneyAdapter;
import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.db.DraftHelp;
import com.qualatia.tips.entity.Draft;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.DataCacheUtils;
import com.qualatia.tips.utils.DateUtils;
import com.qualatia.tips.utils.JsonUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.NetUtils;
import com.qualatia.tips.utils.ShareUtils;
import com.qualatia.tips.utils.TitleUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.utils.UploadJourney;
import com.qualatia.tips.view.album.util.AlbumUtils;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshBase;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull down clears the list and reloads page 1; pull up appends the next page.
 */
public class JourneyActivity extends LActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mListView;

	private JourneyAdapter mAdapter;
	/**
	 * Backs the adapter directly: pages are appended in arrival order and a post being published
	 * sits at index 0.
	 */
	private List<Journey> mList = new ArrayList<Journey>();
	/**
	 * Placeholders still uploading, keyed by the timestamp set in addPublishMsg; the upload
	 * listener returns that key so publishSuccessed and publishFailed can find the exact object to
	 * remove from mList.
	 */
	private HashMap<Long, Journey> mSending = new HashMap<Long, Journey>();
	/**
	 * Next page to request, starting at 1.
	 */
	private int currentPage = 1;
	/**
	 * Request code that onActivityResult checks to refresh profile data and reload the list after
	 * login.
	 */
	public static final int LOGIN = 51;
	/**
	 * When all four filters are null the general feed is requested, otherwise the filtered one;
	 * the filters also form the cache key.
	 */
	private String rid;
	private String topicId;
	private String topicTitle;
	private String cityId;
	private String spotId;
	private TitleUtils titleUtils;

	/**
	 * @param newIntent
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		// topicId, rid, cityId and spotId are all read again from the new intent.
		currentPage = 1;// 从第一页重新请求
		// Clearing before the request matters because getData's page check reads the last item,
		// and items left from the old filters would impose their total page count on the new feed.
		mList.clear();
		mAdapter.notifyDataSetChanged();

		topicId = newIntent.getStringExtra("topicId");

		if (!TextUtils.isEmpty(topicId)) {
			topicTitle = newIntent.getStringExtra("title");
			// Without a topic in the new intent the previous title stays; with a topic but no
			// title the title becomes empty here.
			titleUtils.setTitleName(topicTitle == null ? "" : topicTitle);
		}

		rid = newIntent.getStringExtra("rid");
		cityId = newIntent.getStringExtra("cityId");
		spotId = newIntent.getStringExtra("spotId");

		getData();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_journey);

	}

	@Override
	protected void initUI() {

		View bar = findViewById(R.id.player_bar);
		setPlayerView(bar);

		mListView = (PullToRefreshListView) getId(R.id.lv_journey);
		// Header and footer each get the same text for all three arguments, so the label never
		// changes as the pull proceeds.
		mListView.setHeadText("一大波美图正在来袭", "一大波美图正在来袭", "一大波美图正在来袭");
		mListView.setFooterText("美图，何止于此", "美图，何止于此", "美图，何止于此");

	}

	@Override
	protected void initData() {

		// 1.判断是否需要弹出发布框
		boolean mPublish = getIntent().getBooleanExtra("needPublish", false);
		if (mPublish) { // 需要直接打开发布框
			String id = getIntent().getStringExtra("topicId");
			String desc = getIntent().getStringExtra("topicDesc");
			Intent intent = new Intent(JourneyActivity.this,
					JourneyPublishActivity.class);
			intent.putExtra("topicId", id);
			intent.putExtra("topicDesc", desc);
			// Request code 10 is not tested in onActivityResult; a new post comes back through
			// result code 11 in its switch.
			startActivityForResult(intent, 10);
		}

		String cityName = getIntent().getStringExtra("cityName");
		// These filters are read again from each new intent in onNewIntent.
		rid = getIntent().getStringExtra("rid");

		cityId = getIntent().getStringExtra("cityId");
		spotId = getIntent().getStringExtra("spotId");

		// 2.设置标题
		titleUtils=new TitleUtils(this);
		titleUtils.setTitleName(getResources().getString(R.string.journey));

		// Title precedence: the default name, then the city name when both cityName and cityId are
		// set, and finally the topic title, which overrides both.
		if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityId)) {
			titleUtils.setTitleName(cityName + "的" + getResources().getString(R.string.journey));
		}

		topicId = getIntent().getStringExtra("topicId");

		if (!TextUtils.isEmpty(topicId)) {
			topicTitle = getIntent().getStringExtra("title");
			titleUtils.setTitleName(topicTitle == null ? "旅途" : topicTitle);
		}

		titleUtils.showTitleBack();
		// ARGB literal with full alpha.
		int titleColor=0xffffd700;
		titleUtils.setRightTextColor(titleColor);
		titleUtils.setTitleRight("发布", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing requires login; otherwise the login screen opens instead.
				if (!isLogin()) {
					next(LoginActivity.class);
				} else {
					nextForResult(JourneyPublishActivity.class);
				}
			}
		});

		// 3.设置列表适配器
		mAdapter = new JourneyAdapter(getActivity(), mList);
		// The adapter keeps a reference to mList, so the rest of the class edits mList and then
		// only calls notifyDataSetChanged.
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
		mListView.setOnRefreshListener(this);

	}

	@Override
	protected void startFunction() {

		// Precondition: an intent with isPublishForAD true also carries feed_content, a non-null
		// pics list and location, since addPublishMsg calls pics.size().
		Bundle bd = getIntent().getExtras();
		boolean isPublish = getIntent().getBooleanExtra("isPublishForAD", false);
		
		if (isPublish) {
			String feed_content = bd.getString("feed_content");
			ArrayList<CharSequence> pics = bd
					.getCharSequenceArrayList("pics");
			String location = bd.getString("location");

			//广告推送进来时，直接发布内容
			publish(feed_content, pics, "", location);
		}else {
			boolean isNetAvailable=NetUtils.checkNetworkAvailable(getActivity());
			if (!isNetAvailable) {
				// The offline path shows no loading bar, as no request callback would be there to
				// remove it.
				getDataFromCache();
			}else {
				// Every success and failure callback in both request methods removes this bar.
				LoadingBar loadingBar=LoadingBar.getInstance();
				loadingBar.show(getActivity(), getString(R.string.loading_msg0));
				getData();
			}
		}
	}

	/**
	 * Only when every filter is null does the general feed load; any one non-null filter switches
	 * to the filtered request.
	 */
	private synchronized void getData() {
		if (rid==null && topicId==null && cityId == null && spotId == null) {
			getDataByNormal();

		} else {
			getDataByCity();
		}

	}

	// 请求普通旅途数据
	private void getDataByNormal() {
		L.e("tag", "当前请求：" + currentPage);

		// With isPublishForAD in the intent the page limit is not checked and the request always
		// goes out.
		boolean isPublish = getIntent().getBooleanExtra("isPublishForAD", false);
		if (!mList.isEmpty() && !isPublish) {// 列表不为空时，才进行判断
			// The total comes from the last item, which belongs to the latest page; if the list
			// holds only a placeholder added while empty, its total is 0, so with currentPage 1 no
			// request is made.
			Journey journey = mList.get(mList.size()-1);
			int mTotalPage = journey.getTotalPage();
			L.e("tag", "总页数：" + mTotalPage);
			// A request is skipped once currentPage passes that total, so with a total of 3 no
			// request is made while currentPage is 4.
			if (currentPage > mTotalPage) {
				mListView.onRefreshComplete();
				ToastUtils.show(getActivity(), getResources().getString(R.string.no_refresh_data));
				return;
			}
		}

		String accessToken = ConfigUtils.getUserToken(getActivity());
		String accessTokenSecret = ConfigUtils.getUserTokenSecret(getActivity());

		// The page is sent as an int here, while the filtered request takes it as a string.
		NetService.travelList(this, accessToken, accessTokenSecret, currentPage, null, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				L.e("tag", "成功：" + response.toString());
				// A null or empty page leaves currentPage and the cache untouched, so the next
				// pull asks for the same page again.
				List<Journey> mListNew = JsonUtils.getJourneyList(response);
				if (mListNew != null && !mListNew.isEmpty()) {
					mList.addAll(mListNew);
					mAdapter.notifyDataSetChanged();

					DataCacheUtils mHelper = new DataCacheUtils(getActivity());
					// This key must match the one getDataFromCache reads when no filter is set.
					mHelper.saveObject(response.toString(),
							"cache_journey_list");

					currentPage++;// 下拉刷新下一页
				}
				mListView.onRefreshComplete();

				LoadingBar.getInstance().remove();
				
			}
			
			// All three failure overloads act alike whatever form the error body has: toast, stop
			// the refresh indicator and remove the loading bar.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				ToastUtils.show(getActivity(), JourneyActivity.this.getResources().getString(R.string.req_faild));
				mListView.onRefreshComplete();
				LoadingBar.getInstance().remove();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

				ToastUtils.show(getActivity(), JourneyActivity.this.getResources().getString(R.string.req_faild));
				mListView.onRefreshComplete();
				LoadingBar.getInstance().remove();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				ToastUtils.show(getActivity(), JourneyActivity.this.getResources().getString(R.string.req_faild));
				mListView.onRefreshComplete();
				LoadingBar.getInstance().remove();
			}
		});

	}

	// 请求城市定制的旅途数据
	private synchronized void getDataByCity() {
		L.e("tag", "当前请求：" + currentPage);

		boolean isPublish = getIntent().getBooleanExtra("isPublishForAD", false);
		// Same page limit check as the general feed, read from the last loaded item.
		if (!mList.isEmpty() && !isPublish) {// 列表不为空时，才进行判断
			Journey journey = mList.get(mList.size()-1);
			int mTotalPage = journey.getTotalPage();
			L.e("tag", "总页数：" + mTotalPage);
			if (currentPage > mTotalPage) {
				mListView.onRefreshComplete();
				ToastUtils.show(getActivity(), getResources().getString(R.string.no_refresh_data));
				return;
			}
		}

		String accessToken = ConfigUtils.getUserToken(getActivity());
		String accessTokenSecret = ConfigUtils.getUserTokenSecret(getActivity());


        // Filters are passed as read from the intent, nulls included, with the page number turned
        // into a string.
        NetService.getScenicTravel(this, accessToken, accessTokenSecret,
				currentPage + "", null, rid, spotId, "0", cityId, topicId, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						L.e("tag", "成功：" + response.toString());

						// 解析数据
						List<Journey> mListNew = JsonUtils.getJourneyList(response);
						if (mListNew != null && !mListNew.isEmpty()) {
							mList.addAll(mListNew);
							mAdapter.notifyDataSetChanged();

							DataCacheUtils mHelper = new DataCacheUtils(getActivity());
							// The cache key carries the filters so each feed keeps its own copy;
							// getDataFromCache appends them the same way when one is set.
							mHelper.saveObject(response.toString(),
									"cache_journey_list" + rid + cityId + spotId + topicId);

							currentPage++;// 下拉刷新下一页
						}
						mListView.onRefreshComplete();

                        LoadingBar.getInstance().remove();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);

						ToastUtils.show(getActivity(), JourneyActivity.this.getResources().getString(R.string.req_faild));
						mListView.onRefreshComplete();

                        LoadingBar.getInstance().remove();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);

						ToastUtils.show(getActivity(), JourneyActivity.this.getResources().getString(R.string.req_faild));
						mListView.onRefreshComplete();

                        LoadingBar.getInstance().remove();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);

						ToastUtils.show(getActivity(), JourneyActivity.this.getResources().getString(R.string.req_faild));
						mListView.onRefreshComplete();

                        LoadingBar.getInstance().remove();
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
		/**
		 * 下拉刷新
		 */

		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!NetUtils.checkNetworkAvailable(getActivity())) {
					ToastUtils.show(getActivity(), "无网络连接");
					mListView.onRefreshComplete();
					return;
				}

				// The reset happens only after the network check, so an offline pull leaves the
				// items on screen.
				mList.clear();
				mAdapter.notifyDataSetChanged();
				currentPage = 1;
				getData();
			}
		}, 10);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!NetUtils.checkNetworkAvailable(getActivity())) {
					ToastUtils.show(getActivity(), "无网络连接");
					mListView.onRefreshComplete();
					return;
				}
				// No clearing here: the current page is appended, and the page limit check inside
				// getData ends paging.
				getData();
			}
		}, 10);
	}

	// 从缓存中获取数据
	private void getDataFromCache() {
		ToastUtils.show(getActivity(), "从缓存中获取数据");

		DataCacheUtils mHelper = new DataCacheUtils(getActivity());

		// The key is built the same way the requests save it, so an offline start shows the last
		// page saved for these filters.
		String cacheUrl = "cache_journey_list";
		if (rid != null || topicId != null || cityId != null || spotId != null) {
			// Concatenating a null String yields the text "null": with only cityId "12" set the
			// key is cache_journey_listnull12nullnull, matching what getDataByCity saved.
			cacheUrl += rid + cityId + spotId + topicId;
		}

		Object obj = mHelper.readObject(cacheUrl);
		// The stored object is cast to String, so the cache must hold the response text written by
		// the request methods.
		if (!TextUtils.isEmpty((String) obj)) {
			JSONObject json = null;
			try {
				json = new JSONObject((String) obj);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			List<Journey> list = JsonUtils.getJourneyList(json);

			// Cached items are appended and currentPage is not advanced, so the next online load
			// still asks for page 1.
			mList.addAll(list);

			mAdapter.notifyDataSetChanged();
		}
	}

	private void showFailureWarning() {
		TextView mTvFailure = (TextView) getId(R.id.tv_failure);
		// The label fades in only the first time; while it is visible, later failures leave it as
		// is.
		if (mTvFailure.getVisibility() != View.VISIBLE) {
			mTvFailure.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_appear);
			mTvFailure.startAnimation(anim);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/*登录返回后，刷新个人信息并重新获取旅途列表*/
		if (requestCode == LOGIN) {
			// Updates the cached profile, then reloads from page 1 after 10 ms; offline, the
			// current list is left untouched.
			getMyInfo();

			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (!NetUtils.checkNetworkAvailable(getActivity())) {
						ToastUtils.show(getActivity(), "无网络连接");
						return;
					}

					mList.clear();
					mAdapter.notifyDataSetChanged();
					currentPage = 1;
					getData();
				}
			}, 10);
		}

		// This switch runs for every request code, LOGIN included, so a login result also reaches
		// the default branch.
		switch (resultCode) {
			// 发布旅途
			case 11:

				// Result 11 carries the text, picture paths, topic and location of a new post from
				// the publish screen; data must be non-null.
				Bundle bd = data.getExtras();
				String feed_content = bd.getString("feed_content");
				ArrayList<CharSequence> pics = bd
						.getCharSequenceArrayList("pics");
				// This local shadows the topicId field, so the feed filter is not changed.
				String topicId = bd.getString("topicId");
				String location = bd.getString("location");

				publish(feed_content, pics, topicId, location);

				break;

			case 12:
				// 局部刷新评论条数

				int position = data.getIntExtra("position", 0);
				int comment_count = data.getIntExtra("comment_count", 0);

				Journey journey = mList.get(position);
				journey.setComment_count(comment_count);

				mAdapter.notifyDataSetChanged();
				break;

			// 新浪客户端分享回调
			default:
				// Any other result code, cancels included, is forwarded to ShareUtils.
				ShareUtils.getInstance().onActivityResult(requestCode, resultCode, data);
				L.e("tag", "新浪分享回调");
				break;
		}

	}

	/**
	 * 发布旅途
	 *
	 * @param feed_content
	 * @param pics
	 * @param topic
	 * @param location
	 */
	private void publish(String feed_content, ArrayList<CharSequence> pics,
			String topic, String location) {
		// 1.添加数据到列表中
		final Journey journey = addPublishMsg(feed_content, pics);
		// The topic is set on the placeholder so storage can copy it into a draft if the upload
		// fails.
		journey.setTopicId(topic);

		// 2.上传数据
		List<String> mUrlList = journey.getPicUrls();
		UploadJourney mUpload = UploadJourney.getInstance();
		if (mUrlList.isEmpty()) {// 无图
			// Both branches pass journey.getKey(), which the listener hands back as key to find
			// the placeholder in mSending.
			mUpload.upload(getActivity(), journey.getKey(), feed_content, topic,
					location, new UploadJourney.OnUploadListener() {

				@Override
				public void onResult(int code, long key, String msg,
						Journey newJourney) {
					L.d("tag", "(发布旅图无图)结果：" + msg);

					if (code == 0) {
						// newJourney may be null here; publishSuccessed then keeps the placeholder
						// as the posted row.
						publishSuccessed(key, newJourney);
					} else {
						publishFailed(key);
					}
				}
			});

		} else {

			mUpload.upload(getActivity(), journey.getKey(), feed_content, mUrlList,
					topic, location, new UploadJourney.OnUploadListener() {

				@Override
				public void onResult(int code, long key, String msg,
						Journey journey) {
					L.d("tag", "(发布旅图带图)结果：" + msg);

					if (code == 0) {
						publishSuccessed(key, journey);

						// Only the picture branch reloads for the ad flow, 100 ms after success,
						// from cache when offline.
						boolean isPublish = getIntent().getBooleanExtra("isPublishForAD", false);
						if (isPublish) {//如果是广告推送出去的，发布成功后重新加载列表
							new Handler().postDelayed(new Runnable() {
								public void run() {

									boolean isNetAvailable=NetUtils.checkNetworkAvailable(getActivity());
									if (!isNetAvailable) {
										getDataFromCache();
									}else {
										LoadingBar loadingBar=LoadingBar.getInstance();
										loadingBar.show(getActivity(), getString(R.string.loading_msg0));
										getData();
									}

								}
							}, 100);
						}

					} else {
						publishFailed(key);
					}

					// Only the picture listener calls setUpload(false), after the result has been
					// handled.
					UploadJourney.getInstance().setUpload(false);

				}
			});


		}

	}

	/**
	 * 添加发布消息
	 *
	 * @param feed_content
	 * @param pics
	 */
	private Journey addPublishMsg(String feed_content, ArrayList<CharSequence> pics) {
		Journey journey = new Journey();

		// The placeholder copies page counts from the first item so it matches the loaded feed;
		// with an empty list both are 0.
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

		int len = pics.size();
		for (int i = 0; i < len; i++) {
			Pic pic = new Pic();
			pic.setUrl("file://" + pics.get(i).toString());
			mUrlList.add(pics.get(i).toString());

			/**
			 * 此时宽高由于未知，姑且按3:2来定
			 */
			pic.setWidth(3);
			// Width 3 and height 2 give a 3:2 ratio until real sizes are known.
			pic.setHeight(2);

			mPicList.add(pic);
		}

		journey.setIsNew(true);
		mList.add(0, journey);
		// The key must be unique among pending posts: a second post with the same timestamp would
		// replace the first entry in mSending.
		journey.setKey(DateUtils.getTimeStamp());
		mSending.put(journey.getKey(), journey);

		mAdapter.notifyDataSetChanged();

		// 3.清空原来保存的图片列表
		new AlbumUtils(this).clearData();

		return journey;
	}

	/**
	 * 发布成功
	 */
	private void publishSuccessed(long key, Journey newJourney) {
		// The placeholder is removed by identity and the server copy goes to the top.
		Journey journey = mSending.get(key);
		mList.remove(journey);
		// A journey without pictures comes back with no copy from the server: its row stays, as sent now.
		if (newJourney == null) {
			journey.setPublish_time(DateUtils.getTimeStamp());
			newJourney = journey;
		}
		mList.add(0, newJourney);
		mAdapter.notifyDataSetChanged();

		mSending.remove(key);

	}

	/**
	 * 发布失败
	 */
	private void publishFailed(long key) {
		// The key must still be in mSending; otherwise journey is null.
		Journey journey = mSending.get(key);
		// 1.保存东西到草稿里；2.从列表中删除
		journey.setPublish_time(DateUtils.getTimeStamp());
		// The draft is saved before removal so it keeps the text, picture paths and topic.
		storage(journey);
		mList.remove(journey);
		mAdapter.notifyDataSetChanged();
		mSending.remove(key);

		showFailureWarning();

		// The adapter is notified again after 2 seconds, while the failure warning fades in.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		}, 2000);
	}

	// 存储到草稿
	private void storage(Journey journey) {
		Draft draft = new Draft();
		// Only text, picture paths and topic are stored; location and the publish time just set
		// are not.
		draft.setType(0);
		draft.setText(journey.getFeed_content());
		draft.setPics(journey.getPicUrls());
		draft.setTopicId(journey.getTopicId());

		DraftHelp.getInstance(getActivity()).insert(draft);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Ends the page before onPause, the reverse of the order in onResume.
		MobclickAgent.onPageEnd("旅途");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("旅途"); // 友盟统计自定义页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The uploader is a shared instance that outlives this activity, while the listeners made
		// in publish refer back to it.
		UploadJourney.getInstance().onDestroy();
	}


	/**
	 * 获取个人信息
	 */

	private void getMyInfo(){
		// The cache key is a request URL with the user id appended; CacheManager stores the
		// fetched profile under it.
		final String mUserCache = "http://v2.api.example/api_v3/User/get_user_info?" + ConfigUtils.getUserUid(this);
		NetTravel mNet = new NetTravel(this);
		mNet.getUserInfo(null, new NetTravel.RequestCallback() {
			@Override
			public void onResult(int errorCode, Object data, String... params) {
				// Only errorCode 1 counts as success; any other code leaves the cached profile as
				// it was.
				if (errorCode==1) {
					// 写入缓存
					final UserInfo mInfo = (UserInfo) data;
					CacheManager.setData(getActivity(), mUserCache, mInfo);
					L.e("tag","获取我的图片信息："+mInfo.getPhoto());
				}

			}
		});
	}

	public void UpUpUp(View view){
		// Jumps the inner ListView to row 0 without reloading anything.
		mListView.getRefreshableView().setSelection(0);//定位到第一
	}



}
