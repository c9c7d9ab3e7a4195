/*
 * Wraps Universal Image Loader display calls behind a lazily created singleton. Each public load
 * method builds a fresh DisplayImageOptions from one of four private builders and passes it to
 * ImageLoader.getInstance(), which needs ImageLoader to be initialised before any call. The
 * options differ in placeholder images and in the displayer: rounded corners, a one-second
 * fade-in, or none. All of them cache in memory and on disk, stretch to the view and decode as
 * RGB_565. The getCompressedImgUrl methods only build URL strings with an image-processing query
 * appended.
 */
package com.qualatia.tips.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.qualatia.tips.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadUtils {


    private static ImageLoadUtils loadUtils = null;

    private ImageLoadUtils() {

    }

    /**
     * Synchronized so that two threads calling for the first time at once cannot create two
     * instances.
     */
    public static synchronized ImageLoadUtils getLoadUtils() {
        if (loadUtils == null) {
            loadUtils = new ImageLoadUtils();
        }
        return loadUtils;
    }

    /**
     * 获取Options，定义图片要显示的参数
     */
    private DisplayImageOptions getAnimOptionsWithRound(int pi) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_gif)
                // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_loading)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_loading)
                // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(pi))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565) //设置为RGB565比起默认的ARGB_8888要节省大量的内存
                .resetViewBeforeLoading(true)  //在加载之前重置ImageAware ，例如设置alpha 为0
                .build();
        return options;
    }

    /**
     * 获取Options，定义图片要显示的参数
     */
    private DisplayImageOptions getAnimOptionsWithoutRound() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_gif)
                // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_loading)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_loading)
                // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .displayer(new FadeInBitmapDisplayer(1000))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565) //设置为RGB565比起默认的ARGB_8888要节省大量的内存
                .resetViewBeforeLoading(true)  //在加载之前重置ImageAware ，例如设置alpha 为0
                .build();
        return options;
    }

    /**
     * 获取Options，定义图片要显示的参数
     */
    private DisplayImageOptions getOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_destination)
                // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_destination)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_destination)
                // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565) //设置为RGB565比起默认的ARGB_8888要节省大量的内存
                .resetViewBeforeLoading(true)  //在加载之前重置ImageAware ，例如设置alpha 为0
                .build();
        return options;
    }

    /**
     * Rounded corners with radius pi and no placeholder images, so with resetViewBeforeLoading the
     * view stays empty until the image arrives.
     */
    private DisplayImageOptions getRoundOptions(int pi) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(pi))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565) //设置为RGB565比起默认的ARGB_8888要节省大量的内存
                .resetViewBeforeLoading(true)  //在加载之前重置ImageAware ，例如设置alpha 为0
                .build();
        return options;
    }

    /**
     * r is the corner radius passed through to getAnimOptionsWithRound.
     */
    public void load(String url, ImageView imageView, int r) {
        ImageLoader.getInstance().displayImage(url, imageView, getAnimOptionsWithRound(r));
    }

    public void loadAnim(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, getAnimOptionsWithoutRound());

    }

    /**
     * Same display as the two-argument form, with loadingListener also told about start, failure,
     * completion or cancellation.
     */
    public void loadAnim(String url, ImageView imageView, ImageLoadingListener loadingListener) {
        ImageLoader.getInstance().displayImage(url, imageView, getAnimOptionsWithoutRound(), loadingListener);

    }

    public void load(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, getOptions());
    }

    public void load(String url, ImageView imageView, ImageLoadingListener loadingListener) {
        ImageLoader.getInstance().displayImage(url, imageView, getOptions(), loadingListener);
    }

    public void loadRound(String url, ImageView imageView, int r) {
        ImageLoader.getInstance().displayImage(url, imageView, getRoundOptions(r));
    }

    /**
     * Uses loadImage with default options and no view, so the bitmap reaches the caller only
     * through loadingListener.
     */
    public void loadCircle(String url, int r, ImageLoadingListener loadingListener) {
        ImageLoader.getInstance().loadImage(url, loadingListener);
    }

    /**
     * Appends a fixed query; e.g. url "a.jpg", w 100 and h 50 give
     * "a.jpg?imageView2/1/w/100/h/50/q/60".
     */
    public String getCompressedImgUrl(String url, int w, int h) {
        return url + "?imageView2/1/w/" + w + "/h/" + h + "/q/60";
    }

    /**
     * Appends a query with only the q segment set to 20, e.g. "a.jpg?imageView2/1/q/20".
     */
    public String getCompressedImgUrl(String url) {
        return url + "?imageView2/1/q/20";
    }

    /**
     * Like the one-argument form but takes q from the caller, e.g. q 80 gives
     * "a.jpg?imageView2/1/q/80".
     */
    public String getCompressedImgUrl(String url, int q) {
        return url + "?imageView2/1/q/" + q;
    }
}
