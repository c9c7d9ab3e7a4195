/*
 * Static native bindings into the JQBMapSDK library for the map engine. Most methods take a long
 * map handle as their first argument; world2Lonlat, lonlat2World, setMapPath, setMapResPath,
 * setMapScale, setMapFontSize, enableDebug and showPanorama take none. Several methods take a
 * caller-supplied MapLonlat, Point or list alongside plain values.
 */
package com.qualalia.mapsdk;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

class MapEngine {
    static {
        // Runs when the class is first initialized, so the library is loaded before any native
        // method below can be called; if loading fails, System.loadLibrary throws
        // UnsatisfiedLinkError.
        System.loadLibrary("JQBMapSDK");
    }

    public static native String VERSION();
    public static native void moveTo(long map, float x, float y);

    public static native void scale(long map, float s);
    public static native void setMapScale(float s);

    public static native void rotate(long map, float a);

    public static native void rotateLocation(long map, float a);

    public static native void singleTap(long map, float x, float y);

    public static native void setMapCenter(long map, float x, float y);

    public static native void moveTilt(long map, float t);

    public static native void touchBegin(long map, float x, float y);

    public static native void setTouchCenter(long map, float x, float y);

    public static native void setMapFrame(long map, float w, float h);

    public static native void render(long map);

    /**
     * Returns the long handle type that the map-taking methods accept; deleteMap takes that same
     * type.
     */
    public static native long newMap();

    public static native void deleteMap(long map);

    public static native boolean openMap(long map, String path);

    public static native void closeMap(long map);

    public static native void showLocation(long map, float x, float y);

    /**
     * A MapLonlat object is passed in with the screen coordinates.
     */
    public static native void screen2Lonlat(long map, float x, float y, MapLonlat lonlat);

    /**
     * android.graphics.Point has int fields, so a screen position held in it can only be whole
     * pixels.
     */
    public static native void lonlat2Screen(long map, float lon, float lat, Point point);

    public static native void addMark(long map, String name, float lon, float lat);

    public static native void removeMark(long map, String name);

    public static native float getNorthAngle(long map);

    public static native void setNorthFlagPosition(long map, float w, float h);

    public static native void removeCollection(long map, int gpsID);

    public static native void addCollection(long map, int gpsID);

    /**
     * These two conversions take no map handle, unlike the screen conversions above.
     */
    public static native void world2Lonlat(float x, float y, MapLonlat lonlat);

    public static native void lonlat2World(float lon, float lat, Point point);

    public static native void showPoiLayer(long map, int show);

    public static native void gdGPS2Wgs84(MapLonlat lonlat, float gcjLon, float gcjLat);

    public static native void setMapFontSize(int fontSize);

    /**
     * Takes a caller-supplied list of Integer.
     */
    public static native void getRouteGPSIDs(long map, ArrayList<Integer> routeIds);

    public static native void clearRoute(long map);

    public static native void addRouteTourID(long map, int gpsID, String tourID);

    public static native void usedRouteID(long map, int gpsID);

    public static native void setNav(long map, float lon, float lat, boolean startNav, boolean enableGuide);

    public static native void showRoute(long map, boolean show);

    public static native void stopNav(long map);

    public static native boolean inside(long map, float lon, float lat);

    /**
     * The path setters take no map handle.
     */
    public static native void setMapPath(String path);

    public static native void setMapResPath(String path);

    public static native void enableDebug(boolean enable);

    public static native void getLonlatWithUID(long map, int uid, String tag, MapLonlat lonlat);

    public static native void setImage(long map, String name, Bitmap bitmap);

    public static native void setPanorama(long map);

    public static native void showPanorama();

    public static native void showPinLocation(long map, float lon, float lat);

}
