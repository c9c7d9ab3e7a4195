/*
 * Binds a list of Tips entries to rows built from one inflated layout that holds two alternative
 * sections: one with a leading picture and one without, and each row shows exactly one of them.
 * Callers fill the backing list with addData or empty it with clear. getView reads entries by
 * position, reuses row views through a ViewHolder kept as the view tag, and wires click handlers
 * for the location, collect and like controls. The collect and like handlers read the stored token
 * pair. If both are present they call NetTravel, and a callback with error code 1 updates the
 * entry's flag and count together with the row's icon and number; otherwise they open
 * LoginActivity.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.SpotInfoActivity;
import com.qualatia.tips.entity.Tips;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.service.NetTravel.RequestCallback;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TipsAdapter extends BaseAdapter {
	/**
	 * Backing list, created empty in the constructor and only changed by addData and clear;
	 * getCount reports its size and getView indexes it by position.
	 */
	private ArrayList<Tips> mTipsData = null;
	/**
	 * Holder of the row most recently bound, shared by every getView call; callbacks that run
	 * later read its bitmaps, not the clicked row's holder.
	 */
	private ViewHolder mHolder = null;
	private Context mContext = null;
	/**
	 * Image options from Utils.getListOptions, used for both the large picture and the avatar.
	 */
	private DisplayImageOptions mOptions;
	
	/**
	 * The context is used for inflating rows, decoding bitmaps in each holder, building URLs and
	 * starting activities.
	 */
	public TipsAdapter(Context context){
		mContext = context;
		mTipsData = new ArrayList<Tips>();
		mOptions = Utils.getListOptions();
	}
	
	/**
	 * Appends every entry after those already held, so existing positions keep their entries. The
	 * list view is not notified here, so a refresh has to be triggered separately.
	 */
	public void addData(ArrayList<Tips> data) {
		mTipsData.addAll(data) ;
	}
	
	/**
	 * Empties the list without notifying the view; getCount returns 0 afterwards.
	 */
	public void clear() {
		mTipsData.clear();
	}
			
	@Override
	public int getCount() {
		return mTipsData.size();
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
		
		// A null convertView means a fresh row: it is inflated and given a new holder stored as
		// its tag. A recycled row already carries its holder, so no lookups are repeated.
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.include_tips_detial, null);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		final Tips tips = mTipsData.get(position);
		// Holder of this exact row, captured for the callbacks so they update the row that was
		// tapped even if mHolder has moved on to another row by the time they run.
		final ViewHolder thisHolder = (ViewHolder) convertView.getTag();
		// The picture section is chosen only when the pic list is non-null, non-empty and its
		// first entry is non-empty. For example, a list holding just "" falls through to the
		// no-picture section.
		if(tips.getPic()!=null&&tips.getPic().size()!=0&&!TextUtils.isEmpty(tips.getPic().get(0))) {
			mHolder.mParentP.setVisibility(View.VISIBLE);
			mHolder.mParent.setVisibility(View.GONE);
			String photo = tips.getPic().get(0);
			// Requests the first picture at the screen width less dip2px of 20, with height 220
			// and false as the last flag. For example, on a 1080-pixel screen where dip2px returns
			// 60, the width passed is 1020.
			ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(mContext, photo,
					ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, 20), 220, false), mHolder.mPicP, mOptions);
			mHolder.mUserNameP.setText(tips.getName());
			mHolder.mLocationP.setText(tips.getLocation());
			// The avatar is requested at 38 by 38 with the flag true, the same call the no-picture
			// section uses.
			ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(mContext, tips.getPhoto(),38,38,true), mHolder.mHeadIcoP, mOptions);
			// Only the picture section prefixes the description with eight spaces; the no-picture
			// section shows it unchanged.
			mHolder.mDetailP.setText("        " + tips.getDesc());
			mHolder.mTimeP.setText(tips.getTime());
			// A flag of 0 shows the plain icon and any other value shows the selected one. The
			// same rule applies to the like flag below.
			if(tips.getIsCollect() == 0) {
				mHolder.mCollectP.setImageBitmap(mHolder.mCollectB);
			} else {
				mHolder.mCollectP.setImageBitmap(mHolder.mCollectBT);
			}
			if(tips.getIsDigg() == 0) {
				mHolder.mDiggP.setImageBitmap(mHolder.mDiggB);
			} else {
				mHolder.mDiggP.setImageBitmap(mHolder.mDiggBT);
			}	
			
			// Listeners are set again on every bind, replacing those from the entry this recycled
			// row showed before.
			mHolder.mLocationP.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String spotCode = "";
					int spot_type = 3;
					// A non-empty spot id is sent with type 4; otherwise the rid is sent with type
					// 3. Both go to SpotInfoActivity as the extras spot_code and spot_type.
					if(!TextUtils.isEmpty(tips.getSpotId())) {
						spotCode = tips.getSpotId();
						spot_type = 4;
					}else{
						spotCode = tips.getRid();
						spot_type = 3;
					}
					Intent mIntent =new Intent(mContext,SpotInfoActivity.class);
			    	mIntent.putExtra("spot_code", spotCode);
			    	mIntent.putExtra("spot_type", spot_type);
			    	mContext.startActivity(mIntent);
				}
			});
			// Counts are turned into text by string concatenation, because an int passed to
			// setText would be read as a resource id.
			mHolder.mCollectCountP.setText(tips.getCollectCount() + "");
			mHolder.mDiggCountP.setText(tips.getDiggCount() + "");
			mHolder.mCollectParentP.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The loading bar is shown before the login check. Each request callback
					// removes it, whatever the result, and so does the way to the login screen.
					LoadingBar.getInstance().loading(mContext, mContext.getString(R.string.loading_msg0));
					NetTravel mTravel = new NetTravel(mContext);
					String oauth_token = ConfigUtils.getUserToken(mContext);
					String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);
					if (!TextUtils.isEmpty(oauth_token)
							&& !TextUtils.isEmpty(oauth_token_secret)) {
						// The action is picked from the current collect flag, which this row's
						// callbacks keep up to date. A flag of 0 calls collect and anything else
						// calls collectCancel, both with the literal "4".
						if (tips.getIsCollect() == 0) {
							mTravel.collect(oauth_token, oauth_token_secret, tips.getId(), "4",
									new RequestCallback() {

										@Override
										public void onResult(int errorCode,
												Object data, String... params) {
											LoadingBar.getInstance().remove() ;
											// Only error code 1 counts as success: the flag
											// becomes 1, the count goes up by one, and the icon
											// and number on this row are refreshed. Any other code
											// leaves the state unchanged and shows a long failure
											// toast.
											if(errorCode == 1) {
												mTipsData.get(position).setIsCollect(1);
												mTipsData.get(position).setCollectCount(mTipsData.get(position).getCollectCount() + 1);
												// The bitmap comes from mHolder, but every holder
												// decodes the same drawables, so the image matches.
												thisHolder.mCollectP.setImageBitmap(mHolder.mCollectBT);
												thisHolder.mCollectCountP.setText(mTipsData.get(position).getCollectCount() + "");
											} else {
												Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_LONG).show();
											}
										}
									});

						} else {
							// Mirror of the collect path. On success the flag becomes 0 and the
							// count drops by one with no lower bound, then the plain icon is
							// shown.
							mTravel.collectCancel(oauth_token,
									oauth_token_secret, tips.getId(), "4", new RequestCallback() {

										@Override
										public void onResult(int errorCode,
												Object data, String... params) {
											LoadingBar.getInstance().remove() ;
											if(errorCode == 1) {
												mTipsData.get(position).setIsCollect(0);
												mTipsData.get(position).setCollectCount(mTipsData.get(position).getCollectCount() - 1);
												thisHolder.mCollectP.setImageBitmap(mHolder.mCollectB);
												thisHolder.mCollectCountP.setText(mTipsData.get(position).getCollectCount()+"");
											} else {
												Toast.makeText(mContext, "取消收藏失败！", Toast.LENGTH_LONG).show();
											}
										}
									});
						}
					} else {
						// Without both token parts, no request is made. The loading bar shown
						// above is removed before LoginActivity starts, so it is not left on
						// screen.
						LoadingBar.getInstance().remove();
						Intent intent = new Intent(mContext,
								LoginActivity.class);  
						mContext.startActivity(intent);
					}
				}
			});
			
			// Same order as the collect handler: loading bar first, then the token check, then the
			// request or the login screen.
			mHolder.mDiggParentP.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoadingBar.getInstance().loading(mContext, mContext.getString(R.string.loading_msg0));
					NetTravel mTravel = new NetTravel(mContext);
					String oauth_token = ConfigUtils.getUserToken(mContext);
					String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);
					if (!TextUtils.isEmpty(oauth_token)
							&& !TextUtils.isEmpty(oauth_token_secret)) {
						// Both branches call digg with the same arguments. Only the callback
						// differs: with flag 0, success sets the flag to 1 and adds one to the
						// count.
						if(tips.getIsDigg() == 0) {
							mTravel.digg(tips.getId(), oauth_token, oauth_token_secret, new RequestCallback() {
								
								@Override
								public void onResult(int errorCode, Object data,
										String... params) {
									LoadingBar.getInstance().remove() ;
									if(errorCode == 1) {
										mTipsData.get(position).setIsDigg(1);
										mTipsData.get(position).setDiggCount(mTipsData.get(position).getDiggCount() + 1);
										thisHolder.mDiggP.setImageBitmap(mHolder.mDiggBT);
										thisHolder.mDiggCountP.setText(mTipsData.get(position).getDiggCount()+"");
									} else {
										Toast.makeText(mContext, "点赞失败！", Toast.LENGTH_LONG).show();
									}
								}
							});
						} else {
							// With a non-zero flag, success sets the flag to 0, subtracts one from
							// the count and shows the plain icon.
							mTravel.digg(tips.getId(), oauth_token, oauth_token_secret, new RequestCallback() {
								
								@Override
								public void onResult(int errorCode, Object data,
										String... params) {
									LoadingBar.getInstance().remove() ;
									if(errorCode == 1) {
										mTipsData.get(position).setIsDigg(0);
										mTipsData.get(position).setDiggCount(mTipsData.get(position).getDiggCount() - 1);
										thisHolder.mDiggP.setImageBitmap(mHolder.mDiggB);
										thisHolder.mDiggCountP.setText(mTipsData.get(position).getDiggCount()+"");
									} else {
										Toast.makeText(mContext, "取消点赞失败！", Toast.LENGTH_LONG).show();
									}
								}
							});
						}
						
					} else {
						LoadingBar.getInstance().remove();
						Intent intent = new Intent(mContext,
								LoginActivity.class);  
						mContext.startActivity(intent);
					}
				}
			});
					
		} else {
			// No-picture section: the same data and handlers are bound to the views without the P
			// suffix, and the picture section is hidden.
			mHolder.mParentP.setVisibility(View.GONE);
			mHolder.mParent.setVisibility(View.VISIBLE);
			
			mHolder.mUserName.setText(tips.getName());
			mHolder.mLocation.setText(tips.getLocation());
			ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(mContext, tips.getPhoto(), 38, 38, true), mHolder.mHeadIco, mOptions);
			mHolder.mDetail.setText(tips.getDesc());
			mHolder.mTime.setText(tips.getTime());
			if(tips.getIsCollect() == 0) {
				mHolder.mCollect.setImageBitmap(mHolder.mCollectB);
			} else {
				mHolder.mCollect.setImageBitmap(mHolder.mCollectBT);
			}
			if(tips.getIsDigg() == 0) {
				mHolder.mDigg.setImageBitmap(mHolder.mDiggB);
			} else {
				mHolder.mDigg.setImageBitmap(mHolder.mDiggBT);
			}	
			
			// Same location rule as the picture section: a non-empty spot id is sent with type 4,
			// otherwise the rid with type 3.
			mHolder.mLocation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String spotCode = "";
					int spot_type = 3;
					if(!TextUtils.isEmpty(tips.getSpotId())) {
						spotCode = tips.getSpotId();
						spot_type = 4;
					}else{
						spotCode = tips.getRid();
						spot_type = 3;
					}
					Intent mIntent =new Intent(mContext,SpotInfoActivity.class);
			    	mIntent.putExtra("spot_code", spotCode);
			    	mIntent.putExtra("spot_type", spot_type);
			    	mContext.startActivity(mIntent);
				}
			});
			mHolder.mCollectCount.setText(tips.getCollectCount() + "");
			mHolder.mDiggCount.setText(tips.getDiggCount() + "");
			// Same collect logic as the picture section, updating mCollect and mCollectCount on
			// this row.
			mHolder.mCollectParent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LoadingBar.getInstance().loading(mContext, mContext.getString(R.string.loading_msg0));
					NetTravel mTravel = new NetTravel(mContext);
					String oauth_token = ConfigUtils.getUserToken(mContext);
					String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);
					if (!TextUtils.isEmpty(oauth_token)
							&& !TextUtils.isEmpty(oauth_token_secret)) {
						if (tips.getIsCollect() == 0) {
							mTravel.collect(oauth_token, oauth_token_secret,
									tips.getId(), "4", new RequestCallback() {

										@Override
										public void onResult(int errorCode,
												Object data, String... params) {
											LoadingBar.getInstance().remove() ;
											// Error code 1 is success here too; any other code
											// shows the failure toast and changes nothing.
											if(errorCode == 1) {
												mTipsData.get(position).setIsCollect(1);
												mTipsData.get(position).setCollectCount(mTipsData.get(position).getCollectCount() + 1);
												thisHolder.mCollect.setImageBitmap(mHolder.mCollectBT);
												thisHolder.mCollectCount.setText(mTipsData.get(position).getCollectCount()+"");
											} else {
												Toast.makeText(mContext, "收藏失败！", Toast.LENGTH_LONG).show();
											}
										}
									});

						} else {
							mTravel.collectCancel(oauth_token,
									oauth_token_secret, tips.getId(), "4",
									new RequestCallback() {

										@Override
										public void onResult(int errorCode,
												Object data, String... params) {
											LoadingBar.getInstance().remove() ;
											if(errorCode == 1) {
												mTipsData.get(position).setIsCollect(0);
												mTipsData.get(position).setCollectCount(mTipsData.get(position).getCollectCount() - 1);
												thisHolder.mCollect.setImageBitmap(mHolder.mCollectB);
												thisHolder.mCollectCount.setText(mTipsData.get(position).getCollectCount()+"");
											} else {
												Toast.makeText(mContext, "取消收藏失败！", Toast.LENGTH_LONG).show();
											}
										}
									});
						}
					} else {
						LoadingBar.getInstance().remove();
						Intent intent = new Intent(mContext,
								LoginActivity.class);  
						mContext.startActivity(intent);
					}
				}
			});
			
			// Same like logic as the picture section, updating mDigg and mDiggCount on this row.
			mHolder.mDiggParent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoadingBar.getInstance().loading(mContext, mContext.getString(R.string.loading_msg0));
					NetTravel mTravel = new NetTravel(mContext);
					String oauth_token = ConfigUtils.getUserToken(mContext);
					String oauth_token_secret = ConfigUtils.getUserTokenSecret(mContext);
					if (!TextUtils.isEmpty(oauth_token)
							&& !TextUtils.isEmpty(oauth_token_secret)) {
						// As above, digg is called in both branches, and the flag decides which
						// way the callback changes the state and the count.
						if(tips.getIsDigg() == 0) {
							mTravel.digg(tips.getId(), oauth_token, oauth_token_secret, new RequestCallback() {
								
								@Override
								public void onResult(int errorCode, Object data,
										String... params) {
									LoadingBar.getInstance().remove() ;
									if(errorCode == 1) {
										mTipsData.get(position).setIsDigg(1);
										mTipsData.get(position).setDiggCount(mTipsData.get(position).getDiggCount() + 1);
										thisHolder.mDigg.setImageBitmap(mHolder.mDiggBT);
										thisHolder.mDiggCount.setText(mTipsData.get(position).getDiggCount()+"");
									} else {
										Toast.makeText(mContext, "点赞失败！", Toast.LENGTH_LONG).show();
									}
								}
							});
						} else {
							mTravel.digg(tips.getId(), oauth_token, oauth_token_secret, new RequestCallback() {
								
								@Override
								public void onResult(int errorCode, Object data,
										String... params) {
									LoadingBar.getInstance().remove() ;
									if(errorCode == 1) {
										mTipsData.get(position).setIsDigg(0);
										mTipsData.get(position).setDiggCount(mTipsData.get(position).getDiggCount() - 1);
										thisHolder.mDigg.setImageBitmap(mHolder.mDiggB);
										thisHolder.mDiggCount.setText(mTipsData.get(position).getDiggCount()+"");
									} else {
										Toast.makeText(mContext, "取消点赞失败！", Toast.LENGTH_LONG).show();
									}
								}
							});
						}
						
					} else {
						// Removes the loading bar before going to login, matching the other
						// handlers.
						LoadingBar.getInstance().remove();
						Intent intent = new Intent(mContext,
								LoginActivity.class);  
						mContext.startActivity(intent);
					}
				}
			});
			
						
		}
		
		
		// The same view is returned whether it was inflated or recycled, with only one of its two
		// sections visible.
		return convertView;
	}
	
	/**
	 * Inner, non-static class, so it can reach mContext for decoding resources. There is one
	 * instance per inflated row, holding the views of both sections plus four icon bitmaps.
	 */
	class ViewHolder {
		public View mParentP;
		public View mParent;
		public View mCollectParentP;
		public View mCollectParent;
		public View mDiggParentP;
		public View mDiggParent;
		public ImageView mHeadIcoP;
		public ImageView mHeadIco;
		public ImageView mPicP;
		public ImageView mCollectP;
		public ImageView mCollect;
		public ImageView mDiggP;
		public ImageView mDigg;
		public TextView mUserNameP;
		public TextView mUserName;
		public TextView mLocationP;
		public TextView mLocation;
		public TextView mDetailP;
		public TextView mDetail;
		public TextView mCollectCountP;
		public TextView mCollectCount;
		public TextView mDiggCountP;
		public TextView mDiggCount;
		public TextView mTimeP;
		public TextView mTime;
		public Bitmap mCollectBT;
		public Bitmap mCollectB;
		public Bitmap mDiggBT;
		public Bitmap mDiggB;
		
		public ViewHolder(View v) {
			// Views with the P suffix are bound when a picture is present, and the others when it
			// is not. Both sets are looked up in the same inflated row.
			mParentP = v.findViewById(R.id.tips_detail_pic);
			mParent = v.findViewById(R.id.tips_detail_no_pic);
			mCollectParentP = v.findViewById(R.id.tips_detail_pic_collect_parent);
			mCollectParent = v.findViewById(R.id.tips_detail_collect_parent);
			mDiggParentP = v.findViewById(R.id.tips_detail_pic_digg_parent);
			mDiggParent = v.findViewById(R.id.tips_detail_digg_parent);
			
			mHeadIcoP = (ImageView) v.findViewById(R.id.tips_detail_pic_user_ico);
			mHeadIco = (ImageView) v.findViewById(R.id.tips_detail_user_ico);
			mPicP = (ImageView) v.findViewById(R.id.tips_detail_pic_iv);
			mCollectP = (ImageView) v.findViewById(R.id.tips_detail_pic_collect);
			mCollect = (ImageView) v.findViewById(R.id.tips_detail_collect);
			mDiggP = (ImageView) v.findViewById(R.id.tips_detail_pic_digg);
			mDigg = (ImageView) v.findViewById(R.id.tips_detail_digg);
			
			mUserNameP = (TextView) v.findViewById(R.id.tips_detail_pic_user_name);
			mUserName = (TextView) v.findViewById(R.id.tips_detail_user_name);
			mLocationP = (TextView) v.findViewById(R.id.tips_detail_pic_location);
			mLocation = (TextView) v.findViewById(R.id.tips_detail_location);
			mDetailP = (TextView) v.findViewById(R.id.tips_detail_pic_tv);
			mDetail = (TextView) v.findViewById(R.id.tips_detail_tv);
			mCollectCountP = (TextView) v.findViewById(R.id.tips_detail_pic_collect_tv);
			mCollectCount = (TextView) v.findViewById(R.id.tips_detail_collect_tv);
			mDiggCountP = (TextView) v.findViewById(R.id.tips_detail_pic_digg_tv);
			mDiggCount = (TextView) v.findViewById(R.id.tips_detail_digg_tv);
			mTimeP = (TextView) v.findViewById(R.id.tips_detail_pic_time);
			mTime = (TextView) v.findViewById(R.id.tips_detail_time);	
			
			// Each new holder decodes its own four bitmaps, so every freshly inflated row decodes
			// them again. The BT bitmaps are shown when a flag is non-zero, and the B ones when it
			// is 0.
			mCollectBT = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tips_collect_t);
			mCollectB = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tips_collect);
			mDiggBT = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tips_digg_select);
			mDiggB = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tips_digg_normal);
		}
	}

}
