/*
 * Shows the signed-in user's own journeys in a pull-to-refresh list and posts new ones ahead of
 * the server reply. A pull down resets paging and reloads, and a pull up fetches the next page;
 * both go through getData, which merges server pages into the shared mList behind the adapter. A
 * publish broadcast, received between initData and onDestroy, puts a local placeholder at the top,
 * records it in mSending under a timestamp key and starts UploadJourney. The upload result either
 * swaps the placeholder for the final entry or removes it and saves its text and pictures as a
 * draft.
 */
package com.qualatia.tips.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.adpter.JourneyAdapter;
import com.qualatia.tips.base.LFragment;
import com.qualatia.tips.db.DraftHelp;
import com.qualatia.tips.entity.Draft;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.DateUtils;
import com.qualatia.tips.utils.JsonUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.NetUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.utils.UploadJourney;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshBase;
import com.qualatia.tips.view.album.util.AlbumUtils;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyJourneyFragment extends LFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Action string for the broadcast that carries a new post; the receiver reads the text from
     * "feed_content" and the picture paths from "pics".
     */
    public final static String ACTION_PUBLISH_JOURNEY = "action_publish_journey";
    private PullToRefreshListView mListView;
    private List<Journey> mList = new ArrayList<>();
    private JourneyAdapter mAdapter;
    /**
     * Next page to request, starting at 1. It only advances after a page returns at least one
     * journey, and a pull down resets it, so after pages 1 to 3 have loaded it holds 4.
     */
    private int currentPage = 1;
    /**
     * Posts still uploading, keyed by the timestamp set in addPublishMsg; the upload callbacks
     * hand that key back to find the placeholder row. Entries are removed on either result, and an
     * equal key replaces the earlier entry.
     */
    private HashMap<Long, Journey> mSending = new HashMap<>();

    @Override
    protected void setContentView() {
        setContentView(R.layout.fragment_myjourney);
    }

    @Override
    protected void initUI() {
        mListView = (PullToRefreshListView) getId(R.id.lv_myjourney);
        ListView refreshableView = mListView.getRefreshableView();
    }

    @Override
    protected void initData() {
        //设置适配器
        mAdapter = new JourneyAdapter(getActivityFrag(), mList);
        mAdapter.inCenter();
        mListView.setAdapter(mAdapter);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_PUBLISH_JOURNEY);
        // Registered on the host activity, so it has to be matched by the unregister in onDestroy,
        // or the receiver outlives this fragment.
        getActivityFrag().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void initEvent() {
        mListView.setOnRefreshListener(this);
    }

    @Override
    protected void startFunction() {
        getData();
    }

    private void bold(TextView tv){
        //设置加粗
        TextPaint paint = tv.getPaint();
        paint.setFakeBoldText(true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The work runs 10 ms later rather than inside the refresh callback; without a network the
        // spinner is stopped here, since no request will end it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NetUtils.checkNetworkAvailable(getActivityFrag())) {
                    ToastUtils.show(getActivityFrag(), "无网络连接");
                    mListView.onRefreshComplete();
                } else {
                    // Going back to page 1 makes the success handler clear the list instead of
                    // appending, so a pull down replaces all rows.
                    currentPage = 1;
                    getData();
                }
            }
        }, 10);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivityFrag().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unlike a pull down, currentPage is kept, so the next page is appended.
                if (!NetUtils.checkNetworkAvailable(getActivityFrag())) {
                    ToastUtils.show(getActivityFrag(), "无网络连接");
                    mListView.onRefreshComplete();
                } else {
                    getData();
                }
            }
        }, 10);
    }

    /**
     * Both tokens are needed; without them it returns with a toast and does not call
     * onRefreshComplete.
     */
    private synchronized void getData() {
        String oauth_token = ConfigUtils.getUserToken(getActivityFrag());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivityFrag());
        if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret)) {
            ToastUtils.show(getActivityFrag(), "尚未登录");
            return;
        }
        // The total page count is read from the last journey in the list. With a total of 3 and
        // currentPage at 4, no request is sent and the user is told there is no more data. On an
        // empty list no check is made and the request always goes out.
        if (!mList.isEmpty()) {
            Journey journey = mList.get(mList.size() - 1);
            int totalPage = journey.getTotalPage();
            L.e("tag", "总页数：" + totalPage);
            if (currentPage > totalPage) {
                mListView.onRefreshComplete();
                ToastUtils.show(getActivityFrag(), getResources().getString(R.string.no_refresh_data));
                return;
            }
        }
        String since_id = null;
        NetService.myTravel(getActivityFrag(), oauth_token, oauth_token_secret, currentPage, since_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e("tag", "获取我的旅途成功：" + response.toString());
                // This local list shadows the field, which is why the field is reached through
                // MyJourneyFragment.this below.
                List<Journey> mList = JsonUtils.getJourneyList(response);
                // A null or empty page changes nothing: the rows stay and currentPage does not
                // advance, so the same page is asked for next time.
                if (mList != null && !mList.isEmpty()) {
                    // Page 1 means a fresh load, so old rows, including any placeholder still
                    // uploading, are dropped before the new ones go in.
                    if (currentPage == 1) {
                        MyJourneyFragment.this.mList.clear();
                    }
                    MyJourneyFragment.this.mList.addAll(mList);
                    mAdapter.notifyDataSetChanged();
                    currentPage++;
                }
                mListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e("tag", "获取我的旅途失败");
                ToastUtils.show(getActivityFrag(), getResources().getString(R.string.req_faild));
                mListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.e("tag", "获取我的旅途失败");
                ToastUtils.show(getActivityFrag(), getResources().getString(R.string.req_faild));
                mListView.onRefreshComplete();
            }
        });
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_PUBLISH_JOURNEY)) {
                Bundle bundle = intent.getExtras();
                final String feed_content = bundle.getString("feed_content");
                final ArrayList<CharSequence> pics = bundle.getCharSequenceArrayList("pics");
                final Journey journey = addPublishMsg(feed_content, pics);
                List<String> mUrlList = journey.getPicUrls();
                UploadJourney upload = UploadJourney.getInstance();
                // Without pictures the overload without a url list is used and success passes null
                // to publishSuccessed; with pictures the journey returned by the upload becomes
                // the final row.
                if (mUrlList.isEmpty()) {
                    upload.upload(getActivityFrag(), journey.getKey(), feed_content, null, null, new UploadJourney.OnUploadListener() {
                        @Override
                        public void onResult(int code, long key, String msg, Journey journey) {
                            L.d("tag", "(发布旅图无图)结果：" + msg);
                            // Code 0 is the only success value; any other code goes to
                            // publishFailed, which moves the post to drafts.
                            if (code == 0) {
                                publishSuccessed(key, null);
                            } else {
                                publishFailed(key);
                            }
                        }
                    });
                } else {
                    upload.upload(getActivityFrag(), journey.getKey(), feed_content, mUrlList, null, null, new UploadJourney.OnUploadListener() {
                        @Override
                        public void onResult(int code, long key, String msg, Journey journey) {
                            L.d("tag", "(发布旅图带图)结果：" + msg);
                            if (code == 0) {
                                publishSuccessed(key, journey);
                            } else {
                                publishFailed(key);
                            }
                        }
                    });
                }

            }
        }
    };

    private Journey addPublishMsg(String feed_content, ArrayList<CharSequence> pics) {
        Journey journey = new Journey();
        // Paging values are copied from the current first row, or set to 0 on an empty list,
        // because getData reads the total page count from whichever row is last.
        if (!mList.isEmpty()) {
            int totalPage = mList.get(0).getTotalPage();
            int nowPage = mList.get(0).getNowPage();
            journey.setTotalPage(totalPage);
            journey.setNowPage(nowPage);
        } else {
            journey.setTotalPage(0);
            journey.setNowPage(0);
        }
        UserInfo user = new UserInfo();
        user.setUid(ConfigUtils.getUserUid(getActivityFrag()));
        user.setName(ConfigUtils.getUserName(getActivityFrag()));
        journey.setUser(user);
        journey.setComment_count(0);
        journey.setIs_digg(0);
        journey.setDigg_count(0);
        journey.setFeed_content(feed_content);
        List<String> mUrlList = new ArrayList<>();
        journey.setPicUrls(mUrlList);
        List<Pic> mPicList = new ArrayList<>();
        journey.setPicList(mPicList);
        for (int i = 0; i < pics.size(); i++) {
            Pic pic = new Pic();
            pic.setUrl("file://" + pics.get(i).toString());
            mUrlList.add(pics.get(i).toString());
            pic.setWidth(3);
            pic.setHeight(2);
            mPicList.add(pic);
        }
        journey.setIsNew(true);
        mList.add(0, journey);

        // The key is the current timestamp; it is passed to the upload and returned in onResult,
        // so it has to be set before the upload starts.
        journey.setKey(DateUtils.getTimeStamp());
        mSending.put(journey.getKey(), journey);
        mAdapter.notifyDataSetChanged();
        new AlbumUtils(getActivityFrag()).clearData();
        return journey;
    }

    private void publishSuccessed(long key, Journey journey) {
        // Removal is by object, so it finds the placeholder wherever it now sits; if a page-1
        // reload already dropped it, remove does nothing and the entry is still added at the top.
        Journey journey1 = mSending.get(key);
        mList.remove(journey1);
        // A journey without pictures comes back with no copy from the server: its row stays, as sent now.
        if (journey == null) {
            journey1.setPublish_time(DateUtils.getTimeStamp());
            journey = journey1;
        }
        mList.add(0, journey);
        mAdapter.notifyDataSetChanged();
        mSending.remove(key);
    }

    private void publishFailed(long key) {
        // Order on failure: stamp the time, save text and picture paths as a draft, drop the row
        // and forget the key, then show the banner.
        Journey journey = mSending.get(key);
        journey.setPublish_time(DateUtils.getTimeStamp());
        storage(journey);
        mList.remove(journey);
        mAdapter.notifyDataSetChanged();
        mSending.remove(key);
        showFailureWarning();
        // A second adapter refresh runs 2 seconds later, after the banner's animation has started.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        }, 2000);

    }

    private void storage(Journey journey) {
        Draft draft = new Draft();
        draft.setType(0);
        draft.setText(journey.getFeed_content());
        draft.setPics(journey.getPicUrls());
        DraftHelp help = DraftHelp.getInstance(getActivityFrag());
        help.insert(draft);
    }

    private void showFailureWarning() {
        TextView mTvFailure = (TextView) getId(R.id.tv_failure);
        // The banner only animates while it is hidden, so a second failure while it is showing
        // does not restart the fade.
        if (mTvFailure.getVisibility() != View.VISIBLE) {
            mTvFailure.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivityFrag(), R.anim.alpha_appear);
            mTvFailure.startAnimation(anim);
        }

    }
}
