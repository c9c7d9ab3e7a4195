/*
 * Feeds bitmaps to a native image wrapper in two stages. The package calls post messages to
 * ImageWrapHandler, which runs on the looper of the thread that created this object and submits
 * each request to a pool of five threads. Loading a file or drawing text runs on that pool and
 * then calls setImage. setImage posts back to the handler, which submits a second task that passes
 * the bitmap to nativeSetImage. destroyNativeWrap zeroes the native handle and queues a pool
 * restart.
 */
package com.qualalia.mapsdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MapImageWrap {

	private native long nativeCreatImageWrap(long NativeMapId);

	private native void nativeSetImage(long NativeImageId, String Tag,
			Bitmap Pic);

	/**
	 * Native handle of the wrapper; both setImageRequest and its task check that it is above zero
	 * before the native call.
	 */
	long m_ImageWrap = 0;
	ImageWrapHandler m_Handler = null;

	public MapImageWrap(long _NatvieMapID) {
		m_Handler = new ImageWrapHandler();
		m_ImageWrap = nativeCreatImageWrap(_NatvieMapID);
	}

	protected void finalize() throws Throwable {
		super.finalize();
		m_ImageWrap = 0;
		m_Handler = null;
	}

	void setImage(String _Tag, Bitmap _Pic) {
		MyBitmap bm = new MyBitmap(_Tag, _Pic);
		m_Handler.obtainMessage(m_Handler.MSG_SET_IMG, bm).sendToTarget();
	}

	void getImage(String _Path, float _n) {
		Bundle bundle = new Bundle();
		bundle.putString("tag", _Path);
		bundle.putFloat("scale", _n);
		m_Handler.obtainMessage(m_Handler.MSG_GET_IMG, bundle).sendToTarget();
	}

	void getTextImage(String _Text) {
		m_Handler.obtainMessage(m_Handler.MSG_GET_TEXT, _Text).sendToTarget();
	}

	void destroyNativeWrap() {
		m_Handler.obtainMessage(m_Handler.MSG_REMOVE_ALL).sendToTarget();
		// Zeroing the handle at once makes tasks still queued on the old pool skip their native
		// call, because shutdown lets already submitted tasks run.
		m_ImageWrap = 0;
	}

	class ImageWrapHandler extends Handler {
		final int MSG_SET_IMG = 1;
		final int MSG_GET_IMG = 2;
		final int MSG_GET_TEXT = 3;
		final int MSG_REMOVE_ALL = 4;
		ExecutorService executorService;

		public ImageWrapHandler() {
			executorService = null;
			creatThreadPool();
		}

		/**
		 * shutdown stops the old pool from taking new work but does not cancel tasks already
		 * queued; a fresh five-thread pool replaces it.
		 */
		void creatThreadPool() {
			if (executorService != null)
				executorService.shutdown();
			executorService = null;
			executorService = Executors.newFixedThreadPool(5); // 固定5个线程来执行任务
		}

		protected void finalize() throws Throwable {
			super.finalize();
			executorService = null;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_IMG:
				MyBitmap bm = (MyBitmap) msg.obj;
				setImageRequest(bm.m_Name, bm.m_BM);
				break;
			case MSG_GET_IMG:
				Bundle n = (Bundle) msg.obj;
				getImageRequest(n.getString("tag"), n.getFloat("scale"));
				break;
			case MSG_GET_TEXT:
				String _tag = (String) msg.obj;
				getTextImageRequest(_tag);
				break;
			case MSG_REMOVE_ALL:
				creatThreadPool();
				break;
			}
		}

		/**
		 * 图片设置任务(使用已有工作线程)
		 */
		void setImageRequest(String _Tag, Bitmap _Pic) {
			if (m_ImageWrap <= 0 || _Tag == null || _Pic == null)
				return;

			final String tag = _Tag;
			final Bitmap pic = _Pic;
			Runnable task = new Runnable() {
				@Override
				public void run() {
					try {
						// Reads the handle once so that the check and the native call use the same
						// value even if destroyNativeWrap zeroes it meanwhile.
						long wrap = m_ImageWrap;
						if (wrap > 0)
							nativeSetImage(wrap, tag, pic); // 直接执行
					} catch (Exception e) {
						// With submit, a thrown exception is stored in the returned Future, and
						// that Future is not kept.
						throw new RuntimeException(e);
					}
				}
			};
			executorService.submit(task); // 提交任务到工作线程队列
		}

		/**
		 * 图片获取及设置任务（使用已有工作线程）
		 */
		void getImageRequest(String _Path, float _n) {
			if (_Path != null) {
				final String tag = _Path;
				final float n = _n;
				Runnable task = new Runnable() {
					@Override
					public void run() {
						try {
							Bitmap pic = BitmapWrap.getBitmap(tag);
							pic = BitmapWrap.zoomBitMap(pic, n);
							// Hands the scaled bitmap back through the handler, so the native set
							// runs as its own pool task.
							setImage(tag, pic);
						} catch (Exception e) { // 这里只捕获Exception异常
							throw new RuntimeException(e);
						}
					}
				};
				executorService.submit(task); // 提交任务到工作线程队列
			}
		}

		/**
		 * 文字绘制任务（使用已有工作线程）
		 */
		void getTextImageRequest(String _Text) {
			if (_Text != null) {
				final String tag = _Text;
				Runnable task = new Runnable() {
					@Override
					public void run() {
						try {
							Bitmap pic = BitmapWrap.textAsBitmap(tag);
							setImage(tag, pic);
						} catch (Exception e) { // 这里只捕获Exception异常
							throw new RuntimeException(e);
						}
					}
				};
				executorService.submit(task); // 提交任务到工作线程队列
			}
		}
	}

	class MyBitmap {
		Bitmap m_BM;
		String m_Name;

		MyBitmap(String _Name, Bitmap _BM) {
			m_BM = _BM;
			m_Name = _Name;
		}
	}
}
