/*
 * Wraps the AMap 2D map view to show the user's position, a set of scenic-spot points and a
 * highlighted selection. init must be called first, because it fetches the AMap instance that
 * every drawing method uses and registers this view as the map and marker click listener. setData
 * replaces the point markers, records which Scenic each marker stands for in markerScenicMap, and
 * fits the camera to them. onMarkerClick reads that map back to mark the tapped spot and report it
 * through ScenicSelectListener. The position, selection and tapped-spot markers are each created
 * once and then only moved.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.common.lib.util.DisplayUtils;
import com.framework.lib.log.Logger;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Geo;
import com.qualatia.tips.entity.Scenic;

import java.util.HashMap;
import java.util.List;

public class AMapView extends MapView implements AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    private static final String logTag = AMapView.class.getSimpleName();
    /**
     * Null until init runs; every method that adds or moves markers goes through it.
     */
    private AMap map;
    private ScenicSelectListener markClickListener;
    /**
     * Links each point marker added by setData to its Scenic, so a marker tap can be turned back
     * into the spot; it is emptied and refilled on each non-empty setData.
     */
    private HashMap<Marker, Scenic> markerScenicMap = new HashMap<>();
    /**
     * These single markers are created on first use and then repositioned rather than re-added, so
     * repeated updates never stack duplicates on the map.
     */
    private Marker myLocationMarker;
    private Marker myLocationCircleMarker;
    private Marker scenicMarker;
    private Marker selectedMarker;
    /**
     * Decoded on the first setData and reused by later calls.
     */
    private Bitmap defaultPointBitmap;
    private Bitmap locationBitmap;
    private Bitmap selectPointBitmap;
    /**
     * When false, onMarkerClick ignores point taps and returns false.
     */
    private boolean showMarkChoose;
    /**
     * When true, showSelectedPoint pans the camera to the selected point.
     */
    private boolean updateCamera;

    public AMapView(Context context) {
        super(context);
    }

    public AMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AMapView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public void init() {
        Logger.getInstance().log(logTag, "AMapView init!");
        map = getMap();
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
    }

    /**
     * Draws the device position as an icon and a circle at the same point, both anchored at 0.5,
     * 0.5 so they are centred on it; z-index 1000000 lifts them above the point markers, which set
     * none.
     */
    public void updateLocation(AMapLocation aMapLocation) {
        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        if (myLocationMarker == null) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.amap_my_location)));
            markerOption.zIndex(1000000f);
            myLocationMarker = map.addMarker(markerOption);
        } else {
            myLocationMarker.setPosition(latLng);
        }

        if (myLocationCircleMarker == null) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.amap_my_location_cricle)));
            markerOption.zIndex(1000000f);
            myLocationCircleMarker = map.addMarker(markerOption);
        } else {
            myLocationCircleMarker.setPosition(latLng);
        }
    }

    /**
     * A null or empty list returns at once and leaves the current markers in place; otherwise all
     * old point markers are removed before new ones are added.
     */
    public void setData(List<Scenic> dataList) {
        if (dataList == null || dataList.isEmpty()) return;
        if (markerScenicMap != null || !markerScenicMap.isEmpty()) {
            for (Marker m : markerScenicMap.keySet()) {
                m.remove();
            }
            markerScenicMap.clear();
        }

        if (defaultPointBitmap == null) {
            defaultPointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.amap_point_default);
        }

        if (locationBitmap == null) {
            locationBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.amap_location_default);
        }

        if (selectPointBitmap == null) {
            selectPointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.amap_select_point);
        }

        // Collects every placed point so the camera can be fitted to all of them at the end.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Scenic scenic : dataList) {
            Geo geo = scenic.getGeo();
            // Spots without a Geo get no marker and do not widen the bounds.
            if (geo != null) {
                LatLng latLng = new LatLng(geo.getLat(), geo.getLng());
                builder.include(latLng);

                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(latLng);
                markerOption.anchor(0.5f, 0.5f);
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(defaultPointBitmap));
                Marker m = map.addMarker(markerOption);
                markerScenicMap.put(m, scenic);
            }
        }
        // If no spot had a Geo the builder holds no points, so the camera is left where it is.
        if (markerScenicMap.isEmpty()) return;
        LatLngBounds bounds = builder.build();
        // Fits all points with 25 dp of padding, converted to pixels for this device.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, DisplayUtils.dpToPx(getContext(), 25.0F)));
    }

    public void setPointSelect(Scenic scenic) {
        if (scenic == null) return;
        Geo geo = scenic.getGeo();
        if (geo != null) {
            showSelectedPoint(new LatLng(geo.getLat(), geo.getLng()), scenic.getType());
        }
    }

    public void showSelectedPoint(LatLng latLng, int type) {
        if (latLng == null) return;
        if (selectedMarker == null) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.amap_select_point)));
            // z-index 1000001 puts the selection above the location markers (1000000); the marker
            // set by a tap uses 1000002 and sits above both.
            markerOption.zIndex(1000001f);
            selectedMarker = map.addMarker(markerOption);
        }
        selectedMarker.setPosition(latLng);

        if (updateCamera) {
            CameraUpdate up = CameraUpdateFactory.changeLatLng(latLng);
            map.animateCamera(up);
        }
    }

    public void setAMapMarkClickListener(ScenicSelectListener markClickListener) {
        this.markClickListener = markClickListener;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers created by setData count; taps on the location or selection markers return
        // false.
        if (showMarkChoose && markerScenicMap.containsKey(marker)) {
            Scenic scenic = markerScenicMap.get(marker);
            Geo geo = scenic.getGeo();
            LatLng latLng = new LatLng(geo.getLat(), geo.getLng());
            if (scenicMarker == null) {
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(latLng);
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.amap_location_default)));
                // Highest z-index in this view, so the tapped spot is drawn above every other
                // marker.
                markerOption.zIndex(1000002f);
                scenicMarker = map.addMarker(markerOption);
            } else {
                scenicMarker.setPosition(latLng);
            }

            if (markClickListener != null) {
                markClickListener.onScenicSelected(scenic);
            }
            // True marks the tap as consumed by this listener.
            return true;
        }
        return false;
    }

    public void setShowMarkChoose(boolean showMarkChoose) {
        this.showMarkChoose = showMarkChoose;
    }

    public void setUpdateCamera(boolean update) {
        this.updateCamera = update;
    }

    public interface ScenicSelectListener {
        void onScenicSelected(Scenic entity);
    }
}
