/*
 * Shows one travel post with its pictures, author, publish time, text and location, plus its paged
 * comment list, and lets the user post a comment or reply to one. The post either arrives as a
 * Serializable in the launching Intent and is rendered directly in initData, or is fetched by
 * feed_id in getDetail, whose success path renders it in initDataNotify and then calls initEvent
 * and startFunction itself, since both do nothing while journey is null. Comment pages are
 * appended to mCommentList, which CommentAdapter shares, and mHandler refreshes the comment
 * section after each load. On back, the list position and the updated comment count go back to the
 * caller with RESULT_JOURNEY_DETAIL.
 */
package com.qualatia.tips;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualatia.tips.adpter.CommentAdapter;
import com.qualatia.tips.adpter.SceneryAdapter;
import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.entity.Comment;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.JsonUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.TitleUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshBase;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旅途详情
 */
public class JourneyDetailActivity extends LActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView> {

    /** 旅图正文页的返回码 */
    public static final int RESULT_JOURNEY_DETAIL = 12;

    private ImageView mImgHead;
    private TextView mTvName;
    private TextView mTvPublishTime;
    private TextView mTvJourneyContent;
    private ListView mListView;
    private ListView mLvCommet;
    private EditText mEtComment;
    private LinearLayout mLinComment;
    private LinearLayout mLinLoc;
    private View mBtnEnsure;
    private TextView mTvCommentCount;
    private TextView mTvLoc;

    /**
     * Picture adapter; reassigned once the post's data is known, and onDestroy calls cleanBitmap
     * on it, so both paths of initData assign it before any network reply.
     */
    private SceneryAdapter mAdapter;

    private PullToRefreshScrollView mScrollView;

    /**
     * Null until it comes from the Intent or from a successful travelDetail reply; several
     * handlers guard on it.
     */
    private Journey journey = null;

    /**
     * The same list instance is handed to every CommentAdapter built here, so changes to it show
     * after notifyDataSetChanged. Loaded pages are appended; a freshly posted comment is inserted
     * at index 0.
     */
    private List<Comment> mCommentList = new ArrayList<Comment>();
    private CommentAdapter mCommentAdapter;

    /**
     * Reply target chosen by tapping a comment in startFunction. The empty string is sent for a
     * top-level comment; addComment sets both fields to null after a successful reply.
     */
    private String to_comment_id = "";
    private String to_uid = "";

    /**
     * When true, tapping the avatar does not open OtherInfoActivity.
     */
    private boolean isFromDetail = false;

    /**
     * Stays empty; it only backs the placeholder adapter built in getDetail before the post is
     * fetched.
     */
    private List<Pic> mPicListNotify = new ArrayList<>();
    /**
     * Set before comentSend runs and cleared on each of its early exits and in each of its network
     * callbacks, so a second tap cannot start a parallel request.
     */
    private boolean isCommiting = false; // 用来标识是否正在提交评论
    /**
     * One-shot flag for the scroll-to-top in onWindowFocusChanged.
     */
    private boolean isExecute = true;
    /**
     * Index of the post in the caller's list, read from the Intent and returned unchanged on back.
     */
    private int position;

    /** 评论列表加载后刷新评论区 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An empty result leaves the section's visibility and the pull mode as they were.
            if (!mCommentList.isEmpty()) {
                mLinComment.setVisibility(View.VISIBLE);
                mTvCommentCount.setText("评论 " + mCommentList.size());
                mCommentAdapter.notifyDataSetChanged();
                // Pull-up then triggers onPullUpToRefresh, which loads the next page; pull-down is
                // a no-op.
                mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
    };

    protected void setContentView() {
        setContentView(R.layout.activity_journeydetail);
    }

    /**
     * Looks up the fixed views only; mScrollView is assigned later, in initData, getDetail or
     * initDataNotify.
     */
    protected void initUI() {
        View bar = findViewById(R.id.player_bar);
        setPlayerView(bar);

        mListView = (ListView) getId(R.id.lv_journeydetail);
        mImgHead = (ImageView) getId(R.id.img_head_journeydetail);
        mTvName = (TextView) getId(R.id.tv_user_name_journeydetail);
        mTvPublishTime = (TextView) getId(R.id.tv_publish_timedetail);
        mTvJourneyContent = (TextView) getId(R.id.tv_journey_content_journeydetail);
        mLvCommet = (ListView) getId(R.id.lv_comment_journeydetail);

        mLinComment = (LinearLayout) getId(R.id.lin_comment);
        mEtComment = (EditText) getId(R.id.et_comment_data);
        mBtnEnsure = getId(R.id.btn_comment_ensure);

        mTvCommentCount = (TextView) getId(R.id.tv_comment_count);

        mLinLoc = (LinearLayout) getId(R.id.lin_loc_journeydetail);
        mTvLoc = (TextView) getId(R.id.tv_loc_journeydetail);
    }

    @Override
    protected void initData() {
        TitleUtils titleUtils = new TitleUtils(this);
        // The title-bar back returns the same result as the hardware back key in onKeyDown;
        // comment_count is 0 if the post never loaded.
        titleUtils.showTitleBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putInt("comment_count", journey == null ? 0 : journey.getComment_count());
                intent.putExtras(bundle);
                setResult(RESULT_JOURNEY_DETAIL, intent);
                finish();
            }
        });
        titleUtils.setTitleName("旅图正文");

        Intent intent = getIntent();
        journey = (Journey) intent.getSerializableExtra("journey");
        position = intent.getIntExtra("position", 0);
        isFromDetail = intent.getBooleanExtra("isFromDetail", false); // 判断是否从个人资料页跳转过来的
        L.e("tag", "是否从个人资料页跳进旅图正文页：" + isFromDetail);
        // Without a Serializable journey the page is loaded by the feed_id extra instead.
        if (journey == null) {
            String feed_id = intent.getStringExtra("feed_id");
            getDetail(feed_id); // 获取旅途详情
        } else {
            // journey 由上一页直接传入
            String loc = journey.getLocation();
            // An empty location hides the whole location row rather than showing a blank label.
            if (TextUtils.isEmpty(loc)) {
                mLinLoc.setVisibility(View.GONE);
            } else {
                mTvLoc.setText(loc);
            }

            List<Pic> mPicList = journey.getPicList();
            mAdapter = new SceneryAdapter(this, mPicList, journey.isNew());
            mListView.setAdapter(mAdapter);
            mAdapter.isJounerDetail(true); // 标记为从旅图正文页使用

            final UserInfo user = journey.getUser();

            // The avatar is requested through Utils.getSimpleUrl at 36 by 36.
            ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(getActivity(), user.getPhoto(), 36, 36, true),
                    mImgHead, Utils.getUserIcoOptions());

            String nick = user.getName();
            // 如果用户没有昵称，设置昵称为游客
            if (TextUtils.isEmpty(nick)) {
                mTvName.setText("游客");
            } else {
                mTvName.setText(nick);
            }
            final String uid = user.getUid();

            // The profile link is attached only when the author has a uid and the page was not
            // opened from the profile page.
            if (!TextUtils.isEmpty(uid) && !isFromDetail) {
                mImgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OtherInfoActivity.class);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    }
                });
            }

            mTvPublishTime.setText(journey.getCtime());

            StringBuffer sb = new StringBuffer();
            sb.append(journey.getFeed_content());
            String desc = sb.toString();
            // A leading topic tag is recognised when the text starts with '#' and has a later '#'
            // at index 2 or more. Example: for "#Beach# sunny" the last '#' is at 6, so the
            // clickable span covers [0, 6) and the colour span [0, 7), both '#' included. "##x"
            // fails because its last '#' is at 1.
            if (desc.contains("#") && desc.indexOf("#") == 0 && desc.lastIndexOf("#") > 1) {
                SpannableStringBuilder style = new SpannableStringBuilder(journey.getFeed_content());
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The span's own click only logs; opening the topic page is done by the
                        // TextView listener below.
                        L.d("AskSky", "点击了主题哦~");
                    }
                }, 0, desc.lastIndexOf("#"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#0053C0")), 0, desc.lastIndexOf("#") + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvJourneyContent.setText(style);
                // Any tap on the text, not just on the tag, opens JourneyActivity with the post's
                // topicId.
                mTvJourneyContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(JourneyDetailActivity.this, JourneyActivity.class);
                        intent.putExtra("topicId", journey.getTopicId());
                        startActivity(intent);
                    }
                });
            } else {
                mTvJourneyContent.setText(desc);
            }
            // Must be assigned before initEvent and onWindowFocusChanged, which both dereference
            // it.
            mScrollView = (PullToRefreshScrollView) getId(R.id.sv_journeydetail);

            mCommentAdapter = new CommentAdapter(this, mCommentList);
            mLvCommet.setAdapter(mCommentAdapter);

            // 统计：旅图正文页事件
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("journey_id", journey.getFeed_id());
            // Analytics event for viewing the page, keyed by the post's feed id.
            MobclickAgent.onEvent(this, "tp_lvtu_detail", map);
        }
    }

    /**
     * 
     * @param feed_id
     * @desc:获取旅途详情
     */
    private void getDetail(String feed_id) {
        // Placeholder adapters over empty lists so the views and mAdapter exist while the request
        // is pending.
        mAdapter = new SceneryAdapter(this, mPicListNotify, false);
        mListView.setAdapter(mAdapter);

        mScrollView = (PullToRefreshScrollView) getId(R.id.sv_journeydetail);

        mCommentAdapter = new CommentAdapter(this, mCommentList);
        mLvCommet.setAdapter(mCommentAdapter);

        String oauth_token = ConfigUtils.getUserToken(getActivity());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());

        // The request is made only when both token parts are stored; otherwise nothing is fetched
        // and the page stays empty.
        if (!TextUtils.isEmpty(oauth_token) && !TextUtils.isEmpty(oauth_token_secret)) {
            NetService.travelDetail(getActivity(), feed_id, oauth_token, oauth_token_secret,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            L.e("tag", "获取旅图详情成功：" + response.toString());
                            try {
                                int status = response.getInt("status");
                                String msg = response.getString("msg");
                                // Status 1 is the success case; any other status shows the
                                // server's msg and leaves journey null.
                                if (status != 1) {
                                    ToastUtils.show(getActivity(), msg);
                                } else {
                                    JSONObject jsonData = response.getJSONObject("data");
                                    // The parsed post replaces the null journey, after which
                                    // initDataNotify renders it.
                                    journey = JsonUtils.getJourney(jsonData);

                                    initDataNotify();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            L.e("tag", "获取旅途详情失败");
                        }
                    });
        }
    }

    /**
     * Renders a fetched post the same way initData renders a passed one, then wires events and
     * starts the comment load because those steps were skipped while journey was null. Unlike
     * initData, it attaches no avatar or topic click listener.
     */
    private void initDataNotify() {
        String loc = journey.getLocation();
        if (TextUtils.isEmpty(loc)) {
            mLinLoc.setVisibility(View.GONE);
        } else {
            mTvLoc.setText(loc);
        }

        List<Pic> mPicList = journey.getPicList();
        mAdapter = new SceneryAdapter(this, mPicList, journey.isNew());
        mListView.setAdapter(mAdapter);
        mAdapter.isJounerDetail(true); // 标记为从旅图正文页使用

        UserInfo user = journey.getUser();

        ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(getActivity(), user.getPhoto(), 36, 36, true),
                mImgHead, Utils.getUserIcoOptions());

        String nick = user.getName();
        // 如果用户没有昵称，设置昵称为游客
        if (TextUtils.isEmpty(nick)) {
            mTvName.setText("游客");
        } else {
            mTvName.setText(nick);
        }

        mTvPublishTime.setText(journey.getCtime());

        StringBuffer sb = new StringBuffer();
        sb.append(journey.getFeed_content());
        String desc = sb.toString();
        if (desc.contains("#") && desc.indexOf("#") == 0 && desc.lastIndexOf("#") > 1) {
            SpannableStringBuilder style = new SpannableStringBuilder(journey.getFeed_content());
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    L.d("AskSky", "点击了主题哦~");
                }
            }, 0, desc.lastIndexOf("#"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#0053C0")), 0, desc.lastIndexOf("#") + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvJourneyContent.setText(style);
        } else {
            mTvJourneyContent.setText(desc);
        }
        mScrollView = (PullToRefreshScrollView) getId(R.id.sv_journeydetail);

        mCommentAdapter = new CommentAdapter(this, mCommentList);
        mLvCommet.setAdapter(mCommentAdapter);

        // 统计：旅图正文页事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("journey_id", journey.getFeed_id());
        MobclickAgent.onEvent(this, "tp_lvtu_detail", map);

        // initEvent must run before startFunction's load so the refresh listener is in place when
        // pulls begin.
        initEvent();
        startFunction();
    }

    @Override
    protected void initEvent() {
        // Does nothing before the post is known; initDataNotify calls it again afterwards.
        if (journey != null) {
            mScrollView.setOnRefreshListener(this);

            mBtnEnsure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while a send is in flight is ignored and only logged.
                    if (isCommiting) {
                        L.e("tag", "返回--正在提交评论");
                    } else {
                        isCommiting = true;
                        // The keyboard is hidden before sending; hintSoftKeyboard also scrolls to
                        // the bottom.
                        hintSoftKeyboard();
                        comentSend(); // 评论发布
                    }
                }
            });

            /** 长按举报，非开场动画 */
            if (!journey.isNew()) {
                LinearLayout mLinTop = (LinearLayout) getId(R.id.lin_journey_detail);
                mLinTop.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed, so other long-press
                        // handling may still run.
                        Utils.report(getActivity(), journey.getFeed_id(), 1);
                        return false;
                    }
                });
            }
        }
    }

    @Override
    protected void startFunction() {
        if (journey != null) {
            // Loads the first comment page, with currentPage still 0.
            getCommentList();
            mLvCommet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The click position is used directly as the index into mCommentList, the list
                    // the adapter shows.
                    Comment comment = mCommentList.get(position);
                    UserInfo user = comment.getUser();

                    String nick = user.getName();
                    if (TextUtils.isEmpty(nick)) {
                        mEtComment.setHint("回复游客");
                    } else {
                        mEtComment.setHint("回复" + nick);
                    }
                    // These become the reply target carried by the next comentSend; the hint shows
                    // whose comment is being answered.
                    to_comment_id = comment.getComment_id(); // 被回复评的ID
                    to_uid = user.getUid(); // 被评论者的uid
                }
            });
        }
    }

    /**
     * 举报
     */
    public void report() {
        // Same report call as the long press in initEvent; it needs journey to be non-null.
        Utils.report(getActivity(), journey.getFeed_id(), 1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first window focus only, once the content is laid out; later focus changes
        // keep the scroll position.
        if (hasFocus && isExecute) {
            isExecute = false;
            mScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * 滚动到最底部
     */
    public void goToBottom() {
        // Posting defers the scroll until after pending layout, such as the keyboard closing or
        // the comment list growing.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /** 评论列表当前页 */
    private int currentPage = 0;

    private synchronized void getCommentList() {
        String feed_id = journey.getFeed_id();
        String oauth_token = null;
        String oauth_token_secret = null;
        // The end check reads totalPage from the last item. Example: with totalPage 3, after three
        // successful loads currentPage is 3, so the fourth pull just stops the spinner and shows
        // the no-more-data toast.
        if (!mCommentList.isEmpty()) {
            Comment comment = mCommentList.get(mCommentList.size() - 1);
            int totalPage = comment.getTotalPage();
            if (currentPage >= totalPage) {
                mScrollView.onRefreshComplete();
                ToastUtils.show(getActivity(), getResources().getString(R.string.no_refresh_data));
                return;
            }
        }

        String since_id = null;
        // The request is sent with null token, null secret and a null since_id.
        NetService.commentList(this, feed_id, oauth_token, oauth_token_secret, currentPage, since_id,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.e("tag", "获取评论列表成功：" + response.toString());
                        JsonUtils jsonUtils = new JsonUtils();
                        List<Comment> mList = jsonUtils.getCommentList(response);
                        if (mList != null && !mList.isEmpty()) {
                            // Only the first page replaces the list; later pages are appended
                            // after it.
                            if (currentPage == 0) {
                                mCommentList.clear(); // 如果是刷新,清空前一页的数据,否则追加
                            }
                            mCommentList.addAll(mList);
                            currentPage++;
                        }
                        // The spinner is stopped first, then mHandler updates the count, adapter
                        // and pull mode.
                        mScrollView.onRefreshComplete();
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        L.e("tag", "获取评论列表失败");
                        // Failure only stops the spinner; currentPage is unchanged, so the next
                        // pull retries that page.
                        mScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        L.e("tag", "获取评论列表失败");
                        mScrollView.onRefreshComplete();
                    }
                });
    }

    /** 评论发布 */
    private synchronized void comentSend() {
        // Needs uid, token and secret; if any is missing, LoginActivity is opened and the busy
        // flag is cleared so the button works again.
        String userId = ConfigUtils.getUserUid(getActivity());
        String token = ConfigUtils.getUserToken(getActivity());
        String tokenSecret = ConfigUtils.getUserTokenSecret(getActivity());
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token) || TextUtils.isEmpty(tokenSecret)) {
            next(LoginActivity.class);
            isCommiting = false;
        } else {
            String feed_id = journey.getFeed_id();
            String comment_data = mEtComment.getText().toString().trim();
            // The text is trimmed first, so whitespace-only input counts as empty.
            if (comment_data.isEmpty()) {
                ToastUtils.show(getActivity(), "亲，评论不能为空！");
                isCommiting = false;
            } else {
                final LoadingBar loadingBar = LoadingBar.getInstance();
                loadingBar.loading(getActivity(), "正在提交评论...");
                // to_comment_id and to_uid are empty for a top-level comment or hold the tapped
                // comment's ids for a reply.
                NetService.commentSend(getActivity(), token, tokenSecret, feed_id, comment_data, to_comment_id,
                        to_uid, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                L.e("tag", "评论成功: " + response.toString());
                                JsonUtils jsonUtils = new JsonUtils();
                                // An HTTP success is still checked with isCommentOnSuccess before
                                // the comment is shown and the input cleared.
                                if (!jsonUtils.isCommentOnSuccess(response)) {
                                    ToastUtils.show(getActivity(), "评论失败");
                                } else {
                                    addComment(response);
                                    mEtComment.setText("");
                                }
                                hintSoftKeyboard(); // 关闭软键盘
                                // Each callback clears the busy flag and removes the loading bar,
                                // so the next submit is possible whatever the outcome.
                                isCommiting = false;
                                loadingBar.remove();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString,
                                    Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                L.e("tag", "评论失败statusCode: " + statusCode);
                                L.e("tag", "评论失败responseString: " + responseString);
                                L.e("tag", "评论失败headers: " + headers);
                                L.e("tag", "评论失败throwable: " + throwable);
                                ToastUtils.show(getActivity(), "评论失败");
                                isCommiting = false;
                                loadingBar.remove();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                    JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                L.e("tag", "评论失败statusCode: " + statusCode);
                                L.e("tag", "评论失败responseString: " + errorResponse);
                                L.e("tag", "评论失败headers: " + headers);
                                L.e("tag", "评论失败throwable: " + throwable);
                                ToastUtils.show(getActivity(), "评论失败");
                                isCommiting = false;
                                loadingBar.remove();
                            }
                        });
                // 统计事件
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("journey_id", journey.getFeed_id());
                map.put("comment_desc", comment_data);
                MobclickAgent.onEvent(this, "tp_lvtu_detail_pinglun", map);
            }
        }
    }

    /**
     * 发表或回复评论后添加的评论数据
     * 
     * @param json
     */
    private void addComment(JSONObject json) {
        // Builds the new comment from the send reply instead of reloading the list. The page
        // counters come from the first item, and getCommentList reads its end check from the last
        // item.
        Comment comment = new Comment();
        if (!mCommentList.isEmpty()) {
            comment.setTotalPage(mCommentList.get(0).getTotalPage()); // 设置总页数
            comment.setNowPage(mCommentList.get(0).getNowPage());
        } else {
            // With an empty list the new comment gets totalPage 1 and nowPage 1. Since it is then
            // also the last item, a later getCommentList compares currentPage against 1.
            comment.setTotalPage(1);
            comment.setNowPage(1);
        }
        try {
            JSONObject jsonData = json.getJSONObject("data");
            // Without ctime nothing is added and the count is not increased.
            if (!jsonData.has("ctime")) // 返回数据没有时间等参数时不添加
                return;
            String ctime = jsonData.getString("ctime");
            comment.setCtime(ctime);
            String comment_id = jsonData.getString("comment_id");
            comment.setComment_id(comment_id);
            String comment_data = jsonData.getString("comment_data");
            comment.setComment_data(comment_data);

            JSONObject jsonUser = jsonData.getJSONObject("user");
            UserInfo user = new UserInfo();
            String uid = jsonUser.getString("uid");
            user.setUid(uid);
            String uname = jsonUser.getString("uname");
            user.setName(uname);
            int sex = jsonUser.getInt("sex");
            user.setSex(sex + "");
            String photo = jsonUser.getString("photo");
            user.setPhoto(photo);

            comment.setUser(user);

            // A missing touser object throws; the catch below only prints it, and the comment is
            // still added with the fields read so far.
            JSONObject jsonToUser = jsonData.getJSONObject("touser");
            String toUid = jsonToUser.getString("uid");
            comment.setAtUserId(toUid);
            jsonToUser.getString("photo");
            String toUname = jsonToUser.getString("uname");

            // An empty target name becomes 游客, both as the stored at-name and in the reply prefix
            // below.
            if (TextUtils.isEmpty(toUname)) {
                toUname = "游客";
                comment.setAtUserName(toUname);
            }

            // A non-empty target uid marks a reply. Example: target "Tom" and text "hi" give
            // "回复@Tom: hi". The reply target is then cleared and the hint reset, so the next send
            // is top-level.
            if (!TextUtils.isEmpty(toUid)) {
                comment.setComment_data("回复@" + toUname + ": " + comment_data);
                to_uid = null;
                to_comment_id = null;
                mEtComment.setHint("我也来说一句");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is the first comment, so the section is revealed and pull-up enabled, as mHandler
        // does after a load.
        if (mCommentList.isEmpty()) {
            mLinComment.setVisibility(View.VISIBLE);
            mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }

        mCommentList.add(0, comment);
        mTvCommentCount.setText("评论  " + mCommentList.size());
        mCommentAdapter.notifyDataSetChanged();
        // The incremented count is what the back handlers return to the caller.
        journey.setComment_count(journey.getComment_count() + 1);
    }

    /**
     * 隐藏软键盘
     */
    private void hintSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called both before sending and after a successful send; goToBottom runs only when the
        // input method is active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            goToBottom();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The load is posted 10 ms later on a main-thread Handler instead of running inside the
        // pull callback.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCommentList();
            }
        }, 10);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and pause pair with the page start and resume in onResume, under the same page
        // name.
        MobclickAgent.onPageEnd("旅途详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("旅途详情");
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of the back key is handled, so a held key does not finish twice;
        // the result matches the title-bar back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putInt("comment_count", journey == null ? 0 : journey.getComment_count());
            intent.putExtras(bundle);
            setResult(RESULT_JOURNEY_DETAIL, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the picture adapter's bitmaps; mAdapter has been assigned in both paths of
        // initData.
        mAdapter.cleanBitmap();
    }
}
