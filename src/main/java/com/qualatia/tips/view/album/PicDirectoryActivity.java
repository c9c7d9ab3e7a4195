/*
 * Shows the image buckets from AlbumHelper as a two-column grid and opens ImageGridAty for the
 * bucket the user taps. onCreate loads the bucket list before building the view, because the
 * adapter and the click handler both read mDataList. A tap sends that bucket's imageList as a
 * Serializable extra and then finishes this screen, so pressing back in the grid does not return
 * here.
 */
package com.qualatia.tips.view.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qualatia.tips.BasicActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.view.album.adapter.ImageBuncketAdapter;
import com.qualatia.tips.view.album.aty.ImageGridAty;
import com.qualatia.tips.view.album.bean.ImageBucket;
import com.qualatia.tips.view.album.util.AlbumHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 图片选择activity
 */
public class PicDirectoryActivity extends BasicActivity {

    /**
     * Extra key for the tapped bucket's imageList, sent to ImageGridAty.
     */
    public final static String EXTRA_IMAGE_LIST = "imagelist";

    private GridView mGridView;
    /**
     * Static, so it can be reached without this instance; it is decoded in initView before the
     * adapter is created.
     */
    public static Bitmap mBitmap;   //gridview中的每项图片
    private ImageBuncketAdapter mAdapter;

    private AlbumHelper mHelper;
    private List<ImageBucket> mDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_select);

        // Must run before initView, which hands mDataList to the adapter.
        initData();
        initView();
    }


    private void initData() {
        mHelper = AlbumHelper.getHelper();
        // Uses the application context, so the helper is not tied to this activity's lifetime.
        mHelper.init(getApplicationContext());
        mDataList = mHelper.getImagesBucketList(false);
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.pic_select_gv);
        mGridView.setNumColumns(2);
        // Converts 10dp to pixels so the gap looks the same on every screen density.
        mGridView.setHorizontalSpacing(ScreenUtils.dip2px(this, 10.0F));
        mGridView.setVerticalSpacing(ScreenUtils.dip2px(this, 10.0F));
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_choose_album);
        mAdapter = new ImageBuncketAdapter(this, mDataList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(PicDirectoryActivity.this,
                        ImageGridAty.class);
                // The cast only succeeds at runtime if the list object is itself Serializable.
                intent.putExtra(EXTRA_IMAGE_LIST,
                        (Serializable) mDataList.get(position).imageList);
                startActivity(intent);
                finish();
            }

        });
    }

    public void back(View view) {
        finish();
    }

}
