/*
 * Configures a title bar inside an Activity's layout: it shows the title text, a back image and a
 * right-hand image or text button, and attaches click listeners to them. Views are looked up with
 * findViewById on every call.
 */
package com.qualatia.tips.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.R;

/**
 * 标题布局
 */
public class TitleUtils {
	/**
	 * Every lookup goes through this activity, so its content view must already contain the title
	 * ids, or findViewById returns null and the setters throw NullPointerException.
	 */
	private Activity activity;

	public TitleUtils(Activity activity) {
		this.activity = activity;
	}

	/** 设置标题名 */
	public void setTitleName(String name) {
		TextView mTvName = getId(R.id.tv_title_name);
		mTvName.setVisibility(View.VISIBLE);
		bold(mTvName);
		mTvName.setText(name);
	}

	/** 返回按钮(结束当前Activity) */
	public void showTitleBack() {
		ImageView mImgBack =  (ImageView) getId(R.id.img_title_left);
		mImgBack.setVisibility(View.VISIBLE);
		mImgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default back action finishes the activity that was passed to the
				// constructor.
				activity.finish();
			}
		});
	}
	
	/** 返回按钮 */
	public void showTitleBack(View.OnClickListener listener) {
		ImageView mImgBack = (ImageView) getId(R.id.img_title_left);
		mImgBack.setVisibility(View.VISIBLE);
		mImgBack.setOnClickListener(listener);
	}

	/**
	 * 右边按钮
	 * 
	 * @param resID
	 *            资源id
	 * @param listener
	 *            监听事件
	 */
	public void setTitleRight(int resID, View.OnClickListener listener) {
		// Uses the image view img_title_right; the String overload below uses the separate text
		// view tv_title_right.
		ImageView mImgRight = getId(R.id.img_title_right);
		mImgRight.setVisibility(View.VISIBLE);
		mImgRight.setImageResource(resID);
		mImgRight.setOnClickListener(listener);
	}

	/**
	 * 右边按钮
	 * 
	 * @param str
	 *            字符串
	 * @param listener
	 *            监听事件
	 */
	public void setTitleRight(String str, View.OnClickListener listener) {
		TextView mTvRight = getId(R.id.tv_title_right);
		bold(mTvRight);
		mTvRight.setText(str);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setOnClickListener(listener);
	}

	public void setTitleRightColor(int color) {
		TextView mTvRight = getId(R.id.tv_title_right);
		mTvRight.setTextColor(color);
	}

	private void bold(TextView tv) {
	}

	/**
	 * The cast is unchecked, so a view id of the wrong type throws ClassCastException at the
	 * caller's assignment.
	 */
	protected <T extends View> T getId(int id) {
		return (T) activity.findViewById(id);
	}

	public void setRightTextColor(int color){
		TextView textView = getId(R.id.tv_title_right);
		textView.setTextColor(color);
	}
}
