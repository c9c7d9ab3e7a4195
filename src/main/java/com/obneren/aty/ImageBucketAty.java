/*
 * Lists the device's image albums from AlbumHelper and opens ImageGridAty for the tapped album.
 * The album list lives in the static buncketList, which ImageGridAty reads by the index passed in
 * the intent. It is filled in initData and cleared in onDestroy, so the grid can only find its
 * album while this activity is alive.
 */
package com.obneren.aty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obneren.R;
import com.obneren.adapter.ImageBuncketAdapter;
import com.obneren.base.BaseActivity;
import com.obneren.bean.ImageBucket;
import com.obneren.util.AlbumHelper;
import com.obneren.util.TitleUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageBucketAty extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Static so ImageGridAty can read the same list by position without the albums being passed
     * through the intent.
     */
    public static List<ImageBucket> buncketList = new ArrayList<>();
    public static final String IMAGE_BUNCKET_POSITION = "image_buncket_position";
    ImageBuncketAdapter mAdapter;
    ListView mListView;
    AlbumHelper helper;


    @Override
    protected void setContentView() {
        setContentView(R.layout.aty_imagebucket);
    }

    @Override
    protected void initUI() {
        mListView = getID(R.id.lv_imagebucket);
    }

    @Override
    protected void initData() {
        TitleUtils mTitleUtils = new TitleUtils(getActivity());
        mTitleUtils.showTitleBack();
        mTitleUtils.setTitleName("请选择相册");
        helper = AlbumHelper.getHelper();
        // The helper is initialised with a context before the album list is requested from it.
        helper.init(getActivity());
        List<ImageBucket> list = helper.getImagesBucketList(false);
        // addAll appends. A null or empty result leaves the list unchanged, and the adapter then
        // shows zero rows.
        if (list != null && !list.isEmpty()) {
            buncketList.addAll(list);
        }
        mAdapter = new ImageBuncketAdapter(getActivity(), buncketList);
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ImageBucket item = buncketList.get(i);
        Bundle mBundle = new Bundle();
        // Only the index is sent. The receiving activity looks the album up in buncketList, so
        // this index must match the list's order.
        mBundle.putInt(IMAGE_BUNCKET_POSITION, i);
        Intent imageGridAty = new Intent(getActivity(), ImageGridAty.class);
        imageGridAty.putExtras(mBundle);
        startActivity(imageGridAty);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static list outlives this activity, and initData appends to it. Without this clear,
        // opening the screen again would list every album twice.
        buncketList.clear();
    }
}
