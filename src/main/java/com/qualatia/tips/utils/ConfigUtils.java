/*
 * Keeps small app settings as strings in the private "Config" SharedPreferences file. isFrist
 * compares the installed versionName with the one stored under "version". SplashEnd writes the
 * current versionName there, so isFrist keeps returning true until SplashEnd has run for this
 * version. The remaining getters and setters read and write user fields under fixed keys, or under
 * any caller-chosen key, in the same file. Each setter commits synchronously.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ConfigUtils {
    private static final String TAG = ConfigUtils.class.getSimpleName();


    /**
     * Returns false only when the stored version equals the installed versionName. A missing entry
     * reads as "0", so a fresh install gives true. Any failure while looking up the package info
     * is logged and also yields true. Example: stored "1.1" and installed "1.2" give true.
     */
    public static boolean isFrist(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Config",
                Context.MODE_PRIVATE);
        String versionSP = sp.getString("version", "0");
        String versionName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packInfo.versionName;
            L.d(TAG, "versionSP:" + versionSP + "   versionName:" + versionName);
            if (versionSP.equals(versionName)) {
                return false;
            }
        } catch (Exception e) {
            L.e(TAG, "获取版本号时出现问题");
        }
        return true;
    }

    /**
     * Saves the installed versionName under "version", so later isFrist calls return false until
     * the app version changes. If the package lookup fails, nothing is written and the error is
     * only logged.
     */
    public static void SplashEnd(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Config",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        String versionName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packInfo.versionName;
            ed.putString("version", versionName);
            // commit writes synchronously, so an isFrist call made right after this sees the new
            // value.
            ed.commit();
            L.d(TAG, "Save version Success! version name:" + versionName);
        } catch (Exception e) {
            L.e(TAG, "保存版本号时出现问题！");
        }
    }

    /**
     * These are the same file name and version key as the literals used by isFrist and SplashEnd,
     * so every method here works on one preferences file.
     */
    private final static String APP_CONFIG = "Config";
    private final static String USER_NAME = "user_name";
    private final static String USER_TOKEN = "user_token";
    private final static String USER_TOKEN_SECRET = "user_token_secret";
    private final static String USER_UID = "user_uid";
    private static final String APP_VERSION = "version";

    public static void setUserName(Context context,String userName) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(USER_NAME, userName);
        ed.commit();
    }

    public static String getUserName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
                Context.MODE_PRIVATE);
        // Null when no name has been stored yet; the other getters behave the same way for their
        // keys.
        return sp.getString(USER_NAME, null);
    }
    public static void setUserToken(Context context,String userToken) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(USER_TOKEN, userToken);
        ed.commit();
    }

    public static String getUserToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
                Context.MODE_PRIVATE);
        return sp.getString(USER_TOKEN, null);
    }
    public static void setUserTokenSecret(Context context,String userTokenSecret) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(USER_TOKEN_SECRET, userTokenSecret);
        ed.commit();
    }

    public static String getUserTokenSecret(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
                Context.MODE_PRIVATE);
        return sp.getString(USER_TOKEN_SECRET, null);
    }


    public static void setUserUid(Context context,String uid) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(USER_UID, uid);
        ed.commit();
    }

    public static String getUserUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
                Context.MODE_PRIVATE);
        return sp.getString(USER_UID, null);
    }

    /**
     * Writes under any key in the shared file, so passing one of the key constants above
     * overwrites that field, and "version" changes what isFrist returns.
     */
    public static void setOther(Context context,String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, value);
        ed.commit();
    }

    /**
     * 获取任意值，没有返回null
     */
    public static String getOther(Context context,String key) {
        SharedPreferences sp = context.getSharedPreferences(APP_CONFIG,
                Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }
}
