/*
 * Shows a swipeable full-screen gallery of photo URLs passed in the launching Intent. initUI
 * builds the views and a PhotoAdapter bound to mList. initData fills that list from the "pic_urls"
 * extra, jumps to the "position" extra and writes an "n / total" counter, which the page listener
 * keeps current. initData uses the views and adapter from initUI, so it has to run after it.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.adpter.PhotoAdapter;
import com.qualatia.tips.base.LActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：大图浏览
 */

public class PhotosActivity extends LActivity {

    private ViewPager mViewPager;
    private TextView mTvIndexs;
    private ImageView mImgBack;
    /**
     * Shared with PhotoAdapter, which is built around this same list, so adding to it later and
     * notifying the adapter is how photos reach the pager.
     */
    private List<String> mList = new ArrayList<>();
    private List<Bitmap> mBitmaps = new ArrayList<>();
    private PhotoAdapter mAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_photos);
    }

    @Override
    protected void initUI() {
        mViewPager = (ViewPager) getId(R.id.vp_photos);
        mAdapter = new PhotoAdapter(mList);
        mViewPager.setAdapter(mAdapter);
        mTvIndexs = (TextView) getId(R.id.tv_Indexes_photos);
        bold(mTvIndexs);
        mImgBack = (ImageView) getId(R.id.img_back_photos);
    }

    @Override
    protected void initData() {
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        List<String> mPhotoUrls = intent.getStringArrayListExtra("pic_urls");
        int position = intent.getIntExtra("position", 0);

        // A missing or empty "pic_urls" extra leaves the list empty and the pager without pages.
        if (mPhotoUrls != null && !mPhotoUrls.isEmpty()) {
            mList.addAll(mPhotoUrls);
        }
        // Needed because the list changed after the adapter was attached in initUI; without it the
        // pager would not pick up the new URLs.
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(position);
        // The counter is 1-based while pager positions start at 0: position 2 of 5 photos shows "3
        // / 5".
        mTvIndexs.setText(position + 1 + " / " + mList.size());
    }

    @Override
    protected void initEvent() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTvIndexs.setText(position + 1 + " / " + mList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void startFunction() {

    }

    private void bold(TextView tv) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume under the same page name.
        MobclickAgent.onPageEnd("旅途详情-相册浏览");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("旅途详情-相册浏览");
        MobclickAgent.onResume(this);
    }
}
