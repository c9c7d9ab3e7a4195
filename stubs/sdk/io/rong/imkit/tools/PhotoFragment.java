// Stand-in for the RongCloud IM SDK (not served): the full-size picture of a chat image, loaded through Universal Image Loader.
package io.rong.imkit.tools;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * 大图：先显示缩略图，再取原图；网络图片下载到磁盘缓存，下载后回调本地文件
 */
public class PhotoFragment extends Fragment {
	private ImageView mImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImage = new ImageView(getActivity());
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return mImage;
	}

	public void initPhoto(final Uri uri, Uri thumbnail, final PhotoDownloadListener listener) {
		if (thumbnail != null) {
			mImage.setImageURI(thumbnail);
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
		ImageLoader.getInstance().loadImage(uri.toString(), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				mImage.setImageBitmap(bitmap);
				File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
				if (listener != null) {
					listener.onDownloaded(file == null ? uri : Uri.fromFile(file));
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (listener != null) {
					listener.onDownloadError();
				}
			}
		});
	}

	/** 原图下载的结果 */
	public interface PhotoDownloadListener {
		void onDownloaded(Uri uri);

		void onDownloadError();
	}
}
