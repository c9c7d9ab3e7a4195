/*
 * Shows the detail screen for one scenic area or spot inside SpotInfoActivity, which supplies the
 * type, code and audio service this fragment reads. On attach it fetches a SpotInfo from the
 * network or, when offline or on failure, from CacheManager. inflateView then fills in the name,
 * brief, cover, map thumbnail, tips pager and collect icon. The play button, seek bar and resume
 * logic drive the activity's shared audio service, matching tracks by MD5 of the audio URL.
 * Collect, digg and tip-collect actions call NetTravel and then clear or rewrite the cached
 * SpotInfo so later offline reads stay in step.
 */
package com.qualatia.tips.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatia.tips.AddTravelActivity;
import com.qualatia.tips.AlbumActivity;
import com.qualatia.tips.AudioSelectActivity;
import com.qualatia.tips.DownloadActivity;
import com.qualatia.tips.JMapActivity;
import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.OtherInfoActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.SpotInfoActivity;
import com.qualatia.tips.TicketActivity;
import com.qualatia.tips.TipsActivity;
import com.qualatia.tips.WebViewActivity;
import com.qualatia.tips.entity.AudioInfo;
import com.qualatia.tips.entity.PlayInfo;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.entity.Tips;
import com.qualatia.tips.service.IMediaListener;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.BitmapUtils;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.ShareUtils;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads mType and mSpotCode from the host activity everywhere. Type 4 is handled as a spot and the
 * other values as a scenic area, with 3 getting the ticket button.
 */
public class SpotFirst extends Fragment {

	private static final String TAG = SpotFirst.class.getSimpleName();
	/**
	 * 打开小贴士的请求码
	 */
	public static final int TIPS_ACTIVITY=1;
	
	/**
	 * 当前activity
	 */
	private SpotInfoActivity mActivity;
	/**
	 * 景区/点数据
	 */
	private SpotInfo mInfo;
	/**
	 * 小贴士数据
	 */
	private ArrayList<Tips> mTips;
	/**
	 * 是否为第一次读取数据中，是的话显示等待框
	 */
	private boolean isInitData = true;
	/**
	 * 是否正在播放
	 */
	private boolean isPlaying = false;
	
	/**
	 * Lets onWindowFocusChanged attach the playback listener at most once. It is cleared only
	 * after all of that method's preconditions pass.
	 */
	private boolean isFirstRestore = true;
	
	/**
	 * 收藏按钮
	 */
	private ImageView mCollect;
	/**
	 * 背景图片
	 */
	private ImageView mBackground;
	/**
	 * 景区/点名字
	 */
	private TextView mName;
	/**
	 * 门票
	 */
	private View mTicket;
	/**
	 * 地图
	 */
	private ImageView mMap;
	/**
	 * 详情
	 */
	private TextView mDetail;
	/**
	 * 播放器
	 */
	private View mAudio;
	/**
	 * 播放按钮
	 */
	private ImageView mPlay;
	/**
	 * 播放进度
	 */
	private SeekBar mSeekBar;
	/**
	 * 小贴士
	 */
	private ViewPager mTipsGallery;
	/**
	 * 小贴士默认
	 */
	private View mTipsDefault;
	/**
	 * 图片加载选项
	 */
	private DisplayImageOptions mOptions; 
	/**
	 * 触碰起始位置x坐标
	 */
	private float startX = 0;
	/**
	 * 触碰起始位置y坐标
	 */
	private float startY = 0;
	/**
	 * 数据缓存路径
	 */
	public String CacheUrl;
	/**
	 * 音频播放地址
	 */
	public String mAudioUrl;
	/**
	 * 音频名字
	 */
	private String mAudioName;
	
	/**
	 * Loading starts here, before onCreateView has built the views, so inflateView runs only when
	 * the fetch callback fires.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (SpotInfoActivity) activity;
		initData();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * mOptions must be set before inflateView calls displayImage with it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mActivity = (SpotInfoActivity) getActivity();
		mOptions=Utils.getListOptions();
		
		View v= inflater.inflate(R.layout.fragment_spot_first, null);
		initView(v);
		return v;
	}
	/**
	 * 初始化数据，有网络时请求数据，否则读取缓存
	 */
	public void initData(){
		//初始化请求url，以后会用于缓存路径标识,用于能够查看小贴士/景区的路径标识
		CacheUrl="http://v2.travel.example/api_v3/Scenic/get_spot_info?type="+mActivity.mType+"&code ="+mActivity.mSpotCode;
		// With no network the request is skipped entirely and the cached copy stored under
		// CacheUrl is used.
		if(Utils.isNetworkConnected(mActivity))
			getData();
		else
			getDataByCache();
	}
	/**
	 * 从缓存中获取数据
	 */
	public void getDataByCache(){
		// The callback may deliver null when nothing is cached; inflateView then just removes the
		// loading bar.
		CacheManager.getData(mActivity, CacheUrl, new CacheManager.ResultCallBack() {
			@Override
			public void callBack(Object o) {
				mInfo=(SpotInfo) Utils.cast(o);
				inflateView();
			}
		});
	}
	/**
	 * 从网络中请求数据
	 */
	public void getData(){
		// 显示加载框
		LoadingBar.getInstance().show(mActivity,getString(R.string.loading_msg0));
		// 请求网络数据
		NetTravel travel = new NetTravel(getActivity());
		// A spot (type 4) and a scenic area use different endpoints but handle the result the same
		// way. Success caches the SpotInfo under CacheUrl, and failure falls back to the cache.
		if (mActivity.mType == 4) {
			// 通过网络获取景点信息
			L.d(TAG, "get spot info!");
			travel.getSpotInfo(mActivity.mSpotCode,
					new NetTravel.RequestCallback() {
						@Override
						public void onResult(int status, Object result,
								String... msg) {
							// Status 1 is treated as success. Any other status is handled like a
							// network failure.
							if (status == 1) {
								mInfo = (SpotInfo) result;
								//缓存数据
								CacheManager.setData(mActivity, CacheUrl, mInfo);
								inflateView();
							} else {
								//从缓存中读取数据
								getDataByCache();
							}
						}
					});
		} else {
			// 通过网络获取景区信息
			L.d(TAG, "get scenic info!");
			travel.getScenicInfo(mActivity.mSpotCode,
					new NetTravel.RequestCallback() {
						@Override
						public void onResult(int status, Object result,
								String... msg) {
							if (status == 1) {
								mInfo = (SpotInfo) result;
								//缓存数据
								CacheManager.setData(mActivity, CacheUrl, mInfo);
								inflateView();
							} else {
								//从缓存中获取数据
								getDataByCache();
							}
						}
					});
		}
	}
	/**
	 * 加载数据
	 */
	private void inflateView(){
		// The activity reference is cleared in onDestroy, so a late network or cache callback
		// stops here instead of touching views.
		if(mActivity==null)
			return;
		// Without data there is nothing to show, but the loading bar shown by getData still has to
		// be removed.
		if(mInfo==null){
			LoadingBar.getInstance().remove();
			return;
		}
		//设置信息
		//名字
		String name = mInfo.getName();
		if(name!=null)
			mName.setText(name);
		//详情
		if(mInfo.getDesc()!=null)
			mDetail.setText(mInfo.getBrief());
		//音频播放地址
		ArrayList<AudioInfo> audios=mInfo.getAudio();
		// Only the first audio entry is used for the player.
		if(audios!=null&&audios.size()>0){
			mAudioName=audios.get(0).getTitle();
			//先去查看是否有本地保存的
			if(CacheManager.getPath(mActivity, audios.get(0).getUrl())!=null){
				// Source order is a locally downloaded file path, then the m3u8 stream, then the
				// plain URL. For example, with no local copy and a non-null m3u8, the stream is
				// chosen even when a URL exists.
				mAudioUrl=CacheManager.getPath(mActivity, audios.get(0).getUrl());
				L.d(TAG, "播放本地音频，path:"+mAudioUrl);
			}
			else {
				String m3u8=audios.get(0).getM3u8();
				if(m3u8!=null)
					mAudioUrl=m3u8;
				else if(audios.get(0).getUrl()!=null)
					mAudioUrl=audios.get(0).getUrl();
			}
			// The player row becomes visible only when some source was found.
			if(!TextUtils.isEmpty(mAudioUrl))
				mAudio.setVisibility(View.VISIBLE);
			//判断是否正在播放該url
			onWindowFocusChanged();
		}
		//小贴士
		mTips=mInfo.getTips();
		// No tips shows the placeholder that opens AddTravelActivity; otherwise the pager gets a
		// fresh adapter over mTips.
		if(mTips==null||mTips.size()==0) {
			mTipsDefault.setVisibility(View.VISIBLE);
		}
		else {
			mTipsGallery.setAdapter(new TipsAdapter());
		}
		//是否收藏
		if(mActivity!=null){
			// A nonzero isCollect counts as collected.
			if(mInfo.getIsCollect()!=0) {
				Bitmap bitmap=BitmapFactory.decodeResource(getResources(),
						R.drawable.collect_success);
				mCollect.setImageBitmap(bitmap);
			}
			else {
				Bitmap bitmap=BitmapFactory.decodeResource(getResources(),
						R.drawable.collect);
				mCollect.setImageBitmap(bitmap);
			}
			// The cover is requested at full screen width and 180dp high through
			// Utils.getSimpleUrl.
			int w=ScreenUtils.getScreenWidth(mActivity);
			//加载背景图片
			String url=Utils.getSimpleUrl(mActivity, mInfo.getPhoto(), w, ScreenUtils.dip2px(mActivity, 180),false);
			ImageLoader.getInstance().displayImage(url, mBackground,mOptions);
			// The map thumbnail is loaded only when a map URL exists, because clicking mMap needs
			// that URL to open JMapActivity.
			if(!TextUtils.isEmpty(mInfo.getMapUrl())){
				//加载地图
				ImageLoader.getInstance().loadImage(mInfo.getGpsPic(),
						mOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// The map image arrives asynchronously, so the activity may
								// already be gone by then.
								if(loadedImage!=null&&mActivity!=null){
									if(mActivity.mType==4){
										//景点
										if(mInfo.getMax_lnglat()!=null&&mInfo.getMin_lnglat()!=null){
											// Bounds are "lng,lat" strings. Any other shape leaves
											// the map image unset.
											String[] Max=mInfo.getMax_lnglat().split(",");
											String[] Min=mInfo.getMin_lnglat().split(",");
											if(Max.length==2&&Min.length==2){
												double maxlng=Double.parseDouble(Max[0]);
												double maxlat=Double.parseDouble(Max[1]);
												double minlng=Double.parseDouble(Min[0]);
												double minlat=Double.parseDouble(Min[1]);
												double lng=Double.parseDouble(mInfo.getLng());
												double lat=Double.parseDouble(mInfo.getLat());
												// Each ratio is the full span divided by the
												// distance from the max edge to the spot. For
												// example, maxlng 120.2, minlng 120.0 and lng 120.1
												// give 0.2 / 0.1 = 2.0. These ratios are handed to
												// BitmapUtils.createBitmap along with the loaded
												// image.
												double slng=(maxlng-minlng)/(maxlng-lng);
												double slat=(maxlat-minlat)/(maxlat-lat);
												Bitmap bm=BitmapUtils.createBitmap(mActivity, loadedImage, slat, slng);
												mMap.setImageBitmap(bm);
											}
										}else
											mMap.setImageBitmap(loadedImage);
									}else{
										//景区
										mMap.setImageBitmap(loadedImage);
									}
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
						});
			}
			//进度条消失
			isInitData=false;
			// This runs right after the image loads are queued, not when they finish. isInitData
			// turns false here, which is what enables the play button.
			LoadingBar.getInstance().remove();
			//友盟统计
			if(mActivity.mType==3){
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("name", mInfo.getName());
				map.put("ids", mInfo.getId());
				MobclickAgent.onEvent(mActivity, "tp_jq",map);
			}else{
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("name", mInfo.getName());
				map.put("ids", mInfo.getId());
				MobclickAgent.onEvent(mActivity, "tp_jd",map );
			}
			// mTicket is only looked up for type 3 in initView, and this check keeps the same type
			// guard.
			if(TextUtils.isEmpty(mInfo.getTicket())&&mActivity.mType==3){
				//門票
				mTicket.setVisibility(View.GONE);
			}
			
		}
	}
	/**
	 * 当窗口状态改变时判断播放图标
	 */
	public void onWindowFocusChanged() {
		// Both inflateView and the host can call this, but only the first call that gets past the
		// null checks does any work.
		if(!isFirstRestore)
			return;
		// The service or audio URL may not be ready yet. Returning here leaves isFirstRestore true
		// so a later call can retry.
		if(mInfo==null||mAudioUrl==null||mActivity==null||mActivity.mService==null)
			return;
		isFirstRestore=false;
		if(mActivity.mService.isPlaying()){
			String url=mActivity.mService.getUrl();
			// The service reports its current track as the MD5 of the URL, so the local URL is
			// hashed before comparing.
			if(url.equals(Utils.getMd5(mAudioUrl))){
				L.d(TAG, "正在播放此url!");
				isPlaying=true;
				mPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.playing));
				
				// The listener is only re-attached when this screen's audio is already playing. It
				// updates the seek bar and resets the icon and player bar when playback ends.
				mActivity.mService.setMediaListener(new IMediaListener() {
					@Override
					public void currentPosition(int position) {
						mSeekBar.setProgress(position);
					}
					
					@Override
					public void isOver() {
						// isOver only acts if this screen still thinks it is playing, so a finish
						// after a pause or after destroy does nothing.
						if(isPlaying&&mActivity!=null){
							isPlaying=false;
							mSeekBar.setProgress(100);
							if(mPlay!=null)
								mPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.play));
							// 音频播放栏
							mActivity.closeBar();
							
						}
					}
					
				});
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("景区景点");
		
		// Brings the play icon back in line with the shared service when returning, because
		// another screen may have changed or stopped the track.
		if(mActivity.mService!=null){
			// No local audio or no service track means this screen is not playing.
			if(mAudioUrl==null||mActivity.mService.getUrl()==null){
				mPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.play));
				isPlaying=false;
			}else{
				// Playing is shown only when both digests match and the service is actually
				// playing. A matching but paused track shows the play icon.
				String audioMd5=Utils.getMd5(mAudioUrl);
				String serviceMd5=mActivity.mService.getUrl();
				if(audioMd5==null||serviceMd5==null){
					mPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.play));
					isPlaying=false;
				}
				else if(audioMd5.equals(serviceMd5)&&mActivity.mService.isPlaying()){
					mPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.playing));
					isPlaying=true;
				}else{
					mPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.play));
					isPlaying=false;
				}
			}
		}
	}
	private void initView(View v){
		//景区景点标题返回
		View back=v.findViewById(R.id.spot_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		//收藏
		mCollect=(ImageView) v.findViewById(R.id.spot_love);
		// The icon is updated before the request completes and put back if the server reports
		// failure.
		mCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final NetTravel travel=new NetTravel(mActivity);
				String oauth_token=ConfigUtils.getUserToken(mActivity);
				String oauth_token_secret=ConfigUtils.getUserTokenSecret(mActivity);
				// Either token missing counts as logged out, and the user is sent to login without
				// any request.
				if(oauth_token==null||oauth_token_secret==null){
					//未登陆
					Intent intent=new Intent(mActivity,LoginActivity.class);
					startActivity(intent);
					return;
				}
				if(mInfo!=null){
					// The collect endpoint takes "2" for a spot (type 4) and "1" otherwise.
					String type="1";
					if(mActivity.mType==4)
						type="2";
					// This chooses between add and cancel from the current isCollect flag. The
					// flag changes only after the server confirms.
					if(mInfo.getIsCollect()==0){
						//未收藏
						Bitmap collect_success=BitmapFactory.decodeResource(getResources(),
								R.drawable.collect_success);
						mCollect.setImageBitmap(collect_success);
						//添加收藏
						travel.collect(oauth_token, 
								oauth_token_secret, 
								mActivity.mSpotCode, 
								type, 
								new NetTravel.RequestCallback() {
									@Override
									public void onResult(int status, Object result,
											String... msg) {
										// On success the cached copy is dropped, so the next
										// offline read does not show a stale collect state.
										if(status==1){
											mInfo.setIsCollect(1);
											//清除缓存
											CacheManager.removeCache(mActivity,CacheUrl);
										}else{
											//添加失败
											Bitmap collect=BitmapFactory.decodeResource(getResources(),
													R.drawable.collect);
											mCollect.setImageBitmap(collect);
											Toast.makeText(mActivity, "收藏失败", Toast.LENGTH_SHORT).show();
										}
										
									}
								});
					}else{
						//已收藏
						Bitmap collect_success=BitmapFactory.decodeResource(getResources(),
								R.drawable.collect);
						mCollect.setImageBitmap(collect_success);
						//取消收藏
						travel.collectCancel(oauth_token, 
								oauth_token_secret, 
								mActivity.mSpotCode, 
								type, 
								new NetTravel.RequestCallback() {
									@Override
									public void onResult(int status, Object result,
											String... msg) {
										// Both branches remove the same CacheUrl entry.
										if(status==1){
											mInfo.setIsCollect(0);
											//清除缓存
											if(mActivity.mType==4){
												CacheManager.removeCache(mActivity,CacheUrl);
											}else{
												CacheManager.removeCache(mActivity,CacheUrl);
											}
										}else{
											//取消失败
											Bitmap collect_success=BitmapFactory.decodeResource(getResources(),
													R.drawable.collect_success);
											mCollect.setImageBitmap(collect_success);
											Toast.makeText(mActivity, "取消收藏失败", Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
					//统计
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("ids", mInfo.getId());
					map.put("name", mInfo.getName());
					MobclickAgent.onEvent(mActivity, "tp_jq_collect",map);
				}
			}
		});
		//分享
		View share=v.findViewById(R.id.spot_share);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mInfo!=null&&mInfo.getShare()!=null){
					ShareUtils utils=ShareUtils.getInstance();
					utils.share(mActivity, mInfo.getShare());
					if(mActivity.mType==3){
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("ids", mActivity.mSpotCode);
						map.put("name", mInfo.getName());
						MobclickAgent.onEvent(mActivity, "tp_jq_share",map);
					}else{
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("ids", mActivity.mSpotCode);
						map.put("name", mInfo.getName());
						MobclickAgent.onEvent(mActivity, "tp_jd_share",map);
					}
				}
			}
		});
		//地图
		mMap=(ImageView) v.findViewById(R.id.spot_first_map);
		mMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//开启地图
				if(mInfo!=null){
					String url=mInfo.getMapUrl();
					// Before opening the map, the listener is detached and the service is given
					// empty data so this screen's audio stops. The icon is reset to match.
					if(!TextUtils.isEmpty(url)){
						//关闭播放监听器
						mActivity.mService.setMediaListener(null);
						//关闭播放
						mPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.play));
						mActivity.mService.initData("", "");
						
						Intent intent=new Intent(mActivity,JMapActivity.class);
						intent.putExtra("url", url);
						// A spot passes its parent rid as the map code plus its own id. A scenic
						// area passes its own code plus the id of its first play line, if one
						// exists.
						if(mActivity.mType==4){
							intent.putExtra("code", mInfo.getRid());
							intent.putExtra("spot_id", mInfo.getId());
						}
						else{
							intent.putExtra("code", mActivity.mSpotCode);
							if(mInfo.getPlayInfo()!=null&&mInfo.getPlayInfo().size()!=0)
								intent.putExtra("line", ((PlayInfo) mInfo.getPlayInfo().get(0)).getId());
						}
						intent.putExtra("version", mInfo.getMapVersion());
						
						Bundle bundle=new Bundle();
						bundle.putSerializable("info", mInfo);
						intent.putExtras(bundle);
						
						startActivity(intent);
						//统计
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("ids", mActivity.mSpotCode);
						map.put("name", mInfo.getName());
						MobclickAgent.onEvent(mActivity, "tp_jq_map",map);
					}
				}
			}
		});
		//背景图片
		mBackground=(ImageView) v.findViewById(R.id.spot_pic);
		mBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mInfo!=null){
					if(mInfo.getAlbum()!=null){
						Intent intent=new Intent(mActivity,AlbumActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("album", mInfo.getAlbum());
						intent.putExtras(bundle);
						startActivity(intent);
						//统计
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("name", mInfo.getName());
						map.put("ids", mInfo.getId());
						MobclickAgent.onEvent(mActivity, "tp_jq_pic",map);
					}
				}
			}
		});
		//名称
		mName=(TextView) v.findViewById(R.id.spot_name);
		//描述
		mDetail=(TextView) v.findViewById(R.id.spot_detail);
		mDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mInfo!=null&&mInfo.getDesc()!=null){
					Intent intent=new Intent(mActivity,WebViewActivity.class);
					intent.putExtra("title", mInfo.getName()==null?"":mInfo.getName());
					intent.putExtra("body", mInfo.getDesc());
					startActivity(intent);
					//統計
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("ids", mActivity.mSpotCode);
					map.put("name", mInfo.getName());
					MobclickAgent.onEvent(mActivity, "tp_jq_xiangqing",map);
				}
			}
		});
		//播放器
		mAudio=v.findViewById(R.id.spot_audio);
		mPlay=(ImageView) v.findViewById(R.id.spot_play);
		mSeekBar=(SeekBar) v.findViewById(R.id.spot_seek);
		// Progress is on a 0 to 100 scale, which is also the value set when playback ends.
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags seek, and only when the service is on this screen's track.
				// Progress set by the listener is ignored.
				if(fromUser){
					if(Utils.getMd5(mAudioUrl).equals(mActivity.mService.getUrl()))
						//正在播放，移动进度条才有效
						mActivity.mService.setSeek(progress);
				}
			}
		});
		mPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored until the first inflateView finishes or when no audio source
				// was found.
				if(!isInitData&&!TextUtils.isEmpty(mAudioUrl)){
					if(isPlaying){
						//停止播放
						mPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.play));
					}else{
						//开始播放
						mPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.playing));
					}
					// isPlaying is flipped together with the icon, before the service call, so
					// both reflect the requested state.
					isPlaying=!isPlaying;
					//判断是否为当前音频
					if(Utils.getMd5(mAudioUrl).equals(mActivity.mService.getUrl())){
						mActivity.mService.pause();
					}else{
						//开启播放，更换音频
						L.d(TAG, "start player:"+mAudioUrl);
						String name = mInfo.getName();
						if(name==null)
							name="";
						// The displayed title is "name - audio title", with an empty name when the
						// spot has none.
						mActivity.mService.initData(mAudioUrl,name+" - "+mAudioName);
						mActivity.mService.setMediaListener(new IMediaListener() {
							@Override
							public void currentPosition(int position) {
								mSeekBar.setProgress(position);
							}
							@Override
							public void isOver() {
								// When playback finishes, the seek bar goes to 100, the icon
								// resets and the service is cleared, so a later tap loads the
								// track again.
								if(isPlaying&&mActivity!=null){
									if(mSeekBar!=null&&mPlay!=null){
										mSeekBar.setProgress(100);
										mPlay.setImageBitmap(BitmapFactory.decodeResource(getResources(),
												R.drawable.play));
									}
									isPlaying=false;
									mActivity.mService.initData("", "");
								}
							}
						});
						// The player bar is hidden while this screen's own player row is in use.
						// The analytics event depends on whether start left the service playing.
						mActivity.mService.start();
						// 音频播放栏
						mActivity.mPlayerBar.setVisibility(View.GONE);
						//开启播放统计
						if (mActivity.mService.isPlaying()) {
							//开始并进行播放
							HashMap<String, String> map=new HashMap<String, String>();
							map.put("ids", mInfo.getId());
							map.put("name", mInfo.getName());
							MobclickAgent.onEvent(mActivity, "tp_jq_playvoice",map);
						}else{
							//暂停播放
							MobclickAgent.onEvent(mActivity, "tp_jq_stopvoice");
						}
					}
				}
			}
		});
		//下载
		View download=v.findViewById(R.id.spot_download);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null category list disables download.
				if(mInfo!=null&&mInfo.getCategories()!=null){
					// An empty category list goes straight to the download page, while a non-empty
					// one lets the user pick audio packs first.
					if(mInfo.getCategories().size()<1){
						//跳转到下載詳情
						Intent intent=new Intent(mActivity,DownloadActivity.class);
						intent.putExtra("pic", mInfo.getPhoto()==null?"":mInfo.getPhoto());
						intent.putExtra("name", mInfo.getName());
						intent.putExtra("count", mInfo.getScore());
						// The id sent is the area's own code for type 3 and the parent rid for a
						// spot.
						if(mActivity.mType==3)
							intent.putExtra("id", mActivity.mSpotCode);
						else 
							intent.putExtra("id", mInfo.getRid());
						startActivity(intent);
					}else{
						//跳轉到音頻對話框
						Intent intent=new Intent(mActivity,AudioSelectActivity.class);
						intent.putExtra("pic", mInfo.getPhoto()==null?"":mInfo.getPhoto());
						intent.putExtra("name", mInfo.getName());
						intent.putExtra("count", mInfo.getScore());
						if(mActivity.mType==3)
							intent.putExtra("id", mActivity.mSpotCode);
						else 
							intent.putExtra("id", mInfo.getRid());
						Bundle bundle=new Bundle();
						bundle.putSerializable("audio", mInfo.getCategories());
						intent.putExtras(bundle);
						startActivity(intent);
					}
					// 统计
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("ids", mInfo.getId());
					map.put("name", mInfo.getName());
					MobclickAgent.onEvent(mActivity, "tp_jq_download",map);
				}
			}
		});
		//热点小贴士
		mTipsGallery=(ViewPager) v.findViewById(R.id.spot_tips);
		// The side margins of 30dp leave neighbouring tip cards peeking in. Keeping up to five
		// pages off-screen on each side avoids rebuilding cards while swiping.
		mTipsGallery.setPageMargin(1);
		ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams) mTipsGallery.getLayoutParams();
		lp.setMargins(ScreenUtils.dip2px(mActivity, 30), ScreenUtils.dip2px(mActivity, 10), 
				ScreenUtils.dip2px(mActivity, 30), ScreenUtils.dip2px(mActivity, 10));
		mTipsGallery.setOffscreenPageLimit(5);
		//小贴士默认
		mTipsDefault=v.findViewById(R.id.spot_first_tips_default);
		mTipsDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//创建小贴士
				Intent intent=new Intent(mActivity,AddTravelActivity.class);
				intent.putExtra("spot_type", mActivity.mType);
				intent.putExtra("spot_code", mActivity.mSpotCode);
				startActivity(intent);
			}
		});
		//全部小贴士
		View addTips=v.findViewById(R.id.spot_add_tips);
		// The full tips list gets CacheUrl so it can refer to the same cached SpotInfo. It is
		// opened for a result that onActivityResult reads back as the collect state.
		addTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mInfo!=null){
					Intent intent=new Intent(mActivity,TipsActivity.class);
					if(mInfo.getPhoto()!=null)
						intent.putExtra("url", mInfo.getPhoto());
					if(mInfo.getName()!=null)
						intent.putExtra("name", mInfo.getName());
					intent.putExtra("star", mInfo.getScore());
					intent.putExtra("collect", mInfo.getIsCollect());
					//缓存路径标识
					intent.putExtra("spot_cache", CacheUrl);
					//传递景区景点code
					intent.putExtra("spot_code", mActivity.mSpotCode);
					intent.putExtra("spot_type", mActivity.mType);
					startActivityForResult(intent, TIPS_ACTIVITY);
					//統計
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("ids", mActivity.mSpotCode);
					map.put("name", mInfo.getName());
					MobclickAgent.onEvent(mActivity, "tp_jq_alljd",map);
				}
			}
		});
		//门票
		if(mActivity.mType==3){
			// Only scenic areas (type 3) wire the ticket view. For other types mTicket stays null.
			mTicket=v.findViewById(R.id.spot_first_ticket);
			mTicket.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mInfo!=null){
						if(TextUtils.isEmpty(mInfo.getTicket()))
							Toast.makeText(mActivity, "暂无此景点门票", Toast.LENGTH_LONG).show();
						else{
							Intent intent=new Intent(mActivity,TicketActivity.class);
							intent.putExtra("url", mInfo.getTicket());
							startActivity(intent);
						}
					}
				}
			});
		}
	}
	/**
	 * Builds each tip card on demand from mTips. It wires the card's image, author, location,
	 * open, digg and collect actions, and mutates the Tips objects shared with mInfo.
	 */
	private class TipsAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mTips==null?0:mTips.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// instantiateItem returns the inflated view itself, so identity is the right key.
			return v==o;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Tips tips=mTips.get(position);
			View v=View.inflate(mActivity, R.layout.item_spot_tips, null);
			//图片
			ImageView pic=(ImageView) v.findViewById(R.id.spot_tips_iv);
			// If a tip has no first picture, the cover photo is shown instead.
			if(tips.getPic()==null||tips.getPic().size()==0||TextUtils.isEmpty((String) tips.getPic().get(0))){
				//更换为景区/点主图
				int w=ScreenUtils.getScreenWidth(mActivity);
				String url=Utils.getSimpleUrl(mActivity, mInfo.getPhoto(), w, ScreenUtils.dip2px(mActivity, 180),false);
				ImageLoader.getInstance().displayImage(url, pic, mOptions);
			}
			else{
				int w=ScreenUtils.getScreenWidth(mActivity);
				String picUrl=Utils.getSimpleUrl(mActivity, (String) tips.getPic().get(0), w, ScreenUtils.dip2px(mActivity, 190),false);
				ImageLoader.getInstance().displayImage(picUrl, pic, mOptions);
			}
			//头像
			ImageView head=(ImageView) v.findViewById(R.id.spot_tips_ico);
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),OtherInfoActivity.class);
					intent.putExtra("uid", tips.getUid());
					startActivity(intent);
				}
			});
			//名称
			TextView userName=(TextView) v.findViewById(R.id.spot_tips_name);
			userName.setText(tips.getName()==null?"":tips.getName());
			//位置
			TextView locationTv=(TextView) v.findViewById(R.id.spot_tips_location);
			locationTv.setText(tips.getLocation()==null?"":tips.getLocation());
			locationTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The location link is disabled on a spot page. From a scenic page it opens
					// the tip's spot as type 4 when a spot id exists, and otherwise its area rid
					// as type 3.
					if(mActivity.mType!=4){
						String id;
						int type;
						if(!TextUtils.isEmpty(tips.getSpotId())){
							id=tips.getSpotId();
							type=4;
						}else{
							id=tips.getRid();
							type=3;
						}
						Intent intent=new Intent(mActivity,SpotInfoActivity.class);
						intent.putExtra("spot_code", id);
						intent.putExtra("spot_type", type);
						startActivity(intent);
					}
				}
			});
			//描述
			TextView tv=(TextView) v.findViewById(R.id.spot_tips_detail);
			//显示头像
			ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(mActivity, tips.getPhoto(),36,36,true), 
					head, Utils.getUserIcoOptions());
			String text=tips.getDesc();
			if(text!=null)
				tv.setText("        "+text);
			//点击打开小贴士
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					// All cards share startX and startY, which is fine because only one touch
					// sequence runs at a time. Returning true consumes every event so the card
					// keeps receiving the sequence.
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX=ev.getRawX();
						startY=ev.getRawY();
						return  true;
					case MotionEvent.ACTION_UP:
						float endX=ev.getRawX();
						float endY=ev.getRawY();
						// Movement under 3 pixels on both axes counts as a tap. For example, down
						// at (100,200) and up at (102,201) opens the tip, while up at (105,200) is
						// treated as a swipe.
						if(Math.abs(endX-startX)<3&&Math.abs(endY-startY)<3){
							//視為點擊
							if(mInfo==null)
								return false;
							Intent intent=new Intent(mActivity,TipsActivity.class);
							if(mInfo.getPhoto()!=null)
								intent.putExtra("url", mInfo.getPhoto());
							if(mInfo.getName()!=null)
								intent.putExtra("name", mInfo.getName());
							intent.putExtra("star", mInfo.getScore());
							intent.putExtra("collect", mInfo.getIsCollect());
							intent.putExtra("id", tips.getId());
							//传递景区景点code
							intent.putExtra("spot_code", mActivity.mSpotCode);
							intent.putExtra("spot_type", mActivity.mType);
							startActivityForResult(intent, TIPS_ACTIVITY);
						}
						return true;
					default:
						break;
					}
					return true;
				}
			});
			// These four bitmaps are decoded per card and captured by the click callbacks below so
			// the icons can be swapped.
			final Bitmap startSelect=BitmapFactory.decodeResource(mActivity.getResources(), 
					R.drawable.tips_collect_choose);
			final Bitmap diggSelect=BitmapFactory.decodeResource(mActivity.getResources(), 
					R.drawable.tips_digg_select);
			final Bitmap startNormal=BitmapFactory.decodeResource(mActivity.getResources(), 
					R.drawable.tips_collect_normal);
			final Bitmap diggNormal=BitmapFactory.decodeResource(mActivity.getResources(), 
					R.drawable.tips_digg_normal);
			//是否推荐
			final ImageView isDigg=(ImageView) v.findViewById(R.id.spot_tipe_digg_hand);
			if(tips.getIsDigg()!=0)
				isDigg.setImageBitmap(diggSelect);
			//是否收藏
			final ImageView isCollect=(ImageView) v.findViewById(R.id.spot_tipe_collect_start);
			if(tips.getIsCollect()!=0)
				isCollect.setImageBitmap(startSelect);
			//收藏人数
			final TextView collectCount=(TextView) v.findViewById(R.id.spot_tipe_collect_tv);
			//推荐人数
			final TextView diggCount=(TextView) v.findViewById(R.id.spot_tipe_digg_tv);
			collectCount.setText(""+tips.getCollectCount());
			diggCount.setText(""+tips.getDiggCount());
			//推荐
			v.findViewById(R.id.spot_tipe_digg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String token=ConfigUtils.getUserToken(mActivity);
					String tokenSecret=ConfigUtils.getUserTokenSecret(mActivity);
					if(token==null||tokenSecret==null){
						//未登陆
						Intent intent=new Intent(mActivity,LoginActivity.class);
						startActivity(intent);
					}else{
						LoadingBar.getInstance().loading(mActivity, "请稍等...");
						NetTravel travel=new NetTravel(mActivity);
						// The digg endpoint toggles the vote: the current isDigg decides whether
						// the count goes up or down.
						travel.digg(tips.getId(), token, tokenSecret, new NetTravel.RequestCallback() {
							@Override
							public void onResult(int status, Object result, String... msg) {
								LoadingBar.getInstance().remove();
								// The tip object lives inside mInfo's tips list, so after updating
								// it, writing mInfo back to CacheUrl keeps the offline copy in
								// step. A failure leaves everything unchanged.
								if(status==1){
									//修改图标显示
									//修改数据
									//是否推荐
									if(tips.getIsDigg()==0){
										isDigg.setImageBitmap(diggSelect);
										diggCount.setText(""+(tips.getDiggCount()+1));
										tips.setIsDigg(1);
										tips.setDiggCount(tips.getDiggCount()+1);
									}
									else{
										isDigg.setImageBitmap(diggNormal);
										diggCount.setText(""+(tips.getDiggCount()-1));
										tips.setIsDigg(0);
										tips.setDiggCount(tips.getDiggCount()-1);
									}
									//修改缓存
									CacheManager.setData(mActivity, CacheUrl, mInfo);
								}
							}
						});
					}
				}
			});
			//收藏
			v.findViewById(R.id.spot_tips_collect).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String token=ConfigUtils.getUserToken(mActivity);
					String tokenSecret=ConfigUtils.getUserTokenSecret(mActivity);
					if(token==null||tokenSecret==null){
						//未登陆
						Intent intent=new Intent(mActivity,LoginActivity.class);
						startActivity(intent);
					}else{
						LoadingBar.getInstance().loading(mActivity, "请稍等...");
						NetTravel travel=new NetTravel(mActivity);
						// Tips use collect type "4". The icon, count and cache change only after
						// the server reports success.
						if(tips.getIsCollect()==0){
							//未收藏，则收藏
							travel.collect(token, tokenSecret, tips.getId(), "4", new NetTravel.RequestCallback() {
								@Override
								public void onResult(int status, Object result, String... msg) {
									LoadingBar.getInstance().remove();
									// For example, a collect count of 7 becomes 8 on the card and
									// in the tip, and the cached SpotInfo is rewritten with it.
									if(status==1){
										//修改图标显示
										isCollect.setImageBitmap(startSelect);
										collectCount.setText(""+(tips.getCollectCount()+1));
										tips.setIsCollect(1);
										tips.setCollectCount(tips.getCollectCount()+1);
										//修改缓存
										CacheManager.setData(mActivity, CacheUrl, mInfo);
									}
								}
							});
						}else{
							//已收藏，则取消收藏
							travel.collectCancel(token, tokenSecret, tips.getId(), "4", new NetTravel.RequestCallback() {
								@Override
								public void onResult(int status, Object result, String... msg) {
									LoadingBar.getInstance().remove();
									if(status==1){
										//修改图标显示
										isCollect.setImageBitmap(startNormal);
										collectCount.setText(""+(tips.getCollectCount()-1));
										tips.setIsCollect(0);
										tips.setCollectCount(tips.getCollectCount()-1);
										//修改缓存
										CacheManager.setData(mActivity, CacheUrl, mInfo);
									}
								}
							});
						}
					}
				}
			});
			// The pager expects instantiateItem to add the page to the container itself.
			container.addView(v);
			return v;
		}
	}
	/**
	 * Returns the parent area's rid when present, otherwise this item's own id, and null before
	 * data has loaded.
	 */
	public String getRid(){
		if(mInfo==null)
			return null;
		if(mInfo.getRid()!=null)
			return mInfo.getRid();
		return mInfo.getId();
	}
	/**
	 * A track that is still playing is left running when the screen closes. Only an idle player
	 * has its data cleared.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//未在播放时清空播放器数据
		if(!mActivity.mService.isPlaying())
			mActivity.mService.initData("", "");
		// Clearing this makes pending callbacks that check mActivity, such as inflateView and
		// isOver, skip their work.
		mActivity=null;
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("景区景点");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The tips screen reports collect state through its result code: RESULT_OK means collected
		// and anything else means not collected. The icon is then redrawn to match.
		if(requestCode==TIPS_ACTIVITY){
			//修改数据
			if(resultCode==Activity.RESULT_OK)
				mInfo.setIsCollect(1);
			else
				mInfo.setIsCollect(0);
			//修改收藏按钮
			if(mInfo.getIsCollect()!=0) {
				Bitmap bitmap=BitmapFactory.decodeResource(getResources(),
						R.drawable.collect_success);
				mCollect.setImageBitmap(bitmap);
			}
			else {
				Bitmap bitmap=BitmapFactory.decodeResource(getResources(),
						R.drawable.collect);
				mCollect.setImageBitmap(bitmap);
			}
		}else{
			// Any other request code is passed to ShareUtils to finish a share flow started from
			// this fragment.
			ShareUtils.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
}
