/*
 * Holds shared constants: kind codes, key names for passing values, network type codes, result
 * codes for network calls, and file paths under an app folder on external storage.
 */
package com.qualatia.tips.utils;

import android.os.Environment;

public class Consts {
    public static final String CITY_CODE = "city_code";
    /**
     * Distinct codes 1 to 5 that tell item kinds apart.
     */
    public final static int TYPE_PROVINCE = 1;
    public final static int TYPE_CITY = 2;
    public final static int TYPE_SCENERY = 3;
    public final static int TYPE_SPOT = 4;
    public final static int TYPE_POSTER = 5;
    public static final String SPOT_CODE = "spot_code";
    public static final String SPOT_TYPE = "spot_type";
    public static final String API_VERSION = "android_1.2.0";
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;

    /**
     * Result codes for network calls; ERROR_SUCCESS is 1, so 0 means an unknown failure, not
     * success.
     */
    public static class NetErrorCode {
        //错误码
        /**
         * 接口调用失败，未知错误
         */
        public static final int ERROR_UNKNOWN = 0x00;

        /**
         * 接口调用成功
         */
        public static final int ERROR_SUCCESS = 0x01;

        /**
         * 网络问题，原因：网络异常，不连接网络，wifi设置问题
         */
        public static final int ERROR_NETWORK_ISSUE = 0x02;

        public static final int USER_TOKEN_ERROR = 0x03;


    }

    /**
     * Resolved once when the class loads, from the external storage root plus "/Tips". The paths
     * below are built on it, e.g. HEAD_CACHE becomes that root plus "/Tips/cache/head.jpg".
     */
    public static final String FILE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/Tips";
    public static final String LOG_PATH = FILE_PATH + "/LOG";
    public static final String CACHE_PATH = FILE_PATH + "/cache";
    public static final String HEAD_CACHE = CACHE_PATH + "/head.jpg";
    public static final String AUDIO_PATH = FILE_PATH + "/audio";
    public static final String IMAGE_TEMP = CACHE_PATH + "/temp.jpg";


}
