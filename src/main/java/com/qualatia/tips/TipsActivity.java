/*
 * Lists the tips for one spot in an up-pull-to-load list, under a header with the spot's picture,
 * name, star score and a collect toggle. onCreate calls initView first, because initData writes
 * into the header views it creates. initData then reads the extras and starts the first request.
 * addTips fetches one page at a time through NetTravel and appends each result to both mTipsData
 * and the adapter. That keeps the two lists parallel, so a list position minus 2 is an index into
 * mTipsData. The sort popup resets paging and order and loads again from page 1. On leaving, the
 * caller gets RESULT_OK if the spot ended up collected, or 100 if not.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatia.tips.adpter.TipsAdapter;
import com.qualatia.tips.entity.Tips;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.RedStarBar;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshBase;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Tips
 */
public class TipsActivity extends BasicActivity {

    private static final String TAG = TipsActivity.class.getSimpleName();

    /** 请求码 登录 */
    private static final int LOGIN = 0;

    private PullToRefreshListView mTipsList;
    private TipsAdapter mAdapter;

    private ArrayList<Tips> mTipsData;

    private ImageView mSpotPic, mCollect;

    private TextView mSpotName;
    private RedStarBar mSpotStar;

    private DisplayImageOptions mOptions;

    private View mHeader;

    /**
     * id is the spot code sent with tip and collect requests. selectId is the tip to scroll to
     * after the first successful load.
     */
    private String id, selectId;
    /**
     * page is the last page number requested: 0 before any request, 1 after the first. order is
     * the sort key, set to 1 through 4 by the popup's all/time/digg/collect entries.
     */
    private int page = 0;
    private int order = 1;
    /**
     * Holds spot_type after initData's mapping of 3 to 1 and 4 to 2. It is sent as a string with
     * list and collect requests.
     */
    private int type;
    /**
     * Cache key removed after each successful collect or cancel.
     */
    private String spotCache;
    /**
     * Cleared after the first successful load, so only that load jumps to selectId.
     */
    private boolean isFrist = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        initView();
        initData();
    }

    /**
     * Nonzero means the spot is collected. It picks the header icon, which request the collect
     * button sends, and the result code given to the caller.
     */
    private int isCollect = 0;

    private void initData() {
        LoadingBar.getInstance().show(TipsActivity.this, getString(R.string.loading_msg0));
        Intent intent = getIntent();

        String imgUrl = intent.getStringExtra("url");
        String spotName = intent.getStringExtra("name");
        selectId = intent.getStringExtra("id");
        String score = intent.getStringExtra("star");
        isCollect = intent.getIntExtra("collect", 0);
        id = intent.getStringExtra("spot_code");
        type = intent.getIntExtra("spot_type", 0);
        spotCache = intent.getStringExtra("spot_cache");
        // For example, an incoming spot_type of 4 is sent to the server as type 2, and 3 is sent
        // as 1. Other values pass through unchanged.
        if (type == 3) {
            type = 1;
        } else if (type == 4) {
            type = 2;
        }
        mOptions = Utils.getListOptions();
        if (imgUrl != null) {
            ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(this, imgUrl, 0, 0, false), mSpotPic, mOptions);
        }
        if (spotName != null) {
            mSpotName.setText(spotName);
        }
        // Any parse failure, such as a null or "4.5" score, is swallowed and leaves the star bar
        // at its default.
        try {
            mSpotStar.setScore(Integer.parseInt(score));
        } catch (Exception e) {

        }
        if (isCollect != 0) {
            mCollect.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tips_collect_t));
        } else {
            mCollect.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.tips_collect));
        }
        // Must exist before addTips, because the request callback appends to it.
        mTipsData = new ArrayList<Tips>();
        addTips();
    }

    public void addTips() {
        // The page is advanced before the request is sent, and requestPage remembers which page
        // this call asked for.
        page++;
        final int requestPage = page;
        String token = ConfigUtils.getUserToken(this);
        String tokenSecret = ConfigUtils.getUserTokenSecret(this);
        // If either credential is missing, both are sent as empty strings.
        if (token == null || tokenSecret == null) {
            token = "";
            tokenSecret = "";
        }
        NetTravel travel = new NetTravel(this);
        L.d(TAG, "id:" + id + "\ntype:" + type + "\norder:"
                + order + "\npage:" + page);
        travel.getTipsList(token, tokenSecret, id, "" + page, "" + type, "" + order, new NetTravel.RequestCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(int errorCode, Object data, String... params) {
                // The refresh indicator and loading bar are cleared on success and failure alike.
                mTipsList.onRefreshComplete();
                LoadingBar.getInstance().remove();
                if (errorCode == 1) {
                    ArrayList<Tips> tips = (ArrayList<Tips>) Utils.cast(data);
                    // The same page goes into mTipsData and the adapter, keeping list positions
                    // and data indices in step.
                    mTipsData.addAll(tips);
                    L.d(TAG, mTipsData.toString());
                    mAdapter.addData(tips);
                    mAdapter.notifyDataSetChanged();
                    if (isFrist) {
                        ((ListView) mTipsList.getRefreshableView()).setSelection(getPositionById(selectId) + 2); // 跳转到指定item
                        isFrist = false;
                    }
                } else {
                    // Rolls back only if page has not moved since this request. For example, if
                    // page-3 fails after a sort reset has set page to 1, page stays 1 rather than
                    // dropping to 0.
                    if (page == requestPage) {
                        page--;
                    }
                    Utils.netError(TipsActivity.this, errorCode);
                }
            }
        });
    }

    // 根据id获取指定postion
    public int getPositionById(String id) {
        // Linear search by getId. It returns 0 for a null or empty list and also when no tip
        // matches.
        int i = 0;
        if (mTipsData == null || mTipsData.size() == 0) {
            return i;
        }
        for (int index = 0; index < mTipsData.size(); index++) {
            if (mTipsData.get(index).getId().equals(id)) {
                return index;

            }
        }
        return i;
    }

    @SuppressWarnings("unused")
    private void initView() {
        View bar = findViewById(R.id.player_bar);
        setPlayerView(bar);
        mHeader = View.inflate(this, R.layout.include_tips_header, null);
        View mBack = mHeader.findViewById(R.id.tips_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same result codes as onBackPressed: RESULT_OK when collected, 100 otherwise.
                if (isCollect != 0) {
                    setResult(RESULT_OK);
                } else {
                    setResult(100);
                }
                finish();
            }
        });
        View mOrder = mHeader.findViewById(R.id.tips_order);
        mOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu(v);
            }
        });
        mSpotName = (TextView) mHeader.findViewById(R.id.tips_title);
        mSpotStar = (RedStarBar) mHeader.findViewById(R.id.tips_star);
        mCollect = (ImageView) mHeader.findViewById(R.id.tips_collect);
        mCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String token = ConfigUtils.getUserToken(TipsActivity.this);
                String tokenSecret = ConfigUtils.getUserTokenSecret(TipsActivity.this);
                // Without stored credentials, the button only opens LoginActivity and sends no
                // request.
                if (token == null || tokenSecret == null) {
                    Intent intent = new Intent(TipsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                LoadingBar.getInstance().loading(TipsActivity.this,
                        getResources().getString(R.string.loading_msg0));
                NetTravel travel = new NetTravel(TipsActivity.this);
                // Sends collectCancel or collect depending on the current state. Only a successful
                // reply (errorCode 1) flips isCollect, swaps the icon and removes spotCache.
                if (isCollect != 0) {
                    travel.collectCancel(token, tokenSecret, id, type + "", new NetTravel.RequestCallback() {

                        @Override
                        public void onResult(int errorCode, Object data, String... params) {
                            LoadingBar.getInstance().remove();
                            if (errorCode == 1) {
                                isCollect = 0;
                                mCollect.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.tips_collect));
                                CacheManager.removeCache(TipsActivity.this, spotCache);// 收藏后删除缓存
                            } else {
                                Toast.makeText(TipsActivity.this, "取消收藏失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    travel.collect(token, tokenSecret, id, type + "", new NetTravel.RequestCallback() {

                        @Override
                        public void onResult(int errorCode, Object data, String... params) {
                            LoadingBar.getInstance().remove();
                            if (errorCode == 1) {
                                isCollect = 1;
                                mCollect.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.tips_collect_t));
                                CacheManager.removeCache(TipsActivity.this, spotCache);// 收藏后删除缓存
                            } else {
                                Toast.makeText(TipsActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

            }
        });
        mTipsList = (PullToRefreshListView) findViewById(R.id.tips_list);
        // Only pulling at the end is enabled, so onPullUpToRefresh is the normal path.
        // onPullDownToRefresh resets page to 0 but clears neither mTipsData nor the adapter.
        mTipsList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 只能上拉加载更多
        mTipsList.setFooterText("见证奇迹的时刻", "见证奇迹的时刻", "见证奇迹的时刻");
        mTipsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                addTips();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                addTips();
            }
        });
        mTipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below 2 are ignored, and the bounds check covers clicks on rows with
                // no loaded tip. For example, position 5 opens mTipsData index 3.
                if (position >= 2) {
                    if (mTipsData == null || mTipsData.size() <= position - 2) {
                        return;
                    }
                    Intent intent = new Intent(TipsActivity.this, TipsDetailActivity.class);
                    intent.putExtra("TipsId", mTipsData.get(position - 2).getId());
                    // A tip with a spotId is opened with spot_type 4 and that spotId. Otherwise it
                    // gets spot_type 3 and its rid.
                    if (!TextUtils.isEmpty(mTipsData.get(position - 2).getSpotId())) {
                        intent.putExtra("spot_type", 4);
                        intent.putExtra("spot_code", mTipsData.get(position - 2).getSpotId());
                    } else {
                        intent.putExtra("spot_type", 3);
                        intent.putExtra("spot_code", mTipsData.get(position - 2).getRid());
                    }
                    startActivity(intent);
                }

            }
        });
        View mAddTips = findViewById(R.id.tips_add_tips);
        mAddTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TipsActivity.this, AddTravelActivity.class);
                // Forwards the original spot_type extra, not the mapped type, so an incoming 3 is
                // still passed as 3.
                intent.putExtra("spot_type", getIntent().getIntExtra("spot_type", 0));
                intent.putExtra("spot_code", id);
                startActivity(intent);
            }
        });

        mSpotPic = (ImageView) mHeader.findViewById(R.id.tips_spot_pic);
        mTipsList.getRefreshableView().addHeaderView(mHeader);
        mAdapter = new TipsAdapter(this);
        mTipsList.setAdapter(mAdapter);
    }

    private void menu(View view) {

        // Each of the four entries runs the same steps and differs only in the order value, 1
        // through 4. It dismisses the popup, shows the loading bar, sets page to 0 so addTips asks
        // for page 1, clears both lists, re-adds the header and loads.
        View v = View.inflate(this, R.layout.include_tips_sort, null);
        View all = v.findViewById(R.id.sort_all);
        View time = v.findViewById(R.id.sort_time);
        View digg = v.findViewById(R.id.sort_digg);
        View collect = v.findViewById(R.id.sort_collect);
        // The popup is 126 by 170 dp, converted to pixels for this screen.
        final PopupWindow mPopWindow = new PopupWindow(v, ScreenUtils.dip2px(this, 126), ScreenUtils.dip2px(this, 170));
        all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                LoadingBar.getInstance().show(TipsActivity.this, TipsActivity.this.getString(R.string.loading_msg0));
                page = 0;
                order = 1;
                // Both lists are cleared together so positions stay aligned with mTipsData when
                // the new order arrives.
                mTipsData.clear();
                mAdapter.clear();
                ((ListView) mTipsList.getRefreshableView()).removeHeaderView(mHeader);
                ((ListView) mTipsList.getRefreshableView()).addHeaderView(mHeader);
                addTips();
            }
        });
        time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                LoadingBar.getInstance().show(TipsActivity.this, TipsActivity.this.getString(R.string.loading_msg0));
                page = 0;
                order = 2;
                mTipsData.clear();
                mAdapter.clear();
                ((ListView) mTipsList.getRefreshableView()).removeHeaderView(mHeader);
                ((ListView) mTipsList.getRefreshableView()).addHeaderView(mHeader);
                addTips();
            }
        });
        digg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                LoadingBar.getInstance().show(TipsActivity.this, TipsActivity.this.getString(R.string.loading_msg0));
                page = 0;
                order = 3;
                mTipsData.clear();
                mAdapter.clear();
                ((ListView) mTipsList.getRefreshableView()).removeHeaderView(mHeader);
                ((ListView) mTipsList.getRefreshableView()).addHeaderView(mHeader);
                addTips();
            }
        });
        collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                LoadingBar.getInstance().show(TipsActivity.this, TipsActivity.this.getString(R.string.loading_msg0));
                page = 0;
                order = 4;
                mTipsData.clear();
                mAdapter.clear();
                ((ListView) mTipsList.getRefreshableView()).removeHeaderView(mHeader);
                ((ListView) mTipsList.getRefreshableView()).addHeaderView(mHeader);
                addTips();
            }
        });
        // A background drawable, together with focusable and outside-touchable, lets a tap outside
        // the popup dismiss it.
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_popup_bg));
        mPopWindow.setOutsideTouchable(true);
        // Shifted 96 dp to the left of the anchor.
        mPopWindow.showAsDropDown(view, -ScreenUtils.dip2px(this, 96), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same page name as in onResume, so analytics pairs the start and end of this screen.
        MobclickAgent.onPageEnd("Tips列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Tips列表");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // Reports the collect state to the caller before the default back handling finishes the
        // activity.
        if (isCollect != 0) {
            setResult(RESULT_OK);
        } else {
            setResult(100);
        }
        super.onBackPressed();
    }
}
