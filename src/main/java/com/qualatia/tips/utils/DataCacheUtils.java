/*
 * Stores and loads Serializable objects as files in the app's private files directory, using the
 * Activity passed to the constructor for file access. saveObject and readObject accept any file
 * name. clearAll and getPath deal only with the file named by key_journey_list, building its path
 * from the package name.
 */
package com.qualatia.tips.utils;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DataCacheUtils {

    public static final String key_journey_list = "cache_journey_list";
    private Activity activity;

    public DataCacheUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the file's contents with the serialized object and returns true only if writing and
     * flushing both succeeded; errors are printed and give false.
     */
    public boolean saveObject(Serializable ser, String file) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = this.activity
                    .openFileOutput(file, this.activity.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a null stream (left when opening failed) or a failing
            // close does not stop the other stream from closing.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    /**
     * Returns the deserialized object, or null when the file does not exist (silently) or reading
     * fails (stack trace printed). Anything written by saveObject passes the Serializable cast.
     */
    public Serializable readObject(String file) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = this.activity.openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Deletes only the journey list cache file; when it is absent, only an error is logged.
     */
    public void clearAll() {
        String packageName = activity.getPackageName();
        String url = "/data/data/" + packageName + "/files/" + key_journey_list;
        File file = new File(url);
        if (!file.exists()) {
            L.e("tag", "缓存目录不存在");
        } else {
            file.delete();
        }
    }

    /**
     * Builds "/data/data/" + package name + "/files/cache_journey_list", the same path clearAll
     * deletes.
     */
    public String getPath() {
        String packageName = activity.getPackageName();
        String url = "/data/data/" + packageName + "/files/" + key_journey_list;
        return url;
    }

}
