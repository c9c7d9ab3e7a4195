/*
 * Loads a cached object for a URL on a background thread and hands it to a
 * CacheManager.ResultCallBack through a Handler. The SharedPreferences file "cache_manager_file"
 * maps each URL, keyed by Utils.getMd5, to a file path. run reads that path, deserializes the file
 * and posts GET_DATA_OVER with the object. When there is no entry, no file or a read error, it
 * posts GET_DATA_OVER with a null obj. The callback therefore runs once per run, on the thread
 * whose Looper the handler is bound to.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;

public class GetDataThread extends Thread {
    private static final String TAG = GetDataThread.class.getSimpleName();
    private static final String APP_CACHE = "cache_manager_file";
    private static final String APP_CACHE_TIME = "cache_manager_file_time"; // 缓存时间
    private Context context;
    private String cacheUrl;
     private static CacheManager.ResultCallBack callBack;
    public static final int GET_DATA_OVER = 0x00;
    private MyHandler mHandler;
    private static final long maxTime = 24 * 60 * 60 * 1000;

    /**
     * Create this on a thread that has a Looper: the handler built here binds to the creating
     * thread, and that is where the callback will run.
     */
    GetDataThread(Context context, String url, CacheManager.ResultCallBack callBack) {

        this.context = context;
        cacheUrl = url;
        this.callBack = callBack;
        mHandler = new MyHandler(context);
        mHandler.mCallBack = callBack;
    }

    @Override
    public void run() {
        L.d(TAG, "get url:" + cacheUrl + "from cache");
        SharedPreferences sp = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        // Null when this URL has never been cached, which the next check treats as no data.
        String path = sp.getString(Utils.getMd5(cacheUrl), null);
        if (TextUtils.isEmpty(path)) {
            L.d(TAG, "not have data");
            Message msg = new Message();
            msg.what = GET_DATA_OVER;
            mHandler.sendMessage(msg);
        } else {
            File file;
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                file = new File(path);
                // The entry points to a file that no longer exists, so the stale entry is removed
                // and the caller gets a null result.
                if (!file.exists()) {
                    //文件不存在，回调获取数据
                    SharedPreferences.Editor ed = sp.edit();
                    ed.remove(Utils.getMd5(cacheUrl));
                    ed.commit();
                    Message msg = new Message();
                    msg.what = GET_DATA_OVER;
                    mHandler.sendMessage(msg);
                } else {
                    fis = new FileInputStream(file);
                    ois = new ObjectInputStream(fis);
                    // The serialized object is passed on with whatever type it had; the callback
                    // must cast it.
                    Object data = ois.readObject();
                    Message msg = new Message();
                    msg.what = GET_DATA_OVER;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = GET_DATA_OVER;
                mHandler.sendMessage(msg);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = GET_DATA_OVER;
                mHandler.sendMessage(msg);
            } finally {
                try {
                    if (ois != null)
                        ois.close();
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    L.e(TAG, "关不上了哇？！！");
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Delivers results on the handler's thread. It holds the Context only through a WeakReference
     * and skips the callback once that Context has been garbage-collected.
     */
    public static class MyHandler extends Handler {
        WeakReference<Context> mWeak;
        CacheManager.ResultCallBack mCallBack;

        MyHandler(Context context) {
            mWeak = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeak.get() == null) {
                return;
            }
            switch (msg.what) {
                case GET_DATA_OVER:
                    // msg.obj is null on every miss or error path, so the callback has to treat
                    // null as not cached.
                    if (mCallBack != null)
                        mCallBack.callBack(msg.obj);
                    break;

            }
        }
    }
}
