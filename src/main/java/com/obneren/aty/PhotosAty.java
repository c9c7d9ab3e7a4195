/*
 * Pages through the selected image paths with a "current / total" label and a title button that
 * removes the shown image from the selection. The paths are copied from Bimp.drr into mList when
 * the screen starts. Deleting an image keeps four pieces of shared state in step:
 * Bimp.selectedList (keyed by the MD5 of the path), Bimp.drr, the Bimp.max counter and the local
 * mList. The page listener keeps mCurrentPosition on the visible page, and delete relies on it to
 * know which image to remove.
 */
package com.obneren.aty;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obneren.R;
import com.obneren.adapter.PhotoAdapter;
import com.obneren.base.BaseActivity;
import com.obneren.util.AlbumHelper;
import com.obneren.util.Bimp;
import com.obneren.util.MD5;
import com.obneren.util.TitleUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotosAty extends BaseActivity {
    private ViewPager mViewPager;
    private PhotoAdapter mAdapter;
    /**
     * This is the list the pager shows. delete removes the path here as well as from Bimp.drr so
     * the two stay aligned.
     */
    private List<String> mList = new ArrayList<>();
    private TextView mTvIndexs;
    private int mCurrentPosition;

    @Override
    protected void setContentView() {
        setContentView(R.layout.aty_photos);
    }

    @Override
    protected void initUI() {
        mViewPager = getID(R.id.vp_photos_album);
        // The adapter is built on an empty list here, because BaseActivity.onCreate runs initUI
        // before initData, which fills mList and then notifies.
        mAdapter = new PhotoAdapter(mList);
        mViewPager.setAdapter(mAdapter);
        mTvIndexs = getID(R.id.tv_Indexes_photos_album);
        bold(mTvIndexs);
    }

    @Override
    protected void initData() {
        TitleUtils mTitleUtils = new TitleUtils(getActivity());
        RelativeLayout mRelTitle = getID(R.id.rel_title_album);
        // Makes the title bar background transparent so it sits over the photos.
        mRelTitle.setBackgroundColor(Color.TRANSPARENT);
        mTitleUtils.showTitleBack();
        mTitleUtils.setTitleName("照片浏览");
        mTitleUtils.setTitleRight(R.mipmap.ic_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = mList.get(mCurrentPosition);
                delete(path);
            }
        });
        Intent mIntent = getIntent();
        List<String> arrayList = Bimp.drr;
        // Defaults to page 0 if no position is passed.
        int position = mIntent.getIntExtra("position", 0);
        mCurrentPosition = position;
        if (mList != null || !mList.isEmpty()) {
            mList.addAll(arrayList);
        }
        mAdapter.notifyDataSetChanged();
        // Called after notifyDataSetChanged so the pager already has the pages it is asked to move
        // to.
        mViewPager.setCurrentItem(position);
        // The label is 1-based. For example, position 2 with 5 paths shows "3 / 5".
        mTvIndexs.setText((position + 1) + " / " + mList.size());
    }

    @Override
    protected void initEvent() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the label and mCurrentPosition on the page now shown, since delete uses
                // mCurrentPosition to pick the path.
                mTvIndexs.setText((i + 1) + " / " + mList.size());
                mCurrentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void startFunction() {

    }

    private void bold(TextView textView) {
        // Fake bold is applied through the view's paint rather than a bold typeface.
        TextPaint tp = textView.getPaint();
        tp.setFakeBoldText(true);
    }

    private synchronized void delete(String path) {
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getActivity());
        helper.getImagesBucketList(false);
        // A path that is not in the MD5-keyed selection map returns early, leaving every list and
        // the counter unchanged.
        if (Bimp.selectedList.containsKey(MD5.getMD5(path))) {
            // Clears the item's own flag before dropping it from the map, so the ImageItem no
            // longer reads as selected wherever else it is held.
            Bimp.selectedList.get(MD5.getMD5(path)).setSelected(false);
            Bimp.selectedList.remove(MD5.getMD5(path));
        } else {
            return;
        }
        Bimp.drr.remove(path);
        mList.remove(path);
        // The guard keeps the counter from dropping below zero.
        if (Bimp.max > 0) {
            Bimp.max--;
        }
        // Clamps the position to the shortened list. For example, deleting index 4 of 5 leaves 4
        // items, so the position becomes 3. Deleting the only item leaves -1.
        if (mCurrentPosition >= mList.size()) {
            mCurrentPosition = mList.size() - 1;
        }
        Log.e("tag", mList.size() + "大小：" + Bimp.selectedList.size());
        // -1 means no images remain, so the screen is left. The lines below still run, setting the
        // label to "0 / 0".
        if (mCurrentPosition < 0) {
            goBack();
        }
        mAdapter.notifyDataSetChanged();
        mTvIndexs.setText((mCurrentPosition + 1) + " / " + mList.size());
    }
}
