/*
 * Lists cities with a header row before the first city of each initial letter, plus a side letter
 * bar that jumps to that first city. Data comes from the network or the cache by the same rule as
 * the city detail page: always the network on Wi-Fi, the cache on other connections only when it
 * is fresh, and the cache when offline. Both load paths set mList, attach a new CityAdapter and
 * fill mLetterPosition. A location request shows the current city and is released on its first
 * success or in onDestroy; tapping a city opens CityInfoActivity with its id.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.qualatia.tips.entity.CityInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ChineseCharToEn;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.LocationUtils;
import com.qualatia.tips.utils.Utils;
import com.qualatia.tips.view.MyLetterAlistView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CityListActivity extends BasicActivity {

    private final static String TAG = CityListActivity.class.getSimpleName();
    private ListView mListView;
    private MyLetterAlistView mLetter;
    private ArrayList<CityInfo> mList;
    private ChineseCharToEn mCCTE = new ChineseCharToEn();
    /**
     * Maps each initial letter to the index of its first city; only the first occurrence is kept.
     * Example: letters A, A, B at rows 0 to 2 give {A:0, B:2}.
     */
    private HashMap<String, Integer> mLetterPosition = new HashMap<String, Integer>();
    private TextView mLocation;
    /**
     * Kept so onDestroy can release the helper if no fix has arrived; set to null after a success.
     */
    private LocationUtils mLocationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        initView();
        initData();
    }

    private void initView() {
        View playerView = findViewById(R.id.player_bar);
        setPlayerView(playerView);// 播放栏状态改变控制

        mListView = (ListView) findViewById(R.id.city_list);
        mLetter = (MyLetterAlistView) findViewById(R.id.city_list_letter);
        mLetter.setOnTouchingLetterChangedListener(new MyLetterAlistView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String str) {
                L.d(TAG, "onTouchingLetterChanged:" + str);
                // Letters with no city are ignored, leaving the list where it is.
                if (mLetterPosition.containsKey(str)) {
                    int position = mLetterPosition.get(str);
                    mListView.setSelection(position);
                }
            }
        });

        mLocation = (TextView) findViewById(R.id.city_list_location);
    }

    private void initData() {

        LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));
        // This key has to match the literal used in getData and getDataByCache.
        String cacheUrl = "http://v2.tripguide.example/api_v3/Index/get_area";

        if (Utils.isNetworkConnected(this)) {
            if (Utils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
                getData();
            } else {
                if (!CacheManager.hasCache(this, cacheUrl)) {
                    getData();
                } else {
                    if (!CacheManager.isOutOfDate(this, cacheUrl)) {
                        getDataByCache();
                    } else {
                        getData();
                    }
                }
            }
        } else {
            getDataByCache();
        }

        final LocationUtils locationUtils = new LocationUtils(this);
        mLocationUtils = locationUtils;
        // On success the city is shown and the helper is stopped and destroyed; onError leaves it
        // for onDestroy to release.
        locationUtils.startLocation(1000, new LocationUtils.OnLocationListener() {

            @Override
            public void onSuccess(AMapLocation location) {
                mLocation.setText("当前定位城市：" + location.getCity());
                locationUtils.stopLocation();
                locationUtils.onDestroy();
                mLocationUtils = null;
            }

            @Override
            public void onError(int errorCode, String errorInfo, String errorDetail) {
            }
        });
    }

    /**
     * On success it caches the list and removes the loading bar; on any other result code it falls
     * back to the cache.
     */
    public void getData() {
        NetTravel netTravel = new NetTravel(this);
        netTravel.getCityList(new NetTravel.RequestCallback() {

            @Override
            public void onResult(int errorCode, Object data, String... params) {
                if (errorCode == 1) {
                    mList = Utils.cast(data);

                    // The adapter reads mList directly, so it is attached once mList is set.
                    CityAdapter adapter = new CityAdapter();
                    mListView.setAdapter(adapter);

                    for (int i = 0; i < mList.size(); i++) {
                        String firstLetter = mCCTE.getFirstLetter(mList.get(i).getName());
                        if (!mLetterPosition.containsKey(firstLetter)) {
                            mLetterPosition.put(firstLetter, i);
                        }
                    }
                    CacheManager.setData(getActivity(), "http://v2.tripguide.example/api_v3/Index/get_area", mList);
                    LoadingBar.getInstance().remove();
                } else {
                    getDataByCache();
                }
            }
        });
    }

    /**
     * Reads the cache synchronously; the loading bar is removed before the null check, so with no
     * cache the list is simply empty.
     */
    public void getDataByCache() {
        mList = Utils.cast(CacheManager.getData(this, "http://v2.tripguide.example/api_v3/Index/get_area"));
        LoadingBar.getInstance().remove();
        if (mList != null) {
            CityAdapter adapter = new CityAdapter();
            mListView.setAdapter(adapter);

            for (int i = 0; i < mList.size(); i++) {
                String firstLetter = mCCTE.getFirstLetter(mList.get(i).getName());
                if (!mLetterPosition.containsKey(firstLetter)) {
                    mLetterPosition.put(firstLetter, i);
                }
            }
            if (!CacheManager.isOutOfDate(this, "http://v2.tripguide.example/api_v3/Index/get_area")) {
            }
        }
    }

    /**
     * Chooses header rows by comparing each city's initial letter with the previous row's.
     */
    class CityAdapter extends BaseAdapter {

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
            // A new row is inflated on every call, so the header starts from the layout's default
            // and is made visible only where needed.
            View view = View.inflate(CityListActivity.this, R.layout.item_city_name, null);
            final CityInfo info = mList.get(position);
            // The first row always shows a header with its letter.
            if (position == 0) {
                view.findViewById(R.id.item_city_title).setVisibility(View.VISIBLE);
                TextView tvTitle = (TextView) view.findViewById(R.id.item_city_title_tv);
                tvTitle.setText(mCCTE.getFirstLetter(info.getName()));
                TextView tv = (TextView) view.findViewById(R.id.item_city_name);
                tv.setText(info.getName());
            } else {
                // A header appears when the letter differs from the previous row's; e.g. a
                // previous "A" and a current "B" show header "B".
                String oldName = mCCTE.getFirstLetter(mList.get(position - 1).getName());
                String newName = mCCTE.getFirstLetter(info.getName());
                L.d(TAG, info.getName() + ":" + mCCTE.getFirstLetter(info.getName()));
                // Names containing "重" or "成" never get a header, whatever their letter.
                if (info.getName().contains("重") || info.getName().contains("成")) {
                    TextView tv = (TextView) view.findViewById(R.id.item_city_name);
                    tv.setText(info.getName());
                } else {
                    if (oldName.equals(newName)) {
                        TextView tv = (TextView) view.findViewById(R.id.item_city_name);
                        tv.setText(info.getName());
                    } else {
                        view.findViewById(R.id.item_city_title).setVisibility(View.VISIBLE);
                        TextView tvTitle = (TextView) view.findViewById(R.id.item_city_title_tv);
                        tvTitle.setText(mCCTE.getFirstLetter(info.getName()));
                        TextView tv = (TextView) view.findViewById(R.id.item_city_name);
                        tv.setText(info.getName());
                    }
                }
            }

            // The city id becomes the "city_code" extra that CityInfoActivity reads.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CityListActivity.this, CityInfoActivity.class);
                    intent.putExtra("city_code", info.getId());
                    startActivity(intent);
                }
            });
            return view;
        }

    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("城市列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("城市列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the location helper if no fix arrived while the screen was open.
        if (mLocationUtils != null) {
            mLocationUtils.stopLocation();
            mLocationUtils.onDestroy();
            mLocationUtils = null;
        }
        super.onDestroy();
    }
}
