/*
 * Shows an offline scenic-area map where the user can filter, search and tap points of interest,
 * navigate to them from the current fix, and hear a spot's audio guide start by itself when a fix
 * comes near that spot. onCreate finds the views, reads the intent extras and asks MapManager for
 * the map file. Once MapView reports the map open, the spot list and the play line are both
 * requested, and whichever reply arrives last removes the shared loading bar. Location runs only
 * between onResume and onPause. Each fix is passed to up to three listener fields: navigation
 * start, recentre and audio auto-play. Spots are joined to map markers through their gpx id, kept
 * as a string key in mSpotToGpx and parsed to the int uid the map uses.
 */
package com.qualatia.tips;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.qualatia.tips.entity.AudioInfo;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.LocationUtils;
import com.qualatia.tips.utils.MapManager;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.Utils;
import com.qualalia.mapsdk.MapDBHelper;
import com.qualalia.mapsdk.MapLonlat;
import com.qualalia.mapsdk.MapPoi;
import com.qualalia.mapsdk.MapUtils;
import com.qualalia.mapsdk.MapView;
import com.qualalia.mapsdk.MapViewListener;
import com.qualalia.mapsdk.MapWrap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class JMapActivity extends BasicActivity {

    private final static String TAG = JMapActivity.class.getSimpleName();
    /**
     * Layer selectors passed to mMapView.showPOILayer by the five filter buttons. 0 shows every
     * layer, and 1 to 4 narrow it to spots, toilets, shops or gates, matching the event label each
     * button reports.
     */
    private final static int JMAP_SHOW_ALL = 0;
    private final static int JMAP_SHOW_SPOT = 1;
    private final static int JMAP_SHOW_WC = 2;
    private final static int JMAP_SHOW_SHOP = 3;
    private final static int JMAP_SHOW_DOOR = 4;
    /**
     * Navigation start and end bitmaps, decoded once in initData and reused for every route the
     * navi buttons set.
     */
    private Bitmap mStartNavi;
    private Bitmap mEndNavi;
    /**
     * Spot id from the intent. The matching spot gets a labelled "AskSky" marker in getSpotList,
     * and a tap on that marker opens this spot.
     */
    private String mSpotId;

    private MapView mMapView;
    private EditText mSearchEd;

    private ImageView spotOnly;
    private ImageView wcOnly;
    private ImageView shopOnly;
    private ImageView doorOnly;
    private ImageView spotAll;
    private ImageView mNorthFlag;
    private View mSpotPopup;
    private View mOtherPopup;
    private View mAddRoute;
    private View mSearchBar;
    private View mBottomBar;

    private String mapName;

    private String mScenicCode;
    private String mLineCode;
    /**
     * Spots of the current play line. It starts empty, is replaced by getPlayLine's download or by
     * a list returned to onActivityResult, and is emptied by the clear button. mapLine uses its
     * emptiness to choose between the line dialog and custom-route mode.
     */
    private ArrayList<SpotInfo> mPlayLine = new ArrayList<>();
    /**
     * Gpx uid of the spot whose audio was last started automatically, so repeated fixes near the
     * same spot don't restart it. getUidByLonLat returns 0 for no spot, while clear and add-route
     * set -1 so that any spot, even the last one, counts as new.
     */
    private int mLastUid = 0;
    /**
     * Background bitmap on which getSpotList draws the intent spot's name.
     */
    private Bitmap mMark;

    private LocationUtils locationUtils;
    /**
     * Latest raw fix, written by the location callback and read by the navigation buttons. It is
     * null until the first fix arrives, and in that case navigation waits on mNaviListener.
     */
    private volatile AMapLocation mLocation;
    /**
     * One-shot listeners: each sets its own field back to null inside onSuccess, so it acts on
     * just the next fix.
     */
    private LocationListener mLocationListener;
    private LocationListener mNaviListener;

    // 搜索起始位置
    private int lastPoi = 0;

    /**
     * The order matters. initView must find the views before initData starts the map load whose
     * callbacks use them. audioSwitch(null) then runs with no listener set, so automatic audio
     * starts switched on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jmap);
        initView();
        initData();
        audioSwitch(null);
    }

    /**
     * 定位
     */
    private void startLocation() {
        // A new LocationUtils is built on each call, and onResume makes that call every time;
        // onPause stops updates on the instance held here.
        locationUtils = new LocationUtils(this);
        locationUtils.startLocation(1000, new LocationUtils.OnLocationListener() {
            @Override
            public void onSuccess(AMapLocation location) {
                mLocation = location;
                // The navigation and recentre listeners receive every fix, including ones isError
                // rejects. Only the map's location dot and auto-play wait for an accepted fix.
                if (mNaviListener != null) {
                    mNaviListener.onSuccess(location);
                }
                if (mLocationListener != null) {
                    mLocationListener.onSuccess(location);
                }

                if (!isError(location)) {
                    // Fixes go through MapUtils.gdConvert2WGS before the map uses them, as in
                    // every location handler in this class. Search results taken from the map
                    // database are used without conversion.
                    MapLonlat lonLat = MapUtils.gdConvert2WGS((float) location.getLongitude(),
                            (float) location.getLatitude());
                    mMapView.showLocation((float) lonLat.getLongitude(), (float) lonLat.getLatitude());
                    // 语音播放监听
                    if (mStartPlayListener != null) {
                        mStartPlayListener.onSuccess(location);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorInfo, String locationDetail) {
            }
        });
        /** 设置传感器监听，自动返回方向 */
        locationUtils.setSensorListener(new LocationUtils.OnSensorListener() {
            @Override
            public void onSensorChanged(float distance) {
                // The direction reported by the sensor turns the location marker on the map.
                mMapView.rotateLocation(distance);
            }
        });
    }

    /**
     * State for isError: the last accepted fix, and whether the fix just before was rejected.
     */
    private AMapLocation mLastLocation;
    private boolean isTrue = false;

    /**
     * Rejects a single jump. The first fix is accepted and stored. A fix more than 30 from the
     * stored one, as measured by Utils.distance, is rejected once: the stored fix stays and isTrue
     * is set. The next fix is then accepted whatever its distance and becomes the new reference.
     * Example: stored A, B lies 50 away, so B is rejected; C lies 55 from A, is accepted and
     * stored, and isTrue is reset.
     */
    boolean isError(AMapLocation location) {
        if (mLastLocation == null) {
            mLastLocation = location;
            return false;
        }
        if (Utils.distance(mLastLocation.getLongitude(), mLastLocation.getLatitude(),
                location.getLongitude(), location.getLatitude()) > 30 && !isTrue) {
            isTrue = true;
            return true;
        } else {
            isTrue = false;
            mLastLocation = location;
            return false;
        }
    }

    /**
     * The code, line and spot id extras are read before initMapData because the map-open callbacks
     * later use all three.
     */
    private void initData() {
        mMark = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_mark);
        mEndNavi = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_end_location);
        mStartNavi = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_start_location);
        Intent intent = getIntent();
        mScenicCode = intent.getStringExtra("code");
        mLineCode = intent.getStringExtra("line");
        mSpotId = intent.getStringExtra("spot_id");
        initMapData();
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.jmap_mapview);

        mBottomBar = findViewById(R.id.jmap_bottom_bar);

        // Each filter button calls restore to put all five icons back to their unselected bitmaps,
        // then sets its own selected bitmap, switches the map layer and reports a "tp_map_rbut"
        // event carrying its label. As a result, one button at a time looks selected.
        spotOnly = (ImageView) findViewById(R.id.jmap_spot_only);
        spotOnly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                restore();
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_spot_only_s);
                spotOnly.setImageBitmap(bm);
                mMapView.showPOILayer(JMAP_SHOW_SPOT);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "只显示景点");
                MobclickAgent.onEvent(JMapActivity.this, "tp_map_rbut", map);
            }
        });
        wcOnly = (ImageView) findViewById(R.id.jmap_wc_only);
        wcOnly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                restore();
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_wc_only_s);
                wcOnly.setImageBitmap(bm);
                mMapView.showPOILayer(JMAP_SHOW_WC);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "只显示厕所");
                MobclickAgent.onEvent(JMapActivity.this, "tp_map_rbut", map);
            }
        });
        shopOnly = (ImageView) findViewById(R.id.jmap_shop_only);
        shopOnly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                restore();
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_shop_only_s);
                shopOnly.setImageBitmap(bm);
                mMapView.showPOILayer(JMAP_SHOW_SHOP);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "只显示商店");
                MobclickAgent.onEvent(JMapActivity.this, "tp_map_rbut", map);
            }
        });
        doorOnly = (ImageView) findViewById(R.id.jmap_door_only);
        doorOnly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                restore();
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_door_only_s);
                doorOnly.setImageBitmap(bm);
                mMapView.showPOILayer(JMAP_SHOW_DOOR);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "只显示大门");
                MobclickAgent.onEvent(JMapActivity.this, "tp_map_rbut", map);
            }
        });
        spotAll = (ImageView) findViewById(R.id.jmap_spot_all);
        spotAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                restore();
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_spot_all_s);
                spotAll.setImageBitmap(bm);
                mMapView.showPOILayer(JMAP_SHOW_ALL);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "显示全部");
                MobclickAgent.onEvent(JMapActivity.this, "tp_map_rbut", map);
            }
        });
        mNorthFlag = (ImageView) findViewById(R.id.jmap_north_flag);
        mNorthFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the north flag resets the view through setPanorama, the same call the
                // clear button ends with.
                mMapView.setPanorama();
            }
        });

        View clear = findViewById(R.id.jmap_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets what a tour leaves behind. It stops audio and gives the service empty
                // data, so no popup sees its spot as loaded. It also ends navigation, shows the
                // route, resets the view, empties the play line and hides both popups. mLastUid
                // becomes -1 so the next nearby spot plays even if it was the last one.
                mService.stop();
                mService.initData("", "");
                mMapView.stopNav();
                mMapView.showRoute(true);
                mMapView.setPanorama();
                if (mPlayLine != null) {
                    mPlayLine.clear();
                }
                if (mOtherPopup.getVisibility() == View.VISIBLE) {
                    mOtherPopup.setVisibility(View.GONE);
                }
                if (mSpotPopup.getVisibility() == View.VISIBLE) {
                    mSpotPopup.setVisibility(View.GONE);
                }
                mLastUid = -1;
            }
        });
        mSpotPopup = findViewById(R.id.jmap_popup_parent_spot);
        mOtherPopup = findViewById(R.id.jmap_popup_other);

        mAddRoute = findViewById(R.id.jamp_add_route);
        mAddRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the custom-route mode entered from mapLine or the dialog's own-line
                // button: this button is hidden, the route shown and the bottom bar restored. If
                // any route points were picked, mLastUid is reset so auto-play starts afresh along
                // the new route.
                mAddRoute.setVisibility(View.GONE);
                mMapView.showRoute(true);
                mBottomBar.setVisibility(View.VISIBLE);
                if (mMapView.getRouteGPSIDs().size() != 0) {
                    mLastUid = -1;
                }
            }
        });

        mSearchBar = findViewById(R.id.jmap_search_bar);
        mSearchEd = (EditText) findViewById(R.id.jmap_search_ed);

        mSearchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit restarts the search cycle at the first match.
                lastPoi = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearchEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's search action, the trimmed text is looked up in the "i_view_p"
                // table of the map database opened from mapName. Each press moves the pin and
                // centre to the next match and wraps around; with three matches, presses show
                // indices 0, 1, 2, then 0 again. The database is closed right after the query.
                // Nothing moves if it fails to open or finds nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    L.d(TAG, "Search....");
                    if (mSearchEd.getText().toString().trim().length() != 0) {
                        String search = mSearchEd.getText().toString().trim();
                        MapDBHelper helper = new MapDBHelper();
                        if (helper.open(mapName, "i_view_p")) {
                            ArrayList<MapPoi> list = helper.queryPoiWithName(search);
                            helper.close();
                            if (list.size() != 0) {
                                if (lastPoi >= list.size()) {
                                    lastPoi = 0;
                                }
                                MapPoi poi = list.get(lastPoi);
                                lastPoi++;
                                MapLonlat lonlat = poi.Lonlat;
                                mMapView.setPinLocation((float) lonlat.getLongitude(), (float) lonlat.getLatitude());
                                mMapView.setCenter((float) lonlat.getLongitude(), (float) lonlat.getLatitude());
                            }
                        }
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    /**
     * Decodes fresh unselected bitmaps for all five filter buttons on every call.
     */
    private void restore() {
        Bitmap spot_all = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_spot_all);
        Bitmap door_only = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_door_only);
        Bitmap shop_only = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_shop_only);
        Bitmap wc_only = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_wc_only);
        Bitmap spot_only = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_spot_only);

        spotAll.setImageBitmap(spot_all);
        doorOnly.setImageBitmap(door_only);
        shopOnly.setImageBitmap(shop_only);
        wcOnly.setImageBitmap(wc_only);
        spotOnly.setImageBitmap(spot_only);
    }

    @Override
    protected void onDestroy() {
        // Location is stopped only if onResume ever created locationUtils. The audio service is
        // stopped so playback ends with the screen.
        mMapView.onDestroy();
        if (locationUtils != null) {
            locationUtils.stopLocation();
            locationUtils.onDestroy();
        }
        mService.stop();
        super.onDestroy();
    }

    private void initMapData() {
        // MapManager resolves the map for the intent's url and version and reports a local path.
        // That path is kept in mapName, because search later opens it with MapDBHelper, and is
        // then passed to openMap.
        MapManager manager = new MapManager(this);
        String version = getIntent().getStringExtra("version");
        String mapUrl = getIntent().getStringExtra("url");

        manager.getMapByUrl(mapUrl, version, new MapManager.ResultCallBack() {
            @Override
            public void onPath(String path) {
                mapName = path;
                openMap(path);
            }
        });
    }

    private void openMap(String path) {
        // Global MapWrap settings are applied before mMapView.openMap: the map folder under the
        // app's files directory, plus a 12 dp label font and 18 dp icon size converted to pixels.
        // The north flag takes the map's own res/northFlag.png when that file decodes, and
        // otherwise keeps the layout's image.
        String mapPath = getFilesDir().getAbsolutePath() + "/map";
        MapWrap.setMapPath(mapPath);
        MapWrap.setFontPixSize(ScreenUtils.dip2px(this, 12));
        MapWrap.setPixSize(ScreenUtils.dip2px(this, 18));
        String flagPath = mapPath + "/res/northFlag.png";
        Bitmap bm = BitmapFactory.decodeFile(flagPath);
        if (bm != null) {
            mNorthFlag.setImageBitmap(bm);
        }
        mMapView.openMap(path, mMapListener);
    }

    /**
     * Callbacks from MapView. The gesture callbacks only report analytics events, onUpdate keeps
     * the north flag aligned, onClickPoi sends taps to the popups, and onOpenMap starts the data
     * loading.
     */
    private MapViewListener mMapListener = new MapViewListener() {
        @Override
        public void onUpdate() {
            // Runs on each map update, so the flag's rotation follows the map's north angle.
            float rotation = mMapView.getNorthAngle();
            mNorthFlag.setRotation(rotation);
        }

        @Override
        public void onScale() {
            MobclickAgent.onEvent(JMapActivity.this, "tp_map_zoom");
        }

        @Override
        public void onRotate() {
            MobclickAgent.onEvent(JMapActivity.this, "tp_map_rotated");
        }

        @Override
        public void onPan() {
        }

        @Override
        public void onNorthFlag() {
            MobclickAgent.onEvent(JMapActivity.this, "tp_map_north");
        }

        @Override
        public void onClickPoi(int uid, String mark) {
            // uid为0可以标识没有点击任何Mark
            if (uid == 0 && mark == null) {
                // A tap on empty map hides both popups.
                mSpotPopup.setVisibility(View.GONE);
                mOtherPopup.setVisibility(View.GONE);
            } else {
                L.d(TAG, mark);
                // The "AskSky" marker is the one getSpotList adds for the intent's spot. Its own
                // uid is not used; the spot is found in mSpots by mSpotId and opened through its
                // gpx id.
                if (mark.contains("AskSky")) {
                    if (mSpots != null) {
                        for (int i = 0; i < mSpots.size(); i++) {
                            if (mSpots.get(i).getId().equals(mSpotId)) {
                                L.d(TAG, mSpots.get(i).getGpxId() + "====");
                                // Example: gpx id 12 gives "i_view_p+12". Split on "_" this is
                                // ["i","view","p+12"]. Index 1 is neither "passageway" nor
                                // "toilet", so onMarkerClick looks the spot up by its gpx id.
                                String ss = "i_view_p+" + mSpots.get(i).getGpxId();
                                onMarkerClick(Integer.parseInt(mSpots.get(i).getGpxId()), ss);
                            }
                        }
                    }
                } else {
                    onMarkerClick(uid, mark);
                }
            }
        }

        @Override
        public void onOpenMap(boolean isOpen) {
            // Loading starts only after a successful open. getSpotList runs first because it shows
            // the loading bar, which getPlayLine removes at once when there is no line code.
            // showSplashView then overlays the first-run guide.
            if (isOpen) {
                getSpotList();
                getPlayLine();
                showSplashView();
            }
        }
    };

    /**
     * Both flags start true and each is set false when its request finishes. The request that
     * finishes second finds the other flag already false and removes the loading bar.
     */
    private boolean isGetLine = true;
    private boolean isGetSpotList = true;
    /**
     * Spots keyed by gpx id string, built in getSpotList. Marker taps and auto-play look spots up
     * with "" + uid, so an id stored as "012" would not match uid 12.
     */
    private HashMap<String, SpotInfo> mSpotToGpx;

    private void getPlayLine() {
        // Without a line code no request is made, and this half of the loading counts as finished
        // at once. errorCode 1 is treated as success; any other code leaves mPlayLine holding its
        // previous list.
        if (mLineCode != null) {
            NetTravel travel = new NetTravel(this);
            travel.getPlayDetail(mLineCode, new NetTravel.RequestCallback() {
                @Override
                public void onResult(int errorCode, Object data, String... params) {
                    if (errorCode == 1) {
                        mPlayLine = (ArrayList<SpotInfo>) Utils.cast(data);
                    } else {
                        L.d(TAG, "线路数据下载失败");
                    }
                    isGetLine = false;
                    if (!isGetSpotList) {
                        LoadingBar.getInstance().remove();
                    }
                }
            });
        } else {
            isGetLine = false;
            if(!isGetSpotList){
                LoadingBar.getInstance().remove();
            }
        }
    }

    private ArrayList<SpotInfo> mSpots;

    /**
     * Shows the shared loading bar and creates an empty gpx map before the request, so marker
     * lookups made before the reply find nothing. The loading flag is cleared whatever the error
     * code.
     */
    private void getSpotList() {
        LoadingBar.getInstance().show(this, getString(R.string.loading_msg0));
        mSpotToGpx = new HashMap<>();
        NetTravel travel = new NetTravel(this);
        travel.getSpotList(mScenicCode, new NetTravel.RequestCallback() {
            @Override
            public void onResult(int errorCode, Object data, String... params) {
                if (errorCode == 1) {
                    mSpots = (ArrayList<SpotInfo>) Utils.cast(data);
                    if (mSpots != null && mSpots.size() != 0) {
                        for (int i = 0; i < mSpots.size(); i++) {
                            SpotInfo info = mSpots.get(i);
                            // Spots without a gpx id stay in mSpots but cannot be reached from a
                            // marker tap.
                            if (info.getGpxId() != null) {
                                mSpotToGpx.put(info.getGpxId(), info);
                                L.d(TAG, "gpx_id:" + info.getGpxId());
                            }

                            // Spots collected under either flag are highlighted on the map. A gpx
                            // id that isn't an integer, including null, throws
                            // NumberFormatException, which is caught and only logged.
                            if (info.getIsCollect() != 0 || info.getIsTipsCollect() != 0) {
                                try {
                                    mMapView.addCollection(Integer.parseInt(info.getGpxId()));
                                } catch (NumberFormatException e) {
                                    L.e(TAG, "error:" + e.toString());
                                }
                            }

                            // Only the spot named by the intent gets its name drawn on mMark. The
                            // result is placed at the spot's own lng/lat and tagged "AskSky" so
                            // onClickPoi can recognise it.
                            if (mSpotId != null && mSpotId.equals(info.getId()) && info.getGpxId() != null) {
                                Bitmap bm = ScreenUtils.drawTextToBitmap(mMark, info.getName(), 130, 85, 28, 15, 4);
                                MapLonlat lonlat = new MapLonlat();
                                lonlat.set(Double.parseDouble(info.getLng()), Double.parseDouble(info.getLat()));
                                mMapView.addMark(bm, lonlat, "AskSky");
                            }
                        }
                    }
                }
                isGetSpotList = false;
                if (!isGetLine) {
                    LoadingBar.getInstance().remove();
                }
            }
        });
    }


    /**
     * Number of taps on the first-run guide so far.
     */
    private int splashIndex = 0;

    /**
     * Shows a four-page guide only while no "jmap" value is stored. Taps 1 to 3 show pages 2 to 4.
     * The fourth tap hides the view and stores a value, so later openings skip the guide.
     */
    private void showSplashView() {
        String config = ConfigUtils.getOther(this, "jmap");
        if (config == null) {
            final ImageView iv = (ImageView) findViewById(R.id.jmap_splash);
            iv.setVisibility(View.VISIBLE);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_frist1);
            iv.setImageBitmap(bm);
            final Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_frist2);
            final Bitmap bm3 = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_frist3);
            final Bitmap bm4 = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_frist4);

            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    splashIndex++;
                    if (splashIndex == 1) {
                        iv.setImageBitmap(bm2);
                    } else if (splashIndex == 2) {
                        iv.setImageBitmap(bm3);
                    } else if (splashIndex == 3) {
                        iv.setImageBitmap(bm4);
                    } else if (splashIndex == 4) {
                        iv.setVisibility(View.GONE);
                        ConfigUtils.setOther(JMapActivity.this, "jmap", "-----------");
                    }
                    System.gc();
                }
            });
        }
    }

    /**
     * Chooses the popup from the mark text split on "_". A second part of "passageway" or "toilet"
     * gives the generic navigation popup. Otherwise a uid found in mSpotToGpx opens the spot
     * popup, and anything else falls back to the generic one. Example: "a_toilet" opens the
     * generic popup, while "i_view_p+12" with gpx id "12" loaded opens spot 12.
     */
    private void onMarkerClick(int uid, String mark) {
        L.d(TAG, "ClickPoi :" + mark);
        String markInfo[] = mark.split("_");
        L.d(TAG, "info:" + Arrays.toString(markInfo) + "  \n  gpx_id:" + uid);
        if (markInfo.length >= 1) {
            if (markInfo.length > 1 && (markInfo[1].equals("passageway") || markInfo[1].equals("toilet"))) {
                showPopupForOther(uid, markInfo, mark);
            } else {
                if (mSpotToGpx != null && mSpotToGpx.containsKey("" + uid)) {
                    SpotInfo info = mSpotToGpx.get("" + uid);
                    L.d(TAG, "info:" + info.toString());
                    showPopupForSpot(uid, info, mark);
                } else {
                    showPopupForOther(uid, markInfo, mark);
                }
            }
        }
    }

    /**
     * Only one popup shows at a time, so the generic one is hidden first. The same views are
     * reused for every spot, and their click listeners are replaced on each call so they act on
     * the latest spot.
     */
    private void showPopupForSpot(int uid, final SpotInfo info, final String mark) {
        if (mOtherPopup.getVisibility() == View.VISIBLE) {
            mOtherPopup.setVisibility(View.GONE);
        }
        if (info != null) {
            mSpotPopup.setVisibility(View.VISIBLE);
            final ImageView play = (ImageView) findViewById(R.id.jmap_popup_play);
            // The play button appears only when the first audio entry has a url or an m3u8
            // address. Otherwise the button is hidden and the spot's photo is loaded at 66 by 66.
            if (info.getAudio() != null && info.getAudio().size() != 0 &&
                    (!TextUtils.isEmpty(info.getAudio().get(0).getUrl()) || !TextUtils.isEmpty(info.getAudio().get(0).getM3u8()))) {
                play.setVisibility(View.VISIBLE);
                AudioInfo audio = info.getAudio().get(0);
                // A cached local file is preferred, with the m3u8 address as fallback. The
                // service's getUrl is compared with the MD5 of the chosen source; a match marks
                // this spot as the one already loaded, which picks the playing icon.
                String url = CacheManager.getPath(this, audio.getUrl());
                if (TextUtils.isEmpty(url)) {
                    url = audio.getM3u8();
                }
                if (mService.getUrl().equals(Utils.getMd5(url))) {
                    Bitmap playing = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_playing);
                    play.setImageBitmap(playing);
                } else {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_play);
                    play.setImageBitmap(bm);
                }
                play.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon switches to playing first. When the loaded source is this
                        // spot's, pause is called and the icon then follows isPlaying. A different
                        // source is loaded and started instead, with a completion listener that
                        // resets the icon when playback ends.
                        Bitmap playing = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_playing);
                        play.setImageBitmap(playing);
                        AudioInfo audio = info.getAudio().get(0);
                        String url = CacheManager.getPath(JMapActivity.this, audio.getUrl());
                        if (TextUtils.isEmpty(url)) {
                            url = audio.getM3u8();
                        }
                        // Reached when the audio has a url that isn't cached and no m3u8 address,
                        // because CacheManager returns nothing usable and the fallback is empty
                        // too.
                        if (TextUtils.isEmpty(url)) {
                            Toast.makeText(JMapActivity.this, getString(R.string.no_audio_introduction), Toast.LENGTH_LONG).show();
                        } else {
                            if (mService.getUrl().equals(Utils.getMd5(url))) {
                                L.d(TAG, "正在播放：" + mService.getName() + "  ==>暂停/继续");
                                mService.pause();
                                if (mService.isPlaying()) {
                                    play.setImageBitmap(playing);
                                } else {
                                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_play);
                                    play.setImageBitmap(bm);
                                }
                            } else {
                                mService.initData(url, audio.getTitle() == null ? "" : audio.getTitle());
                                mService.start();
                                mService.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        L.d(TAG, "播放完成：" + mService.getName() + "  ==>重置");
                                        if (play.getVisibility() == View.VISIBLE) {
                                            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_play);
                                            play.setImageBitmap(bm);
                                        }
                                    }
                                });
                                L.d(TAG, "新建播放内容：" + mService.getName() + "  ==>开始");
                            }
                            MobclickAgent.onEvent(JMapActivity.this, "tp_map_button_jq_playvoice");
                        }
                    }
                });
            } else {
                play.setVisibility(View.GONE);
                final ImageView iv = (ImageView) findViewById(R.id.jmap_popup_image);
                ImageLoader.getInstance().displayImage(Utils.getSimpleUrl(this, info.getPhoto(), 66, 66, true), iv, Utils.getListOptions());
            }
            View navi = findViewById(R.id.jmap_popup_navi);
            navi.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSpotPopup.setVisibility(View.GONE);
                    MobclickAgent.onEvent(JMapActivity.this, "tp_map_button_daohang");
                    // With a known fix, the route is set at once from the converted fix to the
                    // tapped marker's position. Otherwise a one-shot mNaviListener waits for the
                    // next fix, which the location callback passes on even when isError rejects
                    // it.
                    if (mLocation != null) {
                        MapLonlat lonlat = MapUtils.gdConvert2WGS(
                                (float) mLocation.getLongitude(),
                                (float) mLocation.getLatitude());
                        mMapView.setNavWithStart(lonlat, mStartNavi);
                        MapLonlat ll = mMapView.getLonlatWithUid(uid, mark);
                        mMapView.setNavWithEnd(ll, mEndNavi);
                    } else {
                        mNaviListener = new LocationListener() {
                            @Override
                            public void onSuccess(Location location) {
                                mNaviListener = null;
                                MapLonlat lonlat = MapUtils.gdConvert2WGS(
                                        (float) location.getLongitude(),
                                        (float) location.getLatitude());
                                mMapView.setNavWithStart(lonlat, mStartNavi);
                                MapLonlat ll = mMapView.getLonlatWithUid(uid, mark);
                                mMapView.setNavWithEnd(ll, mEndNavi);
                            }
                        };
                    }
                }
            });
            TextView title = (TextView) findViewById(R.id.jmap_popup_titile);
            title.setText(info.getName() == null ? "" : info.getName());
            TextView detail = (TextView) findViewById(R.id.jmap_popup_detail);
            detail.setText(info.getBrief());
            // Opens the spot's detail page with spot type 4. A spot without an id only closes the
            // popup.
            detail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSpotPopup.setVisibility(View.GONE);
                    String spotId = info.getId();
                    if (spotId != null) {
                        Intent intent = new Intent(JMapActivity.this, SpotInfoActivity.class);
                        intent.putExtra("spot_code", spotId);
                        intent.putExtra("spot_type", 4);
                        startActivity(intent);
                    }
                    MobclickAgent.onEvent(JMapActivity.this, "tp_map_button_jq_jd");
                }
            });
            MobclickAgent.onEvent(this, "tp_map_button");
        }
    }

    /**
     * Generic popup for toilets, passageways and markers with no known spot. The whole popup acts
     * as the navigation button, working like the spot popup's navi button.
     */
    private void showPopupForOther(int uid, String[] markInfo, final String mark) {
        if (mSpotPopup.getVisibility() == View.VISIBLE) {
            mSpotPopup.setVisibility(View.GONE);
        }
        if (markInfo.length >= 1) {
            mOtherPopup.setVisibility(View.VISIBLE);
            mOtherPopup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOtherPopup.setVisibility(View.GONE);
                    MobclickAgent.onEvent(JMapActivity.this, "tp_map_button_daohang");
                    if (mLocation != null) {
                        MapLonlat lonlat = MapUtils.gdConvert2WGS(
                                (float) mLocation.getLongitude(),
                                (float) mLocation.getLatitude());
                        mMapView.setNavWithStart(lonlat, mStartNavi);
                        MapLonlat ll = mMapView.getLonlatWithUid(uid, mark);
                        mMapView.setNavWithEnd(ll, mEndNavi);
                    } else {
                        mNaviListener = new LocationListener() {
                            @Override
                            public void onSuccess(Location location) {
                                mNaviListener = null;
                                MapLonlat lonlat = MapUtils.gdConvert2WGS(
                                        (float) location.getLongitude(),
                                        (float) location.getLatitude());
                                mMapView.setNavWithStart(lonlat, mStartNavi);
                                MapLonlat ll = mMapView.getLonlatWithUid(uid, mark);
                                mMapView.setNavWithEnd(ll, mEndNavi);
                            }
                        };
                    }
                }
            });
        }
    }


    public void back(View v) {
        onBackPressed();
    }

    /**
     * Doesn't move the map by itself: it sets a one-shot listener, so the map recentres and drops
     * a pin at the next location fix.
     */
    public void location(View v) {
        mLocationListener = new LocationListener() {
            @Override
            public void onSuccess(Location location) {
                MapLonlat lonlat = MapUtils.gdConvert2WGS(
                        (float) location.getLongitude(),
                        (float) location.getLatitude());
                mMapView.setCenter((float) lonlat.getLongitude(), (float) lonlat.getLatitude());
                mMapView.setPinLocation((float) lonlat.getLongitude(), (float) lonlat.getLatitude());
                mLocationListener = null;
            }
        };
        MobclickAgent.onEvent(this, "tp_map_go_position");
    }

    public void mapAdd(View v) {
    }

    public void mapCut(View v) {
    }

    /**
     * Stops any navigation and hides the route before choosing. With no play line the screen goes
     * straight to custom-route mode: the add-route button shows, and the popups and bottom bar are
     * hidden. Otherwise showDialog lets the user pick the classic line or their own.
     */
    public void mapLine(View v) {
        mMapView.stopNav();
        mMapView.showRoute(false);
        if (mPlayLine == null || mPlayLine.size() == 0) {
            mAddRoute.setVisibility(View.VISIBLE);
            mSpotPopup.setVisibility(View.GONE);
            mOtherPopup.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
        } else {
            showDialog();
        }
    }

    private void showDialog() {
        final Dialog mDialog = new Dialog(this, R.style.DialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.include_line_choose, null);
        mDialog.setContentView(v);
        mDialog.show();
        Button classic = (Button) v.findViewById(R.id.classic_line);
        classic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds each play-line spot's gpx id as a route point in layer "i_view_p". Entries
                // whose id fails to parse are skipped without notice, and the route is then shown.
                for (int i = 0; i < mPlayLine.size(); i++) {
                    try {
                        String gpxid = mPlayLine.get(i).getGpxId();
                        mMapView.addRouteTourID(Integer.parseInt(gpxid), "i_view_p");
                    } catch (Exception e) {
                    }
                }
                mMapView.showRoute(true);
                mDialog.dismiss();
            }
        });
        Button mine = (Button) v.findViewById(R.id.mine_line);
        mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters the same custom-route state that mapLine uses for an empty play line; the
                // add-route button later leaves it.
                mAddRoute.setVisibility(View.VISIBLE);
                mSpotPopup.setVisibility(View.GONE);
                mOtherPopup.setVisibility(View.GONE);
                mBottomBar.setVisibility(View.GONE);
                mDialog.dismiss();
            }
        });
        Button cancel = (Button) v.findViewById(R.id.line_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 with RESULT_OK replaces the play line with the "list" extra.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            mPlayLine = (ArrayList<SpotInfo>) Utils.cast(data.getSerializableExtra("list"));
        }
    }

    /**
     * Non-null while automatic audio is on. The location callback runs it only for fixes that
     * isError accepts.
     */
    private LocationListener mStartPlayListener;


    /**
     * Toggles automatic audio. With no listener it installs one and shows the close-audio icon and
     * text; otherwise it removes the listener and shows the open-audio ones. onCreate calls it
     * with null, so auto-play starts on.
     */
    public void audioSwitch(View v) {
        ImageView iv = (ImageView) findViewById(R.id.jmap_audio_switch);
        TextView tv = (TextView) findViewById(R.id.jmap_audio_switch_tv);
        if (mStartPlayListener == null) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_close_audio);
            iv.setImageBitmap(bm);
            tv.setText(getResources().getString(R.string.audio_close));
            mStartPlayListener = new LocationListener() {
                @Override
                public void onSuccess(Location location) {
                    MapLonlat lonLat = MapUtils.gdConvert2WGS((float) location.getLongitude(), (float) location.getLatitude());
                    if (mPlayLine == null) {
                        L.d(TAG, "mPlayLine is:null");
                    } else {
                        L.d(TAG, "mPlayLine:" + mPlayLine.size());
                    }
                    // Triggers only for a spot within 20 of the fix (see getUidByLonLat) that has
                    // spot data and differs from the last triggered one. Repeated fixes at the
                    // same spot do nothing.
                    int uid = getUidByLonLat(lonLat.getLongitude(), lonLat.getLatitude(), 20);
                    L.d(TAG, "uid is:" + uid);
                    if (uid != 0 && mLastUid != uid && mSpotToGpx.containsKey("" + uid)) {
                        // Uses the same mark shape as a spot tap so the spot popup opens. mLastUid
                        // is then recorded and the uid passed to usedRouteID.
                        String ss = "i_view_p+" + uid;
                        onMarkerClick(uid, ss);
                        // This completion listener is kept only when the spot has no audio. With
                        // audio it is replaced below by one bound to the same play view.
                        mService.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                ImageView play = (ImageView) findViewById(R.id.jmap_popup_play);
                                if (play.getVisibility() == View.VISIBLE) {
                                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_play);
                                    play.setImageBitmap(bmp);
                                }
                            }
                        });
                        L.d(TAG, "Has UID :" + uid);
                        mLastUid = uid;
                        mMapView.usedRouteID(uid);
                        SpotInfo info = mSpotToGpx.get("" + uid);
                        if (info.getAudio() != null && info.getAudio().size() != 0) {
                            L.d(TAG, "info:" + info.getName() + "\n url:" + info.getAudio().get(0).getUrl() + "\n m3u8:" + info.getAudio().get(0).getM3u8());
                        }
                        ArrayList<AudioInfo> audios = info.getAudio();
                        if (audios != null && audios.size() != 0) {
                            // Source order is cached file, then m3u8 address, then the raw url. If
                            // all are missing, nothing is started.
                            String url = audios.get(0).getUrl();
                            String name = info.getName();
                            String path = CacheManager.getPath(getActivity(), url);
                            if (path != null) {
                                mService.initData(path, name);
                                mService.start();
                            } else {
                                String m3u8 = audios.get(0).getM3u8();
                                if (m3u8 != null) {
                                    mService.initData(m3u8, name);
                                    mService.start();
                                } else {
                                    if (url != null) {
                                        mService.initData(url, name);
                                        mService.start();
                                    }
                                }
                            }
                            final ImageView play = (ImageView) findViewById(R.id.jmap_popup_play);
                            if (play.getVisibility() == View.VISIBLE) {
                                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_playing);
                                play.setImageBitmap(bmp);
                            }
                            mService.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (play.getVisibility() == View.VISIBLE) {
                                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_play);
                                        play.setImageBitmap(bm);
                                    }
                                }
                            });
                        }
                    }
                }
            };
        } else {
            mStartPlayListener = null;
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_open_audio);
            iv.setImageBitmap(bm);
            tv.setText(getResources().getString(R.string.audio_open));
        }
        MobclickAgent.onEvent(this, "tp_map_go");
    }

    // 查找 acc 米内最近景点的 gpx uid，不在当前路线中时返回 0
    private int getUidByLonLat(double lng, double lat, float acc) {
        double minDistance = acc;
        int uid = 0;
        if (mSpots == null) {
            return uid;
        }
        L.d(TAG, "spot size:" + mSpots.size());
        ArrayList<Integer> mUids = mMapView.getRouteGPSIDs();
        for (int i = 0; i < mSpots.size(); i++) {
            if (!TextUtils.isEmpty(mSpots.get(i).getLng()) && !TextUtils.isEmpty(mSpots.get(i).getLat())) {
                try {
                    double longitude = Double.parseDouble(mSpots.get(i).getLng());
                    double latitude = Double.parseDouble(mSpots.get(i).getLat());
                    double distance = Utils.distance(lng, lat, longitude, latitude);
                    if (distance < acc && distance <= minDistance) {
                        String uidString = mSpots.get(i).getGpxId();
                        uid = Integer.parseInt(uidString);
                        minDistance = distance;
                        if (mUids.size() != 0) {
                            if (!mUids.contains(uid)) {
                                uid = 0;
                            }
                        }
                    }
                    L.d(TAG, "distance:" + distance);
                } catch (Exception e) {
                    L.e(TAG, "error:" + e.toString());
                }
            }
        }
        return uid;
    }


    /**
     * Callback for one location fix, used by the three listener fields. The fix passed in is the
     * AMapLocation delivered in startLocation.
     */
    private interface LocationListener {
        void onSuccess(Location location);
    }

    // 获取分享的位置
    public void locationShare(View view) {
        //判断用户是否登录
        String userId = ConfigUtils.getUserUid(getActivity());
        String token = ConfigUtils.getUserToken(getActivity());
        String tokenSecret = ConfigUtils.getUserTokenSecret(getActivity());
        // Sharing needs all three stored credentials to be non-empty; otherwise the login screen
        // opens instead.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
            Intent intent = new Intent(this, ShareSelectedActivity.class);
            startActivity(intent);
        } else {
            next(LoginActivity.class);
        }
    }

    @Override
    protected void onPause() {
        // Stops the sensor and location updates, gives the service empty data and pauses any
        // playback. The visible play button is reset to its play icon so the popup matches the
        // stopped state.
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPageEnd("音频下载");
        MobclickAgent.onPause(this);
        locationUtils.unRegisterSensor();
        locationUtils.stopLocation();
        mService.initData("", "");
        if (mService.isPlaying()) {
            mService.pause();
        }
        ImageView play = (ImageView) findViewById(R.id.jmap_popup_play);
        if (play.getVisibility() == View.VISIBLE) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_popup_play);
            play.setImageBitmap(bmp);
        }
    }

    @Override
    protected void onResume() {
        // startLocation must run before registerSensor, because that is where locationUtils is
        // created and its sensor listener is set.
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onPageStart("音频下载");
        MobclickAgent.onResume(this);
        startLocation();
        locationUtils.registerSensor();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
