/*
 * Lets the user pick a location name and returns it as the "location" extra: the device's current
 * address, a nearby point of interest, or free text from LocationEditActivity. initData starts a
 * location request; the first successful fix fills the address text and starts an asynchronous
 * point-of-interest search around that position, whose results fill mLocations and the list
 * adapter. The locator is released after that first fix, or in onDestroy if no fix ever arrived.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.qualatia.tips.utils.LocationUtils;

import java.util.List;

public class LocationSelectActivity extends BasicActivity {

    /**
     * Request code for LocationEditActivity, matched in onActivityResult.
     */
    private static final int CREATE_LOCATION = 0;
    private TextView mSystemLocation;
    private ListView mLocationList;
    private List<PoiItem> mLocations;
    /**
     * Holds the locator only while it is running; it is set to null once released so onDestroy
     * does not release it twice.
     */
    private LocationUtils mLocationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_select);

        initView();

        initData();
    }

    private void initData() {
        final LocationUtils utils = new LocationUtils(this);
        mLocationUtils = utils;
        utils.startLocation(1000L, new LocationUtils.OnLocationListener() {
            @Override
            public void onSuccess(AMapLocation aMapLocation) {

                mSystemLocation.setText(aMapLocation.getAddress());

                String cityCode = aMapLocation.getCityCode();
                // Empty keyword with a pipe-separated list of category names, limited to the city
                // code of the fix.
                PoiSearch.Query query = new PoiSearch.Query("",
                        "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施",cityCode);
                PoiSearch poiSearch = new PoiSearch(LocationSelectActivity.this,query);
                // Asks for one page of up to 100 results; no further pages are ever requested.
                query.setPageSize(100);
                query.setPageNum(0);
                // Restricts the search to a 1000 metre radius around the fix.
                PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 1000);
                poiSearch.setBound(bound);

                poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult poiResult, int i) {
                        // A null result leaves the list empty; otherwise mLocations is replaced
                        // and a new adapter is set.
                        if (poiResult == null) {
                            return;
                        }
                        mLocations = poiResult.getPois();
                        mLocationList.setAdapter(new MyAdapter());
                    }

                    @Override
                    public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

                    }
                });
                poiSearch.searchPOIAsyn();
                // Stops locating after the first fix, so the search runs only once.
                utils.onDestroy();
                mLocationUtils = null;
            }

            // Errors are ignored; the address text and list keep whatever they showed before.
            @Override
            public void onError(int i, String s, String s2) {
            }
        });
    }

    private void initView() {
        View playerBar = findViewById(R.id.player_bar);
        setPlayerView(playerBar);

        findViewById(R.id.add_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LocationSelectActivity.this, LocationEditActivity.class);
                startActivityForResult(intent, CREATE_LOCATION);
            }
        });
        mSystemLocation = (TextView) findViewById(R.id.location_system);
        mLocationList = (ListView) findViewById(R.id.location_choose_list);

        mSystemLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns whatever the address view currently shows, which before a fix is its
                // layout text.
                intent.putExtra("location", mSystemLocation.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // Position i matches mLocations, since the adapter lists them in the same order.
                intent.putExtra("location", mLocations.get(i).getTitle());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the locator only when no fix arrived; otherwise onSuccess has already released
        // it.
        if (mLocationUtils != null) {
            mLocationUtils.onDestroy();
            mLocationUtils = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled editor or empty text keeps this screen open so the user can choose again.
        if (requestCode == CREATE_LOCATION && resultCode == RESULT_OK) {
            String newStation = data.getStringExtra("location");
            if (!TextUtils.isEmpty(newStation)) {
                Intent intent = new Intent();
                intent.putExtra("location", newStation);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * One row per point of interest, showing its title, read straight from mLocations.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null == mLocations ? 0 : mLocations.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (null == view) {
                view = View.inflate(LocationSelectActivity.this, R.layout.include_location_select, null);
            }

            TextView locationName = (TextView) view.findViewById(R.id.location_tv);

            locationName.setText(mLocations.get(i).getTitle());

            return view;
        }
    }
}
