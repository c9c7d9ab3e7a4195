/*
 * Downloads one URL to a file on a worker thread and reports start, total length, cumulative
 * progress and the final result through ResultCallBack. run does the blocking work and posts each
 * event as a Message to MyHandler, which delivers the callbacks on the thread that built the task.
 * The result code is kept in mErrorCode: run resets it to 0 and sets 1 only after the whole body
 * is copied, and the handler reads it when the end message arrives.
 */
package com.qualatia.tips.service;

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
 * 下载服务 <br>
 * 
 */
public class DownloadTask implements Runnable {

	private static final String TAG = DownloadTask.class.getSimpleName();

	private String url;
	private String path;
	private String type;

	private ResultCallBack callBack;
	private int mErrorCode;

	public DownloadTask(String url, String path, String type,
			ResultCallBack callBack) {
		this.url = url;
		this.path = path;
		this.type = type;
		this.callBack = callBack;
		
		// Handler() binds to the calling thread's Looper, so the constructor must run on a thread
		// that has one, such as the main thread.
		mHandler = new MyHandler(this);
	}

	public String getUrl() {
		return url;
	}

	private static final int UPDATE_LENGTH = 0;
	private static final int UPDATE_PROGRESS = 1;
	private static final int UPDATE_START = 2;
	private static final int UPDATE_END = 3;

	private MyHandler mHandler;
	
	public class MyHandler extends Handler {
        WeakReference<DownloadTask> weakReference;

        public MyHandler(DownloadTask task) {
            weakReference = new WeakReference<DownloadTask>(task);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            DownloadTask task = weakReference.get();
			if (task != null) {
				// Each what value matches one event posted by run, and the callbacks run in
				// posting order on the handler's thread.
				switch (msg.what) {
				case UPDATE_LENGTH: // 长度
					callBack.onLength(msg.arg1);
					break;
				case UPDATE_PROGRESS: // 进度
					callBack.onProgress(msg.arg1);
					break;
				case UPDATE_START:
					callBack.start();
					break;
				case UPDATE_END:
					// result
					if (msg.obj != null) {
						String path = (String) msg.obj;
						callBack.onResult(mErrorCode, path);
					} else {
						callBack.onResult(mErrorCode, "");
					}
					break;
				}
			}
        }
    }
	
	public interface ResultCallBack {

		/**
		 * 开始下载
		 */
		void start();
		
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// start
		Message startMsg = new Message();
		startMsg.what = DownloadTask.UPDATE_START;
		mHandler.sendMessage(startMsg);
		
		
		mErrorCode = 0;
		InputStream is = null;
		HttpURLConnection conn = null;
		OutputStream os = null;
		File file = null;
		try {
			L.d(TAG, "download url:" + url);

			URL downloadUrl = new URL(url);
			conn = (HttpURLConnection) downloadUrl
					.openConnection();			
			conn.setReadTimeout(5 * 1000);

			// Reading a header opens the connection. If the header is absent, no onLength event is
			// sent, and a non-numeric value throws NumberFormatException, which is caught below as
			// a failure.
			String con_len = conn.getHeaderField("Content-length");
			if (con_len != null) {
				int contentLength = Integer.parseInt(con_len);
				Message msg = new Message();
				msg.what = DownloadTask.UPDATE_LENGTH;
				msg.arg1 = contentLength;
				mHandler.sendMessage(msg);
			}

			is = conn.getInputStream();

			// 先指向保存目录，失败时结果中返回该目录
			file = new File(path);
			file.mkdirs();
			// The name is the URL's MD5 plus the type extension, so downloading the same URL again
			// overwrites the same file.
			file = new File(file, Utils.getMd5(url) + "." + type);
			os = new FileOutputStream(file);

			byte[] bs = new byte[1024]; // 每次读写字节

			int len = 0;

			int rlen = is.read(bs);
			while (rlen != -1) {
				len += rlen;
				os.write(bs, 0, rlen);
				os.flush();

				Message msg = new Message();
				msg.what = DownloadTask.UPDATE_PROGRESS;
				// arg1 is the running total, not the chunk size: reads of 1024, 1024 and 452 bytes
				// post 1024, 2048 and 2500.
				msg.arg1 = len;
				mHandler.sendMessage(msg);

				rlen = is.read(bs);
			}

			mErrorCode = 1;
		} catch (MalformedURLException e) {
			mErrorCode = 0;
			L.d(TAG, "MalformedURLException");
			e.printStackTrace();
		} catch (ProtocolException e) {
			mErrorCode = 0;
			L.d(TAG, "ProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			mErrorCode = 0;
			L.d(TAG, "IOException");
			e.printStackTrace();
		} catch (Exception e) {
			mErrorCode = 0;
			L.d(TAG, "Exception");
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}

			Message endMsg = new Message();
			endMsg.what = DownloadTask.UPDATE_END;
			// On failure the path may be the save directory, if the error came before the name was
			// built, or a partly written file; only the error code tells success from failure.
			if (file != null) {
				endMsg.obj = file.getAbsolutePath();
			}
			mHandler.sendMessage(endMsg);
		}
	}
}
