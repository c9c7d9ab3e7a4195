/*
 * Splash screen that queues a handler message with a 5-second delay. When it fires, the message
 * either opens MainActivity or, on a first run as reported by ConfigUtils.isFrist, swaps in a
 * four-page guide pager. Meanwhile a banner image comes from a cache keyed by the banner API URL,
 * or from the network. Tapping the banner cancels the pending message and opens MainActivity with
 * the banner info, while the skip view sends the same message at once. MyHandler, GuideAdapter,
 * addPoint and the pager listener all share the mPics and mViews fields, which are filled only on
 * the guide path.
 */
package com.qualatia.tips;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualatia.tips.entity.BannerInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SplashActivity extends Activity {
	private final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Message codes that MyHandler switches on; initData and the skip button choose between them
	 * with the same isFrist check.
	 */
	private final int START_MAIN = 0;
	private final int START_GUIDE = 1;
	private ImageView mImageView;
	private ImageView mBanner;
	private MyHandler mHandler;
	private ArrayList<Integer> mPics;
	private ArrayList<ImageView> mViews;
	private ViewPager mViewPager;
	private LinearLayout mPoints;
	private View mSelectPoint;
	private View mStart;
	private View mBannerParent;
	private View mJump;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// initView must come first because the banner loaders write into mBanner, and initData
		// must create mHandler before any click can use it.
		initView();
		initData();
		initBanner();
		initScheme();
	}

	/**
	 * Reads the scheme, host, path, query and id parameter of a launching URI and only prints
	 * them; navigation is not affected.
	 */
	private void initScheme() {
		Intent intent = getIntent();
		String scheme = intent.getScheme();
		if (scheme != null) {
			Uri uri = intent.getData();
			System.out.println("scheme:" + scheme);
			if (uri != null) {
				String host = uri.getHost();
				String dataString= intent.getDataString();
				String id = uri.getQueryParameter("id");
			      String path = uri.getPath();
			      String path1 = uri.getEncodedPath();
			      String queryString = uri.getQuery();
			      
			      System.out.println("host:" + host);
			      System.out.println("dataString:" + dataString);
			      System.out.println("id:" + id);
			      System.out.println("path:" + path);
			      System.out.println("path1:" + path1);
			      System.out.println("queryString:" + queryString);
			}
		}
	}

	private BannerInfo mBannerInfo;

	private void initBanner() {
		// The cache is used while it exists and is still fresh. Otherwise the network is used when
		// connected, and the stale cache when offline.
		if (CacheManager.hasCache(getApplicationContext(), "http://v2.travelguide.example/api_v3/Index/get_banner_index") 
				&& !CacheManager.isOutOfDate(getApplicationContext(), "http://v2.travelguide.example/api_v3/Index/get_banner_index")) {
			getBannerByCache();
		} else {
			if (Utils.isNetworkConnected(getApplicationContext())) {
				getBannerByNet();
			} else {
				getBannerByCache();
			}
		}
	}

	private void getBannerByNet() {
		NetTravel travel = new NetTravel(getApplicationContext());
		travel.getBannerIndex(new NetTravel.RequestCallback() {

			@Override
			public void onResult(int errorCode, Object data, String... params) {
				// Only errorCode 1 is handled; any other result leaves the banner empty.
				if (errorCode == 1) {
					mBannerInfo = (BannerInfo) Utils.cast(data);
					int w = ScreenUtils.getScreenWidth(getApplicationContext());
					int h = ScreenUtils
							.getScreenHeight(getApplicationContext());
					// The image URL is derived from the banner picture sized to the full screen
					// width and height by Utils.getUrlCut.
					String url = Utils.getUrlCut(getApplicationContext(),
							mBannerInfo.getPic(), w, h, false);
					ImageLoader.getInstance().loadImage(url,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									L.d(TAG,"============================");
									// The bitmap is set only on completion, so a failed or
									// cancelled load leaves the banner blank.
									mBanner.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
					// The info is cached right after the image load starts, so the next launch can
					// take the getBannerByCache path.
					CacheManager.setData(getApplicationContext(),
							"http://v2.travelguide.example/api_v3/Index/get_banner_index", mBannerInfo);
				}
			}
		});
	}

	private void getBannerByCache() {
		mBannerInfo = (BannerInfo) Utils.cast(CacheManager.getData(
				getApplicationContext(), "http://v2.travelguide.example/api_v3/Index/get_banner_index"));
		// With nothing cached this falls back to the network. getBannerByNet never calls back
		// here, so the two cannot loop.
		if (mBannerInfo != null) {
			int w = ScreenUtils.getScreenWidth(getApplicationContext());
			int h = ScreenUtils.getScreenHeight(getApplicationContext());
			String url = Utils.getUrlCut(getApplicationContext(),
					mBannerInfo.getPic(), w, h, false);
			// Images are cached on disk only, scaled exactly, and decoded as RGB_565, which uses 2
			// bytes per pixel instead of 4.
			DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.build();
			ImageLoader.getInstance().displayImage(url, mBanner, mOptions);
		} else {
			getBannerByNet();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPics = null;
		// Dropping queued messages stops the delayed 5-second navigation from firing after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		mImageView = null;
		mViewPager = null;
		mPoints = null;
		mSelectPoint = null;
		mViews = null;
		System.gc();
	}

	private void initView() {
		mImageView = (ImageView) findViewById(R.id.splash_img);
		mBanner = (ImageView) findViewById(R.id.splash_bannner_iv);
		mBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels whichever delayed message initData queued, chosen by the same isFrist
				// test, so MainActivity is not started twice.
				if (ConfigUtils.isFrist(SplashActivity.this)) {
					mHandler.removeMessages(START_GUIDE);
				} else {
					mHandler.removeMessages(START_MAIN);
				}
				Intent intent = new Intent(SplashActivity.this,
						MainActivity.class);
				// The extras flag that this launch came from the banner and carry mBannerInfo,
				// which can still be null if no banner has loaded.
				intent.putExtra("banner", true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", mBannerInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		mBannerParent = findViewById(R.id.splash_banner_parent);
		mJump = findViewById(R.id.splash_jump);
		mJump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the pending delayed message of the same type, then sends one
				// immediately, so the handler acts once and without the wait.
				Message msg = mHandler.obtainMessage();
				if (ConfigUtils.isFrist(SplashActivity.this)) {
					msg.what = START_GUIDE;
					mHandler.removeMessages(START_GUIDE);
				} else {
					msg.what = START_MAIN;
					mHandler.removeMessages(START_MAIN);
				}

				mHandler.sendMessage(msg);
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.splash_vp);
		mPoints = (LinearLayout) findViewById(R.id.choose_popup_prompt);
		mSelectPoint = findViewById(R.id.choose_popup_prompt_select);
		mStart = findViewById(R.id.splash_start);
		mStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records through ConfigUtils that the guide has been finished before MainActivity
				// opens.
				ConfigUtils.SplashEnd(getApplicationContext());
				startMainActivity();
			}
		});
	}

	private void startMainActivity() {
		L.d(TAG,"start main activity");
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void initData() {
		mHandler = new MyHandler(SplashActivity.this);
		Message msg = mHandler.obtainMessage();
		if (ConfigUtils.isFrist(this)) {
			msg.what = START_GUIDE;
		} else {
			msg.what = START_MAIN;
		}
		// The screen stays for 5000 ms unless the banner or the skip view cuts the wait short.
		mHandler.sendMessageDelayed(msg, 5000);
	}

	private class MyHandler extends Handler {
		WeakReference<SplashActivity> mActivity;

		public MyHandler(SplashActivity activity) {
			mActivity = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Does nothing once the weakly held activity has been collected.
			if (mActivity.get() == null) {
				return;
			}
			switch (msg.what) {
			case START_MAIN:
				startMainActivity();
				break;
			case START_GUIDE:
				// Builds all four page ImageViews up front, so the indexes in mViews match the
				// pager positions used by GuideAdapter.
				mPics = new ArrayList<Integer>();
				mPics.add(R.drawable.start_page1);
				mPics.add(R.drawable.start_page2);
				mPics.add(R.drawable.start_page3);
				mPics.add(R.drawable.start_page4);
				mViews = new ArrayList<ImageView>();
				for (int i = 0; i < mPics.size(); i++) {
					ImageView iv = new ImageView(getApplicationContext());
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					Bitmap bm = ScreenUtils.getSimpleBitmap(
							getApplicationContext(), mPics.get(i));
					iv.setImageBitmap(bm);
					mViews.add(iv);
				}
				// Hides the splash image and banner, then shows the pager and the moving
				// selected-dot indicator.
				mImageView.setVisibility(View.GONE);
				mBannerParent.setVisibility(View.GONE);
				mViewPager.setVisibility(View.VISIBLE);
				mSelectPoint.setVisibility(View.VISIBLE);
				mViewPager.setAdapter(new GuideAdapter());
				addPoint();
				mViewPager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int pos) {
								// The start button appears only on the last page; with four
								// pictures that is pos 3.
								if (pos == mPics.size() - 1) {
									mStart.setVisibility(View.VISIBLE);
								} else {
									mStart.setVisibility(View.GONE);
								}
							}

							@Override
							public void onPageScrolled(int position,
									float positionOffset, int positionOffsetPixels) {
								L.d(TAG,"position:" + position+"  positionOffset:"+positionOffset);
								int w = 0;
								// The dot offset is the spacing between the first two dots times
								// (position + positionOffset). For example, with dots 10 px apart,
								// position 1 and offset 0.5 give w = 15.
								if(mPoints.getChildCount()>1){
									float dis = mPoints.getChildAt(1).getX()
											- mPoints.getChildAt(0).getX();
									w = (int) (dis * positionOffset + position * dis);
								}
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										mSelectPoint.getLayoutParams());
								params.leftMargin = w;
								// The first scroll callback only sets isMove; the indicator moves
								// from the second callback onward.
								if (isMove) {
									mSelectPoint.setLayoutParams(params);
								} else {
									isMove = true;
								}

							}

							@Override
							public void onPageScrollStateChanged(int state) {

							}
						});
				break;
			}
		}
	}

	/**
	 * False until the first onPageScrolled call, which the listener above uses to skip
	 * repositioning once.
	 */
	private boolean isMove = false;

	private void addPoint() {
		// Clearing first means repeated calls never duplicate the dots.
		mPoints.removeAllViews();
		for (int i = 0; i < mPics.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setImageDrawable(getResources().getDrawable(
					R.drawable.splash_point_normal));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ScreenUtils.dip2px(this, 5), ScreenUtils.dip2px(this, 5));
			// Every dot is 5 dp square, and each dot after the first gets a 5 dp left margin as a
			// gap.
			if (i != 0) {
				params.setMargins(ScreenUtils.dip2px(this, 5), 0, 0, 0);
			}
			iv.setLayoutParams(params);
			mPoints.addView(iv);
		}
	}

	/**
	 * Pages the prebuilt mViews. Each view object is its own page key, which is why
	 * isViewFromObject compares identity and destroyItem removes the object directly.
	 */
	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mViews.get(position);
			container.addView(v);
			return v;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen removes the shared loading bar and ends the analytics page timing for
		// the guide screen.
		LoadingBar.getInstance().remove();
		MobclickAgent.onPageEnd("新手引导"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("新手引导"); 
		MobclickAgent.onResume(this);
	}
}
