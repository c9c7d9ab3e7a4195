/*
 * Downloads a URL to a file with an AsyncTask, reporting total length and cumulative progress
 * through a Handler and the final code and path through ResultCallBack. downloadFile stores the
 * callback in a static field and the path and type in instance fields, then builds a MyTask that
 * copies all three when it is constructed. The background thread puts the task's callback into
 * each Message's obj, and MyHandler invokes it on the Looper of the thread that built the service.
 * The result goes out in onPostExecute on the main thread.
 */
package com.qualatia.tips.service;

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

/**
 * 下载文件服务 <br>
 * 
 */
public class FileService {

	private static final String TAG = FileService.class.getSimpleName();

	private String mType;
	private String mPath;

	private int mErrorCode;
	/**
	 * Static, so all instances share one field; each task keeps the callback it was started with
	 * and receives only its own events.
	 */
	private static ResultCallBack mCallBack;
	
	private static final int UPDATE_LENGTH = 0;
	private static final int UPDATE_PROGRESS = 1;
	
	/**
	 * 下载监听
	 * 
	 * 
	 */
	public interface ResultCallBack {

		/**
		 * 下载长度
		 * 
		 * @param length
		 */
		void onLength(int length);
		
		/**
		 * 下载进度，已下载的字节数
		 * 
		 * @param progress
		 */
		void onProgress(int progress);

		/**
		 * 下载结果
		 * 
		 * @param errorCode
		 *            0:错误
		 * @param path
		 */
		void onResult(int errorCode, String path);
	}
	
	/**
	 * Built when the FileService is constructed, so it binds to that thread's Looper, and that
	 * thread must have one.
	 */
	private final Handler mHandler = new MyHandler(FileService.this); 
	
	public static class MyHandler extends Handler {
        private final WeakReference<FileService> mServiceWeakReference;

        public MyHandler(FileService service) {
            mServiceWeakReference = new WeakReference<FileService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If the service has been collected, the message is logged and dropped without calling
            // any callback.
            if (mServiceWeakReference.get() == null) {
                L.e(TAG, "Error! the handler WeakReference is null!");
            } else {
                switch (msg.what) {
					case UPDATE_LENGTH: // 长度
						// Uses the callback of the task that posted the message.
						((ResultCallBack) msg.obj).onLength(msg.arg1);
						break;
					case UPDATE_PROGRESS: // 进度
						((ResultCallBack) msg.obj).onProgress(msg.arg1);
						break;
					default:
					break;
                }
            }
        }
    }

	class MyTask extends AsyncTask<String, Integer, String> {

		private final ResultCallBack mCallBack = FileService.mCallBack;
		/**
		 * Copied when downloadFile constructs the task, after it set the fields, so a later call
		 * with another path or type does not move this task's output.
		 */
		private final String mPath = FileService.this.mPath;
		private final String mType = FileService.this.mType;
		private int mErrorCode;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			L.d(TAG, "Start");
			super.onPreExecute();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the failure came before a File was made; otherwise it holds the
			// directory or the file path, even on failure.
			String path = "";
			InputStream is = null;
			HttpURLConnection conn = null;
			OutputStream os = null;
			File file = null;

			try {
				L.d(TAG, "download url:" + params[0]);

				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url
						.openConnection();			
				conn.setReadTimeout(5 * 1000);

				// Reading a header opens the connection. A missing header means no onLength event,
				// and a non-numeric value ends the download as a failure through the catch-all.
				String con_len = conn.getHeaderField("Content-length");
				if (con_len != null) {
					int contentLength = Integer.parseInt(con_len);
					Message msg = new Message();
					msg.what = UPDATE_LENGTH;
					msg.obj = mCallBack;
					msg.arg1 = contentLength;
					mHandler.sendMessage(msg);
				}

				is = conn.getInputStream();

				// 先指向保存目录，失败时结果中返回该目录
				file = new File(mPath);
				file.mkdirs();
				// The same URL gives the same MD5 name, so repeating a download overwrites the
				// earlier file.
				file = new File(file, Utils.getMd5(params[0]) + "." + mType);
				os = new FileOutputStream(file);

				byte[] bs = new byte[1024]; // 每次读写字节

				int len = 0;

				int rlen = is.read(bs);
				while (rlen != -1) {
					len += rlen;
					os.write(bs, 0, rlen);
					os.flush();

					Message msg = new Message();
					msg.what = UPDATE_PROGRESS;
					msg.obj = mCallBack;
					// arg1 is the running total: reads of 1024 and 300 bytes post 1024 and then
					// 1324.
					msg.arg1 = len;
					mHandler.sendMessage(msg);

					rlen = is.read(bs);
				}

				// Set only after the loop reaches end of stream, since every catch leaves it 0.
				// onPostExecute reads it on the main thread after this method returns.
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
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						L.d(TAG, "流关闭异常");
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						L.d(TAG, "流关闭异常");
					}
				}
				if (conn != null) {
					conn.disconnect();
				}

				if (file != null) {
					path = file.getAbsolutePath();
				}

			}

			return path;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			if (mCallBack != null) {
				mCallBack.onResult(mErrorCode, result);
			}
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 *            链接
	 * @param path
	 *            保存路径
	 * @param type
	 *            保存文件类型
	 */
	public void downloadFile(String url, String path, String type,
			ResultCallBack callBack) {
		mCallBack = callBack;

		mPath = path;
		mType = type;
		mErrorCode = 0;

		// 启动下载任务
		new MyTask().execute(url);
	}
}
