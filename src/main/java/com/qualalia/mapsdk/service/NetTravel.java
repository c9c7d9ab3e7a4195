/*
 * Wraps the NetService requests: each method sends one POST, parses the JSON reply into SpotInfo,
 * MapData or strings, and reports through RequestCallback.onResult. Replies come back
 * asynchronously through the JsonHttpResponseHandler callbacks. When the callback is null, the
 * reply is only logged. Status 1 marks success in every method, while 0 and 2 split missing data,
 * parse errors and HTTP failure differently per method, as noted at each.
 */
package com.qualalia.mapsdk.service;

import android.content.Context;

import com.qualatia.tips.entity.AudioInfo;
import com.qualatia.tips.entity.MapData;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.utils.L;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetTravel {
    public static final String TAG = NetTravel.class.getSimpleName();
    private static final String DATA = "data";
    /**
     * Passed to every NetService call made by this object.
     */
    private Context mContext;

    public NetTravel(Context context) {
        mContext = context;
    }

    public interface RequestCallback {
        /**
         * status 1 means success, and the type of result depends on the method. params carries
         * extra strings only for getMapRes and getSpotList.
         */
        void onResult(int status, Object result, String... params);
    }

    /**
     * 获取景区信息接口
     */
    public void getScenicInfo(String scenic_spot_id,
                              final RequestCallback callback) {
        NetService.getScenicInfo(mContext, "", "", scenic_spot_id,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);
                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            SpotInfo spotInfo = new SpotInfo();
                            try {
                                // rid, scenic_region_name, map_version and map_data are read with
                                // getString, which throws when a key is missing and sends the
                                // reply to the status 2 path. city is optional, but when present
                                // it must be an object with a title.
                                JSONObject data = response.getJSONObject(DATA);
                                spotInfo.setId(data.getString("rid"));
                                spotInfo.setName(data
                                        .getString("scenic_region_name"));
                                spotInfo.setMapVersion(data
                                        .getString("map_version"));
                                spotInfo.setMapUrl(data.getString("map_data"));
                                if(data.has("city")){
                                    spotInfo.setCityName(data.getJSONObject("city").getString("title"));
                                }
                                // Success carries the SpotInfo with no extra strings.
                                callback.onResult(1, spotInfo);
                            } catch (Exception e) {
                                L.e(TAG, e.toString());
                                e.printStackTrace();
                                // A reply without data, or with any required field missing,
                                // reports status 2 with a null result.
                                callback.onResult(2, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        L.netE(TAG, statusCode, headers, throwable,
                                errorResponse);
                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            // An HTTP or transport failure reports status 0 with a null result.
                            callback.onResult(0, null);
                        }
                    }
                });
    }

    /**
     * 地图资源
     */
    public void getMapRes(final RequestCallback callback) {
        NetService.getMapRes(mContext, "", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);
                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        // Without a data object, the server's msg is returned with status 0. If
                        // msg is missing too, getString throws and status 2 is reported instead.
                        if (response.has(DATA)) {
                            JSONObject data = response.getJSONObject(DATA);
                            String fontUrl = data.getString("packet_url");
                            String version = data.getString("version");
                            String pinUrl = data.getString("theme_url");
                            // The result is an empty string and the values travel in params, so
                            // callers read params[0] as packet_url, params[1] as version and
                            // params[2] as theme_url.
                            callback.onResult(1, "", fontUrl, version, pinUrl);
                        } else {
                            callback.onResult(0, response.getString("msg"));
                        }

                    } catch (Exception e) {
                        // Any parse error, including a missing packet_url, version or theme_url,
                        // reports status 2 without logging.
                        callback.onResult(2, null);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.netE(TAG, statusCode, headers, throwable, errorResponse);
                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    // HTTP failure also reports status 0, but with a null result, while the
                    // no-data case carries the server's msg.
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 地图数据包更新
     */
    public void updateMapData(String rid, final RequestCallback callback) {
        NetService.updateMapData(mContext, rid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.netD(TAG, statusCode, headers, response);
                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    try {
                        if (response.has(DATA)) {
                            ArrayList<MapData> list = new ArrayList<MapData>();
                            // Here data must be an array. Each element needs id, name and type,
                            // and one incomplete element throws, drops the whole list and reports
                            // status 2. An empty array gives status 1 with an empty list.
                            JSONArray data = response.getJSONArray(DATA);
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject mapdata = data.getJSONObject(i);
                                MapData mapData = new MapData();
                                mapData.setId(mapdata.getString("id"));
                                mapData.setName(mapdata.getString("name"));
                                mapData.setType(mapdata.getString("type"));
                                list.add(mapData);
                            }
                            callback.onResult(1, list);
                        } else {
                            // Without data, the server's msg comes back with status 0, or status 2
                            // if msg is missing as well.
                            callback.onResult(0, response.getString("msg"));
                        }
                    } catch (Exception e) {
                        L.e(TAG, e.toString());
                        callback.onResult(2, null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.netE(TAG, statusCode, headers, throwable, errorResponse);
                if (callback == null) {
                    L.e(TAG, "callback is null!");
                } else {
                    // HTTP failure reports status 0 with a null result.
                    callback.onResult(0, null);
                }

            }
        });
    }

    /**
     * 景点信息
     */
    public void getSpotList(String rid, final RequestCallback callback) {
        NetService.getSpotList(mContext, "", "", rid,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        L.netD(TAG, statusCode, headers, response);
                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            try {
                                if (response.has(DATA)) {
                                    JSONObject data = response
                                            .getJSONObject(DATA);


                                    // 景区总景点数
                                    String count = "";
                                    // count, totalPage and nowPage are optional and stay empty
                                    // strings when absent. They are returned as params in that
                                    // order.
                                    if (data.has("count")) {
                                        count = data.getString("count");
                                    }
                                    //景区景点总页数
                                    String totalPage = "";
                                    if (data.has("totalPage")) {
                                        totalPage = data.getString("totalPage");
                                    }

                                    //当前页
                                    String nowPage = "";
                                    if (data.has("nowPage")) {
                                        nowPage = data.getString("nowPage");
                                    }

                                    // A data object without result reports status 0 with a null
                                    // result, just as a reply without data does.
                                    if (data.has("result")) {
                                        JSONArray result = data
                                                .getJSONArray("result");
                                        ArrayList<SpotInfo> spotInfos = new ArrayList<SpotInfo>();
                                        for (int i = 0; i < result.length(); i++) {
                                            JSONObject spotJson = result
                                                    .getJSONObject(i);
                                            SpotInfo spotInfo = new SpotInfo();
                                            // Every spot needs scenic_spot_id, scenic_spot_name,
                                            // photo, score, is_collect, gpx_id, lat, lng and
                                            // brief. Any missing key throws and discards the whole
                                            // page through the catch below.
                                            spotInfo.setId(spotJson
                                                    .getString("scenic_spot_id"));
                                            spotInfo.setName(spotJson
                                                    .getString("scenic_spot_name"));
                                            spotInfo.setPhoto(spotJson
                                                    .getString("photo"));
                                            spotInfo.setScore(spotJson.getString("score"));
                                            // is_collect is read with getInt, so a value that
                                            // cannot be read as an int also discards the page.
                                            spotInfo.setIsCollect(spotJson.getInt("is_collect"));
                                            spotInfo.setGpxId(spotJson.getString("gpx_id"));
                                            // lat and lng are stored as the server's strings and
                                            // are not parsed here.
                                            spotInfo.setLat(spotJson.getString("lat"));
                                            spotInfo.setLng(spotJson.getString("lng"));
                                            spotInfo.setBrief(spotJson.getString("brief"));
                                            // audio is optional, but when present it must be an
                                            // object. One AudioInfo is built even if neither src
                                            // nor m3u8_src exists, so the spot gets a one-element
                                            // list with neither field set here.
                                            // MapUtils.getAudioByLonLat reads element 0 of this
                                            // list, trying m3u8 first.
                                            if (spotJson.has("audio")) {
                                                AudioInfo audioInfo = new AudioInfo();
                                                if (spotJson.getJSONObject("audio").has("src")) {
                                                    audioInfo.setUrl(spotJson.getJSONObject("audio").getString("src"));
                                                }
                                                if (spotJson.getJSONObject("audio").has("m3u8_src")) {
                                                    audioInfo.setM3u8(spotJson.getJSONObject("audio").getString("m3u8_src"));
                                                }

                                                ArrayList<AudioInfo> infos = new ArrayList<AudioInfo>();
                                                infos.add(audioInfo);
                                                spotInfo.setAudio(infos);
                                            }
                                            spotInfos.add(spotInfo);
                                        }
                                        // With count 25, totalPage 3 and nowPage 1, the callback
                                        // receives status 1, the spot list and the params 25, 3
                                        // and 1.
                                        callback.onResult(1, spotInfos, count,
                                                totalPage, nowPage);
                                    } else {
                                        callback.onResult(0, null);
                                    }
                                } else {
                                    callback.onResult(0, null);
                                }
                            } catch (Exception e) {
                                // In this method a parse error reports 0, the same as missing
                                // data, and is logged at debug level.
                                callback.onResult(0, null);
                                L.d(TAG, e.toString());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        L.netE(TAG, statusCode, headers, throwable,
                                errorResponse);
                        if (callback == null) {
                            L.e(TAG, "callback is null!");
                        } else {
                            // In this method an HTTP failure reports status 2 with a null result.
                            callback.onResult(2, null);
                        }
                    }
                });
    }
}
