/*
 * Downloads a URL over HTTP on a background AsyncTask into a file under a given directory,
 * reporting progress and the outcome to a ResultCallBack. downloadFile stores the directory,
 * extension and callback in fields and starts MyTask, which reads those same fields while it runs.
 * The worker thread posts length and cumulative byte counts to mHandler, which forwards them to
 * the callback, and onPostExecute delivers mErrorCode with the file path. Calling downloadFile
 * again before onResult replaces the fields a running task still reads.
 */
package com.qualalia.mapsdk.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class FileService {
    private static final String TAG = FileService.class.getSimpleName();

    private String mPath;
    private String mType;
    // 1 after a completed download, 0 otherwise
    private int mErrorCode;
    private ResultCallBack mCallBack;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs FileService; onLength and onProgress run on that thread.
     */
    private final Handler mHandler = new MyHandler(this);

    private static final int UPDATE_LENGTH = 0;
    private static final int UPDATE_PROGRESS = 1;

    public interface ResultCallBack {
        void onLength(int len);
        void onProgress(int len);
        void onResult(int errorcode, String path);
    }
    public void downloadFile(String url, String path, String type, ResultCallBack callBack) {

        mCallBack = callBack;
        mPath = path;
        mType = type;
        mErrorCode = 0;
        new MyTask().execute(url);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the service alive;
     * if it has been collected, the message is logged and dropped.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<FileService> mServiceWeakReference;

        public MyHandler(FileService service) {
            mServiceWeakReference = new WeakReference<FileService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FileService service = mServiceWeakReference.get();
            if (service == null) {
                L.e(TAG, "Error! the handler WeakReference is null!");
                return;
            }
            // With no callback, length and progress messages are silently discarded.
            if (service.mCallBack == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE_LENGTH:
                    service.mCallBack.onLength(msg.arg1);
                    break;
                case UPDATE_PROGRESS:
                    service.mCallBack.onProgress(msg.arg1);
                    break;
            }
        }
    }

    class MyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            L.d(TAG, "Start");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection conn = null;
            URL url;
            File localFile = null;
            try {
                L.d(TAG, "download url:" + params[0]);
                url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(5000);
                // Read before getInputStream; a non-numeric value makes parseInt throw, which the
                // generic catch turns into error code 0. For example, "2048" produces
                // onLength(2048).
                String con_len = conn.getHeaderField("Content-length");
                if (con_len != null) {
                    int len = Integer.parseInt(con_len);
                    Message msg = new Message();
                    msg.what = UPDATE_LENGTH;
                    msg.arg1 = len;
                    mHandler.sendMessage(msg);
                }
                input = conn.getInputStream();
                localFile = new File(mPath);
                // The return value is ignored; if the directory cannot be created, the
                // FileOutputStream below throws IOException.
                localFile.mkdirs();
                // The name depends only on the URL and type, so the same URL with type "png"
                // always maps to the same file, which is overwritten on each download.
                localFile = new File(localFile, Utils.getMd5(params[0]) + "." + mType);
                output = new FileOutputStream(localFile);
                byte[] buff = new byte[1024];
                int len;
                int total = 0;
                // Progress is cumulative: reads of 1024, 1024 and 500 bytes send 1024, 2048 and
                // 2548.
                while ((len = input.read(buff)) != -1) {
                    output.write(buff, 0, len);
                    output.flush();
                    total += len;
                    Message msg = new Message();
                    msg.what = UPDATE_PROGRESS;
                    msg.arg1 = total;
                    mHandler.sendMessage(msg);
                }
                // Reached only when the stream hits end-of-file without an exception.
                mErrorCode = 1;

            } catch (MalformedURLException e) {
                mErrorCode = 0;
                L.d(TAG, "MalformedURLException" + params[0]);

            } catch (ProtocolException e) {
                mErrorCode = 0;
                L.d(TAG, "ProtocolException");

            } catch (IOException e) {
                mErrorCode = 0;
                L.d(TAG, "IOException");

            } catch (Exception e) {
                mErrorCode = 0;
                L.d(TAG, "Exception");

            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        L.d(TAG, "流关闭异常");
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        L.d(TAG, "流关闭异常");
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // The result is empty if failure came before the file name was built; otherwise the
            // path is returned even when the download failed, so callers must check the error
            // code.
            String path = "";
            if (localFile != null) {
                path = localFile.getAbsolutePath();
            }
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask runs this on the main thread after doInBackground returns.
            if(mCallBack != null)
            mCallBack.onResult(mErrorCode, result);
        }
    }

}
