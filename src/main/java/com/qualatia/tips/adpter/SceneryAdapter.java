/*
 * Shows a list of pictures, one per row, each as wide as the screen less 20dp with its height kept
 * in proportion. The constructor gathers the non-empty picture URLs once. Tapping a row opens
 * PhotosActivity on that list, at the tapped picture's place in it. In the default mode each row
 * is sized from the width and height stored on Pic, and a compressed URL of that size is loaded.
 * With isNew set, the full URL is loaded and the row is resized from the delivered bitmap. Every
 * delivered bitmap is kept in mBitmaps until cleanBitmap recycles them and empties the image
 * loader's shared caches.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatia.tips.JourneyDetailActivity;
import com.qualatia.tips.PhotosActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.utils.DensityUtils;
import com.qualatia.tips.utils.ImageLoadUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneryAdapter extends BaseAdapter {

    /**
     * Picture list backing the rows. getCount treats null as empty, but the constructor iterates
     * it, so it must be non-null at construction.
     */
    private List<Pic> mList;
    private Context context;
    /**
     * Non-empty URLs in list order, handed whole to PhotosActivity. Its indices differ from row
     * positions whenever an earlier row has an empty URL.
     */
    private ArrayList<String> mPicUrls = new ArrayList<String>();
    private boolean isJounerDetail = false;
    /**
     * Holds the bitmap last delivered for each picture URL so cleanBitmap can recycle them. A
     * repeat load of the same row replaces its entry.
     */
    private Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
    // 为 true 时按加载完成的图片尺寸设置高度
    private boolean isNew;

    /**
     * isNew picks the sizing mode that getView uses for every row, and it stays fixed for the
     * adapter's life.
     */
    public SceneryAdapter(Context context, List<Pic> pics, boolean isNew) {
        this.context = context;
        this.mList = pics;
        this.isNew = isNew;
        for (Pic pic : pics) {
            String url = pic.getUrl();
            if (!TextUtils.isEmpty(url))
                mPicUrls.add(url);
        }
    }

    /**
     * Enables long-press reporting. getView reads the flag, so it only affects rows bound after
     * this call.
     */
    public void isJounerDetail(boolean is) {
        isJounerDetail = is;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, because getView reads mList directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            // Inflating with a null parent drops the root's XML layout params; setPicHeight later
            // sets params on the image itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scenery, null);
            mHolder = new ViewHolder();
            mHolder.mImgScenery = (ImageView) convertView.findViewById(R.id.img_item_scenery);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // 给图片设置点击事件
        mHolder.mImgScenery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, PhotosActivity.class);
                intent.putStringArrayListExtra("pic_urls", mPicUrls);
                // This is the index into mPicUrls, counting only the non-empty URLs before this row.
                int index = 0;
                // For URLs [a, "", c], tapping row 2 counts one non-empty URL before it and sends
                // index 1, which is c in mPicUrls [a, c].
                for (int i = 0; i < position; i++) {
                    if (!TextUtils.isEmpty(mList.get(i).getUrl()))
                        index++;
                }
                intent.putExtra("position", index);
                context.startActivity(intent);

                // The analytics event is recorded after the activity start has been requested.
                MobclickAgent.onEvent(context, "tp_lvtu_detail_pic");
            }
        });


        ImageLoadUtils loadUtils = ImageLoadUtils.getLoadUtils();
        final Pic pic = mList.get(position);
        if (!isNew) {
            // The row is sized from the stored dimensions before any download, so it already has
            // its final height while the image loads.
            int[] imgSize = setPicHeight(mHolder.mImgScenery, pic.getWidth(), pic.getHeight());

            // The compressed URL asks for exactly the displayed width and height returned by
            // setPicHeight.
            String url = loadUtils.getCompressedImgUrl(pic.getUrl(), imgSize[0], imgSize[1]);

            L.e("tag", "旅图详情页" + position + ": " + url);

            loadUtils.loadAnim(url, mHolder.mImgScenery, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // s is the URI the loader used, here the compressed URL.
                    mBitmaps.put(s, bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            // 根据图片加载后的data来设置 图片的展示高度
            final ViewHolder holder = mHolder;
            // Without stored dimensions, the full URL is loaded and the row keeps its current
            // height until the bitmap arrives.
            loadUtils.load(pic.getUrl(), mHolder.mImgScenery, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Resizes from the real bitmap dimensions, using the holder captured as final
                    // for this callback.
                    setPicHeight(holder.mImgScenery, bitmap.getWidth(), bitmap.getHeight());
                    mBitmaps.put(s, bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        // 旅图详情页长按图片可举报
        if (!isNew && isJounerDetail) {
            // The cast requires context to be a JourneyDetailActivity whenever isJounerDetail is
            // set in the default mode; otherwise the long press throws ClassCastException.
            mHolder.mImgScenery.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    ((JourneyDetailActivity) context).report();

                    // Returning true consumes the press, so the click listener does not run on
                    // release.
                    return true;
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView mImgScenery;
    }

    /**
     * 设置旅图 Item 条目中 图片的尺寸
     *
     * @return 图片的宽和高
     */
    private int[] setPicHeight(ImageView imgView, int w, int h) {
        int[] img_size = new int[2];
        int img_width = w;
        int img_height = h;
        // 动态设置旅图item中图片的 宽和高
        int mScreenWidth = ScreenUtils.getScreenWidth(context);
        // The available width is the screen width less 20dp, converted to pixels.
        int mSceneryWidth = mScreenWidth - DensityUtils.dip2px(context, 20);
        if (img_width == 0) {
            img_width = 1;
        }

        // Integer arithmetic truncates: with 1020px available, an 800x600 picture gets 600 * 1020
        // / 800 = 765px. A width of 0 is treated as 1 so the division cannot throw.
        int mSceneryHeight = (int) (img_height * mSceneryWidth / img_width);

        // Width is MATCH_PARENT and height is fixed; these params assume the image's parent is a
        // LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mSceneryHeight);
        imgView.setLayoutParams(lp);

        img_size[0] = mSceneryWidth;
        img_size[1] = mSceneryHeight;
        return img_size;
    }

    // 回收已加载的图片并清空图片缓存
    public void cleanBitmap() {

        for (Bitmap bm : mBitmaps.values()) {
            // The map is never cleared, so this check keeps repeated calls from recycling the
            // same bitmap twice.
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
                L.e("tag", "清除加载好的图片");
            }
        }

        // The loader is a shared singleton, so this clears memory and disk caches for images
        // loaded anywhere in the app, not only in this list.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
