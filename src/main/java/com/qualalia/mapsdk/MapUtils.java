/*
 * Converts coordinates to WGS84 through MapEngine, and finds the audio link of the nearest spot in
 * the shared MapManager.mInfos list. getAudioByLonLat reads that static list directly, so its
 * answer depends on whatever list was last stored there.
 */
package com.qualalia.mapsdk;

import android.text.TextUtils;

import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.Utils;

import java.util.ArrayList;

public class MapUtils {
    private static final String TAG = MapUtils.class.getSimpleName();

    /**
     *
     * @param longitude GD lon
     * @param latitude GD lat
     * @return wgs84 lonlat;
     */
    public static MapLonlat gdConvert2WGS(float longitude, float latitude){
        // The new object is passed to MapEngine as the output holder and returned once the engine
        // has filled it.
        MapLonlat lonlat = new MapLonlat();
        MapEngine.gdGPS2Wgs84(lonlat, longitude, latitude);
        return lonlat;
    }

    public static String getAudioByLonLat(MapLonlat lonlat, int max_distance){
        ArrayList<SpotInfo> infos = MapManager.mInfos;
        String ret = null;
        // null means no spot list is loaded; once a list exists, the result is at least an empty
        // string.
        if(infos == null) return ret;

        ret = "";
        // min starts at the radius and each spot must also pass dis <= min, so the closest spot
        // inside the radius wins, and on a tie the later spot wins. min drops even for a spot
        // without audio: with max 100, spot A at 80 with audio and then spot B at 50 without
        // audio, ret stays A's link.
        double min = max_distance;
        L.d(TAG, "spot size:" + infos.size());
        for(int i = 0; i < infos.size(); i++){
            if(TextUtils.isEmpty(infos.get(i).getLng()) || TextUtils.isEmpty(infos.get(i).getLat())){
                continue;
            }

            try {
                double lon = Double.parseDouble(infos.get(i).getLng());
                double lat = Double.parseDouble(infos.get(i).getLat());
                double dis = Utils.distance(lonlat.getLongitude(), lonlat.getLatitude(), lon, lat);

                if(dis < max_distance && dis <= min) {
                    min = dis;
                    if (infos.get(i).getAudio() != null
                            && infos.get(i).getAudio().size() != 0){
                        // The m3u8 link is preferred, and url is the fallback when it is empty.
                        ret = infos.get(i).getAudio().get(0).getM3u8();
                        if(TextUtils.isEmpty(ret)){
                            ret = infos.get(i).getAudio().get(0).getUrl();
                        }
                    }
                }
                L.d(TAG, "distance:" + dis);
            }catch (Exception e){
                L.e(TAG, "error:" + e.toString());
            }

        }
        return ret;
    }
}
