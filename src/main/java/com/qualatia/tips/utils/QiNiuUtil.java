/*
 * Uploads JPEG bytes to Qiniu in two steps per image. First, post asks the backend for an upload
 * token and domain; then put hands the bytes to the shared UploadManager. upLoadImages chains
 * uploads one at a time through upLoadNext, filling the urls array by index, and stops at the
 * first failure. Callbacks to callers go through runOnMain, and one instance is shared through
 * getInstance.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.qualatia.tips.service.NetService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 图片上传（七牛）
 * 图片压成 JPEG，用后端发的上传凭证（data.token）上传到七牛，
 * 图片地址为凭证中的空间域名（data.domain）加七牛返回的 key。回调都在主线程。
 */
public class QiNiuUtil {
	/** 上传图片的最长边（像素） */
	private static final int MAX_SIZE = 1280;
	/** JPEG 压缩质量 */
	private static final int QUALITY = 80;

	/**
	 * The instance is created lazily under the class lock. Its UploadManager and main-thread
	 * Handler serve every upload.
	 */
	private static QiNiuUtil mInstance = null;
	private UploadManager uploadManager = new UploadManager();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private QiNiuUtil() {
	}

	public static synchronized QiNiuUtil getInstance() {
		if (mInstance == null) {
			mInstance = new QiNiuUtil();
		}
		return mInstance;
	}

	/** 上传结果回调 */
	public interface UpLoadListener {
		/**
		 * fileUrl 为图片地址；多张上传时 urls[i] 对应第 i 个路径，fileUrl 为第一张的地址
		 */
		void onSuccess(String fileUrl, String... urls);

		void onError(int code, String msg);

		/** 进度 0-100 */
		void onProgress(int progress);
	}

	/**
	 * 等比缩小到最长边不超过 MAX_SIZE，本来就不大时原样返回
	 */
	public Bitmap resizeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = Math.max(width, height);
		if (max <= MAX_SIZE) {
			return bitmap;
		}
		// For example, 4000x3000 gives scale 0.32 and 1280x960. The max(1, ...) keeps a very thin
		// side from rounding to zero: 3000x1 would give round(0.43) = 0, which becomes 1.
		float scale = (float) MAX_SIZE / max;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/**
	 * 上传一张图片
	 */
	public void upLoadImage(Context context, Bitmap bitmap, UpLoadListener listener) {
		// The bitmap is compressed as given; it does not pass through resizeBitmap here.
		post(context, toJpeg(bitmap), listener);
	}

	/**
	 * 按顺序逐张上传本地图片，全部成功后回调 onSuccess，任一张失败即回调 onError
	 */
	public void upLoadImages(Context context, ArrayList<String> paths, UpLoadListener listener) {
		// An empty list reaches the success branch at once, with fileUrl null and an empty array.
		String[] urls = new String[paths.size()];
		upLoadNext(context, paths, 0, urls, listener);
	}

	private void upLoadNext(final Context context, final ArrayList<String> paths, final int index,
			final String[] urls, final UpLoadListener listener) {
		if (index >= urls.length) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess(urls.length > 0 ? urls[0] : null, urls);
				}
			});
			return;
		}
		// An empty array counts as a read failure. The chain stops, and later paths are never
		// tried.
		byte[] jpeg = BitmapUtils.decodeBitmap(paths.get(index));
		if (jpeg.length == 0) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					listener.onError(-1, "图片读取失败：" + paths.get(index));
				}
			});
			return;
		}
		post(context, jpeg, new UpLoadListener() {
			@Override
			public void onSuccess(String fileUrl, String... u) {
				// Progress counts whole images. With 4 paths, finishing the second reports (1 + 1)
				// * 100 / 4 = 50. The byte-level progress that put reports for each image is
				// dropped by the empty onProgress below.
				urls[index] = fileUrl;
				listener.onProgress((index + 1) * 100 / urls.length);
				// The next image starts only after this one has completed, so uploads run one
				// after another and urls fills in path order.
				upLoadNext(context, paths, index + 1, urls, listener);
			}

			@Override
			public void onError(int code, String msg) {
				// The first failure ends the whole batch, and the URLs already gathered are not
				// passed on.
				listener.onError(code, msg);
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	/** 先向后端取上传凭证（NetService.getQiniuToken），再交给七牛上传一张 JPEG，结果在主线程回调 onSuccess(url) 或 onError */
	private void post(Context context, final byte[] jpeg, final UpLoadListener listener) {
		NetService.getQiniuToken(context, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				// If the response has no data object, the upload fails with the response's status
				// (0 if absent) and its msg.
				if (data == null) {
					fail(response.optInt("status", 0), response.optString("msg", "获取上传凭证失败"));
					return;
				}
				put(jpeg, data.optString("token"), data.optString("domain"), listener);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				fail(statusCode, message(throwable));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both failure overloads end the same way, whether or not the error body was
				// parsed as JSON.
				fail(statusCode, message(throwable));
			}

			private void fail(final int code, final String msg) {
				runOnMain(new Runnable() {
					@Override
					public void run() {
						listener.onError(code, msg);
					}
				});
			}
		});
	}

	/** 七牛表单上传，不指定 key（由七牛按内容取名）；图片地址为凭证给出的空间域名加返回的 key */
	private void put(byte[] jpeg, String token, final String domain, final UpLoadListener listener) {
		UploadOptions options = new UploadOptions(null, "image/jpeg", false, new UpProgressHandler() {
			@Override
			public void progress(String key, final double percent) {
				// percent is a fraction, so 0.37 is reported as 37.
				runOnMain(new Runnable() {
					@Override
					public void run() {
						listener.onProgress((int) (percent * 100));
					}
				});
			}
		}, null);
		uploadManager.put(jpeg, null, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, final ResponseInfo info, JSONObject response) {
				// Success needs both an OK ResponseInfo and a response body. The domain is
				// prepended unchanged, with no '/' inserted between it and the key.
				final String url = info.isOK() && response != null ? domain + response.optString("key") : null;
				runOnMain(new Runnable() {
					@Override
					public void run() {
						if (url != null) {
							listener.onSuccess(url);
						} else {
							listener.onError(info.statusCode, info.error == null ? "上传失败" : info.error);
						}
					}
				});
			}
		}, options);
	}

	private String message(Throwable throwable) {
		// Falls back to a generic message when there is no throwable or it has no message.
		return throwable == null || throwable.getMessage() == null ? "上传失败" : throwable.getMessage();
	}

	private byte[] toJpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		return out.toByteArray();
	}

	private void runOnMain(Runnable runnable) {
		// Already on the main thread the runnable runs inline, which keeps callbacks in call
		// order. From any other thread it is posted to the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}
}
