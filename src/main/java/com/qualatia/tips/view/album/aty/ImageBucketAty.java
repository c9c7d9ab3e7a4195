/*
 * A screen listing the device's photo folders; tapping one opens ImageGridAty with that folder's
 * index. Folders are kept in the static buncketList so ImageGridAty can read the same list by that
 * index. A broadcast with ACTION_FINISH closes this screen, which lets the grid's confirm button
 * close both screens at once.
 */
package com.qualatia.tips.view.album.aty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualatia.tips.R;
import com.qualatia.tips.view.album.adapter.ImageBuncketAdapter;
import com.qualatia.tips.view.album.base.BaseActivity;
import com.qualatia.tips.view.album.bean.ImageBucket;
import com.qualatia.tips.view.album.util.AlbumHelper;
import com.qualatia.tips.view.album.util.TitleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹列表界面
 * 
 *
 */
public class ImageBucketAty extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Intent extra key for a folder's index into buncketList.
	 */
	public static final String IMAGE_BUNCKET_POSITION= "image_buncket_position";
	/**保存文件夹的数据***/
	public static List<ImageBucket> buncketList = new ArrayList<ImageBucket>();

	ImageBuncketAdapter mAdapter;
	ListView mListView;
	AlbumHelper helper;
	public static String ACTION_FINISH="action_finish";

	@Override
	protected void setContentView() {
		setContentView(R.layout.aty_imagebucket);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_FINISH);
		
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// screen does.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		
	}

	@Override
	protected void initUI() {
		mListView=(ListView)getID(R.id.lv_imagebucket);
	}

	@Override
	protected void initData() {
		TitleUtils titleUtils = new TitleUtils(getActivity());
		titleUtils.showTitleBack();
		titleUtils.setTitleName("请选择相册");
		helper=AlbumHelper.getHelper();
		helper.init(getActivity());
		// Folders are appended, not replaced; the list is emptied only in onDestroy.
		List<ImageBucket> dataList = helper.getImagesBucketList(false);
		if (dataList!= null&&!dataList.isEmpty()){
			buncketList.addAll(dataList);
		}
		// Each folder named exactly DCIM opens its grid right away, on top of this list.
		for(int i=0;i<buncketList.size();i++){
			if(buncketList.get(i).getBucketName().equals("DCIM")){
				Bundle mBundle = new Bundle();
				mBundle.putInt(IMAGE_BUNCKET_POSITION, i);//图片文件夹
				Intent intent = new Intent(getActivity(), ImageGridAty.class);
				intent.putExtras(mBundle);//图片
				startActivity(intent);
			}
			
		}
		// Relies on initUI having already set mListView.
		mAdapter=new ImageBuncketAdapter(getActivity(), buncketList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void startFunction() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageBucket mImageBucket = buncketList.get(position);
		Bundle mBundle = new Bundle();
		mBundle.putInt(IMAGE_BUNCKET_POSITION, position);//图片文件夹

		Intent intent = new Intent(getActivity(), ImageGridAty.class);
		intent.putExtras(mBundle);//图片
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Emptying the shared list means the next visit reloads the folders without duplicates.
		buncketList.clear();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**广播接收器*/
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
}
