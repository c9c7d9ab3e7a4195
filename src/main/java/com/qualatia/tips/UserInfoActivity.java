/*
 * Shows the signed-in user's profile screen, sends its rows to other screens, and lets the user
 * edit their name, intro and avatar. onCreate must run initView before initData, because initData
 * writes into the views that initView looks up. Profile data is drawn first from CacheManager
 * under the key mUserCache, then redrawn when a NetTravel fetch returns and refreshes that cache
 * entry. Name, intro and avatar edits all go through the single mPopupWindow field, and a
 * successful name or avatar change removes the cached entry. The avatar flow runs camera or album,
 * then a crop request, then onActivityResult reads the cropped file and passes it to upLoad.
 */
package com.qualatia.tips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatia.tips.chat.ChatUtils;
import com.qualatia.tips.chat.Push;
import com.qualatia.tips.entity.Share;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.service.NetTravel.RequestCallback;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.Consts;
import com.qualatia.tips.utils.DataCacheUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.QiNiuUtil;
import com.qualatia.tips.utils.QiNiuUtil.UpLoadListener;
import com.qualatia.tips.utils.ShareUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.RoundImageView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 个人信息
 * 
 */
public class UserInfoActivity extends BasicActivity {

	public final static String TAG = UserInfoActivity.class.getSimpleName();
	private PopupWindow mPopupWindow;
	private View mParent;
	private UserInfo mUserInfo;
	private RoundImageView mUserIco;
	private TextView mUserName;
	private View mUserNameIco;
	private View mTravel;


	/**
	 * Views are looked up before data is loaded, and mBox must already have its click listener
	 * when the inbox extra triggers performClick below.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
		initData();
		// 收件箱新消息的通知打开的是这里：接着打开收件箱
		if (getIntent().getBooleanExtra("new_inbox", false)) {
			// Simulates a tap on the inbox row, so the inbox screen opens on top of this one and
			// the same analytics event is sent as for a real tap.
			mBox.performClick();
		}
	};

	/**
	 * Cache key for the profile: a fixed request string with the user's uid appended, so each uid
	 * gets its own cached entry.
	 */
	private String mUserCache;

	/**
	 * Renders in two passes: first from the cached UserInfo if one exists, then again when the
	 * network result arrives. A user with no cache sees the layout's defaults until the fetch
	 * succeeds.
	 */
	private void initData() {
		mUserCache = "http://v2.api.example/api_v3/User/get_user_info?" + ConfigUtils.getUserUid(this);

		mUserInfo = (UserInfo) CacheManager.getData(this, mUserCache);
		if (mUserInfo != null) {
			inflateInfo();
		}

		// The first argument to getUserInfo is null here. On errorCode 1 the fresh UserInfo
		// replaces mUserInfo and overwrites the cache entry. Any other code only logs, so the
		// cached values stay on screen.
		NetTravel travel = new NetTravel(this);
		travel.getUserInfo(null, new RequestCallback() {

			@Override
			public void onResult(int errorCode, Object data, String... params) {
				if (errorCode == 1) {
					mUserInfo = (UserInfo) data;
					CacheManager.setData(getActivity(), mUserCache, mUserInfo);
					inflateInfo();
				} else {
					L.d(TAG, "get user info error!");
				}
			}
		});
		// Reads the unread total from the chat client once at load. This code only hides the badge
		// when the total is 0; it does not show it when the total is above 0.
		int UnReadCount = RongIMClient.getInstance().getTotalUnreadCount();
		mSnsCount.setText("" + UnReadCount);
		if (UnReadCount == 0) {
			mHasSns.setVisibility(View.GONE);
		} 
	}

	/**
	 * Needs mUserInfo to be non-null, which both callers check. An empty name leaves the current
	 * text unchanged, while an empty intro shows a fixed placeholder.
	 */
	private void inflateInfo() {
		String name = mUserInfo.getName();
		if (!TextUtils.isEmpty(name)) {
			mUserName.setText(name);
		}

		String path = mUserInfo.getPhoto();
		// A null photo path skips loading, so the icon keeps whatever image it already shows. The
		// path is turned into a 118 by 118 image URL by Utils.getSimpleUrl.
		if (path != null) {
			ImageLoader.getInstance().displayImage(
					Utils.getSimpleUrl(getActivity(), path, 118, 118, true),
					mUserIco, Utils.getListOptions());
		}

		mDetail.setText(TextUtils.isEmpty(mUserInfo.getIntro()) ? "这家伙很懒，没有留下任何东西..."
				: mUserInfo.getIntro());
		// A null credit is shown as "0". The follow count is converted with "" + so that setText
		// receives a string rather than an int, which TextView would treat as a resource id.
		mCredit.setText(mUserInfo.getCredit() == null ? "0" : mUserInfo
				.getCredit());
		mFollowCount.setText("" + mUserInfo.getFollowNum());
	}

	/**
	 * Static so code outside this instance can refresh the badge from Push.MESSAGE_COUNT. It does
	 * nothing while no screen has set the static views, or after onDestroy has cleared them.
	 */
	public static void setMessageCount() {
		if (mHasSns != null && mSnsCount != null) {

			if (Push.MESSAGE_COUNT != 0) {
				mHasSns.setVisibility(View.VISIBLE);
			} else {
				mHasSns.setVisibility(View.GONE);
			}
			mSnsCount.setText("" + Push.MESSAGE_COUNT);
		}

	}

	private TextView mDetail;
	private TextView mCredit;
	private View mCollect;
	private TextView mFollowCount;
	/**
	 * These two views are static and shared across instances, so a new instance's initView
	 * overwrites them. onDestroy clears them only if they still belong to the instance being
	 * destroyed.
	 */
	private static View mHasSns;
	private static TextView mSnsCount;
	private View mGrade;
	private View mBox;
	private View mShare;
	/**
	 * Looks up every view and attaches its click listener. Most row taps also send a MobclickAgent
	 * event carrying the stored uid and user name.
	 */
	private void initView() {
		View bar = findViewById(R.id.player_bar);
		setPlayerView(bar);
		// Root view that both the photo popup and the edit popup are anchored to with
		// showAtLocation.
		mParent = findViewById(R.id.user_info_parent);

		// 返回
		findViewById(R.id.user_info_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mUserIco = (RoundImageView) findViewById(R.id.user_info_ico);
		mUserIco.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup opens before the analytics event is sent, so the event fires whether
				// or not the user then picks a photo.
				showPopup(mParent);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", ConfigUtils.getUserUid(UserInfoActivity.this));
				map.put("user_name", ConfigUtils.getUserName(UserInfoActivity.this));
				MobclickAgent.onEvent(UserInfoActivity.this, "tp_me_touxiang", map); 
			}
		});
		mUserName = (TextView) findViewById(R.id.user_info_user_name);
		mUserNameIco = findViewById(R.id.user_name_edit);
		mUserName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditPopup(0);
			}
		});
		mUserNameIco.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditPopup(0);
			}
		});
		mDetail = (TextView) findViewById(R.id.user_info_detail);
		mDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditPopup(1);
			}
		});

		mFollowCount = (TextView) findViewById(R.id.user_info_collect_count);

		// 行程
		findViewById(R.id.user_info_travel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoActivity.this,
								JourneyActivity.class);
						startActivity(intent);
					}
				});
		mTravel = findViewById(R.id.user_info_travel);
		mTravel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MyJourneyActivity.class);
				startActivity(intent);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", ConfigUtils.getUserUid(UserInfoActivity.this));
				map.put("user_name", ConfigUtils.getUserName(UserInfoActivity.this));
				MobclickAgent.onEvent(UserInfoActivity.this, "tp_me_lvtu", map);
			}
		});
		
		// 收藏
		mCollect = findViewById(R.id.user_info_collect);
		mCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CollectedActivity.class);
				startActivity(intent);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", ConfigUtils.getUserUid(UserInfoActivity.this));
				map.put("user_name", ConfigUtils.getUserName(UserInfoActivity.this));
				MobclickAgent.onEvent(UserInfoActivity.this, "tp_me_collect", map);
			}
		});

		mSnsCount = (TextView) findViewById(R.id.user_info_sns_count);
		mHasSns = findViewById(R.id.user_info_sns_new);

		findViewById(R.id.user_info_sns_parent).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoActivity.this,
								ConversationListActivity.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.user_info_follow_parent).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoActivity.this,
								FollowedActivity.class);
						startActivity(intent);
					}
				});
		mCredit = (TextView) findViewById(R.id.user_info_integration_count);
		// 积分
		findViewById(R.id.user_info_integration_parent).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						next(IntegralActivity.class);
					}
				});
		//信箱
		mBox = findViewById(R.id.user_info_mail);
		mBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), InboxActivity.class);
				startActivity(intent);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", ConfigUtils.getUserUid(UserInfoActivity.this));
				map.put("user_name", ConfigUtils.getUserName(UserInfoActivity.this));
				MobclickAgent.onEvent(UserInfoActivity.this, "tp_me_notice", map);
			}
		});
		//分享
		mShare = findViewById(R.id.user_info_share);
		mShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The loading bar stays up until the share callback runs. The analytics event
				// below is sent right away, without waiting for that result.
				LoadingBar.getInstance().show( UserInfoActivity.this,
						getString(R.string.loading_msg0));
				NetTravel travel = new NetTravel(UserInfoActivity.this);
				travel.getShareInfo(new RequestCallback() {
					@Override
					public void onResult(int errorCode, Object data,
							String... params) {
						// The bar is removed before the result is checked, so it disappears on
						// both failure and success. A null result is treated as a failure even
						// when errorCode is 1.
						LoadingBar.getInstance().remove();
						if (errorCode != 1 || data == null) {
							Utils.netError(UserInfoActivity.this, errorCode);
							return;
						}
						Share share = (Share) data;
						ShareUtils sU = ShareUtils.getInstance();
						sU.share(UserInfoActivity.this, share);
					}
				});
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", ConfigUtils.getUserUid(UserInfoActivity.this));
				map.put("username", ConfigUtils.getUserName(UserInfoActivity.this));
				MobclickAgent.onEvent(UserInfoActivity.this, "tp_me_share", map);
			}
		});
		// 检查更新
		View update = findViewById(R.id.user_info_update);
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengUpdateAgent
						.setUpdateUIStyle(1);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {

							@Override
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								switch (updateStatus) {
								case 0:
									L.d(TAG, "有更新哦~");
									UmengUpdateAgent.showUpdateDialog(
											getActivity(), updateInfo);
									L.d(TAG, "更新地址：" + updateInfo.path);
									break;
								case 1:
									Toast.makeText(UserInfoActivity.this,
											"没有更新", Toast.LENGTH_SHORT)
											.show();
									break;
								case 2:
									Toast.makeText(UserInfoActivity.this,
											"没有wifi连接， 只在wifi下更新",
											Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(UserInfoActivity.this,
											"超时", Toast.LENGTH_SHORT).show();
									break;
								}
							}
						});
				UmengUpdateAgent.forceUpdate(UserInfoActivity.this);
			}
		});
		
		View clean = findViewById(R.id.user_info_clean);
		clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadingBar.getInstance().show(UserInfoActivity.this, getString(R.string.loading_msg0));
				try {
					// 清除缓存目录
					File file = new File(Consts.CACHE_PATH);
					
					// Each store's size is measured before it is cleared, so totalSize adds up the
					// bytes that were removed. For example, 2048 + 1024 + 0 gives 3072 bytes,
					// which Utils.bytes2kb then formats.
					long totalSize = CacheManager.getTotalSizeOfFilesInDir(file);
					
					if (file.exists()) {
						// Deletes only the direct entries of the cache directory, one File.delete
						// call each. The directory itself is kept.
						File[] files = file.listFiles();
						for (int i = 0; i < files.length; i++) {
							files[i].delete();
						}
					}
					
					// Clears CacheManager's stored entries, which include the cached profile under
					// mUserCache.
					CacheManager.cleanCache(UserInfoActivity.this);
					
					// 清理图片缓存
					DiskCache loaderCache = ImageLoader.getInstance().getDiskCache();
					// The image loader's directory is read before clearDiskCache so that its size
					// can be counted.
					File loaderFile = loaderCache.getDirectory();
					totalSize += CacheManager.getTotalSizeOfFilesInDir(loaderFile);
					ImageLoader.getInstance().clearDiskCache();
					
					// 清理网络行程缓存
					
					DataCacheUtils utils = new DataCacheUtils(UserInfoActivity.this);
					// Measures the path reported by DataCacheUtils, then calls clearAll on it.
					String journeyPath = utils.getPath();
					File journeyCache = new File(journeyPath);
					totalSize += CacheManager.getTotalSizeOfFilesInDir(journeyCache);
					utils.clearAll();

				
					
					Toast.makeText(getActivity(), "清理成功，共清理缓存：" + Utils.bytes2kb(totalSize), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in any step shows the failure toast, even if earlier stores
					// were already cleared. The finally block removes the loading bar on both
					// paths.
					Toast.makeText(getActivity(), "清理失败", Toast.LENGTH_LONG).show();
				}finally{
					LoadingBar.getInstance().remove();
				}
			}
		});
		
		// 检查更新
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Auto-popup is turned off, so onUpdateReturned decides what to show. Only status
				// 0 opens the update dialog; statuses 1 to 3 show a toast and any other status
				// does nothing. forceUpdate then starts the check.
				UmengUpdateAgent.setUpdateUIStyle(1);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {

							@Override
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								switch (updateStatus) {
								case 0:
									L.d(TAG, "有更新哦~");
									UmengUpdateAgent.showUpdateDialog(
											getActivity(), updateInfo);
									L.d(TAG, "更新地址：" + updateInfo.path);
									break;
								case 1:
									Toast.makeText(UserInfoActivity.this,
											"没有更新", Toast.LENGTH_SHORT)
											.show();
									break;
								case 2:
									Toast.makeText(UserInfoActivity.this,
											"没有wifi连接， 只在wifi下更新",
											Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(UserInfoActivity.this,
											"超时", Toast.LENGTH_SHORT).show();
									break;
								}
							}
						});
				UmengUpdateAgent.forceUpdate(UserInfoActivity.this);
			}
		});
		// 反馈
		View getBack = findViewById(R.id.user_info_get_back);
		getBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,
						FeedBackActivity.class);
				startActivity(intent);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", ConfigUtils.getUserUid(UserInfoActivity.this));
				map.put("user_name", ConfigUtils.getUserName(UserInfoActivity.this));
				MobclickAgent.onEvent(UserInfoActivity.this, "tp_me_opinion", map);
			}
		});
		
		// 草稿箱
		View draftBox = findViewById(R.id.user_info_draft_box);
		draftBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserInfoActivity.this,
						DraftBoxActivity.class);
				startActivity(intent);
			}
		});
		
		// 退出登录
		View logout = findViewById(R.id.user_info_logout);
		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The token and secret are removed (null) before LoginActivity starts, so every login
				// check, empty or null, reads logged out. The uid and name are not cleared, so the
				// analytics event after finish still carries them.
				ConfigUtils.setUserToken(UserInfoActivity.this, null);
				ConfigUtils.setUserTokenSecret(UserInfoActivity.this, null);
				// Closes the chat connection and resets ChatUtils' connected flag, so a later
				// login can reconnect.
				RongIM.getInstance().disconnect();
				ChatUtils.getInstance().setIsConnect(false);
				Intent intent = new Intent(UserInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", ConfigUtils.getUserUid(UserInfoActivity.this));
				map.put("user_name", ConfigUtils.getUserName(UserInfoActivity.this));
				MobclickAgent.onEvent(UserInfoActivity.this, "tp_me_quit", map);
			}
		});
	}

	/**
	 * Builds a new photo-source popup on each call and stores it in mPopupWindow. The listeners
	 * read that field when tapped, so they dismiss whichever popup it currently holds.
	 */
	private void showPopup(View parent) {
		View v = View.inflate(this, R.layout.include_popup_photo_select, null);

		// 拍照
		v.findViewById(R.id.popup_select_photo_camera).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a camera, the tap only closes the popup.
						if (Utils.hasCamera(getActivity())) {
							getIcoByCamera();
							mPopupWindow.dismiss();
						} else {
							mPopupWindow.dismiss();
						}
					}
				});

		// 本地相册
		v.findViewById(R.id.popup_select_photo_album).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						getIcoByAlbum();
						mPopupWindow.dismiss();
					}
				});

		// 取消
		v.findViewById(R.id.popup_select_photo_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});

		// 返回
		v.findViewById(R.id.popup_select_photo_normal).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});

		mPopupWindow = new PopupWindow(v);
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		// A focusable popup with a background drawable and outside touch enabled can be closed by
		// touching outside it or pressing back.
		mPopupWindow.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * type 0 edits the user name; any other value edits the intro and changes the title to match.
	 * Like showPopup, this replaces mPopupWindow.
	 */
	private void showEditPopup(final int type) {
		View v = View.inflate(this, R.layout.include_userinfo_edit, null);
		final EditText ed = (EditText) v
				.findViewById(R.id.include_user_info_edit);

		final EditText ed2 = (EditText) v
				.findViewById(R.id.include_user_info_edit_2);
		// ed2 is the field the user types into, and every change is copied into ed. The OK button
		// reads ed, so it always sees ed2's current text.
		ed2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ed.setText(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		TextView title = (TextView) v
				.findViewById(R.id.include_user_info_edit_title);
		if (type != 0) {
			title.setText("简介");
		}
		View ok = v.findViewById(R.id.include_user_info_edit_ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed and the popup is closed first, so blank input simply closes it
				// without a request.
				String str = ed.getText().toString().trim();
				mPopupWindow.dismiss();
				if (TextUtils.isEmpty(str)) {
					return;
				}

				// The new text is shown straight away, before the server replies. If the request
				// fails, only a toast appears and the screen keeps the new text.
				if (type == 0) {
					mUserName.setText(str);
					NetTravel travel = new NetTravel(UserInfoActivity.this);
					travel.modifyName(str, new RequestCallback() {
						@Override
						public void onResult(int errorCode, Object data,
								String... params) {
							// On success the cached profile is removed, so the next load cannot
							// show the old name from cache.
							if (errorCode == 1) {
								// 清除旧缓存
								CacheManager.removeCache(getActivity(), mUserCache);
							} else {
								Toast.makeText(UserInfoActivity.this,
										"修改失败", Toast.LENGTH_LONG).show();
							}
						}
					});
					
				} else {
					mDetail.setText(str);
					NetTravel travel = new NetTravel(UserInfoActivity.this);
					travel.modifyIntro(str, new RequestCallback() {
						@Override
						public void onResult(int errorCode, Object data,
								String... params) {
							if (errorCode == 1) {
								Toast.makeText(UserInfoActivity.this,
										"修改成功", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(UserInfoActivity.this,
										"修改失败", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}
		});

		mPopupWindow = new PopupWindow(v);

		// 在除输入框外的外部消除
		v.findViewById(R.id.include_user_info_edit_bg).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});

		// 显示输入框并且弹起键盘
		ed2.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						// Runs on every layout pass of the input field. Each pass requests focus
						// and asks the input method to show the keyboard for ed2.
						ed2.setFocusable(true);
						ed2.setFocusableInTouchMode(true);
						ed2.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) ed
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(ed2, 0);
					}
				});

		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0xb0000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Request codes that onActivityResult uses to tell the album, camera and crop results apart.
	 */
	private final static int REQUEST_CODE_TAKE_PHOTO = 0; // 拍照选择头像
	private final static int REQUEST_CODE_ALBUM_PHOTO = 1; // 从相册选择
	private final static int REQUEST_CODE_CLIP_PHOTO = 2; // 剪切头像

	public void getIcoByAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_ALBUM_PHOTO);
	}

	/**
	 * mOutputFile holds the camera's temporary capture. mCropUri is where the crop request writes
	 * its result, and onActivityResult reads it back from there.
	 */
	private File mOutputFile;
	private Uri mCropUri;

	/**
	 * The capture file is named from the current time in milliseconds with a .tmp suffix. Its URI
	 * is passed as EXTRA_OUTPUT, so the photo is written to that file rather than returned in the
	 * intent.
	 */
	public void getIcoByCamera() {
		mOutputFile = new File(Consts.FILE_PATH + System.currentTimeMillis()
				+ ".tmp");

		Uri uri = Uri.fromFile(mOutputFile);
		Intent newIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		newIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(newIntent, REQUEST_CODE_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An album result is cropped whenever data is non-null, with no resultCode check. A camera
		// result is cropped only on RESULT_OK, since the file it reads is the one handed to the
		// camera.
		if (requestCode == REQUEST_CODE_ALBUM_PHOTO) {// 相册
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {// 拍照

			if (resultCode == RESULT_OK) {
				crop(Uri.fromFile(mOutputFile));
			}
		} else if (requestCode == REQUEST_CODE_CLIP_PHOTO) {

			// The crop request asks for return-data false, so the bitmap is decoded from the file
			// at mCropUri. The extras only need to be present. The stream is closed in finally,
			// even if decoding throws.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					try {
						InputStream in = getContentResolver()
								.openInputStream(mCropUri);
						Bitmap bitmap;
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
						// The cropped image is shown at once, then uploaded. An exception while
						// reading it is only printed, and no upload happens.
						mUserIco.setImageBitmap(bitmap);
						upLoad(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The camera's temporary capture is deleted after any crop result, whether the crop
			// succeeded or not.
			try {
				mOutputFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Makes sure the cache directory exists, then asks the system crop activity for a square image
	 * written as JPEG to Consts.HEAD_CACHE.
	 */
	private void crop(Uri uri) {
		File cache = new File(Consts.CACHE_PATH);
		if (!cache.exists()) {
			cache.mkdirs();
		}

		File file = new File(Consts.HEAD_CACHE);
		mCropUri = Uri.fromFile(file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX and aspectY set to 1 give a square crop box, and outputX and outputY scale the
		// result to 250 by 250 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("return-data", false);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, REQUEST_CODE_CLIP_PHOTO);
	}

	/**
	 * Spins the avatar while the image goes up through QiNiuUtil. The returned URL is then saved
	 * with modifyHead.
	 */
	private void upLoad(Bitmap bitmap) {
		// 开启动画
		final RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		// A repeat count of -1 loops forever, one full turn about the view's centre every 1000 ms.
		// It stops only when cancel is called from onError or from the modifyHead result.
		rotateAnimation.setRepeatCount(-1);
		mUserIco.startAnimation(rotateAnimation);
		// Passes the result of resizeBitmap to the upload, not the decoded crop itself.
		bitmap = QiNiuUtil.getInstance().resizeBitmap(bitmap);
		QiNiuUtil.getInstance().upLoadImage(this, bitmap,
				new UpLoadListener() {

					@Override
					public void onSuccess(String fileUrl, String... arg) {
						L.d(TAG, "上传成功，保存地址到服务器...");
						NetTravel travel = new NetTravel(UserInfoActivity.this);
						travel.modifyHead(fileUrl, new RequestCallback() {
							@Override
							public void onResult(int errorCode, Object data,
									String... params) {
								// 取消动画
								rotateAnimation.cancel();
								// On success the cached profile is dropped, so a reload fetches
								// the new photo path instead of the cached one.
								if (errorCode == 1) {
									Toast.makeText(
											UserInfoActivity.this,
											getString(R.string.user_upload_head_success),
											Toast.LENGTH_LONG).show();
									// 清除旧缓存
									CacheManager.removeCache(getActivity(), mUserCache);
								} else {
									Utils.netError(UserInfoActivity.this,
											errorCode);
								}
							}
						});
					}

					@Override
					public void onProgress(int progress) {
						L.d(TAG, "上传进度：" + progress);
					}

					@Override
					public void onError(int errorCode, String msg) {
						L.d(TAG, "上传失败：" + msg);
						rotateAnimation.cancel();
						Toast.makeText(UserInfoActivity.this,
								getString(R.string.user_upload_head_error),
								Toast.LENGTH_LONG).show();
					}
				});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Removes any loading bar left from the share or clean-cache actions whenever this screen
		// pauses.
		LoadingBar.getInstance().remove();
		MobclickAgent.onPageEnd("个人信息");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("个人信息");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the static badge views only if they still point to this instance's view. If a
		// newer instance has already replaced them, its references stay in place.
		if (mHasSns != null && mHasSns == findViewById(R.id.user_info_sns_new)) {
			mHasSns = null;
			mSnsCount = null;
		}
		super.onDestroy();
	}

}
