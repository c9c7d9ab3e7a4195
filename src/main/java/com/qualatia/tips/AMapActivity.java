/*
 * Shows a city's spots as labelled markers on a 2D AMap map, with a popup for audio playback,
 * navigation and spot details, and uses the device location as the map's location source. onCreate
 * prepares the MapView. initView then decodes the two marker bitmaps and turns on location.
 * initData fetches the city named by the city_code extra; on success it moves the camera to the
 * first spot, and addMarker draws one marker per spot and records each position in mLLInfo.
 * onMarkerClick looks the tapped position up in mLLInfo to fill the popup, and audio goes through
 * the inherited mService, which onPause stops.
 */
package com.qualatia.tips;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.NaviPara;
import com.qualatia.tips.entity.AudioInfo;
import com.qualatia.tips.entity.CityInfo;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the map's marker click listener and location source, so AMap calls activate
 * and deactivate, and the location client it creates calls onLocationChanged.
 */
public class AMapActivity extends BasicActivity implements AMap.OnMarkerClickListener, LocationSource,
		AMapLocationListener {
	private static final String TAG = AMapActivity.class.getSimpleName();
	private AMap mAMap;
	private MapView mMapView;
	/**
	 * Background icons, decoded once in initView, that addMarker passes with each spot name to
	 * drawTextToBitmap; mMarkCollect is used for spots whose collect flag is not 0.
	 */
	private Bitmap mMark;
	private Bitmap mMarkCollect;
	private ArrayList<SpotInfo> mSpots;
	/**
	 * Marker position to spot, built by addMarker and read by onMarkerClick; two spots with equal
	 * coordinates share one key, so the later spot wins and the earlier one's marker opens the
	 * later spot's popup.
	 */
	private HashMap<LatLng, SpotInfo> mLLInfo;
	private CityInfo mInfo;
	private View mView;
	private String mCityCode;
	private View mSpotPopup;
	/**
	 * Set by activate and cleared by deactivate; location fixes are forwarded only while it is
	 * non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_map);
		mMapView = (MapView) findViewById(R.id.map_view);
		// The MapView gets the saved state before getMap is used, and it is fed the activity's
		// resume, pause, save and destroy calls below.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		// initView runs first so the marker bitmaps exist and location is on before any city data
		// reaches addMarker.
		initView();
		initData();
	}

	private void initData() {
		mCityCode = getIntent().getStringExtra("city_code");

		// 获取地图所在城市代码，更新地图视角
		NetTravel travel = new NetTravel(this);
		travel.getCityInfo(mCityCode, new NetTravel.RequestCallback() {
			@Override
			public void onResult(int errorCode, Object data, String... msg) {
				// Only code 1 counts as success; any other code is just logged.
				if (errorCode == 1) {
					// mAMap is nulled in onDestroy, so a reply that arrives after the screen is
					// gone is dropped here.
					if (mAMap == null)
						return;
					mInfo = (CityInfo) data;
					mSpots = mInfo.getSpots();
					// With no spots the camera stays put, no markers are drawn and mLLInfo stays
					// null.
					if (mSpots == null || mSpots.size() == 0)
						return;
					SpotInfo info = mSpots.get(0);
					String lat = info.getLat();
					String lng = info.getLng();
					L.d(TAG, "Update map lat lng:" + lat + ":" + lng);
					// Coordinates arrive as strings, and Double.valueOf throws on null or
					// non-numeric text; lat "31.2" and lng "121.5" give LatLng(31.2, 121.5), which
					// becomes the new map centre.
					LatLng ll = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
					CameraUpdate update = CameraUpdateFactory.changeLatLng(ll);
					mAMap.moveCamera(update);
					addMarker();
				} else {
					L.e(TAG, "get city info error!");
				}
			}
		});

	}

	private void addMarker() {
		// Rebuilt on each call, so it only holds the positions from the latest spot list.
		mLLInfo = new HashMap<>();
		for (int i = 0; i < mSpots.size(); i++) {
			SpotInfo info = mSpots.get(i);
			String lat = info.getLat();
			String lng = info.getLng();
			L.d(TAG, "add marker:" + lat + ":" + lng);
			MarkerOptions options = new MarkerOptions();
			LatLng ll = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
			options.position(ll);
			Bitmap bm;
			// A collect flag of 0 picks the plain icon; any other value picks the collect icon.
			if (info.getIsCollect() == 0) {
				// Sizes are given in dp and converted to pixels for this screen, so markers keep
				// the same physical size on any density.
				bm = ScreenUtils.drawTextToBitmap(mMark, info.getName(), ScreenUtils.dip2px(this, 80),
						ScreenUtils.dip2px(this, 45), ScreenUtils.dip2px(this, 14), ScreenUtils.dip2px(this, 10), 5);
			} else {
				bm = ScreenUtils.drawTextToBitmap(mMarkCollect, info.getName(), ScreenUtils.dip2px(this, 80),
						ScreenUtils.dip2px(this, 45), ScreenUtils.dip2px(this, 14), ScreenUtils.dip2px(this, 10), 5);
			}
			BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bm);
			options.icon(bd);
			mAMap.addMarker(options);
			// 保存
			mLLInfo.put(ll, info);
		}
		// Registered after the markers are placed, once mLLInfo is filled.
		mAMap.setOnMarkerClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		UiSettings settings = mAMap.getUiSettings();

		settings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示，非必需设置。
		mAMap.setLocationSource(this);
		mAMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位。默认是false。

		settings.setLogoPosition(2);

		mMark = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_mark);
		mMarkCollect = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_mark_collect);

		mView = findViewById(R.id.map_activity);
		mSpotPopup = findViewById(R.id.jmap_popup_parent_spot);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		MobclickAgent.onPageEnd("城市地图");
		MobclickAgent.onPause(this);
		// Leaving the screen stops any spot audio started from the popup.
		mService.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		MobclickAgent.onPageStart("城市地图"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Clearing the map reference makes a late initData reply return early.
		mAMap = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The lookup depends on the marker's position being equal to the LatLng key stored in
		// addMarker.
		final LatLng ll = marker.getPosition();
		final SpotInfo info = mLLInfo.get(ll);
		if (info == null) {
			// Returning false leaves the tap to the map's default handling; the true returned
			// below consumes it.
			return false;
		} else {
			mSpotPopup.setVisibility(View.VISIBLE);
			ImageView play = (ImageView) findViewById(R.id.jmap_popup_play);
			// The play button is hidden when the spot has no audio, or when its first audio has
			// neither a url nor an m3u8 value; only in that case is the spot photo loaded.
			if ((info.getAudio() == null || info.getAudio().size() == 0)
					|| (TextUtils.isEmpty(info.getAudio().get(0).getUrl()) && TextUtils.isEmpty(info.getAudio().get(0)
							.getM3u8()))) {
				play.setVisibility(View.GONE);
				ImageView iv = (ImageView) findViewById(R.id.jmap_popup_image);
				ImageLoader.getInstance().displayImage(
						Utils.getSimpleUrl(this, info.getPhoto(), 66, 66, true), iv, Utils.getListOptions());
			} else {
				final ImageView finplay = play;
				play.setVisibility(View.VISIBLE);
				// 初始化播放内容
				{
					AudioInfo audio = info.getAudio().get(0);
					// A cached local path for the audio url is preferred; an empty result falls
					// back to the m3u8 value.
					String urlorcache = CacheManager.getPath(this, audio.getUrl());
					final String url;
					if (TextUtils.isEmpty(urlorcache)) {
						url = audio.getM3u8();
					} else {
						url = urlorcache;
					}

					// The service's current url is compared with the Utils.getMd5 digest of the
					// resolved url to decide whether this spot is the loaded track, which picks
					// the starting icon.
					if (mService.getUrl().equals(Utils.getMd5(url))) {
						final Bitmap playing = BitmapFactory.decodeResource(getResources(),
								R.drawable.jmap_popup_playing);
						play.setImageBitmap(playing);
					} else {
						final Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_play);
						play.setImageBitmap(bm);
					}

					play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The playing icon is set before any check, so it is shown even when
							// the toast path below runs.
							Bitmap playing = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_playing);
							finplay.setImageBitmap(playing);

							AudioInfo audio = info.getAudio().get(0);
							// The url is resolved again at tap time, so a file cached after the
							// popup opened is used.
							String urlorcache = CacheManager.getPath(AMapActivity.this, audio.getUrl());
							final String url;
							if (TextUtils.isEmpty(urlorcache)) {
								url = audio.getM3u8();
							} else {
								url = urlorcache;
							}

							if (TextUtils.isEmpty(url)) {
								Toast.makeText(AMapActivity.this, getString(R.string.no_audio_introduction),
										Toast.LENGTH_LONG).show();
							} else {
								// 判断是否正在播放
								if (mService.getUrl().equals(Utils.getMd5(url))) {
									L.d(TAG, "正在播放：" + mService.getName() + "  ==>暂停/继续");
									// After pause(), the icon follows isPlaying(), so the same tap
									// shows the playing icon or the play icon depending on the
									// resulting state.
									mService.pause();
									if (mService.isPlaying()) {
										finplay.setImageBitmap(playing);
									} else {
										Bitmap bm = BitmapFactory.decodeResource(getResources(),
												R.drawable.jmap_popup_play);
										finplay.setImageBitmap(bm);
									}
								} else {
									// Loading a new track replaces whatever the service held; a
									// null title is passed as an empty string.
									mService.initData(url, audio.getTitle() == null ? "" : audio.getTitle());
									mService.start();
									mService.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											L.d(TAG, "播放完成：" + mService.getName() + "  ==>重置");
											// On completion the icon is reset only while the
											// button is still visible, since the same view is
											// reused by later popups.
											if (finplay.getVisibility() == View.VISIBLE) {
												Bitmap bm = BitmapFactory.decodeResource(getResources(),
														R.drawable.jmap_popup_play);
												finplay.setImageBitmap(bm);
											}
										}
									});
									L.d(TAG, "新建播放内容：" + mService.getName() + "  ==>开始");
								}

								MobclickAgent.onEvent(AMapActivity.this, "tp_map_button_jq_playvoice");
							}
						}

					});
				}
			}

			View navi = findViewById(R.id.jmap_popup_navi);
			navi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Both the app chooser dialog and RoutePlanActivity are launched; the spot's
					// latitude goes in startX and its longitude in startY.
					mSpotPopup.setVisibility(View.GONE);
					startNavi(ll, info.getName());
					Intent intent = new Intent(AMapActivity.this, RoutePlanActivity.class);
					intent.putExtra("startX", ll.latitude);
					intent.putExtra("startY", ll.longitude);
					startActivity(intent);
				}
			});

			TextView title = (TextView) findViewById(R.id.jmap_popup_titile);
			// A null name is shown as empty text rather than passed to setText.
			title.setText(info.getName() == null ? "" : info.getName());
			TextView detail = (TextView) findViewById(R.id.jmap_popup_detail);
			detail.setText(info.getBrief());
			detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSpotPopup.setVisibility(View.GONE);
					final String spotId = info.getId();
					// A spot without an id only closes the popup, but the analytics event is still
					// sent.
					if (spotId != null) {
						Intent intent = new Intent(AMapActivity.this, SpotInfoActivity.class);
						intent.putExtra("spot_code", spotId);
						intent.putExtra("spot_type", 3);
						startActivity(intent);
					}
					MobclickAgent.onEvent(AMapActivity.this, "tp_map_button_jq_jd");
				}
			});

			MobclickAgent.onEvent(this, "tp_map_button");

			return true;
		}
	}

	/**
	 * Builds a chooser dialog for the target point; each option closes the dialog after acting.
	 */
	private void startNavi(final LatLng ll, String name) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.include_map_select_navi, null);
		View amap = view.findViewById(R.id.include_map_select_amap);
		amap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The installed-app check is done by package name; when the app is present,
				// navigation opens in it, otherwise the web map opens in WebViewActivity.
				if (Utils.checkApkExist(AMapActivity.this, "com.autonavi.minimap")) {
					L.d(TAG, "已安装高德地图~");
					NaviPara para = new NaviPara();
					para.setTargetPoint(ll);
					// 设置导航策略
					para.setNaviStyle(4);
					try {
						AMapUtils.openAMapNavi(para, getApplicationContext());
					} catch (AMapException e) {
						// A failed navigation hand-off is only printed, and the dialog still
						// closes.
						e.printStackTrace();
					}
				} else {
					L.d(TAG, "未安装高德地图！");
					Intent intent = new Intent(AMapActivity.this, WebViewActivity.class);
					intent.putExtra("title", "高德地图Web版");
					intent.putExtra("url", "http://mo.amap.com/");
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		View baidu = view.findViewById(R.id.include_map_select_baidu);
		// This option has no install check and always opens a second web map page in
		// WebViewActivity.
		baidu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.d(TAG, "未安装百度地图！");
				Intent intent = new Intent(AMapActivity.this, WebViewActivity.class);
				intent.putExtra("title", "百度地图Web版");
				intent.putExtra("url", "http://map.baidu.com/mobile/webapp/index/index/foo=bar/vt=map");
				startActivity(intent);
				dialog.dismiss();
			}
		});
		View cancel = view.findViewById(R.id.include_map_select_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/************************************** UI事件 ******************************************/

	public void back(View v) {
		finish();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
		// The listener is replaced on every call, but a client is created only when none exists,
		// so repeated activation does not start a second client.
		mListener = onLocationChangedListener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);

			// Location runs in high-accuracy mode and reports to onLocationChanged.
			mlocationClient.startLocation();// 启动定位
		}
	}

	@Override
	public void deactivate() {
		// The client is stopped, destroyed and nulled, so the next activate builds a fresh one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Passing the fix to the map's listener is what draws the current-position dot.
		if (mListener != null) {
			mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
		}
	}
}
