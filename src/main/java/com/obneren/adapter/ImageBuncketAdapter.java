/*
 * Feeds a list of image albums into a list view, one row per album showing its name, its image
 * count and its first image as a cover. Rows are recycled through a ViewHolder kept in each row
 * view's tag, so child views are looked up only when a row is first inflated.
 */
package com.obneren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obneren.R;
import com.obneren.bean.ImageBucket;
import com.obneren.util.LImageLoader;

import java.util.List;

public class ImageBuncketAdapter extends BaseAdapter {
    private List<ImageBucket> mList;
    private Context context;

    public ImageBuncketAdapter(Context context, List<ImageBucket> list) {
        this.context = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position in a missing
        // list.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder mHolder;
        // A null view means a new row, which is inflated and has its holder attached. A recycled
        // row already carries its holder in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_buncket, null);
            mHolder = new ViewHolder();
            mHolder.mImgBuncket = (ImageView) view.findViewById(R.id.img_buncket);
            mHolder.mTvBuncketName = (TextView) view.findViewById(R.id.tv_buncket_name);
            mHolder.mTvBuncketImgCount = (TextView) view.findViewById(R.id.tv_buncket_img_count);
            mHolder.mLinSelected = (LinearLayout) view.findViewById(R.id.lin_seleted);
            mHolder.mTvSelectedCount = (TextView) view.findViewById(R.id.tv_selected_count);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        ImageBucket item = mList.get(pos);
        mHolder.mTvBuncketName.setText(item.bucketName);
        // The count is the size of imageList, or 0 when it is null. For example, 12 images shows
        // "12张".
        mHolder.mTvBuncketImgCount.setText((item.imageList == null ? 0 : item.imageList.size()) + "张");
        // A recycled row may still show another album's cover, so clearing the drawable here is
        // needed. Returning early also skips the loader when there is no first image to load.
        if (item.imageList == null || item.imageList.isEmpty() || item.imageList.get(0) == null) {
            mHolder.mImgBuncket.setImageDrawable(null);
            return view;
        }
        LImageLoader mLImageLoader = LImageLoader.getInstance();
        mLImageLoader.load("file://" + item.imageList.get(0).imagePath, mHolder.mImgBuncket);
        return view;
    }
    /**
     * Holds the child views of one row so findViewById runs once per inflated row rather than on
     * every bind.
     */
    class ViewHolder {
        public ImageView mImgBuncket;
        public TextView mTvBuncketName;
        public TextView mTvBuncketImgCount;
        public LinearLayout mLinSelected;
        public TextView mTvSelectedCount;
    }
}
