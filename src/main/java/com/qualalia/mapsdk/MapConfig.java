/*
 * Holds global map settings as static calls. Each setter forwards its value to MapEngine or
 * BitmapWrap, and only the map path is also kept here so that getMapPath can return it.
 */
package com.qualalia.mapsdk;

import android.os.Environment;
import android.text.TextPaint;

public class MapConfig {
    /**
     * Defaults to a JMap folder under external storage until setMapPath replaces it; setMapResPath
     * does not change it.
     */
    private static String MAP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/JMap";

    public static void setMapPath(String path){
        MapEngine.setMapPath(path);
        MAP_PATH = path;
    }

    public static void setMapResPath(String path){
        MapEngine.setMapResPath(path);
    }

    protected static String getMapPath() {
        return MAP_PATH;
    }

    public static void setTextpaint(TextPaint textpaint){
        BitmapWrap.setTextPaint(textpaint);
    }

    public static void setPixScale(float scale){
        MapEngine.setMapScale(scale);
    }

    public static String engineVersion(){
        return MapEngine.VERSION();
    }

    public static void enableDebug(boolean enable){
        MapEngine.enableDebug(enable);
    }
}
