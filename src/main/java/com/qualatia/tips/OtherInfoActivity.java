/*
 * Shows another user's profile header above a paged, pull-to-refresh list of that user's journeys,
 * with follow, unfollow, report and private-chat actions. onCreate checks the stored login
 * credentials, initView builds the header and wires every listener, and initData reads the target
 * uid, then starts the profile request (getInfo) and the first journey page (getData). mList is
 * shared with the adapter and currentPage holds the next page to fetch: pull-down resets it to 1
 * so that page replaces the list, while pull-up keeps it so the next page is appended. The follow
 * controls switch state before their request is sent and switch back if the server reports
 * failure.
 */
package com.qualatia.tips;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatia.tips.adpter.JourneyAdapter;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.JsonUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.NetUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshBase;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The activity is its own pull listener, receiving both the pull-down and pull-up gestures from
 * the journey list.
 */
public class OtherInfoActivity extends BasicActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView mListView;
    /**
     * Backing list handed to the adapter in initData; getData clears it when page 1 arrives,
     * appends otherwise, and reads totalPage from its last element to know when paging is done.
     */
    private List<Journey> mList = new ArrayList<Journey>();
    private JourneyAdapter mAdapter;
    private View mTitleBar;
    private TextView mUserTitleName;
    /**
     * Set to the bottom edge of the back button once the window first gains focus, after layout
     * has run.
     */
    private int mTitleHeight;
    private TextView mUserName;
    private TextView mUserDesc;
    private ImageView mUserHead;
    private View mFollow;
    private View mFollowCancel;
    private View mFollowParent;
    private View mSns;
    /**
     * Becomes true only when getInfo reports that the current user already follows this profile.
     */
    private boolean isFollow = false;
    /**
     * Taken from the "uid" intent extra; it stays null when that extra is empty, and then no
     * request is made.
     */
    private String mUid;
    /**
     * Next page to request: it starts at 1, rises by one after each non-empty page, and is reset
     * to 1 by pull-down.
     */
    private int currentPage = 1;
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otherinfo);
        String oauth_token = ConfigUtils.getUserToken(getActivity());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());
        // If either stored credential is missing, the login screen is opened and this one is
        // finished.
        if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret)) {
            next(LoginActivity.class);
            finish();
        }
        initView();
        initData();
    }

    private void initView() {
        mListView = (PullToRefreshListView) getId(R.id.lv_myjourney);
        mTitleBar = findViewById(R.id.user_info_title_bar);
        mUserTitleName = (TextView) findViewById(R.id.user_info_bar_name);
        mListView.setOnRefreshListener(this);
        // The profile header is inflated on its own and added as a list header, so it scrolls
        // together with the journeys instead of staying fixed.
        View head = View.inflate(OtherInfoActivity.this, R.layout.include_other_info_head, null);
        mUserName = (TextView) head.findViewById(R.id.user_info_user_name);
        mUserDesc = (TextView) head.findViewById(R.id.user_info_detail);
        mUserHead = (ImageView) head.findViewById(R.id.user_info_ico);
        mFollow = head.findViewById(R.id.user_info_follow);
        mFollowParent = head.findViewById(R.id.user_info_follow_cancel_parent);
        mFollowCancel = head.findViewById(R.id.user_info_friend_cancel);
        mSns = head.findViewById(R.id.user_info_sns);

        ImageView mImgBack = (ImageView) head.findViewById(R.id.user_info_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        View report = head.findViewById(R.id.user_info_report);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.reportUser(getActivity(), mUid);
            }
        });

        mFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendCreate();
            }
        });
        mFollowCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendCancel();
            }
        });
        mSns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fallback chat title used until a profile with a name has loaded.
                String title = "私聊";
                if (mUserInfo != null && mUserInfo.getName() != null) {
                    title = mUserInfo.getName();
                }
                RongIM.getInstance().startPrivateChat(getActivity(), mUid, title);
            }
        });
        // Added here, before initData calls setAdapter, because older ListView versions reject
        // header views added after an adapter is set.
        mListView.getRefreshableView().addHeaderView(head);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The compact title bar appears once the list has scrolled past its first row and
                // hides again when that row returns; the visibility checks skip redundant calls on
                // every scroll frame.
                if (firstVisibleItem > 0) {
                    if (mTitleBar.getVisibility() == View.GONE) {
                        mTitleBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mTitleBar.getVisibility() == View.VISIBLE) {
                        mTitleBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    protected void initData() {
        String uid = getIntent().getStringExtra("uid");
        // With no uid, neither request runs, but the adapter is still attached so the list shows
        // empty.
        if (!TextUtils.isEmpty(uid)) {

            mUid = uid;
            // When viewing your own profile, both follow controls are hidden; getInfo also skips
            // its follow check in this case.
            if (mUid.equals(ConfigUtils.getUserUid(OtherInfoActivity.this))) {
                mFollow.setVisibility(View.GONE);
                mFollowParent.setVisibility(View.GONE);
            }
            getInfo();
            getData();
        }


        // The adapter wraps mList itself, so changes made in getData show up after
        // notifyDataSetChanged without a new adapter.
        mAdapter = new JourneyAdapter(getActivity(), mList);
        mAdapter.isDetail(true);
        mListView.setAdapter(mAdapter);

    }


    private void getInfo() {
        NetTravel netTravel = new NetTravel(this);
        netTravel.getUserInfo(mUid, new NetTravel.RequestCallback() {
            @Override
            public void onResult(int code, Object obj, String... objs) {
                // Only code 1 fills the header; any other code leaves the layout's default texts
                // and image untouched.
                if (code == 1) {
                    mUserInfo = (UserInfo) Utils.cast(obj);
                    if (!TextUtils.isEmpty(mUserInfo.getName())) {
                        mUserName.setText(mUserInfo.getName());
                        mUserTitleName.setText(mUserInfo.getName());
                    }
                    if (!TextUtils.isEmpty(mUserInfo.getPhoto())) {
                        // Requests a 74×74 variant of the photo.
                        String url = Utils.getSimpleUrl(OtherInfoActivity.this, mUserInfo.getPhoto(), 74, 74, true);
                        ImageLoader.getInstance().displayImage(url, mUserHead, Utils.getUserIcoOptions());
                    }
                    if (!TextUtils.isEmpty(mUserInfo.getIntro())) {
                        mUserDesc.setText(mUserInfo.getIntro());
                    }
                    // An is-follow flag of "1" shows the cancel group instead of the follow
                    // button, except on your own profile.
                    if ("1".equals(mUserInfo.getIsFollow()) &&
                            !mUid.equals(ConfigUtils.getUserUid(OtherInfoActivity.this))) {
                        mFollow.setVisibility(View.GONE);
                        mFollowParent.setVisibility(View.VISIBLE);
                        isFollow = true;
                    }
                }
            }
        });
    }


    private void FriendCreate() {
        // The UI switches to the followed state before the request is sent; a failure result
        // switches it back and shows a toast.
        mFollow.setVisibility(View.GONE);
        mFollowParent.setVisibility(View.VISIBLE);
        NetTravel netTravel = new NetTravel(this);
        netTravel.friendCreate(mUid, new NetTravel.RequestCallback() {
            @Override
            public void onResult(int code, Object obj, String... objs) {
                if (code == 1) {
                    Toast.makeText(OtherInfoActivity.this, "关注成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(OtherInfoActivity.this, "关注失败", Toast.LENGTH_LONG).show();
                    mFollow.setVisibility(View.VISIBLE);
                    mFollowParent.setVisibility(View.GONE);
                }
            }
        });
    }

    private void FriendCancel() {
        // The mirror of FriendCreate: the unfollowed state is shown at once and restored to
        // followed if the server reports failure.
        mFollow.setVisibility(View.VISIBLE);
        mFollowParent.setVisibility(View.GONE);
        NetTravel netTravel = new NetTravel(this);
        netTravel.friendCreateCancel(mUid, new NetTravel.RequestCallback() {
            @Override
            public void onResult(int code, Object obj, String... objs) {
                if (code == 1) {
                    Toast.makeText(OtherInfoActivity.this, "取消关注成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(OtherInfoActivity.this, "取消关注失败", Toast.LENGTH_LONG).show();
                    mFollow.setVisibility(View.GONE);
                    mFollowParent.setVisibility(View.VISIBLE);
                }
            }
        });
    }



    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down starts over from page 1; the list is replaced once that page arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper 10 ms after the gesture. With no network,
                // onRefreshComplete is still called so the pull indicator does not stay spinning.
                if (!NetUtils.checkNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), "无网络连接");
                    mListView.onRefreshComplete();
                } else {
                    currentPage = 1;
                    getData();
                }
            }
        }, 10);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Unlike pull-down, currentPage is left as is, so getData fetches the page after the last
        // one loaded and appends it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NetUtils.checkNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), "无网络连接");
                    mListView.onRefreshComplete();
                } else {
                    getData();
                }
            }
        }, 10);
    }

    /**
     * Loads page currentPage of the user's journeys into mList. Every path through it, and every
     * callback, ends by calling onRefreshComplete so the pull gesture is released.
     */
    private synchronized void getData() {
        String oauth_token = ConfigUtils.getUserToken(getActivity());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());
        if (TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret)) {
            ToastUtils.show(getActivity(), "尚未登录");
        } else {
            // The page bound only applies once something has loaded. Example: totalPage 3, so
            // after page 3 arrives currentPage is 4; the next pull-up sees 4 > 3 and stops with a
            // no-more-data toast.
            if (!mList.isEmpty()) {
                Journey j = mList.get(mList.size() - 1);
                int totalPage = j.getTotalPage();
                L.e("tag", "总页数：" + totalPage);
                if (currentPage > totalPage) {
                    // 已经获取完所有的页
                    mListView.onRefreshComplete();
                    ToastUtils.show(getActivity(), getResources().getString(R.string.no_refresh_data));
                    return;
                }
            }

            // Shared loading bar, removed in the success callback and in both failure callbacks.
            final LoadingBar lb = LoadingBar.getInstance();
            lb.show(getActivity(), getString(R.string.loading_msg0));
            NetService.otherTravel(getActivity(), oauth_token, oauth_token_secret, currentPage,
                    mUid, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            L.e("tag", "获取其他用户旅途成功：" + response.toString());
                            // This local list shadows the field, which is why the field is reached
                            // through OtherInfoActivity.this below.
                            List<Journey> mList = JsonUtils.getJourneyList(response);
                            // A null or empty page changes neither the list nor currentPage, so
                            // the same page is requested again next time.
                            if (mList != null && !mList.isEmpty()) {
                                // Page 1 replaces the existing rows, which is how pull-down
                                // refresh discards stale journeys.
                                if (currentPage == 1)
                                    OtherInfoActivity.this.mList.clear();
                                OtherInfoActivity.this.mList.addAll(mList);
                                mAdapter.notifyDataSetChanged();
                                currentPage++;
                            }
                            lb.remove();
                            mListView.onRefreshComplete();
                        }

                        // Failure with a plain-text body; the JSON-body overload below does the
                        // same cleanup.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            L.e("tag", "获取其他用户旅途失败");
                            lb.remove();
                            ToastUtils.show(getActivity(), getResources().getString(R.string.req_faild));
                            mListView.onRefreshComplete();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            L.e("tag", "获取其他用户旅途失败");
                            lb.remove();
                            ToastUtils.show(getActivity(), getResources().getString(R.string.req_faild));
                            mListView.onRefreshComplete();
                        }
                    });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // getBottom is only meaningful after layout, which is why it is read when focus is
            // gained rather than in onCreate.
            mTitleHeight = findViewById(R.id.user_info_back).getBottom();
        }
    }

    public void back(View v) {
        finish();
    }


}
