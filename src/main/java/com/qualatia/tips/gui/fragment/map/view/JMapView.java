/*
 * Map view for a scenic area that adds spot lookup, collections, route-deviation checks and
 * navigation on top of the map SDK's MapView. setSpots indexes the spots by gpx_id, marks
 * collected ones on the map and, when a spot was chosen with setNaviSpotId beforehand, starts
 * navigation to it from the last known device location. findNearestSpotId, containsSpot and
 * getScenic read what setSpots stored, so they find nothing until it has run. Start and end
 * markers use bitmaps decoded once in the constructor.
 */
package com.qualatia.tips.gui.fragment.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.amap.api.location.AMapLocation;
import com.common.lib.util.LocationConverter;
import com.framework.lib.log.Logger;
import com.qualatia.tips.R;
import com.qualatia.tips.util.GeoUtils;
import com.qualatia.tips.util.LocationManager;
import com.qualatia.tips.entity.Geo;
import com.qualatia.tips.entity.Scenic;
import com.qualatia.tips.gui.fragment.map.MapPathProvider;
import com.qualalia.mapsdk.MapGetdistance;
import com.qualalia.mapsdk.MapLonlat;
import com.qualalia.mapsdk.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * JAVA API
 * public void setPinLocation(float longitude, float latitude)
 * 设置用户位置大头针
 * <p>
 * public void setNavWithStart(MapLonlat a, android.graphics.Bitmap startBm)
 * 设置自定义导航起点图标和坐标
 * <p>
 * public void setNavWithEnd(MapLonlat a, android.graphics.Bitmap endBm)
 * 设置自定义导航终点图标和坐标
 */
public class JMapView extends MapView {

    private static final String TAG = JMapView.class.getSimpleName();
    /**
     * Keyed by gpx_id, not by the spot's id; setSpots adds and overwrites entries and nothing in
     * this class removes them.
     */
    private HashMap<Integer, Scenic> scenicById = new HashMap<>();
    /**
     * Compared with the string form of Scenic.getId, not with gpx_id.
     */
    private String naviSpotId;
    private AMapLocation lastLocation;
    private boolean deviated = false; // 是否已偏离航线
    private Bitmap startLocationBitmap;
    private Bitmap endLocationBitmap;
    private List<Scenic> spots;
    private Bitmap markBitmap;

    public JMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    public JMapView(Context context) {
        this(context, null);
    }

    private void loadBitmaps() {
        markBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jmap_mark);
        endLocationBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.jmap_end_location);
        startLocationBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.jmap_start_location);
        Logger.getInstance().debug(TAG, "Map path:" + MapPathProvider.getMapPath(getContext()));
    }

    /**
     * 添加到地图的收藏
     *
     * @param spotId
     */
    public void addToCollection(int spotId) {
        // Uses the same "i_view_p" argument as the coordinate lookup and the route ids.
        super.addCollection(spotId, "i_view_p");
    }

    /**
     * 判断当前位置是否偏离航线
     */
    public boolean checkDeviation(AMapLocation location) {
        // The first reading only becomes the reference point and never counts as a deviation.
        if (lastLocation == null) {
            lastLocation = location;
            return false;
        }
        // 判断是否已经偏航
        double distance = GeoUtils.getDistance(lastLocation.getLongitude(), lastLocation.getLatitude(), location.getLongitude(), location
                .getLatitude());
        // A reading more than 30 from the reference reports true once and keeps the old reference;
        // the next reading clears the flag and becomes the reference even if it is still far.
        // Example: reference A, then readings 40 and 45 from A return true, then false.
        if (distance > 30 && !deviated) {
            deviated = true;
            return true;
        }
        deviated = false;
        lastLocation = location;
        return false;
    }

    public void setSpots(List<Scenic> list) {
        this.spots = list;
        for (Scenic scenic : list) {
            scenicById.put(scenic.getGpx_id(), scenic);
            if (scenic.getIs_collect() != 0) {
                // 已经收藏的景点, 添加到地图上的收藏
                addToCollection(scenic.getGpx_id());
            }
            // Navigation starts only for the spot matching naviSpotId that has a nonzero gpx_id,
            // and only with a known last location, so setNaviSpotId must be called before
            // setSpots.
            if (naviSpotId != null && String.valueOf(scenic.getId()).equals(naviSpotId) && scenic.getGpx_id() != 0) {
                // 导航的景点
                AMapLocation location = LocationManager.getInstance().getLastLocation();
                if (location != null) {
                    MapLonlat origin = LocationConverter.toMapLonlat(location);
                    setPinLocation((float) origin.getLongitude(), (float) origin.getLatitude());
                    // Puts the user's pin at the last location and centres the map there before
                    // routing from it to the spot's map coordinates.
                    setCenter((float) origin.getLongitude(), (float) origin.getLatitude());
                    setStartNavi(origin);
                    setEndNavi(getLonlatWithUid(scenic.getGpx_id(), "i_view_p"));
                    // The distance callback is empty, so reported distances are dropped.
                    startNav(new MapGetdistance() {
                        @Override
                        public void getDistance(float v) {

                        }
                    });
                }
            }
        }
    }

    /**
     * 在当前用户坐标点范围内的最近的景点
     *
     * @param currentLng longitude
     * @param currentLat latitude
     * @param distance   指定范围
     */
    public int findNearestSpotId(double currentLng, double currentLat, float distance) {
        // Zero is returned when no spot qualifies or spots were never set.
        int targetSpotId = 0;
        if (spots == null) {
            Logger.getInstance().error(TAG, "spot list is empty!");
        } else {
            Logger.getInstance().debug(TAG, "spot size:" + spots.size());
            double currentDistance;
            // 当前景点到中心的距离小于到其他景点
            currentDistance = distance;
            // 获取当前路线
            ArrayList<String> availableRoutes = getRouteGPSIDs();
            // A spot wins when it is closer than distance and no farther than the best so far;
            // because of <=, a later spot at an equal distance replaces an earlier one. Example:
            // distance 100 with spots at 80 then 50 gives the second; two spots at 50 give the
            // later.
            for (int i = 0; i < spots.size(); i++) {
                Geo geo = spots.get(i).getGeo();
                if (geo != null) {
                    try {
                        double spotDistance = GeoUtils.getDistance(currentLng, currentLat,
                                geo.getLng(), geo.getLat());
                        if (spotDistance < distance
                                && spotDistance <= currentDistance) {
                            int candidateId = spots.get(i).getGpx_id();
                            // When the map reports any route ids, spots whose gpx_id plus
                            // "+i_view_p" is not among them are skipped; an empty route list lets
                            // every spot through.
                            if (availableRoutes.size() != 0
                                    && !availableRoutes
                                    .contains(candidateId
                                            + "+i_view_p")) {
                                continue;
                            }
                            currentDistance = spotDistance;
                            targetSpotId = candidateId;
                        }
                    } catch (Exception e) {
                        // An exception for one spot is logged and the loop moves on to the next.
                        Logger.getInstance().error(TAG, "error:" + e.toString());
                    }
                }
            }
        }
        return targetSpotId;
    }

    /**
     * 设置导航起点
     */
    public void setStartNavi(MapLonlat startLonlat) {
        super.setNavWithStart(startLonlat, startLocationBitmap);
    }

    /**
     * 设置导航终点
     */
    public void setEndNavi(MapLonlat endLonlat) {
        super.setNavWithEnd(endLonlat, endLocationBitmap);
    }

    /**
     * 指定导航过去的景点
     */
    public void setNaviSpotId(String spotId) {
        naviSpotId = spotId;
    }

    /**
     * 根据景点ID判断是否是当前景区的景点
     *
     * @param spotId 景点ID
     */
    public boolean containsSpot(int spotId) {
        return scenicById.containsKey(spotId);
    }

    /**
     * 根据景点ID获取景点对象{@link Scenic}
     *
     * @param spotId 景点ID
     */
    public Scenic getScenic(int spotId) {
        return scenicById.containsKey(Integer.valueOf(spotId)) ? scenicById.get
                (Integer.valueOf(spotId)) : null;
    }
}
