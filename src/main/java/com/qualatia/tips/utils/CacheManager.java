/*
 * Caches Serializable objects on disk, one file per url key under Consts.CACHE_PATH, and tracks
 * them in two SharedPreferences files keyed by Utils.getMd5 of the url. setData writes the object,
 * then records its path and the save time. getData reads it back on the caller's thread, or
 * through a GetDataThread that receives a ResultCallBack. hasCache looks only at the path record
 * and isOutOfDate only at the time record. cleanCache and removeCache drop records, and
 * removeCache also deletes the file.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 缓存管理
 */
public class CacheManager {

    private static final String TAG = CacheManager.class.getSimpleName();

    /**
     * Preference file names: APP_CACHE maps the md5 key of a url to a file path, and
     * APP_CACHE_TIME maps the same key to the save time in milliseconds.
     */
    private static final String APP_CACHE = "cache_manager_file";//缓存文件保存，保存关系
    private static final String APP_CACHE_TIME = "cache_manager_file_time";//缓存文件保存，保存时间

    //设置缓存最大存活时间为1天
    private static final long maxTime = 86400000l;

    /**
     * 保存路径
     */
    public static void savePath(Context context, String url, String path) {
        // Records a path for a url without writing or checking any file. getData and hasCache
        // later use it like a path written by setData.
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(Utils.getMd5(url), path);
        ed.apply();
    }

    //获取路径
    public static String getPath(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        String path = sp.getString(Utils.getMd5(url), null);
        return path;
    }

    /***
     * 存储数据
     * @param context 上下文
     * @param url     唯一标示,也决定了文件的保存名
     * @param data    java对象(必须实现序列化接口)
     */
    public static void setData(Context context, String url, Object data) {
        // A failed mkdirs is only logged; writing then fails below and is caught, and no new
        // record is added.
        File dirFile = new File(Consts.CACHE_PATH);
        if (!dirFile.exists()) {
            boolean mkdir = dirFile.mkdirs();//创建目录
            if (!mkdir) {
                L.e(TAG, "创建缓存路径失败！");
            }
        }
        String filName = Utils.getMd5(url);
        // Falls back to a timestamp name if no key comes back, so the file still gets written.
        if (filName == null) {
            filName = System.currentTimeMillis() + "";
        }
        File file = new File(dirFile, filName);
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            // The path and time are recorded only after writeObject succeeds, so a failed write
            // adds no new record.
            SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(Utils.getMd5(url), file.getAbsolutePath());
            ed.apply();
            saveTime(context, url);
        } catch (Exception e) {
            L.e(TAG, "保存缓存失败！" + e.toString());
            e.printStackTrace();
        } finally {
            try {
                // Closing the object stream also closes the file stream; closing fos again
                // afterwards has no further effect.
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                L.e(TAG, "关不上了哇？！！");
                e.printStackTrace();
            }
        }
    }

    /***
     * 获得缓存数据
     * @param context 上下文
     * @param url     唯一标示
     */
    public static Object getData(Context context, String url) {
        L.d(TAG, "get url:" + url + "from cache");
        Object data = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        String path = sp.getString(Utils.getMd5(url), null);
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                // A record whose file is gone is removed so later calls see no cache, and null is
                // returned. Any read or deserialization error also returns null without touching
                // the record.
                if (!file.exists()) {
                    SharedPreferences.Editor ed = sp.edit();
                    ed.remove(Utils.getMd5(url));
                    ed.apply();
                    return data;
                }
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                data = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    L.e(TAG, "关不上了哇？！！");
                    e.printStackTrace();
                }
            }
        } else {
            L.d(TAG, "not have data");
        }
        return data;
    }

    public static void getData(Context context, String url, ResultCallBack callBack) {
        // Returns at once; a GetDataThread is started with the same arguments and the callback.
        GetDataThread thread = new GetDataThread(context, url, callBack);
        thread.start();
    }

    //判断是否有缓存
    public static boolean hasCache(Context context, String url) {
        boolean flag = false;
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        String path = sp.getString(Utils.getMd5(url), null);
        // Checks only the path record, not whether the file still exists or has expired.
        if (!TextUtils.isEmpty(path)) {
            flag = true;
        } else {
            L.d(TAG, "not have data");
        }
        return flag;
    }

    //判断是否过期
    public static boolean isOutOfDate(Context context, String url) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());
        L.d(TAG, "当前时间：" + System.currentTimeMillis() + " 时间：" + df.format(now));

        Date then = new Date(getTime(context, url));
        L.d(TAG, "缓存事件：" + getTime(context, url) + " 时间：" + df.format(then));
        L.d(TAG, "maxTime：" + maxTime);
        L.d(TAG, "" + (System.currentTimeMillis() - getTime(context, url) > maxTime));

        // An entry is expired when more than maxTime (86,400,000 ms, one day) has passed since
        // saveTime, or when the save time is more than a day ahead of the clock. With no saved
        // time getTime returns 0, so any url without a record counts as expired. A save 25 hours
        // ago gives 90,000,000 > 86,400,000, which is also expired.
        return (System.currentTimeMillis() - getTime(context, url) > maxTime) || (getTime(context, url) - System.currentTimeMillis() > maxTime);
    }

    private static void saveTime(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong(Utils.getMd5(url), System.currentTimeMillis());
        ed.apply();
    }

    private static long getTime(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE_TIME, Context.MODE_PRIVATE);
        long time = sp.getLong(Utils.getMd5(url), 0l);
        return time;
    }

    public static void cleanCache(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Clears only the records; cached files stay in Consts.CACHE_PATH.
        ed.clear();//清空
        ed.apply();

        SharedPreferences spTime = context.getSharedPreferences(APP_CACHE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edTime = spTime.edit();
        edTime.clear();//清空
        edTime.apply();
    }

    /**
     * 删除缓存
     */
    public static void removeCache(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        String path = sp.getString(Utils.getMd5(url), "");
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        SharedPreferences.Editor ed = sp.edit();
        // Removes the path record but not the saved time in APP_CACHE_TIME.
        ed.remove(Utils.getMd5(url));
        ed.apply();
    }

    /**
     * 获取目录文件大小
     */
    public static long getTotalSizeOfFilesInDir(final File dir) {
        // Recurses through subdirectories, summing file lengths. listFiles returns null for a path
        // that is not a readable directory, so such a path, or one that does not exist, adds 0.
        if (dir.isFile()) {
            return dir.length();
        }
        final File[] children = dir.listFiles();
        long total = 0;
        if (children != null) {
            for (final File child : children) {
                total += getTotalSizeOfFilesInDir(child);
            }
        }
        return total;
    }

    //回调函数
    public interface ResultCallBack {
        void callBack(Object object);
    }
}
