/*
 * Binds a list of ViewSpotCollected entries to list rows. getView inflates item_spot_collected
 * only when no recycled row is passed in, stores its three child views in a ViewHolder kept as the
 * row's tag, and sizes the photo view once. setData then fills the photo, name and star image for
 * the position on every call. The row count comes from the constructor's list. getItem returns
 * null and getItemId returns 0 for every position, so callers must read entries from that list
 * themselves.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.ViewSpotCollected;
import com.qualatia.tips.utils.DensityUtils;
import com.qualatia.tips.utils.ImageLoadUtils;
import com.qualatia.tips.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewSpotCollectedAdapter extends BaseAdapter {
    private Context context;
    private List<ViewSpotCollected> mList = new ArrayList<ViewSpotCollected>();
    /**
     * Ratio of photo width to height (600:240, i.e. 5:2) used by initImageViewHeight to derive the
     * photo height from the available width.
     */
    private int img_width = 600, img_height = 240;

    public ViewSpotCollectedAdapter(Context context, List<ViewSpotCollected> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView and setData are never asked for a position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spot_collected, null);
            mHolder = new ViewHolder();
            mHolder.mImgSpot = (ImageView) convertView.findViewById(R.id.img_spotcollected);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name_spotcollected);
            mHolder.mImgScore = (ImageView) convertView.findViewById(R.id.img_score_spotcollected);

            // Only freshly inflated rows need sizing; a recycled row keeps the layout params set
            // here.
            initImageViewHeight(mHolder.mImgSpot);
            // The tag carries the holder, so recycled rows skip the findViewById lookups.
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for both new and recycled rows, so every shown field is overwritten and no stale
        // data from an earlier position remains.
        setData(mHolder, position);
        return convertView;
    }

    private void setData(ViewHolder mHolder, int position) {
        ViewSpotCollected mViewSpotCollected = mList.get(position);
        ImageLoadUtils mImageLoadUtils = ImageLoadUtils.getLoadUtils();
        mImageLoadUtils.load(mViewSpotCollected.getPhoto(), mHolder.mImgSpot);
        mHolder.mTvName.setText(mViewSpotCollected.getScenic_spots_name());
        try {
            // The score string is parsed as a double and truncated: "4.7" gives 4 stars, "0.5"
            // gives 0, which clears the image. A null or unparseable score throws, and the catch
            // shows one star.
            int score = (int) Double.parseDouble(mViewSpotCollected.getScore());
            setGrade(mHolder.mImgScore, score);
        } catch (Exception e) {
            setGrade(mHolder.mImgScore, 1);
        }
    }

    /**
     * Only 1 to 5 have a drawable. Any other value, such as 0 or 6, clears the image so a
     * recycled row does not keep the previous row's stars.
     */
    private void setGrade(ImageView v, int score) {
        switch (score) {
            case 1:
                v.setImageResource(R.drawable.star_red_1);
                break;
            case 2:
                v.setImageResource(R.drawable.star_red_2);
                break;
            case 3:
                v.setImageResource(R.drawable.star_red_3);
                break;
            case 4:
                v.setImageResource(R.drawable.star_red_4);
                break;
            case 5:
                v.setImageResource(R.drawable.star_red_5);
                break;
            default:
                v.setImageDrawable(null);
                break;
        }
    }

    /**
     * The photo gets the screen width minus 20 dp, at a 600:240 aspect ratio. Example: on a 1080
     * px screen where 20 dp converts to 60 px, the width is 1020 and the height is 1020 * 240 /
     * 600 = 408.
     */
    private void initImageViewHeight(View v) {
        int screen_width = ScreenUtils.getScreenWidth(context);
        int view_width = screen_width - DensityUtils.dip2px(context, 20);
        int view_height = (view_width * img_height) / img_width;
        // Only the height is fixed. The width stays MATCH_PARENT, so the computed width is used
        // just to derive the height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, view_height);
        v.setLayoutParams(lp);
    }

    /**
     * Caches a row's child views so getView finds them once per inflated row.
     */
    class ViewHolder {
        public ImageView mImgSpot;
        public TextView mTvName;
        public ImageView mImgScore;
    }
}
