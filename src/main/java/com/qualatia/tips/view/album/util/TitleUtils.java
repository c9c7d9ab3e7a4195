/*
 * Sets up the album title bar of a given activity. Each method looks up its view through
 * activity.findViewById, makes it visible and sets its text, image or click handler. The
 * activity's layout must already contain these ids. Otherwise the lookup returns null and the next
 * call on the view throws.
 */
package com.qualatia.tips.view.album.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.R;

public class TitleUtils {
    /**
     * Used both to look up the title views and to finish the screen from the default back handler.
     */
    private Activity								activity;

    public TitleUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置标题文字
     */
    public void setTitleName(String name) {
        TextView mTvName = getId(R.id.tv_title_name_album);
        mTvName.setVisibility(View.VISIBLE);
        mTvName.setText(name);
    }

    /**
     * 设置标题左边图标为返回上一页
     */
    public void showTitleBack() {
        ImageView mImgBack = getId(R.id.img_title_left_album);
        mImgBack.setVisibility(View.VISIBLE);
        mImgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * 设置标题左边图标，点击事件
     */
    public void showTitleBack(View.OnClickListener listener) {
        ImageView mImgBack = getId(R.id.img_title_left_album);
        mImgBack.setVisibility(View.VISIBLE);
        mImgBack.setOnClickListener(listener);
    }

    /**
     * 设置标题右边图标和点击事件
     */
    public void setTitleRight(int resId, View.OnClickListener listener) {
        ImageView mImgRight = getId(R.id.img_title_right_album);
        mImgRight.setVisibility(View.VISIBLE);
        mImgRight.setImageResource(resId);
        mImgRight.setOnClickListener(listener);
    }

    /**
     * 设置标题右边文字和点击事件
     */
    public void setTitleRight(String str, View.OnClickListener listener) {
        TextView mTvRight = getId(R.id.tv_title_right_album);
        mTvRight.setText(str);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setOnClickListener(listener);
    }

    /**
     * 获取控件
     */
    protected <T extends View> T getId(int id) {
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException where
        // the result is assigned.
        return (T) activity.findViewById(id);
    }
}
