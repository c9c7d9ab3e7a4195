/*
 * Shows one album's audio list and lets the user download entries one at a time or as a batch
 * selection. onCreate builds the views, then initData fills the header from the intent extras and
 * requests the audio list. Its callback stores mData, and addView inflates one row per entry. The
 * row index is shared across mData, the children of mList and mSelectView, and mSelected holds
 * those indices. Downloads are handed to DownloadTaskManager, and a DownloadTaskManagerThread is
 * started in onCreate and told to stop in onDestroy.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatia.tips.entity.AudioInfo;
import com.qualatia.tips.service.DownloadTask;
import com.qualatia.tips.service.DownloadTask.ResultCallBack;
import com.qualatia.tips.service.DownloadTaskManager;
import com.qualatia.tips.service.DownloadTaskManagerThread;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.service.NetTravel.RequestCallback;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.Consts;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.RedStarBar;
import com.qualatia.tips.view.RoundImageView;
import com.qualatia.tips.view.RoundProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 音频 下载页面
 * 
 */
public class DownloadActivity extends BasicActivity {

	private static final String TAG = DownloadActivity.class.getSimpleName();
	/**
	 * Replaced wholesale by the list-request callback; entry i belongs to child i of mList and to
	 * mSelectView entry i.
	 */
	private ArrayList<AudioInfo> mData = new ArrayList<AudioInfo>();

	private TextView mTitle;
	private ImageView mPic;
	private RedStarBar mBar;
	private TextView mStart;
	private LinearLayout mList;
	private String mId;
	private String mAudioId;
	private ImageView mSelectAll;

	private DisplayImageOptions mOptions;

	/**
	 * Filled by addView in mData order, so position i is the selection icon of row i.
	 */
	private ArrayList<ImageView> mSelectView = new ArrayList<ImageView>();
	/**
	 * Row indices marked for batch download; a batch item that succeeds is removed, while a failed
	 * one stays selected.
	 */
	private HashSet<Integer> mSelected = new HashSet<Integer>();
	/**
	 * Changed only by the select-all button; tapping single rows never updates it.
	 */
	private boolean isSelectAll = false;

	private DownloadTaskManagerThread mDownloadTaskManagerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		// initView must run first because initData writes into mPic, mTitle and mBar.
		initView();
		initData();
		L.d(TAG, "init download task manager");
		// 初始化下载队列线程
		mDownloadTaskManagerThread = new DownloadTaskManagerThread();
		// The reference is kept so onDestroy can call setStop on the same instance.
		new Thread(mDownloadTaskManagerThread).start();
	}

	private void initData() {
		LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));
		mOptions = Utils.getListOptions();
		Intent intent = getIntent();
		String pic = intent.getStringExtra("pic");
		ImageLoader.getInstance().displayImage(
				Utils.getSimpleUrl(this, pic, 0, 0, false), mPic, mOptions);
		String name = intent.getStringExtra("name");
		mTitle.setText(name == null ? "" : name);
		String score = intent.getStringExtra("count");
		// A missing or non-numeric "count" extra makes parseInt throw, so the score falls back to
		// 0; "4" gives four.
		int count = 0;
		try {
			count = Integer.parseInt(score);
		} catch (Exception e) {
		}
		mBar.setScore(count);
		mId = intent.getStringExtra("id");
		mAudioId = intent.getStringExtra("audio_id");
		NetTravel net = new NetTravel(this);
		net.getAudioList(mAudioId, mId, new RequestCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(int errorCode, Object data, String... extra) {
				// Code 1 means success, with data being the AudioInfo list; any other code is
				// passed to Utils.netError.
				if (errorCode == 1) {
					mData = (ArrayList<AudioInfo>) data;
					L.d(TAG, mData.toString());
					addView();
				} else {
					Utils.netError(DownloadActivity.this, errorCode);
				}
			}

		});
	}

	private void initView() {
		View playerBar = findViewById(R.id.player_bar);
		setPlayerView(playerBar);
		mTitle = (TextView) findViewById(R.id.download_title);
		mPic = (ImageView) findViewById(R.id.download_pic);
		mBar = (RedStarBar) findViewById(R.id.download_star);
		mStart = (TextView) findViewById(R.id.download_start_btn);
		mStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(DownloadActivity.this,
						"tp_jq_download_begin");
				// Each selected index i picks row view i from mList and entry i from mData, so
				// both must still be in the same order.
				Iterator<Integer> it = mSelected.iterator();
				// Decoded once and shared by every callback, to reset the row's icon to unselected
				// after a success.
				final Bitmap bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.download_select_normal);
				while (it.hasNext()) {
					final int i = it.next();
					final View v1 = mList.getChildAt(i);
					final AudioInfo info = mData.get(i);
					// 选中图标
					final ImageView select = (ImageView) v1
							.findViewById(R.id.item_download_select_normal);
					final View download = v1
							.findViewById(R.id.item_download_btn);
					final RoundProgressBar progress = (RoundProgressBar) v1
							.findViewById(R.id.item_download_progress);
					final TextView text = (TextView) v1
							.findViewById(R.id.item_download_text);
					// The row shows the waiting text until the task calls start, which swaps it
					// for the progress ring.
					download.setVisibility(View.GONE);
					text.setVisibility(View.VISIBLE);
					text.setText("等待下载");
					final DownloadTaskManager downloadTaskMananger = DownloadTaskManager
							.getInstance();
					// Each task takes the entry URL, the audio directory and the "mp3" extension;
					// onLength sets the ring's maximum so onProgress values use the same scale.
					downloadTaskMananger.addDownloadTask(new DownloadTask(info
							.getUrl(), Consts.AUDIO_PATH, "mp3",
							new ResultCallBack() {

								@Override
								public void start() {
									progress.setVisibility(View.VISIBLE);
									text.setVisibility(View.GONE);
								}

								@Override
								public void onResult(int errorCode,
										String filePath) {
									text.setVisibility(View.VISIBLE);
									progress.setVisibility(View.GONE);
									if (errorCode == 1) {
										// 下载完成
										text.setText("下载完成");
										select.setImageBitmap(bm);
										// Dropping the index means a later press of start does not
										// queue a finished item again.
										mSelected.remove(i);
										CacheManager.savePath(
												DownloadActivity.this,
												info.getUrl(), filePath);
									} else {
										// 下载失败
										text.setText("下载失败");
										// After a failure the status text becomes tappable;
										// tapping it brings back the single-item download button
										// so the user can retry that row alone.
										text.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												text.setVisibility(View.GONE);
												download
														.setVisibility(View.VISIBLE);
											}
										});
									}
								}

								@Override
								public void onProgress(int pro) {
									progress.setProgress(pro);
								}

								@Override
								public void onLength(int length) {
									progress.setMax(length);
								}
							}));

				}
			}
		});
		mList = (LinearLayout) findViewById(R.id.download_list);
		mSelectAll = (ImageView) findViewById(R.id.download_select_all);
		View selectAll = findViewById(R.id.download_select_all_btn);
		selectAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between clearing every selection and selecting every row, swapping both
				// the header icon and the row icons.
				if (isSelectAll) {
					// 已经全选，取消
					mSelectAll.setImageBitmap(BitmapFactory.decodeResource(
							getResources(),
							R.drawable.download_select_all_normal));
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.download_select_normal);
					for (int i = 0; i < mSelectView.size(); i++) {
						ImageView iv = mSelectView.get(i);
						iv.setImageBitmap(bm);
					}
					// Clearing the set and the flag together keeps the next press on the
					// select-all branch.
					mSelected.clear();
					isSelectAll = false;
				} else {
					// 选择全部
					mSelectAll.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.download_select_all));
					Bitmap bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.download_select);
					// Counts by mData but indexes mSelectView with the same i, relying on addView
					// having added one icon per entry; three entries give mSelected {0, 1, 2}.
					for (int i = 0; i < mData.size(); i++) {
						ImageView iv = mSelectView.get(i);
						iv.setImageBitmap(bm);
						mSelected.add(i);
					}
					isSelectAll = true;
				}
			}
		});

	}

	public void addView() {
		for (int i = 0; i < mData.size(); i++) {
			// A final copy of the index is captured by this row's click listeners.
			final int position = i;
			final AudioInfo info = mData.get(i);
			View v = View.inflate(this, R.layout.item_download, null);
			RoundImageView iv = (RoundImageView) v
					.findViewById(R.id.item_download_ico);
			TextView tv = (TextView) v.findViewById(R.id.item_download_title);
			// 选中图标
			final ImageView select = (ImageView) v
					.findViewById(R.id.item_download_select_normal);
			final View download = v.findViewById(R.id.item_download_btn);
			final RoundProgressBar progress = (RoundProgressBar) v
					.findViewById(R.id.item_download_progress);
			final TextView text = (TextView) v
					.findViewById(R.id.item_download_text);
			ImageLoader.getInstance().displayImage(
					Utils.getSimpleUrl(this, info.getLogo(), 68, 68, true), iv,
					mOptions);
			tv.setText(info.getTitle());
			mSelectView.add(select);
			// CacheManager maps a URL to a saved file path; the row shows as downloaded only if a
			// path is stored and that file still exists, otherwise the download button stays
			// visible.
			String test = CacheManager.getPath(this, info.getUrl());
			if (test != null) {
				File file = new File(test);
				if (file.exists()) {
					L.d(TAG, test);
					download.setVisibility(View.GONE);
					text.setVisibility(View.VISIBLE);
					text.setText("下载完成");
				}
			}
			// Tapping the row adds its position to mSelected or removes it, and swaps the icon to
			// match.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSelected.contains(position)) {
						mSelected.remove(position);
						Bitmap bm = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.download_select_normal);
						select.setImageBitmap(bm);
					} else {
						mSelected.add(position);
						Bitmap bm = BitmapFactory.decodeResource(
								getResources(), R.drawable.download_select);
						select.setImageBitmap(bm);
					}
				}
			});
			// Downloads this row alone with the same task settings as the batch path, but leaves
			// the selection set and icon unchanged.
			download.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					download.setVisibility(View.GONE);
					text.setVisibility(View.VISIBLE);
					text.setText("等待下载");
					final DownloadTaskManager downloadTaskMananger = DownloadTaskManager
							.getInstance();
					downloadTaskMananger.addDownloadTask(new DownloadTask(info
							.getUrl(), Consts.AUDIO_PATH, "mp3",
							new ResultCallBack() {

								@Override
								public void start() {
									progress.setVisibility(View.VISIBLE);
									text.setVisibility(View.GONE);
								}

								@Override
								public void onResult(int errorCode,
										String filePath) {
									text.setVisibility(View.VISIBLE);
									progress.setVisibility(View.GONE);
									if (errorCode == 1) {
										// 下载完成
										text.setText("下载完成");
										// Recording the path lets the next addView show this row
										// as already downloaded.
										CacheManager.savePath(
												DownloadActivity.this,
												info.getUrl(), filePath);
									} else {
										// 下载失败
										text.setText("下载失败");
									}
								}

								@Override
								public void onProgress(int pro) {
									progress.setProgress(pro);
								}

								@Override
								public void onLength(int length) {
									progress.setMax(length);
								}
							}));
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 7 dp of top spacing between rows, converted to pixels for this screen.
			params.setMargins(0, ScreenUtils.dip2px(this, 7), 0, 0);
			v.setLayoutParams(params);
			mList.addView(v);
		}
		// Removed only after every row has been added, which closes the loading bar opened in
		// initData.
		LoadingBar.getInstance().remove();
	}

	/**
	 * Takes a View so it can act as a click handler; it closes the activity.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Signals the manager thread started in onCreate to stop before the activity is torn down.
		mDownloadTaskManagerThread.setStop(true);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one given to onPageStart in onResume so the analytics
		// session pairs up.
		MobclickAgent.onPageEnd("音频下载");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("音频下载");
		MobclickAgent.onResume(this);
	}
}
