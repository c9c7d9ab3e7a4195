/*
 * Runs the app's home screen: an auto-rotating banner pager, three theme tiles and a paged grid of
 * city and spot items. When the device is online, each of these is loaded from the network; when
 * it is offline, each is read from a cache keyed by request URL. onCreate wires the views first,
 * then starts data loading, a location lookup and the chat connection, and last handles a banner
 * passed in the launch intent. Paging state (index, totalPage, nowPage) and the list mData are
 * shared by getData, getDataByCache, the grid adapter, the first-page button and the scroll
 * listener, which asks for the next page when the scroll reaches the bottom. A handler re-posts
 * itself every 5 seconds to rotate banners until onDestroy clears its queue.
 */
package com.qualatia.tips;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.qualatia.tips.chat.ChatUtils;
import com.qualatia.tips.chat.Push;
import com.qualatia.tips.entity.BannerInfo;
import com.qualatia.tips.entity.CityInfo;
import com.qualatia.tips.entity.SearchRecommend;
import com.qualatia.tips.entity.SearchRecommendLabel;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.LocationUtils;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.SharedPreUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.MainScrollView;
import com.qualalia.mapsdk.MapLonlat;
import com.qualalia.mapsdk.MapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BasicActivity, which supplies the setPlayerView, getActivity and next helpers used
 * throughout this class.
 */
public class MainActivity extends BasicActivity {
    /**
     * The only message code MyHandler acts on; each such message advances the banner pager one
     * page and schedules the next.
     */
    private static final int NEXT_BANNERS = 0;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Every grid item loaded so far, appended page by page in order; the grid adapter and click
     * listener index into it by position, and the first-page button clears it before reloading.
     */
    private ArrayList<CityInfo> mData = new ArrayList<CityInfo>();
    private ArrayList<BannerInfo> mBanners = new ArrayList<BannerInfo>();
    /**
     * Page number of the next page to fetch or read from cache; it starts at 1, is advanced only
     * after a page has been appended, and is reset to 1 by the first-page button.
     */
    private int index = 1;
    private GridView mGridView;
    private CityAdapter mAdapter;
    private NetTravel mNetTravel;
    private DisplayImageOptions mOptions;
    private ImageView mTheme1, mTheme2, mTheme3;
    private TextView mTheme1Name, mTheme2Name, mTheme3Name;
    /**
     * Theme labels from the hot-search response; this stays null until a response or cache read
     * sets it, so each tile's click handler checks the size before reading its entry.
     */
    private ArrayList<SearchRecommendLabel> mLabels;
    private ViewPager mPoster;
    private LinearLayout mSearch1, mSearch2;
    private View mSearchBar;
    private View mLoadingBar, mBottomLoadBar;
    /**
     * Bottom edge of the banner pager, captured when the window gains focus; the scroll listener
     * compares the scroll offset against it to decide where the search bar lives.
     */
    private int searchLayoutTop;
    private MainScrollView mScroll;
    private LinearLayout mIndicate;
    private View mSelectPoint;
    private MyHandler mHandler;
    /**
     * Stays false until the first onPageScrolled call, which only sets it; every later call moves
     * the selection dot.
     */
    private boolean isMove = false;
    private View mNewSns;
    /**
     * totalPage and nowPage come from the index response's params; totalPage 0 means the total is
     * not yet known, so getData keeps fetching until both are set and equal.
     */
    private int totalPage = 0;
    private int nowPage = 0;
    /**
     * Set only while location updates are running, so onDestroy can stop them; the location
     * callbacks null it once they have stopped updates themselves.
     */
    private LocationUtils mLocationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must exist before initData, because both the cache and network paths write
        // straight into the adapter, pager and theme views.
        initView();
        initData();
        location();
        connectRong();
        Push.getInstance().monitorNewMsg(getActivity());
        // Runs after loading has started; if the intent carries a banner, this immediately opens
        // that banner's target screen on top of the home screen.
        initBanner();
    }

    /**
     * Requests the hot-search recommendation. A success code caches the whole response and fills
     * the tiles only if at least three labels came back; any other code leaves the tiles as they
     * were.
     */
    private void getThemeByNet() {
        final NetTravel travel = new NetTravel(this);
        travel.getSearchRecommend(new NetTravel.RequestCallback() {

            @Override
            public void onResult(int errorCode, Object data, String... params) {
                if (errorCode == 1) {// 请求成功
                    SearchRecommend recommend = (SearchRecommend) data;
                    // The response is cached under its request URL, which is the same key
                    // getThemeByCache reads and checks for expiry.
                    CacheManager.setData(MainActivity.this, "http://api.scenic-guide.example/api_v3/Index/get_search_hot", recommend);
                    // 保存数据
                    mLabels = recommend.getLabels();
                    // The tile width is the screen width less 20dp. Tile 1 asks for the full width
                    // at 100dp high, and tiles 2 and 3 ask for half of it at 80dp high. For
                    // example, if dip2px gives 60 for 20dp on a 1080px-wide screen, w is 1020, so
                    // tile 1 requests 1020 and the other two request 510.
                    int w = ScreenUtils.getScreenWidth(MainActivity.this)
                            - ScreenUtils.dip2px(MainActivity.this, 20);
                    // With fewer than three labels, neither images nor titles are set, although
                    // mLabels has already been replaced above.
                    if (mLabels != null && mLabels.size() >= 3) {
                        ImageLoader.getInstance().displayImage(Utils.getUrlCut(MainActivity.this, mLabels.get(0).getPic(), w,
                                ScreenUtils.dip2px(MainActivity.this, 100), false), mTheme1,
                                Utils.getListOptions());
                        ImageLoader.getInstance().displayImage(Utils.getUrlCut(MainActivity.this, mLabels.get(1).getPic(), w / 2,
                                        ScreenUtils.dip2px(MainActivity.this, 80), false), mTheme2,
                                Utils.getListOptions());
                        ImageLoader.getInstance().displayImage(Utils.getUrlCut(MainActivity.this, mLabels.get(2).getPic(), w / 2,
                                        ScreenUtils.dip2px(MainActivity.this, 80), false), mTheme3,
                                Utils.getListOptions());

                        mTheme1Name.setText(mLabels.get(0).getTitle());
                        mTheme2Name.setText(mLabels.get(1).getTitle());
                        mTheme3Name.setText(mLabels.get(2).getTitle());
                    }

                }
            }
        });
    }

    /**
     * Offline path for the tiles. A cached response is used only if it exists and has not expired;
     * otherwise this falls back to getThemeByNet. Here all three image URLs are built with the
     * same width w.
     */
    private void getThemeByCache() {
        String cacheUrl = "http://api.scenic-guide.example/api_v3/Index/get_search_hot";
        SearchRecommend recommend = (SearchRecommend) CacheManager.getData(this, cacheUrl);
        if (recommend != null) {
            if (!CacheManager.isOutOfDate(this, cacheUrl)) {
                // 保存数据
                mLabels = recommend.getLabels();
                int w = ScreenUtils.getScreenWidth(MainActivity.this)
                        - ScreenUtils.dip2px(MainActivity.this, 20);
                if (mLabels != null && mLabels.size() >= 3) {
                    ImageLoader.getInstance().displayImage(
                            Utils.getSimpleUrl(MainActivity.this, mLabels.get(0).getPic(), w,
                                    ScreenUtils.dip2px(MainActivity.this, 100), false), mTheme1,
                            Utils.getListOptions());
                    ImageLoader.getInstance().displayImage(
                            Utils.getSimpleUrl(MainActivity.this, mLabels.get(1).getPic(), w,
                                    ScreenUtils.dip2px(MainActivity.this, 80), false), mTheme2,
                            Utils.getListOptions());
                    ImageLoader.getInstance().displayImage(
                            Utils.getSimpleUrl(MainActivity.this, mLabels.get(2).getPic(), w,
                                    ScreenUtils.dip2px(MainActivity.this, 80), false), mTheme3,
                            Utils.getListOptions());

                    mTheme1Name.setText(mLabels.get(0).getTitle());
                    mTheme2Name.setText(mLabels.get(1).getTitle());
                    mTheme3Name.setText(mLabels.get(2).getTitle());
                }
            } else {
                getThemeByNet();
            }
        } else {
            getThemeByNet();
        }
    }

    private void initBanner() {
        // Acts only when the launch intent has the boolean extra banner set to true. The
        // BannerInfo comes from the serializable extra info, and a null info does nothing.
        if (getIntent().getBooleanExtra("banner", false)) {
            final BannerInfo info = (BannerInfo) getIntent().getSerializableExtra("info");

            if (info != null) {
                int type = info.getType();

                // Same routing as the banner pager's click handler: types 1 and 2 open a city by
                // id, types 3 and 4 open a spot and pass the type along, and any other type opens
                // the banner URL in a web view.
                switch (type) {
                    case 2:
                    case 1:
                        // 为城市
                        L.d(TAG, "is city,start CityInfoActivity");
                        Intent intent = new Intent(MainActivity.this, CityInfoActivity.class);
                        intent.putExtra("city_code", info.getId());
                        startActivity(intent);
                        break;
                    case 3:
                    case 4:
                        // 为景区或景点
                        L.d(TAG, "is spot,start SpotInfoActivity");
                        Intent intent2 = new Intent(MainActivity.this, SpotInfoActivity.class);
                        intent2.putExtra("spot_code", info.getId());
                        intent2.putExtra("spot_type", info.getType());
                        startActivity(intent2);
                        break;
                    default:
                        // 跳往活动
                        String oauth_token = ConfigUtils.getUserToken(MainActivity.this);
                        String oauth_token_secret = ConfigUtils
                                .getUserTokenSecret(MainActivity.this);
                        // The stored token and secret are appended after a leading question mark,
                        // so a banner URL ending in /a becomes
                        // /a?oauth_token=T&oauth_token_secret=S for token T and secret S.
                        String url = info.getUrl() + "?oauth_token=" + oauth_token
                                + "&oauth_token_secret=" + oauth_token_secret;
                        Intent intent3 = new Intent(MainActivity.this, WebViewActivity.class);
                        intent3.putExtra("title", info.getTitle());
                        intent3.putExtra("url", url);
                        startActivity(intent3);
                        break;
                }
            }
        }
    }

    /**
     * Shows the global loading dialog first. Whichever path runs must dismiss it: getData does so
     * in its callback, and getDataByCache does so when it finishes reading or hands off to
     * getData.
     */
    private void initData() {
        LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));
        if (Utils.isNetworkConnected(this)) {
            getData();
            getBanners();
            getThemeByNet();
        } else {
            getDataByCache();
            getBannersByCache();
            getThemeByCache();
        }
    }

    /**
     * On success, replaces mBanners with the response list, caches it, installs a fresh adapter
     * and rebuilds the indicator dots, which also starts rotation. Any other code leaves the pager
     * without banners.
     */
    private void getBanners() {
        NetTravel travel = new NetTravel(this);
        travel.getMainBanners(new NetTravel.RequestCallback() {

            @Override
            public void onResult(int errorCode, Object data, String... params) {
                if (errorCode == 1) {
                    // 成功
                    mBanners = (ArrayList<BannerInfo>) Utils.cast(data);
                    CacheManager.setData(MainActivity.this, "http://api.scenic-guide.example/api_v3/Index/get_banners", mBanners);
                    // A new adapter is set instead of notifying the old one, so the pager rebuilds
                    // every page from the replaced list.
                    mPoster.setAdapter(new BannersAdapter());
                    addBannerPoints();
                    // The selection dot stays hidden until banners exist, so an empty pager shows
                    // no dot.
                    mSelectPoint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Offline path for banners, with the same rule as the tiles: use the cache only when it is
     * present and unexpired, and otherwise request from the network.
     */
    private void getBannersByCache() {
        // 从缓存中取数据，设置
        ArrayList<BannerInfo> data = (ArrayList<BannerInfo>) Utils.cast(CacheManager.getData(this,
                "http://api.scenic-guide.example/api_v3/Index/get_banners"));
        if (data != null) {
            if (!CacheManager.isOutOfDate(this, "http://api.scenic-guide.example/api_v3/Index/get_banners")) {
                // 没过期
                mBanners.addAll(data);
                mPoster.setAdapter(new BannersAdapter());
                // 添加指示点
                addBannerPoints();
                mSelectPoint.setVisibility(View.VISIBLE);
            } else {
                getBanners();
            }
        } else {
            getBanners();
        }
    }

    /**
     * Rebuilds one 10dp indicator dot per banner, then starts rotation by posting the first
     * NEXT_BANNERS message 5000 ms ahead.
     */
    private void addBannerPoints() {
        mIndicate.removeAllViews();
        for (int i = 0; i < mBanners.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.main_banner_normal));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ScreenUtils.dip2px(this, 10), ScreenUtils.dip2px(
                    this, 10));
            // Only dots after the first get a 10dp left margin, so each dot starts 20dp after the
            // previous one. BannersChangeListener measures this spacing from the first two
            // children.
            if (i != 0) {
                p.setMargins(ScreenUtils.dip2px(this, 10), 0, 0, 0);
            }
            iv.setLayoutParams(p);
            mIndicate.addView(iv);
        }
        // Rotation messages go through the handler held in mHandler, which is the one onDestroy
        // clears.
        mHandler = new MyHandler(this);
        Message msg = mHandler.obtainMessage();
        msg.what = NEXT_BANNERS;
        mHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Reads cached grid pages starting at index. Each page that exists and has not expired is
     * appended, and the method recurses with index one higher; it stops at the first missing or
     * expired page. If page 1 itself is unusable, it calls getData and returns, leaving that
     * callback to hide the loaders. Otherwise, each level refreshes the grid and hides both
     * loaders as it returns. For example, with pages 1 and 2 fresh and page 3 missing, index ends
     * at 3 and the grid holds two pages.
     */
    private void getDataByCache() {
        final String cacheUrl = "http://api.scenic-guide.example/api_v3/Index/get_index?" + index;
        ArrayList<CityInfo> data = (ArrayList<CityInfo>) Utils.cast(CacheManager.getData(this,
                cacheUrl));

        if (data != null) {// 存在
            // An expired page that is not page 1 appends nothing and falls through to refresh the
            // grid with the pages already read.
            if (!CacheManager.isOutOfDate(this, cacheUrl)) {
                // 没过期
                mData.addAll(data);
                index++;
                L.d(TAG, "从缓存中读取首页内容~");
                getDataByCache();
            } else {
                // 过期
                if (index == 1) {// 没有缓存到
                    getData();
                    return;
                }
            }
        } else {
            // Refreshes before the page-1 check, so the grid is redrawn even when this call then
            // hands off to the network.
            mAdapter.notifyDataSetChanged();
            if (index == 1) {// 没有缓存到
                getData();
                return;
            }
        }
        mAdapter.notifyDataSetChanged();
        mLoadingBar.setVisibility(View.GONE);
        LoadingBar.getInstance().remove();
    }

    private void getData() {
        // Stops with a no-more toast once the last response reported its current page equal to its
        // total. totalPage 0 means unknown, so the check is skipped before the first response and
        // after the first-page button resets it.
        if (totalPage!=0 && totalPage == nowPage) {
            Toast.makeText(this, "没有更多了~", Toast.LENGTH_SHORT).show();
            return;
        }
        mNetTravel = new NetTravel(MainActivity.this);
        // The page number is sent as a string, for example "3" when index is 3.
        mNetTravel.getIndex(index + "", new NetTravel.RequestCallback() {

            @Override
            public void onResult(int errorCode, Object data, String... params) {
                // Both the inline loading bar and the global dialog are hidden whatever the result
                // code, so a failed first load ends with an empty grid and no spinner.
                if (mLoadingBar.getVisibility() == View.VISIBLE)
                    mLoadingBar.setVisibility(View.GONE);
                LoadingBar.getInstance().remove();
                if (errorCode == 1) {// 请求成功
                    // params[1] is read as the total pages and params[2] as the current page. A
                    // response with fewer than three params keeps the previous values, and a
                    // non-numeric value makes parseInt throw NumberFormatException inside the
                    // callback.
                    if(params.length > 2){
                        totalPage = Integer.parseInt(params[1]);
                        nowPage = Integer.parseInt(params[2]);
                    }
                    ArrayList<CityInfo> list = (ArrayList<CityInfo>) Utils.cast(data);
                    mData.addAll(list);
                    // Only pages 1 to 20 are cached, which matches the 20 keys the first-page
                    // button removes; later pages are appended to the grid but not stored.
                    if (index <= 20) {
                        CacheManager.setData(MainActivity.this, "http://api.scenic-guide.example/api_v3/Index/get_index?" + index, list);
                    }
                    // index advances only on success, so a failed page is requested again on the
                    // next scroll to the bottom.
                    index++;

                    mAdapter.notifyDataSetChanged();
                } else {
                    L.d(TAG, "get index error!");
                }
            }
        });
    }

    /**
     * Finds every view and wires every listener but loads no data; the loading and location
     * callbacks that run afterwards rely on these fields being set.
     */
    private void initView() {
        // 初始化PlayerView
        View v = findViewById(R.id.player_bar);
        // Hands the player bar view to the base class.
        setPlayerView(v);

        mSelectPoint = findViewById(R.id.main_banner_choose);
        mIndicate = (LinearLayout) findViewById(R.id.main_poster_indicate);
        // 初次进入时显示的加载栏
        mLoadingBar = findViewById(R.id.main_loading_bar);
        // 主界面的滚动控件
        mScroll = (MainScrollView) findViewById(R.id.main_scroll);
        mScroll.setOnScrollListener(new MainScrollListener());
        // 广告
        mPoster = (ViewPager) findViewById(R.id.main_poster);
        mPoster.setOnPageChangeListener(new BannersChangeListener());
        // 搜索
        mSearch1 = (LinearLayout) findViewById(R.id.main_search_1);
        mSearch2 = (LinearLayout) findViewById(R.id.main_search_2);
        // gridView
        mGridView = (GridView) findViewById(R.id.main_grid);
        // 新消息气泡
        mNewSns = findViewById(R.id.main_new_sns);
        mOptions = Utils.getListOptions();
        mAdapter = new CityAdapter();
        // The adapter reads mData directly, so pages appended later appear once
        // notifyDataSetChanged is called.
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new MyGridClickListener());
        // 加载更多标志
        mBottomLoadBar = findViewById(R.id.main_bottom_loading_bar);
        mSearchBar = findViewById(R.id.main_search_bar);
        // 主题词
        mTheme1 = (ImageView) findViewById(R.id.main_theme_1);
        // Each tile opens LabelActivity with the label id at its own position, and does nothing
        // until mLabels has an entry there.
        mTheme1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLabels != null && mLabels.size() >= 1) {
                    Intent intent = new Intent(MainActivity.this, LabelActivity.class);
                    intent.putExtra("id", mLabels.get(0).getLabelId());
                    startActivity(intent);
                }
            }
        });
        mTheme2 = (ImageView) findViewById(R.id.main_theme_2);
        mTheme2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLabels != null && mLabels.size() >= 2) {
                    Intent intent = new Intent(MainActivity.this, LabelActivity.class);
                    intent.putExtra("id", mLabels.get(1).getLabelId());
                    startActivity(intent);
                }
            }
        });
        mTheme3 = (ImageView) findViewById(R.id.main_theme_3);
        mTheme3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLabels != null && mLabels.size() >= 3) {
                    Intent intent = new Intent(MainActivity.this, LabelActivity.class);
                    intent.putExtra("id", mLabels.get(2).getLabelId());
                    startActivity(intent);
                }
            }
        });
        mTheme1Name = (TextView) findViewById(R.id.main_theme_1_name);
        mTheme2Name = (TextView) findViewById(R.id.main_theme_2_name);
        mTheme3Name = (TextView) findViewById(R.id.main_theme_3_name);

        // 底部按钮
        findViewById(R.id.main_bottom_first_page).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 初始化为首页第一页
                mScroll.scrollTo(0, 0);
                // Acts only when online. It resets paging to page 1 with an unknown total, clears
                // the list, refetches page 1, and deletes cached pages 1 to 20, so a later offline
                // start cannot mix old pages with new ones. Offline, the tap only scrolls to the
                // top.
                if (Utils.isNetworkConnected(MainActivity.this)) {
                    mLoadingBar.setVisibility(View.VISIBLE);
                    index = 1;
                    totalPage = 0;
                    mData.clear();
                    getData();
                    // 清除缓存
                    for (int i = 1 ; i<=20; i++) {
                        CacheManager.removeCache(MainActivity.this, "http://api.scenic-guide.example/api_v3/Index/get_index?"+i);
                    }

                }
            }
        });
        // 足迹
        findViewById(R.id.main_bottom_trip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                next(JourneyActivity.class);
                // The analytics event is logged after navigation starts, on every tap.
                MobclickAgent.onEvent(MainActivity.this, "tp_home_lvtu");
            }
        });
        // 目的地
        findViewById(R.id.main_bottom_city).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断是否登陆
                String uid = ConfigUtils.getUserUid(getActivity());
                String oauth_token = ConfigUtils.getUserToken(getActivity());
                String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());
                // The user counts as logged in only when uid, token and secret are all non-empty;
                // if any one is empty, the tap opens LoginActivity instead.
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(oauth_token)
                        && !TextUtils.isEmpty(oauth_token_secret)) {
                    // 已经登陆
                    next(TravelingActivity.class);
                    MobclickAgent.onEvent(MainActivity.this, "tp_home_ty");
                } else {
                    // 没登陆,跳往登陆界面
                    next(LoginActivity.class);
                }
            }
        });
        // 商店
        findViewById(R.id.main_bottom_shop).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MallAty.class);
                startActivity(intent);
            }
        });
        // 社交
        findViewById(R.id.main_bottom_people).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断是否登陆
                String uid = ConfigUtils.getUserUid(MainActivity.this);
                String oauth_token = ConfigUtils.getUserToken(MainActivity.this);
                String oauth_token_secret = ConfigUtils.getUserTokenSecret(MainActivity.this);
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(oauth_token)
                        && !TextUtils.isEmpty(oauth_token_secret)) {
                    // 已经登陆
                    Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
                    startActivity(intent);
                } else {
                    // 跳往登陆界面
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    // Only this login route, from the profile button, passes the main flag.
                    intent.putExtra("main", true);
                    startActivity(intent);
                }
                // Logged for both branches, whether or not the user is logged in.
                MobclickAgent.onEvent(MainActivity.this, "tp_home_me");
            }

        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the time the window has focus, layout has run, so the pager's bottom is a real value;
        // it is re-read each time focus returns. The unread badge is rechecked here as well.
        if (hasFocus) {
            searchLayoutTop = mPoster.getBottom();
            int UnReadCount = RongIMClient.getInstance().getTotalUnreadCount();
            // The new-message badge is hidden at zero unread and shown for any positive count.
            if (UnReadCount == 0) {
                mNewSns.setVisibility(View.GONE);
            } else {
                mNewSns.setVisibility(View.VISIBLE);
            }
        }

    }

    public void search(View view) {
        // Opens SearchActivity and logs the search event; it takes a View so it has the shape of a
        // click handler.
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        MobclickAgent.onEvent(this, "tp_home_search");
    }

    /**
     * Starts location updates every 2000 ms. A result whose location type is neither 2 nor 4 stops
     * the updates and is processed; results of type 2 or 4 are ignored and updates continue. Any
     * error stops updates and stores 0,0 as the location.
     */
    private void location() {

        LocationUtils locationUtils = new LocationUtils(this);
        mLocationUtils = locationUtils;
        long time_interval = 2 * 1000;
        // The listener captures this final local so it always stops the exact instance it was
        // registered on, even after mLocationUtils has been set to null.
        final LocationUtils finalLocationUtils = locationUtils;
        locationUtils.startLocation(time_interval, new LocationUtils.OnLocationListener() {
            @Override
            public void onSuccess(AMapLocation location) {
                if (location.getLocationType() != 2
                        && location.getLocationType() != 4) {
                    // 定位成功 关闭定位请求
                    finalLocationUtils.stopLocation();
                    finalLocationUtils.onDestroy();
                    mLocationUtils = null;

                    String city = location.getCity();
                    L.e("tag", "首页定位成功：" + city);
                    // An empty city name leaves the previously stored name unchanged.
                    if (!TextUtils.isEmpty(city)) {
                        SharedPreUtils.putCityName(getActivity(), city);
                    }
                    // 定位精度
                    if (!(location.getAccuracy() > 50)) {
                        // 转换坐标
                        MapLonlat lonlat = MapUtils.gdConvert2WGS((float) location.getLongitude(),
                                (float) location.getLatitude());
                        // 记录坐标
                        SharedPreUtils.putLocation(getActivity(), lonlat.getLongitude(), lonlat.getLatitude());

                        // 判断是否在景区
                        NetTravel travel = new NetTravel(MainActivity.this);
                        // Latitude is passed before longitude, each converted to a string.
                        travel.isInScenic(lonlat.getLatitude() + "", lonlat.getLongitude() + "",
                                new NetTravel.RequestCallback() {

                                    @Override
                                    public void onResult(int errorCode, Object data,
                                                         String... params) {
                                        // On success, params[0] is read as the scenic area name
                                        // and params[1] as its id, so the response must carry at
                                        // least two params.
                                        if (errorCode == 1) {
                                            String name = params[0];
                                            String rid = params[1];

                                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(rid)) {
                                                showDialog(name, rid);
                                                // The id is recorded under LastLocationBySpot only
                                                // when both values are non-empty and the dialog is
                                                // shown.
                                                ConfigUtils.setOther(MainActivity.this, "LastLocationBySpot", rid);
                                            }
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorInfo, String errorDetail) {
                finalLocationUtils.stopLocation();
                finalLocationUtils.onDestroy();
                mLocationUtils = null;
                // On failure, 0,0 replaces any previously stored location.
                SharedPreUtils.putLocation(getActivity(), 0.0, 0.0);
            }
        });
    }

    /**
     * Shows a custom-styled dialog asking whether to open the map for the named scenic area.
     * Either button dismisses it, and confirm first opens SpotInfoActivity for the id.
     */
    private void showDialog(String name, final String rid) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.include_main_in_scenic, null);
        TextView tv = (TextView) view.findViewById(R.id.main_in_scenic_text);
        tv.setText("您已进入" + name + "景区范围，是否直接进入景区地图？");
        View cancel = view.findViewById(R.id.main_in_scenic_cancel);
        View ok = view.findViewById(R.id.main_in_scenic_ok);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SpotInfoActivity.class);
                // The spot type is fixed at 3 here, unlike the banner and grid routes, which pass
                // the item's own type.
                intent.putExtra("spot_type", 3);
                intent.putExtra("spot_code", rid);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // 检测未读信息
        int UnReadCount = RongIMClient.getInstance().getTotalUnreadCount();
        if (UnReadCount == 0) {
            mNewSns.setVisibility(View.GONE);
        } else {
            mNewSns.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears every queued rotation message, stops location if it is still running, then
        // disconnects chat and clears the shared connected flag so the next connectRong connects
        // again.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mLocationUtils != null) {
            mLocationUtils.stopLocation();
            mLocationUtils.onDestroy();
            mLocationUtils = null;
        }
        RongIM.getInstance().disconnect();
        ChatUtils.getInstance().setIsConnect(false);
        L.e("tag", "断开融云连接");
    }

    /**
     * Connects only when ChatUtils reports no connection. Result code 1 is logged and code 5 shows
     * a no-network toast; every other code is ignored.
     */
    private void connectRong() {
        ChatUtils chatUtils = ChatUtils.getInstance();
        if (!chatUtils.isConnect()) {
            chatUtils.connectRongYun(getActivity(), new ChatUtils.OnConnectListener() {

                @Override
                public void onResult(int code, String msg) {
                    switch (code) {
                        case 1:
                            L.e("tag", "连接融云成功");
                            break;

                        case 5:
                            // 无网络
                            ToastUtils.show(getActivity(), "无网络，连接失败");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Grid adapter reading straight from mData; every item id is 0.
     */
    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            L.d(TAG, "position:" + position);
            CityInfo item = mData.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(MainActivity.this, R.layout.item_city_info, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The picture URL last bound to a row view is stored under key1. When a recycled row
            // is bound to the same picture again, the image load and name update are skipped,
            // which avoids reloading images on each notifyDataSetChanged.
            if (convertView.getTag(R.id.key1) == null
                    || !convertView.getTag(R.id.key1).equals(item.getPic())) {
                // Images are requested square at a quarter of the screen width, for example 270 by
                // 270 on a 1080px screen.
                int w = ScreenUtils.getScreenWidth(MainActivity.this) / 4;
                ImageLoader.getInstance().displayImage(
                        Utils.getSimpleUrl(MainActivity.this, item.getPic(), w, w, false),
                        holder.cityIco, mOptions);
                holder.cityName.setText(item.getName());
            }
            // Stored after binding, so the next getView for this row has the URL to compare
            // against.
            convertView.setTag(R.id.key1, item.getPic());

            return convertView;
        }

        private class ViewHolder {
            private ImageView cityIco;
            private TextView cityName;

            ViewHolder(View v) {
                cityIco = (ImageView) v.findViewById(R.id.item_recommend_city_bg);
                cityName = (TextView) v.findViewById(R.id.item_recommend_city_name);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through exitBy2Click; the method returns false for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * Static, so it is shared by every instance of this activity and is reset only by the timer or
     * by process exit.
     */
    private static Boolean isExit = false;

    /**
     * The first back press sets isExit and schedules a timer that clears it 2000 ms later on the
     * timer's own thread. A second press within that window finishes the activity and ends the
     * process with System.exit(0).
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Builds banner pages on demand from mBanners; isViewFromObject relies on instantiateItem
     * returning the page view itself as its key.
     */
    private class BannersAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the page view that instantiateItem added, so pages the pager drops are
            // released from the container.
            container.removeView((View) object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = View.inflate(MainActivity.this, R.layout.item_main_banner, null);
            ImageView iv = (ImageView) v.findViewById(R.id.item_banner_iv);
            final BannerInfo info = mBanners.get(position);

            // Width is three quarters of the screen, computed with integer division first: a
            // 1080px screen gives 270 times 3, which is 810, and 1081 gives the same. Height is
            // 200dp.
            int w = ScreenUtils.getScreenWidth(MainActivity.this) / 4 * 3;
            ImageLoader.getInstance().displayImage(
                    Utils.getSimpleUrl(MainActivity.this,
                            info.getPic(), w, ScreenUtils.dip2px(MainActivity.this, 200), false), iv, mOptions);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Routing matches initBanner: types 1 and 2 open a city, types 3 and 4 open a
                    // spot with its type, and anything else opens the URL with the user tokens
                    // appended.
                    int type = info.getType();

                    switch (type) {
                        case 2:
                        case 1:
                            // 为城市
                            L.d(TAG, "is city,start CityInfoActivity");
                            Intent intent = new Intent(MainActivity.this, CityInfoActivity.class);
                            intent.putExtra("city_code", info.getId());
                            startActivity(intent);
                            break;
                        case 3:
                        case 4:
                            // 为景区或景点
                            L.d(TAG, "is spot,start SpotInfoActivity");
                            Intent intent2 = new Intent(MainActivity.this, SpotInfoActivity.class);
                            intent2.putExtra("spot_code", info.getId());
                            intent2.putExtra("spot_type", info.getType());
                            startActivity(intent2);
                            break;
                        default:
                            // 跳往活动
                            String oauth_token = ConfigUtils.getUserToken(getActivity());
                            String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());
                            String url = info.getUrl() + "?oauth_token=" + oauth_token
                                    + "&oauth_token_secret=" + oauth_token_secret;
                            Intent intent3 = new Intent(MainActivity.this, WebViewActivity.class);
                            intent3.putExtra("title", info.getTitle());
                            intent3.putExtra("url", url);
                            startActivity(intent3);
                            break;
                    }

                }
            });
            // The view must be added to the container here, since the pager displays only views
            // that instantiateItem attaches.
            container.addView(v);
            return v;
        }

    }

    /**
     * Routes a tapped grid item the same way as a banner, except the web view title comes from the
     * item name. Afterwards it logs a home-pic event carrying the item's id and name, whatever the
     * route.
     */
    private class MyGridClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final CityInfo item = mData.get(position);
            switch (item.getType()) {
                case 1:
                case 2:
                    // 为城市
                    L.d(TAG, "is city,start CityInfoActivity");
                    Intent intent = new Intent(MainActivity.this, CityInfoActivity.class);
                    intent.putExtra("city_code", item.getId());
                    startActivity(intent);
                    break;
                case 3:
                case 4:
                    // 为景区或景点
                    L.d(TAG, "is spot,start SpotInfoActivity");
                    Intent intent2 = new Intent(MainActivity.this, SpotInfoActivity.class);
                    intent2.putExtra("spot_code", item.getId());
                    intent2.putExtra("spot_type", item.getType());
                    startActivity(intent2);
                    break;
                default:
                    // 跳往活动
                    String oauth_token = ConfigUtils.getUserToken(getActivity());
                    String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());
                    String url = item.getUrl() + "?oauth_token=" + oauth_token
                            + "&oauth_token_secret=" + oauth_token_secret;
                    Intent intent3 = new Intent(MainActivity.this, WebViewActivity.class);
                    intent3.putExtra("title", item.getName());
                    intent3.putExtra("url", url);
                    startActivity(intent3);
                    break;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ids", item.getId());
            map.put("name", item.getName());
            MobclickAgent.onEvent(MainActivity.this, "tp_home_pic", map);


        }

    }

    /**
     * Moves the single mSearchBar view between two containers: into mSearch1 once the scroll
     * reaches the pager's bottom, and back into mSearch2 above it. The parent checks make each
     * move happen once per crossing rather than on every scroll event. Because a view can have
     * only one parent, each removal must come before the matching addView.
     */
    private class MainScrollListener implements MainScrollView.OnScrollListener {

        @Override
        public void onScroll(int scrollY) {
            if (scrollY >= searchLayoutTop) {
                if (mSearchBar.getParent() != mSearch1) {
                    mSearch2.removeView(mSearchBar);
                    mSearch1.addView(mSearchBar);
                }
            } else {
                if (mSearchBar.getParent() != mSearch2) {
                    mSearch1.removeView(mSearchBar);
                    mSearch2.addView(mSearchBar);
                }
            }

        }

        @Override
        public void onTop() {

        }

        @Override
        public void onBottom() {
            // Reaching the bottom requests the next page; getData itself refuses once the last
            // page is known.
            getData();
        }

    }

    /**
     * Drives banner rotation, acting on a message only while the weakly held activity is still
     * reachable.
     */
    private class MyHandler extends Handler {
        WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                switch (msg.what) {
                    case NEXT_BANNERS:
                        int current = mPoster.getCurrentItem();
                        // Wraps around after the last banner: with 3 banners, current 2 goes to 0,
                        // and otherwise current moves up by one.
                        if (current == mBanners.size() - 1) {
                            mPoster.setCurrentItem(0);

                        } else {
                            mPoster.setCurrentItem(++current);
                        }
                        // Each message schedules the next one 5000 ms later, so rotation continues
                        // until onDestroy removes pending messages.
                        Message m = mHandler.obtainMessage();
                        m.what = NEXT_BANNERS;
                        mHandler.sendMessageDelayed(m, 5000);
                        break;
                }
            }

        }

    }

    /**
     * Slides the selection dot along the indicator row as the pager scrolls.
     */
    private class BannersChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int distance = 0;
            // Spacing is measured from the x positions of the first two dots; with one dot or
            // none, the distance stays 0.
            if (mIndicate.getChildCount() > 1) {
                float pointDistance = mIndicate.getChildAt(1).getX()
                        - mIndicate.getChildAt(0).getX();
                // Worked example: with dots 60px apart, on page 1 scrolled halfway toward page 2,
                // distance is 60 times 0.5 plus 1 times 60, which is 90.
                distance = (int) (pointDistance * positionOffset + position * pointDistance);
            }
            // Copies the dot's current layout params and changes only the left margin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mSelectPoint.getLayoutParams());
            params.leftMargin = distance;
            // The very first callback only sets isMove and leaves the dot where it is.
            if (isMove) {
                mSelectPoint.setLayoutParams(params);
            } else {
                isMove = true;
            }

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
