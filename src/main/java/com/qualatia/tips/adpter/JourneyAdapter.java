/*
 * Binds a list of travel journeys to feed rows and wires each row's taps to other screens,
 * deletion, likes, sharing and reporting. getView reuses a ViewHolder kept in the row's tag, calls
 * setData to fill the text, images and layout, and then attaches click listeners for that
 * position. setData sizes the scenery picture first, and setContentLoc and setHeadLoc then place
 * the text and avatar from that height. Liking goes through digg, which updates the row at once
 * with zan or cancelZan, sends the request, and then keeps or undoes that change from the reply.
 * The Journey objects in mList are changed in place, so counts and liker lists stay correct when
 * rows are rebound.
 */
package com.qualatia.tips.adpter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatia.tips.JourneyActivity;
import com.qualatia.tips.JourneyDetailActivity;
import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.OtherInfoActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.entity.Share;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.ActivityUtils;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.DensityUtils;
import com.qualatia.tips.utils.ImageLoadUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.ShareUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.DiggImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reads journeys straight from the shared mList by position. getItem and getItemId are
 * not used for that.
 */
public class JourneyAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Passed on to the detail screen as "isFromDetail" and to every DiggsAdapter this adapter
     * creates.
     */
    private boolean isDetail = false;
    /**
     * Once set by isUser(), every bound row shows the delete control and gets its delete listener.
     */
    private boolean isUser = false;
    /**
     * Cleared just before a like request is sent and set again in each response callback, so at
     * most one like request runs at a time.
     */
    private boolean isDiggFlag = true;// blocks repeated digg requests

    private Context context;
    private List<Journey> mList;
    /**
     * Corner radius used when loading the scenery image of a published journey, read once from the
     * item_round_size dimension.
     */
    private int radius;
    /**
     * Set by inCenter(). When true, opening a detail screen also logs an analytics event with the
     * user's id and name.
     */
    private boolean inCenter = false;

    /**
     * The list is kept by reference, not copied. Deleting a journey removes it from this same list
     * that the caller holds.
     */
    public JourneyAdapter(Context context, List<Journey> mList) {
        this.context = context;
        this.mList = mList;
        radius = context.getResources().getDimensionPixelSize(R.dimen.item_round_size);
    }

    public void isDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    public void isUser() {
        this.isUser = true;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the host shows no rows instead of failing.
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

    /**
     * Caches the child views of one inflated row so that a recycled row skips findViewById. Bound
     * listeners capture the holder, not the row view.
     */
    public class ViewHolder {
        /**
         * 左上角头像,在使用的时候应该通过修改头像位置来保证正常显示
         */
        public ImageView mImgHead;
        /** 用户名 */
        public TextView mTvUserName;
        /** 文本内容 */
        public TextView mTvJourneyContent;
        /** 照片 */
        public ImageView mImgScenery;
        /** 照片个数 */
        public TextView mTvPicCount;

        /** 点赞数 */
        public TextView mTvDiggCount;
        public LinearLayout mLinDigg;
        public DiggImageView mImgDigg;

        public TextView mTvLoc;
        public LinearLayout mLinLoc;
        public RelativeLayout mRelLoc;

        public LinearLayout mLinDiggPeople;

        public TextView mTvCommentCount;
        public GridView mGridDiggs;

        public TextView mTvPublishTime;

        /** 图片区域布局 */
        public RelativeLayout mRelScenery;

        /** 分享和删除布局 */
        public RelativeLayout mRelShare;

        /** 上传中 */
        public LinearLayout mLinProgressBar;

        private TextView mTime;

        private View mShare;
        private View mDelete;

        private TextView mTopic;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        if (convertView == null) {
            // Only new rows are inflated. Recycled rows keep their old listeners and visibility,
            // which is why setData and the code below reset each one for the row being bound.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_journey,
                    null);
            mHolder = new ViewHolder();

            mHolder.mImgHead = (ImageView) convertView
                    .findViewById(R.id.img_head_journey);
            mHolder.mTvUserName = (TextView) convertView
                    .findViewById(R.id.tv_user_name_journey);
            mHolder.mTvJourneyContent = (TextView) convertView
                    .findViewById(R.id.tv_journey_content);
            mHolder.mImgScenery = (ImageView) convertView
                    .findViewById(R.id.img_scenery);
            mHolder.mTvPicCount = (TextView) convertView
                    .findViewById(R.id.tv_pic_count);
            mHolder.mTvDiggCount = (TextView) convertView
                    .findViewById(R.id.tv_digg_count_journey);
            mHolder.mLinDigg = (LinearLayout) convertView.findViewById(R.id.lin_digg_journey);
            mHolder.mImgDigg = (DiggImageView) convertView
                    .findViewById(R.id.img_is_digg_journey);
            mHolder.mTvLoc = (TextView) convertView.findViewById(R.id.tv_loc_journey);
            mHolder.mLinLoc = (LinearLayout) convertView.findViewById(R.id.lin_loc_journey);
            mHolder.mTvCommentCount = (TextView) convertView.findViewById(R.id.tv_commentcount_journey);
            mHolder.mGridDiggs = (GridView) convertView.findViewById(R.id.grid_diggs);
            mHolder.mLinProgressBar = (LinearLayout) convertView.findViewById(R.id.lin_upload_progress);
            mHolder.mLinDiggPeople = (LinearLayout) convertView.findViewById(R.id.lin_diggs);
            mHolder.mRelLoc = (RelativeLayout) convertView.findViewById(R.id.Rel_loc_journey);

            mHolder.mTime = (TextView) convertView.findViewById(R.id.journey_update_time);
            mHolder.mShare = convertView.findViewById(R.id.tv_share_journey);
            mHolder.mDelete = convertView.findViewById(R.id.my_travel_delete);
            mHolder.mTopic = (TextView) convertView.findViewById(R.id.tv_journey_content_click);
            convertView.setTag(mHolder);


        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        setData(mHolder, position);

        final Journey journey = mList.get(position);
        // A new journey with publish_time 0 is still uploading. Listeners left over from a
        // recycled row are cleared and the method returns early, so such a row cannot be opened,
        // liked, shared, deleted or reported.
        if (journey.isNew()) {
            if (journey.getPublish_time() == 0) {
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                mHolder.mLinDigg.setOnClickListener(null);
                mHolder.mRelLoc.setOnClickListener(null);
                mHolder.mDelete.setOnClickListener(null);
                mHolder.mShare.setOnClickListener(null);
                mHolder.mImgHead.setOnClickListener(null);
                return convertView;
            }
        }

        // Location types "2", "3" and "4" open the journey list filtered by the matching extra
        // (cityId, rid or spotId) with location_id as its value. Any other type leaves the tap
        // without effect.
        mHolder.mRelLoc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String location_type = journey.getLocation_type();
                String location_id = journey.getLocation_id();

                Intent intent = new Intent(context,JourneyActivity.class);

                if (location_type.equals("2")) {
                    intent.putExtra("cityId",location_id);
                } else if (location_type.equals("3")) {
                    intent.putExtra("rid",location_id);
                } else if (location_type.equals("4")) {
                    intent.putExtra("spotId",location_id);
                } else {
                    return;
                }

                context.startActivity(intent);
            }
        });

        if (isUser) {
            mHolder.mDelete.setVisibility(View.VISIBLE);
            // Deletion asks for confirmation in a dialog first. Only the OK button sends the
            // request.
            mHolder.mDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除

                    //二次确定删除,显示弹出框
                    final Dialog dialog = new Dialog(context, R.style.dialog);
                    View view = View.inflate(context,
                            R.layout.include_main_in_scenic, null);
                    TextView tvHint = (TextView) view
                            .findViewById(R.id.main_in_scenic_text);
                    tvHint.setText("亲，你确定要删除么？删除之后不可恢复哦~");
                    View cancel = view
                            .findViewById(R.id.main_in_scenic_cancel);
                    View ok = view
                            .findViewById(R.id.main_in_scenic_ok);

                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ok.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LoadingBar.getInstance().show(context, context.getString(R.string.loading_msg0));

                            // The feed id is read through the position captured when the row was
                            // bound. On errorCode 1 with a true result, the journey is removed
                            // from mList and the list is redrawn. Any other outcome shows a
                            // failure toast.
                            new NetTravel(context).deleteTravel(mList.get(position).getFeed_id(), new NetTravel.RequestCallback() {
                                @Override
                                public void onResult(int errorCode, Object data, String... params) {
                                    LoadingBar.getInstance().remove();
                                    if (errorCode == 1) {
                                        Boolean flag = Utils.cast(data);
                                        if (flag) {
                                            mList.remove(position);
                                            notifyDataSetChanged();

                                        } else {
                                            Toast.makeText(context, "删除旅途失败！", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "删除旅途失败！", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            // The dialog closes as soon as the request is sent. The loading bar
                            // stays up until the callback removes it.
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(view);
                    dialog.show();
                }
            });
        }

        convertView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Opens the report flow for this feed with type 1. The context must be an Activity
                // for this cast to work.
                Utils.report((Activity) context, mList.get(position).getFeed_id(), 1);
                // Returning true consumes the long press, so the row's click handler, which opens
                // the detail screen, does not run when the finger is lifted.
                return true;
            }
        });


        final ViewHolder holder = mHolder;
        // The like, share, avatar and row listeners look the journey up in mList when tapped,
        // using the position captured at bind time.
        mHolder.mLinDigg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Journey journey = mList.get(position);
                String feed_id = journey.getFeed_id();

                digg(feed_id, holder.mImgDigg, holder.mTvDiggCount, journey, holder);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("journey_id", mList.get(position).getFeed_id());
                // Logs the like tap as an analytics event with the journey id, before the server
                // replies.
                MobclickAgent.onEvent(context, "tp_lvtu_good", map);
            }
        });

        mHolder.mShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Journey journey = mList.get(position);
                Share share = journey.getShare();
                if (share != null) {
                    // Rows whose journey has no Share data ignore the share tap.
                    ShareUtils.getInstance().share(context, share);
                }
            }
        });

        mHolder.mImgHead.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Journey journey = mList.get(position);
                Intent intent = new Intent(context, OtherInfoActivity.class);
                // Opens the author's profile, identified by the uid of the journey's user.
                intent.putExtra("uid", journey.getUser().getUid());
                context.startActivity(intent);
            }
        });

        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goToDetail(position);
            }
        });

        return convertView;
    }

    // 赞
    private synchronized void digg(final String feed_id, final DiggImageView imgDigg, final TextView tvDigg,
                                   final Journey journey, final ViewHolder mHolder) {

        final String oauth_token = ConfigUtils.getUserToken(context);
        final String oauth_token_secret = ConfigUtils.getUserTokenSecret(context);

        if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret)) {
            Intent intent = new Intent(context, LoginActivity.class);
            ((Activity) context).startActivityForResult(intent,
                    51);
            return;
        }

        // A second tap while a request is still running shows a "too frequent" toast and changes
        // nothing.
        if (!isDiggFlag) {
            ToastUtils.show(context, "操作频繁，请稍后再试");
            return;
        }

        if (imgDigg.getZanImgId() == R.mipmap.ic_zan) {
            zan(journey, imgDigg, tvDigg, mHolder);
        } else if (imgDigg.getZanImgId() == R.mipmap.ic_zan1) {
            cancelZan(journey, imgDigg, tvDigg, mHolder);
        }

        isDiggFlag = false;

        NetService.travelDigg(context, oauth_token, oauth_token_secret, feed_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e("tag", "点赞成功：" + response.toString());
                try {
                    int status = response.getInt("status");
                    String msg = response.getString("msg");
                    // A status other than 1 means the server refused. The row is toggled back by
                    // reading its current image, which undoes the change made before the request.
                    if (status != 1) {
                        //点赞失败
                        ToastUtils.show(context, msg);
                        if (imgDigg.getZanImgId() == R.mipmap.ic_zan1) {
                            cancelZan(journey, imgDigg, tvDigg, mHolder);
                        } else if (imgDigg.getZanImgId() == R.mipmap.ic_zan) {
                            zan(journey, imgDigg, tvDigg, mHolder);
                        }
                    } else {
                        JSONObject responseData = response.getJSONObject("data");
                        String tips = responseData.getString("msg");

                        // The server's message in data.msg says which state it now holds. The row
                        // is changed only when its image disagrees with that state. Because of the
                        // change made before the request, a like normally already shows ic_zan1,
                        // and only a log line is written.
                        if (tips.equals("赞成功")) {

                            if (imgDigg.getZanImgId() != R.mipmap.ic_zan1) {
                                //此时是赞，点赞成功
                                zan(journey, imgDigg, tvDigg, mHolder);
                            } else {
                                //此时赞失败，原来是赞的状态
                                L.e("tag","已经点赞");
                            }
                        } else if (tips.equals("取消成功")) {
                            if (imgDigg.getZanImgId() != R.mipmap.ic_zan) {
                                //此时是取消赞，取消赞成功
                                cancelZan(journey, imgDigg, tvDigg, mHolder);
                            } else {
                                //不是取消赞状态，取消赞失败
                                L.e("tag","已经取消点赞");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so a reply missing JSON fields still allows new like
                // taps.
                isDiggFlag = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                //执行点赞失败逻辑
                L.e("tag", "点赞失败");


                // A network or HTTP failure allows taps again and undoes the change made before
                // the request, choosing the direction from the current image.
                isDiggFlag = true;
                //此时根据此时的状态来判断加一还是减一
                if (imgDigg.getZanImgId() == R.mipmap.ic_zan1) {
                    //是赞，取消赞
                    cancelZan(journey, imgDigg, tvDigg, mHolder);
                } else if (imgDigg.getZanImgId() == R.mipmap.ic_zan) {
                    //是取消赞，赞
                    zan(journey, imgDigg, tvDigg, mHolder);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                //执行点赞失败逻辑
                L.e("tag", "点赞失败");


                // Same handling for a failure reported with a JSON body as for one with a plain
                // string body.
                isDiggFlag = true;
                //此时根据此时的状态来判断加一还是减一
                if (imgDigg.getZanImgId() == R.mipmap.ic_zan1) {
                    //是赞，取消赞
                    cancelZan(journey, imgDigg, tvDigg, mHolder);
                } else if (imgDigg.getZanImgId() == R.mipmap.ic_zan) {
                    //是取消赞，赞
                    zan(journey, imgDigg, tvDigg, mHolder);
                }
            }
        });

    }

    /**
     * Marks the journey liked: adds one to the count, sets is_digg to 1, switches the image to
     * ic_zan1 and puts the current user first in the liker list. The grid's adapter holds this
     * same list, which setData made sure is not null, so notifying it shows the new avatar.
     */
    private void zan(Journey journey, DiggImageView imgDigg,
                     TextView tvDigg, ViewHolder mHolder) {
        journey.setDigg_count(journey.getDigg_count() + 1);
        journey.setIs_digg(1);
        tvDigg.setText(String.valueOf(journey.getDigg_count()));
        imgDigg.setZanImg(R.mipmap.ic_zan1);

        UserInfo user = new UserInfo();
        String photo = getMyPhoto();
        L.e("tag", "点赞头像photo：" + photo);
        String uid = ConfigUtils.getUserUid(context);
        user.setUid(uid);
        user.setPhoto(photo);

        // The user's photo comes from the cached profile. It is an empty string when nothing is
        // cached.
        journey.getDiggsList().add(0, user);

        mHolder.mLinDiggPeople.setVisibility(View.VISIBLE);
        BaseAdapter adapter = (BaseAdapter) mHolder.mGridDiggs.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Undoes zan: subtracts one from the count, sets is_digg to 0, switches the image to ic_zan
     * and removes the first liker whose uid matches the current user.
     */
    private void cancelZan(Journey journey, DiggImageView imgDigg,
                           TextView tvDigg, ViewHolder mHolder) {
        // Nothing changes when the stored count is negative. A count of 0 still passes this check.
        if (journey.getDigg_count() >= 0) {
            journey.setDigg_count(journey.getDigg_count() - 1);
            journey.setIs_digg(0);
            tvDigg.setText(String.valueOf(journey.getDigg_count()));
            imgDigg.setZanImg(R.mipmap.ic_zan);

            String uid = ConfigUtils.getUserUid(context);
            List<UserInfo> mDiggsList = journey.getDiggsList();
            for (UserInfo user : mDiggsList) {
                // The loop stops right after the remove, because taking the next step of a
                // for-each over a list it has just changed throws ConcurrentModificationException.
                if (user.getUid().equals(uid)) {
                    mDiggsList.remove(user);
                    break;
                }
            }
            // The liker row is hidden once the last avatar is gone. zan shows it again.
            if (mDiggsList.isEmpty()) {
                mHolder.mLinDiggPeople.setVisibility(View.GONE);
            }
            BaseAdapter adapter = (BaseAdapter) mHolder.mGridDiggs.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    public void inCenter() {
        this.inCenter = true;
    }

    private void goToDetail(int position) {
        // Positions past the end are ignored. A tap on a row whose journey was just deleted cannot
        // open a stale index.
        if (position < mList.size()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("journey", mList.get(position));
            bundle.putBoolean("isFromDetail", isDetail);
            bundle.putInt("position", position);
            // Sends the whole Journey, the isDetail flag and the position, so the detail screen
            // can report back which row it changed.
            ActivityUtils.nextForResult(context, JourneyDetailActivity.class, bundle);

            if (inCenter) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("user_id", ConfigUtils.getUserUid(context));
                map.put("user_name", ConfigUtils.getUserName(context));
                map.put("journey_id", mList.get(position).getFeed_id());
                MobclickAgent.onEvent(context, "tp_me_lvtu_detail", map);
            }
        }
    }

    // 设置数据
    private void setData(ViewHolder mHolder, int position) {
        ImageLoadUtils loadUtils = ImageLoadUtils.getLoadUtils();

        final Journey journey = mList.get(position);
        L.e("tag", "journey: " + journey);

        L.e("tag", "journey.getDiggsList(): " + journey.getDiggsList());

        // A null or empty liker list is replaced with a new ArrayList stored on the journey. zan
        // can then add to it, and the DiggsAdapter below shares that same list.
        if (journey.getDiggsList() != null && !journey.getDiggsList().isEmpty()) {

            mHolder.mLinDiggPeople.setVisibility(View.VISIBLE);
        } else {

            mHolder.mLinDiggPeople.setVisibility(View.GONE);
            List<UserInfo> mDiggsList = new ArrayList<>();

            journey.setDiggsList(mDiggsList);
        }

        //设置旅途id
        String feed_id = journey.getFeed_id();
        // Each bind creates a new DiggsAdapter, so a recycled grid never shows likers from another
        // journey.
        DiggsAdapter mDiggsAdapter = new DiggsAdapter(context, journey.getDiggsList(), feed_id, isDetail);
        mHolder.mGridDiggs.setAdapter(mDiggsAdapter);

        mHolder.mTvCommentCount.setText(String.valueOf(journey.getComment_count()));

        int is_digg = journey.getIs_digg();
        // An is_digg of 0 shows the unliked image and any other value shows the liked one. digg
        // later reads this image to decide which way to toggle.
        if (is_digg == 0) {
            mHolder.mImgDigg.setZanImg(R.mipmap.ic_zan);
        } else {
            mHolder.mImgDigg.setZanImg(R.mipmap.ic_zan1);
        }

        UserInfo user = journey.getUser();
        String mHeadUrl = user.getPhoto(); // 头像地址
        // A null or empty photo URL shows the default avatar. Otherwise a 30x30 variant of the URL
        // is loaded.
        if (mHeadUrl == null || mHeadUrl.isEmpty()) {
            mHolder.mImgHead.setImageResource(R.drawable.user_ico_default);
        } else {

            ImageLoader.getInstance().displayImage(
                    Utils.getSimpleUrl(context, mHeadUrl, 30, 30, true), mHolder.mImgHead,
                    Utils.getUserIcoOptions());
        }
        String nick = user.getName();
        if (TextUtils.isEmpty(nick)) {
            mHolder.mTvUserName.setText(context.getString(R.string.user_default_name));
        } else {
            mHolder.mTvUserName.setText(nick);
        }

        mHolder.mTime.setText(journey.getCtime());
        String desc = journey.getFeed_content();
        // Text is treated as a topic only when it starts with '#' and another '#' appears after
        // index 1. Example: for "#beach# sunny day", lastIndexOf returns 6, so characters 0 to 6
        // ("#beach#") are colored and copied into mTopic.
        if (desc != null && desc.contains("#") && (desc.indexOf("#") == 0) && desc.lastIndexOf("#") > 1) {
            SpannableStringBuilder style = new SpannableStringBuilder(journey.getFeed_content());

            style.setSpan(new ForegroundColorSpan(Color.parseColor("#0053C0")), 0, desc.lastIndexOf("#") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHolder.mTvJourneyContent.setText(style);


            final String str = desc.substring(0, desc.lastIndexOf("#") + 1);

            mHolder.mTopic.setText(str);

            mHolder.mTopic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    int topic = 0;

                    try {
                        // A missing or non-numeric topic id fails to parse and leaves topic at 0,
                        // so the tap does nothing.
                        topic = Integer.parseInt(journey.getTopicId());
                    } catch (Exception e) {
                    }

                    if (topic != 0) {
                        Intent intent = new Intent(context, JourneyActivity.class);
                        intent.putExtra("topicId", journey.getTopicId());
                        intent.putExtra("title", str);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // For plain text the topic view is emptied and made unclickable, clearing any topic
            // link left from a recycled row.
            mHolder.mTvJourneyContent.setText(desc);
            mHolder.mTopic.setText("");
            mHolder.mTopic.setOnClickListener(null);
            mHolder.mTopic.setClickable(false);
        }

        String loc = journey.getLocation();
        if (TextUtils.isEmpty(loc)) {
            mHolder.mLinLoc.setVisibility(View.GONE);
        } else {
            mHolder.mLinLoc.setVisibility(View.VISIBLE);
            mHolder.mTvLoc.setText(loc);
        }

        //如果没有传完，设置滚动条可见
        mHolder.mLinProgressBar.setVisibility(View.GONE);
        if (journey.isNew()) {
            if (journey.getPublish_time() == 0) {
                mHolder.mLinProgressBar.setVisibility(View.VISIBLE);
            }
        }

        List<Pic> mPicList = journey.getPicList();
        // Published journeys take the picture size from the first Pic's stored width and height
        // and load a compressed URL of that size. New local journeys load the original URL and lay
        // out only after the bitmap arrives, using the bitmap's own size.
        if (mPicList != null && !mPicList.isEmpty() && !journey.isNew()) {
            int[] imgSize = setPicHeight(mHolder, mPicList.get(0).getWidth(), mPicList.get(0).getHeight());
            setContentLoc(imgSize[1], mHolder.mTvJourneyContent);
            setHeadLoc(imgSize[1], mHolder.mImgHead);
            mHolder.mTvPicCount.setText(String.valueOf(mPicList.size()));

            String url = loadUtils.getCompressedImgUrl(mPicList.get(0).getUrl(), imgSize[0], imgSize[1]);
            loadUtils.load(url, mHolder.mImgScenery, radius);
        } else if (mPicList != null && !mPicList.isEmpty() && journey.isNew()) {

            loadUtils.load(mPicList.get(0).getUrl(), mHolder.mImgScenery, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    int[] imgSize = setPicHeight(mHolder, bitmap.getWidth(), bitmap.getHeight());
                    setContentLoc(imgSize[1], mHolder.mTvJourneyContent);
                    setHeadLoc(imgSize[1], mHolder.mImgHead);
                    mHolder.mTvPicCount.setText(String.valueOf(mPicList.size()));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        } else {
            // Without pictures, any pending load into this recycled ImageView is cancelled and the
            // image cleared, so a late download cannot show another journey's photo.
            ImageLoader.getInstance().cancelDisplayTask(mHolder.mImgScenery);
            mHolder.mImgScenery.setImageDrawable(null);
            mHolder.mTvPicCount.setText("");
        }

        // Set last so it always shows the current count, including after zan or cancelZan changed
        // it.
        mHolder.mTvDiggCount.setText(String.valueOf(journey.getDigg_count()));
    }

    /*
     * 设置图片高度
     */
    private int[] setPicHeight(ViewHolder mHolder, int img_width, int img_height) {
        // Width is the screen width minus 20dp, and height follows the image's aspect ratio,
        // capped at two thirds of the screen height. Example: a 1080x1920 screen at density 3
        // gives 1020. An 800x600 image gives 1020*600/800 = 765, while a 600x1200 image gives
        // 2040, capped to 1280. img_width must not be 0, since integer division by zero throws
        // ArithmeticException.
        int[] img_size = new int[2];
        int screen_height = ScreenUtils.getScreenHeight(context);
        int mScreenWidth = ScreenUtils.getScreenWidth(context);
        int mSceneryWidth = mScreenWidth - DensityUtils.dip2px(context, 20);
        int mSceneryHeight = mSceneryWidth * img_height / img_width;
        if (mSceneryHeight > screen_height * 2 / 3) {
            mSceneryHeight = screen_height * 2 / 3;
        }
        img_size[0] = mSceneryWidth;
        img_size[1] = mSceneryHeight;
        // The view is given MATCH_PARENT width and the computed height. The width returned in
        // img_size[0] is used only to request a compressed image URL.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mSceneryHeight);
        mHolder.mImgScenery.setLayoutParams(lp);
        return img_size;
    }

    private void setContentLoc(int sceneryHeight, TextView tvContent) {
        // The text's top margin is the picture height minus 10dp, so the text sits 10dp up over
        // the bottom of the picture. It replaces the view's layout params, dropping any rules set
        // in the layout file.
        int marginTop = sceneryHeight - ScreenUtils.dip2px(context, 10);
        int height = LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        lp.topMargin = marginTop;
        tvContent.setLayoutParams(lp);
    }

    private void setHeadLoc(int sceneryHeight, ImageView imgHead) {
        // A 40dp avatar with a top margin 20dp less than the picture height sits centered on the
        // picture's bottom edge, 10dp in from the left.
        int marginTop = sceneryHeight - ScreenUtils.dip2px(context, 20);
        int marginLeft = ScreenUtils.dip2px(context, 10);
        int size = ScreenUtils.dip2px(context, 40);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.topMargin = marginTop;
        lp.leftMargin = marginLeft;
        imgHead.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * 返回点赞时的头像地址，如果有，就从缓存里面取出来，
     * 如果没有，就返回空
     */
    private String getMyPhoto() {
        // The user's own profile is looked up in CacheManager under the key of the user-info
        // request URL, built from the current uid. No network request is made here.
        String mUserCache = "http://v2.api.example" + "/api_v3/User/get_user_info?" + ConfigUtils.getUserUid(context);
        UserInfo info = (UserInfo) CacheManager.getData(context, mUserCache);
        if (info == null) {
            return "";
        } else {
            return info.getPhoto();
        }
    }
}
