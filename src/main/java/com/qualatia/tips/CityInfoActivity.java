/*
 * Shows one city's detail page for the city code in the launching intent: a banner picture, a
 * prefixed city name, an English name, a recommender blurb and a list of scenic spots. Both
 * onCreate and onNewIntent run initExtra, initView and initData in that order, because initData
 * builds its cache key from mCityCode and the load callbacks fill the adapter that initView
 * creates. initData chooses the network or the cache, and both routes end in inflateCityInfo,
 * which removes the loading bar and binds mInfo to the header views. mInfo and mSpots stay null
 * until a load succeeds, so several click handlers check mInfo before using it.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.qualatia.tips.adpter.SpotInfoAdapter;
import com.qualatia.tips.entity.CityInfo;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.LocationUtils;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.ShareUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.MainScrollView;
import com.qualatia.tips.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CityInfoActivity extends BasicActivity {

    private final String TAG = CityInfoActivity.class.getSimpleName();

    /**
     * Taken from the "city_code" extra; null when the intent lacks it, which then flows into the
     * cache key and the network request.
     */
    private String mCityCode;
    /**
     * The last loaded city, replaced on each successful network or cache load.
     */
    private CityInfo mInfo;
    private TextView mPlayMethod;
    private TextView mTitleName;
    private TextView mCityName;
    private TextView mCityEName;
    private View mCityInfoParent;
    private RoundImageView mUserIco;
    private TextView mCityDetail;
    private ListView mList;
    /**
     * Spots of mInfo in adapter order; item clicks index into this list by row position.
     */
    private ArrayList<SpotInfo> mSpots;
    private SpotInfoAdapter mAdapter;
    private ImageView mSpotPic;
    private DisplayImageOptions mOptions;
    /**
     * Key under which CacheManager stores and reads this city's data; reads and writes must use
     * the same string.
     */
    private String mCacheUrl;
    private MainScrollView mScroll;
    /**
     * Bottom edge of the map view in pixels, set on window focus; it is 0 until then, so any
     * scroll position counts as past it.
     */
    private int mTitleHeight;
    /**
     * Compact title bar that CityScrollListener shows or hides.
     */
    private View mTitle;
    private View mTravel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_info);
        location();
        initExtra();
        initView();

        initData();
    }

    /**
     * Starts a location request whose callbacks ignore the fix and only destroy the helper on the
     * first result, success or error.
     */
    private void location() {
        // Final so the anonymous listener can call onDestroy on the same helper.
        final LocationUtils locationUtils = new LocationUtils(this);
        locationUtils.startLocation(100, new LocationUtils.OnLocationListener() {

            @Override
            public void onSuccess(AMapLocation location) {
                locationUtils.onDestroy();
            }

            @Override
            public void onError(int errorCode, String errorInfo, String errorDetail) {
                locationUtils.onDestroy();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the page views pair
        // up.
        MobclickAgent.onPageStart("城市详情");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first intent and initExtra would
        // reread the old city code.
        setIntent(intent);
        initExtra();
        initView();
        initData();
    }

    /**
     * On Wi-Fi it always fetches; on another connection it reads the cache only when an entry
     * exists and is not out of date, otherwise it fetches; offline it always reads the cache.
     * Example: mobile data with a stale entry goes to getData, mobile data with a fresh entry goes
     * to getDataByCache.
     */
    private void initData() {
        // Shown here and removed in inflateCityInfo, which every load path reaches.
        LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));
        mOptions = Utils.getListOptions();
        // The city code is part of the key so each city gets its own cache entry.
        mCacheUrl = "http://v2.tripguide.example/api_v3/Scenic/get_scenic_by_area" + "?cityCode:" + mCityCode;

        if (Utils.isNetworkConnected(this)) {
            if (Utils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
                getData();
            } else {
                if (!CacheManager.hasCache(this, mCacheUrl)) {
                    getData();
                } else {
                    if (!CacheManager.isOutOfDate(this, mCacheUrl)) {
                        getDataByCache();
                    } else {
                        getData();
                    }
                }
            }
        } else {
            getDataByCache();
        }
    }

    /**
     * Reads the cached CityInfo asynchronously; it also serves as the fallback when the network
     * request fails.
     */
    public void getDataByCache() {
        CacheManager.getData(this, mCacheUrl, new CacheManager.ResultCallBack() {

            @Override
            public void callBack(Object data) {
                // A null result leaves the screen empty; inflateCityInfo still removes the
                // loading bar.
                mInfo = (CityInfo) data;
                if (mInfo != null) {
                    mSpots = mInfo.getSpots();
                    mAdapter.addData(mSpots);
                    mAdapter.notifyDataSetChanged();
                    // Recomputed after the data change so the list height matches the new rows.
                    Utils.setListViewHeightBasedOnChildren(mList);
                    L.d(TAG, "mSpots Size:" + mSpots.size());
                    L.d(TAG, mInfo.toString());
                }
                inflateCityInfo();
            }
        });
    }

    /**
     * Result code 1 is treated as success; any other code falls back to the cache, so the screen
     * is still filled and the loading bar still removed.
     */
    public void getData() {
        NetTravel netTravel = new NetTravel(this.getApplicationContext());
        netTravel.getCityInfo(mCityCode, new NetTravel.RequestCallback() {

            @Override
            public void onResult(int errorCode, Object data, String... params) {
                if (errorCode == 1) {
                    mInfo = (CityInfo) data;
                    L.d(TAG, "info:" + mInfo);
                    mSpots = mInfo.getSpots();
                    mAdapter.addData(mSpots);
                    mAdapter.notifyDataSetChanged();
                    Utils.setListViewHeightBasedOnChildren(mList);
                    L.d(TAG, "mSpots Size:" + mSpots.size());
                    L.d(TAG, mInfo.toString());
                    // Views are bound before the result is cached, so a slow cache write does not
                    // delay the display.
                    inflateCityInfo();

                    // Stores the raw result under mCacheUrl for later offline or mobile-data
                    // loads.
                    CacheManager.setData(getApplicationContext(), mCacheUrl, data);
                } else {
                    L.e(TAG, "get city info error!");
                    getDataByCache();
                }
            }
        });
    }

    /**
     * Must run before initData, since the load callbacks use mAdapter and mList created here.
     */
    private void initView() {
        View playerView = findViewById(R.id.player_bar);
        setPlayerView(playerView);// 播放栏状态改变控制

        mScroll = (MainScrollView) findViewById(R.id.city_info_scroll);
        // The listener toggles the compact title bar against mTitleHeight.
        mScroll.setOnScrollListener(new CityScrollListener());

        mTitle = findViewById(R.id.city_title_bar);

        View recommend = findViewById(R.id.city_info_recommend);
        recommend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Does nothing until data has loaded and the nearby text is non-empty.
                if (mInfo != null) {
                    String near = mInfo.getNear();
                    if (!TextUtils.isEmpty(near)) {
                        Intent intent = new Intent(CityInfoActivity.this.getApplicationContext(),
                                WebViewActivity.class);
                        intent.putExtra("body", near);
                        intent.putExtra("title", CityInfoActivity.this.getString(R.string.city_info_recommend));
                        startActivity(intent);

                        // Analytics event tagged with the city name and id.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", mInfo.getName());
                        map.put("ids", mInfo.getId());
                        MobclickAgent.onEvent(CityInfoActivity.this.getApplicationContext(), "tp_city_peripheral",
                                map);
                    }
                }
            }
        });
        mPlayMethod = (TextView) findViewById(R.id.city_info_play_method);
        mTitleName = (TextView) findViewById(R.id.city_info_bar_name);
        mCityName = (TextView) findViewById(R.id.city_name);
        mCityEName = (TextView) findViewById(R.id.city_ename);
        mCityInfoParent = findViewById(R.id.city_info_parent);
        mUserIco = (RoundImageView) findViewById(R.id.city_info_user_ico);
        mCityDetail = (TextView) findViewById(R.id.city_info_detail);
        // Tapping the recommender block opens the city text in WebViewActivity; a null name
        // becomes an empty title.
        mCityInfoParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mInfo != null) {
                    Intent intent = new Intent(CityInfoActivity.this.getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("title", mInfo.getName() == null ? "" : mInfo.getName());
                    intent.putExtra("body", mInfo.getBrief() == null ? "" : mInfo.getDesc());
                    startActivity(intent);
                }
            }
        });

        mList = (ListView) findViewById(R.id.city_spot_list);
        mAdapter = new SpotInfoAdapter(this);
        mList.setAdapter(mAdapter);
        // The row position maps straight to an index in mSpots, so the list and the adapter rows
        // must stay in the same order.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                SpotInfo spot = (SpotInfo) mSpots.get(index);
                Intent intent = new Intent(CityInfoActivity.this.getApplicationContext(), SpotInfoActivity.class);
                intent.putExtra("spot_code", spot.getId());
                intent.putExtra("spot_type", 3);
                startActivity(intent);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", spot.getName());
                map.put("ids", spot.getId());
                MobclickAgent.onEvent(CityInfoActivity.this.getApplicationContext(), "tp_city_jq", map);
            }
        });

        mSpotPic = (ImageView) findViewById(R.id.city_bg);

        mTravel = findViewById(R.id.city_info_travel);
        // Ignored until mInfo has loaded, because the journey screen needs the city name and id.
        mTravel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mInfo == null) {
                    return;
                }
                Intent mIntent = new Intent(CityInfoActivity.this, JourneyActivity.class);
                mIntent.putExtra("cityName", mInfo.getName());
                mIntent.putExtra("cityId", mInfo.getId());
                CityInfoActivity.this.startActivity(mIntent);
            }
        });

        View shop = findViewById(R.id.city_info_shop);
        // Uses mCityCode instead of mInfo, so it works before the data arrives.
        shop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent oIntent = new Intent(CityInfoActivity.this.getApplicationContext(),
                        MallAty.class);
                oIntent.putExtra("cityId", mCityCode);
                startActivity(oIntent);
            }
        });

        View check_city = findViewById(R.id.check_city);
        // This button and the title-bar one below both open the city picker.
        check_city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(CityInfoActivity.this, CityListActivity.class);
                CityInfoActivity.this.startActivity(mIntent);
            }
        });

        View check_city_title = findViewById(R.id.city_info_check_city_title);
        check_city_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(CityInfoActivity.this, CityListActivity.class);
                CityInfoActivity.this.startActivity(mIntent);
            }
        });
    }

    /**
     * Read here because view bounds are still zero before layout. Example: if the map's bottom is
     * at 540 px, the title bar appears once scrollY reaches 540.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View map = findViewById(R.id.city_map);
            mTitleHeight = map.getBottom();
        }
    }

    /**
     * Shows the compact title bar once the page scrolls past the map and hides it above; the
     * visibility check skips calls that would change nothing.
     */
    private class CityScrollListener implements MainScrollView.OnScrollListener {

        @Override
        public void onScroll(int scrollY) {
            if (scrollY >= mTitleHeight) {
                if (mTitle.getVisibility() == View.GONE) {
                    mTitle.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTitle.getVisibility() == View.VISIBLE) {
                    mTitle.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onTop() {
        }

        @Override
        public void onBottom() {
        }

    }

    /**
     * back, map and share take a View argument, the signature layout onClick attributes require.
     */
    public void back(View view) {
        finish();
    }

    /**
     * The map opens with just the city code; the analytics event is sent only once mInfo has
     * loaded.
     */
    public void map(View view) {
        Intent intent = new Intent(CityInfoActivity.this.getApplicationContext(), AMapActivity.class);
        intent.putExtra("city_code", mCityCode);
        startActivity(intent);
        if (mInfo != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", mInfo.getName());
            map.put("ids", mInfo.getId());
            MobclickAgent.onEvent(CityInfoActivity.this.getApplicationContext(), "tp_city_map", map);
        }
    }

    /**
     * Needs loaded data that carries a share payload; otherwise the tap is ignored.
     */
    public void share(View view) {
        if (mInfo != null) {
            if (mInfo.getShare() != null) {
                ShareUtils.getInstance().share(this, mInfo.getShare());

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", mInfo.getName());
                map.put("ids", mInfo.getId());
                MobclickAgent.onEvent(CityInfoActivity.this.getApplicationContext(), "tp_city_share", map);
            }
        }
    }

    private void initExtra() {
        mCityCode = getIntent().getStringExtra("city_code");
    }

    /**
     * The loading bar is removed first so it disappears even when mInfo is null.
     */
    private void inflateCityInfo() {
        LoadingBar.getInstance().remove();
        if (mInfo != null) {
            if (mInfo.getPic() != null) {
                // Requests the banner at the full screen width by 180 dp in pixels; e.g. a 1080 px
                // wide screen at density 3 asks for 1080 by 540.
                int width = ScreenUtils.getScreenWidth(this);
                int height = ScreenUtils.dip2px(this, 180);
                ImageLoader.getInstance().loadImage(Utils.getSimpleUrl(this, mInfo.getPic(), width, height, false),
                        mOptions, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The bitmap is set only on completion; a failed load leaves the
                                // image view as it was.
                                mSpotPic.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            }
            // With a prefix, a trailing "市" is dropped and the prefix joined on: name "X市" with
            // prefix "P" gives "P • X" in both the header and the title bar; without a prefix only
            // the header is set.
            if (mInfo.getName() != null) {
                if (mInfo.getPrefix() != null) {
                    String name = mInfo.getName();
                    if (name.endsWith("市")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    String prefix = mInfo.getPrefix() + " • " + name;
                    mCityName.setText(prefix);
                    mTitleName.setText(prefix);
                } else {
                    mCityName.setText(mInfo.getName());
                }
            }
            // Upper-cases and drops a trailing "SHI"; e.g. "beijingshi" becomes "BEIJING".
            if (mInfo.geteName() != null) {
                String ename = mInfo.geteName();
                ename = ename.toUpperCase();
                if (ename.endsWith("SHI")) {
                    ename = ename.substring(0, ename.length() - 3);
                }
                mCityEName.setText(ename);
            }
            // The recommender block is hidden when there is no user or the user's brief is empty.
            if (mInfo.getRecommend_user() != null && !TextUtils.isEmpty(mInfo.getRecommend_user().getBrief())) {
                String userIco = Utils.getSimpleUrl(this, mInfo.getRecommend_user().getPhoto(), 38, 38, true);
                ImageLoader.getInstance().displayImage(userIco, mUserIco, Utils.getUserIcoOptions());
                mCityDetail.setText(mInfo.getRecommend_user().getBrief());
            } else {
                mCityInfoParent.setVisibility(View.GONE);
            }

            LoadingBar.getInstance().remove();

            // One "tp_city" event is sent each time a loaded city is bound.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("name", mInfo.getName());
            map.put("ids", mInfo.getId());
            MobclickAgent.onEvent(CityInfoActivity.this.getApplicationContext(), "tp_city", map);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("城市详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to ShareUtils so share flows started from share() get their
        // callback.
        ShareUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }
}
