/*
 * Shows collected scenic spots, one row each, with a photo, a name and a star image for the score.
 * Each newly inflated row gets its photo height fixed once, at a 600:240 ratio of the available
 * width, and recycled rows keep those params. getView then calls setData for every position.
 * setData loads the photo, sets the name and turns the text score into a whole number that
 * setGrade maps to one of five star images.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.SpotCollected;
import com.qualatia.tips.utils.DensityUtils;
import com.qualatia.tips.utils.ImageLoadUtils;
import com.qualatia.tips.utils.ScreenUtils;

import java.util.List;

public class SpotCollectedAdapter extends BaseAdapter {


    private Context context;
    private List<SpotCollected> mList;

    /**
     * 用来设定图片宽高比例的宽和高
     */
    private int img_width = 600;
    /**
     * Only the ratio between these two matters: the height is width * 240 / 600.
     */
    private int img_height = 240;

    public SpotCollectedAdapter(Context context, List<SpotCollected> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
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
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spot_collected, null);
            mHolder = new ViewHolder();
            mHolder.mImgSpot = (ImageView) convertView.findViewById(R.id.img_spotcollected);
            mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name_spotcollected);
            mHolder.mImgScore = (ImageView) convertView.findViewById(R.id.img_score_spotcollected);

            // Sized only at inflation, because the width depends on the screen, not the row, and
            // recycled views keep their params.
            initImageViewHeight(mHolder.mImgSpot);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        setData(mHolder, position);

        return convertView;
    }

    private void setData(ViewHolder mHolder, int position) {

        SpotCollected spotCollected = mList.get(position);

        ImageLoadUtils loadUtils = ImageLoadUtils.getLoadUtils();

        loadUtils.load(spotCollected.getPhoto(), mHolder.mImgSpot);
        mHolder.mTvName.setText(spotCollected.getScenic_region_name());

        int score = 0;
        String _score = spotCollected.getScore();
        if (!TextUtils.isEmpty(_score)) {
            // The double is truncated, not rounded, so "4.7" gives 4 stars. A non-numeric score
            // throws NumberFormatException out of getView, and an empty or null one keeps 0.
            score = (int) Double.parseDouble(_score);
        }
        setGrade(mHolder.mImgScore, score);
    }

    /**
     * 设定景区星级
     */
    private void setGrade(ImageView v, int score) {

        // Scores outside 1 to 5, including the default 0, clear the image.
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
                // Clearing here keeps a recycled row from showing the previous spot's stars.
                v.setImageDrawable(null);
                break;
        }
    }

    /**
     * 设置景区图片尺寸
     */
    private void initImageViewHeight(View v) {

        int screen_width = ScreenUtils.getScreenWidth(context);

        int viewWidth = screen_width - DensityUtils.dip2px(context, 20);
        // Multiplying before dividing keeps precision: 1020px available gives 240 * 1020 / 600 =
        // 408px.
        int viewHeight = img_height * viewWidth / img_width;

        // These RelativeLayout params assume the image's parent in item_spot_collected is a
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);

        v.setLayoutParams(lp);
    }

    class ViewHolder {
        public ImageView mImgSpot;
        public TextView mTvName;
        public ImageView mImgScore;
    }
}
