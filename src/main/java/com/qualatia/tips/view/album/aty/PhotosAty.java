/*
 * A full-screen pager over the selected photo paths held in Bimp.drr. It opens at the intent's
 * position and shows a 1-based index label. The delete button removes the current photo from
 * Bimp's selection state and from the pager's own list, then moves to a page that still exists or
 * leaves when none remain. The page listener keeps mCurrentPosition up to date, so delete acts on
 * the page that is shown.
 */
package com.qualatia.tips.view.album.aty;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.adpter.PhotoAdapter;
import com.qualatia.tips.view.album.base.BaseActivity;
import com.qualatia.tips.view.album.util.AlbumHelper;
import com.qualatia.tips.view.album.util.Bimp;
import com.qualatia.tips.view.album.util.MD5;
import com.qualatia.tips.view.album.util.TitleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片的基本大图浏览
 */
public class PhotosAty extends BaseActivity {
    private ViewPager mViewPager;
    private PhotoAdapter mAdapter;
    /**
     * Filled from Bimp.drr in initData; the adapter receives this list in initUI, before it has
     * any contents.
     */
    private List<String> mList=new ArrayList<String>();//路径
    private TextView mTvIndexs;
    private int mCurrentPosition;


    @Override
    protected void setContentView() {
        setContentView(R.layout.aty_photos);
    }

    @Override
    protected void initUI() {

        mViewPager = (ViewPager) getID(R.id.vp_photos_album);
        mAdapter = new PhotoAdapter(mList);
        mViewPager.setAdapter(mAdapter);
        mTvIndexs=(TextView) getID(R.id.tv_Indexes_photos_album);
        bold(mTvIndexs);

    }

    @Override
    protected void initData() {
        TitleUtils titleUtils = new TitleUtils(getActivity());
        RelativeLayout mRelTitle=(RelativeLayout) getID(R.id.rel_title_album);
        mRelTitle.setBackgroundColor(Color.TRANSPARENT);
        titleUtils.showTitleBack();
        titleUtils.setTitleName("照片浏览");
        titleUtils.setTitleRight(R.mipmap.ic_delete, new View.OnClickListener() {//删除功能
            @Override
            public void onClick(View v) {
                String path=mList.get(mCurrentPosition);
                delete(path);
            }
        });

        Intent intent=getIntent();
        List<String> mPhotoUrls=Bimp.drr;//原始图片
        int position=intent.getIntExtra("position",0);
        mCurrentPosition=position;
        if (mList!=null || !mList.isEmpty()) {//过滤掉空值
            mList.addAll(mPhotoUrls);
        }
        // The adapter was created with the then-empty list, so it must be told the list changed
        // before the pager moves to a page.
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(position);
        // The label is 1-based: position 2 of 5 photos shows 3 / 5.
        mTvIndexs.setText((position + 1) + " / " + mList.size());//显示索引

    }

    @Override
    protected void initEvent() {

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTvIndexs.setText((position + 1) + " / " + mList.size());//显示索引
                // Keeps the shown page up to date for delete.
                mCurrentPosition=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void startFunction() {

    }
    //通过Paint设置伪粗体来加粗TextView中的字体
    private void bold(TextView tv) {
        tv.getPaint().setFakeBoldText(true);
    }
    /**
     * Selection is keyed by the MD5 of the path; a path that is not in the selection map is
     * ignored and nothing changes.
     */
    private synchronized void delete(String path){
        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getActivity());
        helper.getImagesBucketList(false);
        if (Bimp.selectedList.containsKey(MD5.getMD5(path))) {

            // Clears the item's selected flag, then drops it from the selection map, from Bimp.drr
            // and from this pager's list, and lowers Bimp.max without going below 0.
            Bimp.selectedList.get(MD5.getMD5(path)).setSelected(false);
            Bimp.selectedList.remove(MD5.getMD5(path));
            Bimp.drr.remove(path);
            mList.remove(path);
            if (Bimp.max > 0) {
                Bimp.max--;
            }
            // Stays on the same page, or the last one. Deleting the only photo gives -1, which
            // closes the screen.
            if (mCurrentPosition >= mList.size()) {
                // Example: three photos with index 2 shown; after the delete the size is 2, so the
                // position becomes 1 and the label reads 2 / 2.
                mCurrentPosition = mList.size() - 1;
            }
            Log.e("tag", mList.size() + "大小：" + Bimp.selectedList.size());
            if(mCurrentPosition<0){
                goBack();
            }
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mCurrentPosition);
            mTvIndexs.setText((mCurrentPosition + 1) + " / " + mList.size());//显示索引

        }
    }
}
