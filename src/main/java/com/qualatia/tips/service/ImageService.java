/*
 * Fetches an image URL on an AsyncTask and hands the decoded Bitmap, or null on any failure, to
 * the callback on the main thread. getImageByNet stores the callback in an instance field that
 * onPostExecute reads when the task ends. So when one instance starts a second load before the
 * first finishes, both results go to the newer callback.
 */
package com.qualatia.tips.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.qualatia.tips.utils.L;

import java.io.InputStream;
import java.net.URL;

/**
 * 获取网络图片服务 <br>
 * 
 */
public class ImageService {

	private static final String TAG = ImageService.class.getSimpleName();

	private ResultCallBack mCallBack;

	/**
	 * 监听
	 * 
	 * 
	 */
	public interface ResultCallBack {

		/**
		 * 获取结果
		 * 
		 * @param bm
		 *            bitmap
		 */
		void onResult(Bitmap bm);
	}

	class MyTask extends AsyncTask<String, Integer, Bitmap> {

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
		protected Bitmap doInBackground(String... path) {
			Bitmap bm = null;
			try {
				URL url = new URL(path[0]);

				InputStream is = url.openStream();

				// Returns null when the bytes are not a decodable image, which reaches the
				// callback just like a failed fetch.
				bm = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				L.e(TAG, "Error!");
				e.printStackTrace();
			}

			return bm;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			L.d(TAG, "Success!");
			if (mCallBack != null) {
				mCallBack.onResult(result);
			}
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 *            链接
	 * @param callBack
	 *            监听
	 */
	public void getImageByNet(String url, ResultCallBack callBack) {
		mCallBack = callBack;

		// 启动下载任务
		new MyTask().execute(url);
	}
}
