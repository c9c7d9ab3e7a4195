/*
 * Shows a user's journeys in a list. Each row has an avatar, a name, a publish-time label, an
 * optional location and an optional first picture, and tapping the row's bottom area opens the
 * detail screen. getView reuses rows through a ViewHolder, hides the picture area and rebinds the
 * tap listener, then setData fills the row and shows the picture area when it applies.
 * setPicHeight sizes the picture from a fixed width-to-height ratio, capped by screen height.
 * After inCenter is called once, every later goToDetail also sends an analytics event with the
 * user and journey ids.
 */
package com.qualatia.tips.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatia.tips.JourneyDetailActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.utils.ActivityUtils;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.DateUtils;
import com.qualatia.tips.utils.DensityUtils;
import com.qualatia.tips.utils.ImageLoadUtils;
import com.qualatia.tips.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class MyJourneyAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    /**
     * Read by position in getItem, goToDetail and setData. A null list gives zero rows.
     */
    private List<Journey> mList;

    /**
     * Together with img_height, this forms a fixed 1035:516 ratio that setPicHeight uses to scale
     * the picture height. The ratio is not taken from the loaded image.
     */
    private int img_width = 1035;
    private int img_height = 516;
    /**
     * Starts false and is set only by inCenter, which sets it to true. Nothing resets it on this
     * instance.
     */
    private boolean inCenter = false;

    public MyJourneyAdapter(Context context, List<Journey> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Journey getItem(int position) {
        // Has no bounds handling, so an index outside mList throws.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A new row is inflated and its child views are looked up only once. Recycled rows get
        // their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myjourney, null);
            mHolder = new ViewHolder();
            // 用户头像
            mHolder.mImgHead = (ImageView) convertView.findViewById(R.id.img_head_myjourney);
            // 用户昵称
            mHolder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_user_name_myjourney);
            bold(mHolder.mTvUserName);
            // 发布时间
            mHolder.mTvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time_myjourney);
            bold(mHolder.mTvPublishTime);
            // 图片区域
            mHolder.mRelScenery = (RelativeLayout) convertView.findViewById(R.id.rel_scenery_myjourney);
            mHolder.mImgScenery = (ImageView) convertView.findViewById(R.id.img_scenery_myjourney);
            mHolder.mTvLocTop = (TextView) convertView.findViewById(R.id.tv_loc_top);
            mHolder.mLinLoc = (LinearLayout) convertView.findViewById(R.id.lin_loc_myjourney);
            mHolder.mTvLoc = (TextView) convertView.findViewById(R.id.tv_loc_myjourney);

            mHolder.mRelBottom = (RelativeLayout) convertView.findViewById(R.id.rel_bottom);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Hidden on every bind so a recycled row never shows the previous journey's picture.
        // setData shows it again only when this journey has a picture; for new journeys that
        // happens only after the picture loads.
        mHolder.mRelScenery.setVisibility(View.GONE);
        // A fresh listener is set on each bind because it captures this call's position. Keeping
        // the old one would open a different journey.
        mHolder.mRelBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDetail(position);
            }
        });

        setData(mHolder, position);

        return convertView;
    }

    private void bold(TextView textView) {
    }

    /**
     * One-way switch. After this call, every goToDetail also logs the tp_me_lvtu_detail event.
     */
    public void inCenter() {
        inCenter = true;
    }

    /**
     * 进入旅途详情
     */
    public void goToDetail(int position) {
        Bundle bundle = new Bundle();
        // The Journey at this position is passed as a Serializable extra under the key "journey".
        bundle.putSerializable("journey", mList.get(position));
        ActivityUtils.next(context, JourneyDetailActivity.class, bundle);
        if (inCenter) {
            // The event carries the current user's uid and name from ConfigUtils plus the
            // journey's feed id.
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", ConfigUtils.getUserUid(context));
            map.put("user_name", ConfigUtils.getUserName(context));
            map.put("journey_id", mList.get(position).getFeed_id());
            MobclickAgent.onEvent(context, "tp_me_lvtu_detail", map);
        }
    }

    private void setData(final ViewHolder mHolder, int position) {
        ImageLoadUtils loadUtils = ImageLoadUtils.getLoadUtils();
        Journey journey = mList.get(position);

        String loc = journey.getLocation();
        // A null or empty location hides both the top line and the location block. Otherwise the
        // top line reads "于" + loc + "发布" and the block shows loc alone.
        if (TextUtils.isEmpty(loc)) {
            mHolder.mTvLocTop.setVisibility(View.GONE);
            mHolder.mLinLoc.setVisibility(View.GONE);
        } else {
            mHolder.mTvLocTop.setVisibility(View.VISIBLE);
            mHolder.mLinLoc.setVisibility(View.VISIBLE);
            mHolder.mTvLocTop.setText("于" + loc + "发布");
            mHolder.mTvLoc.setText(loc);
        }

        // getUser must not return null. A null or empty photo URL falls back to the default head
        // image, which also replaces a recycled row's old avatar.
        UserInfo user = journey.getUser();
        String mHeadUrl = user.getPhoto();
        if (mHeadUrl != null && !mHeadUrl.isEmpty()) {
            loadUtils.load(mHeadUrl, mHolder.mImgHead);
        } else {
            mHolder.mImgHead.setImageResource(R.mipmap.ic_default_head);
        }
        mHolder.mTvUserName.setText(user.getName());

        // 新发布的旅途：发送中 / 刚刚 / 发布日期
        if (journey.isNew() && journey.getPublish_time() == 0) {
            mHolder.mTvPublishTime.setText("发送中...");
        } else if (journey.isNew() && System.currentTimeMillis() / 1000 - journey.getPublish_time() < 300) {
            mHolder.mTvPublishTime.setText("刚刚");
        } else if (journey.isNew()) {
            mHolder.mTvPublishTime.setText(DateUtils.getDateToString(journey.getPublish_time()));
        } else {
            // Journeys that are not new show the ctime string as given, with no formatting.
            mHolder.mTvPublishTime.setText(journey.getCtime());
        }

        // getPicList must not return null. An empty list leaves the picture area hidden, as
        // getView set it. Only the first picture is shown.
        List<Pic> mPicList = journey.getPicList();
        if (!mPicList.isEmpty() && !journey.isNew()) {
            // Journeys that are not new are sized and shown before the image arrives.
            setPicHeight(mHolder.mImgScenery);
            mHolder.mRelScenery.setVisibility(View.VISIBLE);
            loadUtils.load(mPicList.get(0).getUrl(), mHolder.mImgScenery);
        } else if (!mPicList.isEmpty() && journey.isNew()) {
            // 图片加载完成后再显示图片区域
            loadUtils.load(mPicList.get(0).getUrl(), mHolder.mImgScenery, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                // A failed or cancelled load leaves the picture area hidden.
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Runs in the loader's completion callback, so the area is sized and shown
                    // only at this point.
                    setPicHeight(mHolder.mImgScenery);
                    mHolder.mRelScenery.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }

    /**
     * 按比例设置图片高度，最高不超过屏幕高度的2/3
     */
    private void setPicHeight(ImageView imgView) {
        int screen_height = ScreenUtils.getScreenHeight(context);
        int mScreenWidth = ScreenUtils.getScreenWidth(context);
        int mSceneryWidth = mScreenWidth - DensityUtils.dip2px(context, 16);
        // Scales the fixed ratio to the available width, then caps the result at two thirds of the
        // screen height. For example, screen width 1080 minus a 48px margin gives 1032, and 516 *
        // 1032 / 1035 = 514 by integer division. With a screen height of 1920 the cap is 1280, so
        // 514 is kept. Multiplying before dividing keeps precision in the integer result.
        int mSceneryHeight = img_height * mSceneryWidth / img_width;
        if (mSceneryHeight > screen_height * 2 / 3) {
            mSceneryHeight = screen_height * 2 / 3;
        }
        // New RelativeLayout params are created here, so the ImageView is expected to sit in a
        // RelativeLayout. The width fills the parent and only the height is computed.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, mSceneryHeight);
        imgView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Holds the child views of one journey row and is stored as the row's tag.
     */
    public class ViewHolder {
        public ImageView mImgHead;
        public TextView mTvUserName;
        public TextView mTvPublishTime;
        public RelativeLayout mRelScenery;
        public ImageView mImgScenery;
        public TextView mTvLocTop;
        public LinearLayout mLinLoc;
        public TextView mTvLoc;
        public RelativeLayout mRelBottom;
    }
}
