/*
 * Single shared instance that publishes a journey post. Pictures are uploaded one after another
 * through QiNiuUtil, and each success is collected into mSuccessPics. When all pictures succeed,
 * they are serialised into a JSON attach string and sent with the text, topic and location through
 * NetService.feedSend. The outcome reaches the caller as OnUploadListener.onResult with OK,
 * UPLOAD_PIC_FAILURE or UPLOAD_TEXT_FAILURE. The isUploading flag and the cursor are shared state
 * that init resets at the start of each publish.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.service.NetService;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//单例封装独立上传控件
public class UploadJourney {

    //点击发布按钮时将 mSuccessPics 与发布的文本、地点、话题发送到服务器

    public final static int OK = 0;

    /**
     * These codes are the resultCode given to onResult: 1 means the picture chain failed, and 2
     * means the final feedSend step failed or no network was available.
     */
    public final static int UPLOAD_PIC_FAILURE = 1;
    public static final int UPLOAD_TEXT_FAILURE = 2;


    /**
     * Created lazily; onDestroy nulls it so the next getInstance builds a fresh object with empty
     * lists and isUploading false, while in-flight callbacks still hold the old one.
     */
    private static UploadJourney mUpload = null;
    private UploadJourney() {
        // Default Constructor
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static UploadJourney getInstance() {
        if (null == mUpload) {
            mUpload = new UploadJourney();
        }
        return mUpload;
    }

    public void onDestroy() {
        mUpload = null;
    }

    //存放上传成功的图片信息
    private List<Pic> mSuccessPics = new ArrayList<Pic>();

    //存放上传失败的图片url
    private List<String> mFailedUrlList = new ArrayList<String>();

    private String TAG = "tag";


    //标记位，表示是否有图片正在上传中(主要用于阻止多张图片同时上传)
    private boolean isUploading = false;

    /**
     * Clears the results of any previous publish so that getAttach only sees pictures from the
     * current one.
     */
    private void init(){
        mSuccessPics.clear();
        mFailedUrlList.clear();
        recoverCursor();
    }

    //无图直接调旅图接口
    public void upload(Context context,final long key, String feed, String topic, String location, OnUploadListener listener){
        // This path neither checks nor sets isUploading, and when a token is missing it returns
        // after the toast without calling the listener.
        init();

        String oauth_token = ConfigUtils.getUserToken(context);
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(context);

        if(TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret)){
            ToastUtils.show(context, "请在登录后再发布旅图");
            return;
        }
        uploadJourneyWithNoPic(context,key,oauth_token,oauth_token_secret,feed,topic,location,listener);
    }

    /**
     * Lets callers clear or set the guard from outside, for example after abandoning an upload.
     */
    public void setUpload(boolean upload){
        this.isUploading = upload;
    }

    public boolean isUploading(){
        return isUploading;
    }

    /**
     * Order of work: guard check, reset, token check, sequential picture upload, then
     * uploadJourney once every picture has succeeded.
     */
    public void upload(final Context context, final long key, String feed, List<String> mPicList, final String topic, final String location, final OnUploadListener listener){

        // Only one picture publish may run at a time; a second call shows a toast and returns
        // without notifying its listener.
        if(isUploading){
            ToastUtils.show(context,"抱歉，有旅图正在发布中...");
            return;
        }

        isUploading = true;//设置上传图片时其他调用无效
        init();
        final String oauth_token = ConfigUtils.getUserToken(context);
        final String oauth_token_secret = ConfigUtils.getUserTokenSecret(context);

        // The flag must be cleared here, because it was already set above and would otherwise
        // block every later publish.
        if(TextUtils.isEmpty(oauth_token) || TextUtils.isEmpty(oauth_token_secret)){
            isUploading = false;
            ToastUtils.show(context, "请在登录后再发布旅图");
            return;
        }

        L.e(TAG,"开始上传: " + mPicList.size());
        // complete runs either after the last picture succeeds or at the first picture failure,
        // and the failure list decides which branch follows.
        uploadPics(context,mPicList, new OnUploadAllCompleteListener() {
            @Override
            public void complete() {
                L.e(TAG, "图片上传进程完毕  成功：" + mSuccessPics.size() + "  失败：" + mFailedUrlList.size());
                // uploadJourney clears isUploading itself on every path that reaches the network
                // callbacks or the offline check.
                if(mFailedUrlList.isEmpty()){//代表没有图片上传失败
                    uploadJourney(context,key,oauth_token,oauth_token_secret,feed,topic,location,listener);
                }else{
                    isUploading = false;
                    // Because the chain stops at its first error, the reported count is normally
                    // 1.
                    listener.onResult(UPLOAD_PIC_FAILURE,key,"有"+mFailedUrlList.size()+"张图片上传失败",null);
                }
            }
        });
    }

    /**
     * With no network, the failure is posted to the main looper 1.5 s later, so the toast and
     * onResult run on the UI thread.
     */
    private void uploadJourneyWithNoPic(final Context context,final long key,String oauth_token, String oauth_token_secret, String feed, String topic, String location, final OnUploadListener listener){
        if(!NetUtils.checkNetworkAvailable(context)){
            Handler mHandler = new Handler(context.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context,context.getResources().getString(R.string.no_network));
                    L.e(TAG,"无网络连接，调教旅图失败（无图）");
                    listener.onResult(UPLOAD_TEXT_FAILURE,key,"向公司服务器提交旅图数据失败",null);
                }
            },1500);
            return;
        }
        NetService.feedSend(context,oauth_token, oauth_token_secret, feed, null, null, null, null,"0",topic,location,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e(TAG,"成功：" + response.toString());
                // optInt returns 0 when "status" is absent, so a missing status is treated as
                // failure; only status 1 counts as success, and no Journey is returned.
                if(response.optInt("status") != 1){
                    listener.onResult(UPLOAD_TEXT_FAILURE,key,"向公司服务器提交旅图数据失败",null);
                    return;
                }
                listener.onResult(OK,key,"发布成功",null);
            }

            // Both onFailure overloads are overridden so that plain-text and JSON error bodies
            // each report UPLOAD_TEXT_FAILURE.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e(TAG,"失败");
                listener.onResult(UPLOAD_TEXT_FAILURE,key,"向公司服务器提交旅图数据失败",null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.e(TAG,"失败");
                listener.onResult(UPLOAD_TEXT_FAILURE,key,"向公司服务器提交旅图数据失败",null);
            }
        });
    }

    private void uploadJourney(final Context context,final long key, String oauth_token, String oauth_token_secret, String feed, String topic, String location, final OnUploadListener listener){

        if(!NetUtils.checkNetworkAvailable(context)){
            // The guard is released immediately instead of inside the delayed runnable, so a new
            // publish can start during the 1.5 s delay.
            isUploading = false;
            Handler mHandler = new Handler(context.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context,context.getResources().getString(R.string.no_network));
                    L.e(TAG,"无网络连接，调教旅图失败（有图）");
                    listener.onResult(UPLOAD_TEXT_FAILURE,key,"向公司服务器提交旅图数据失败",null);
                }
            },1500);
            return;
        }

        // This is null when no picture succeeded; otherwise it is a JSON array of url, w and h
        // objects.
        String attach = getAttach();
        L.e(TAG,"测试：" + attach);
        NetService.feedSend(context, oauth_token, oauth_token_secret, feed, attach, null, null, null, "0",topic, location, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e(TAG,"成功：" + response.toString());
                // The flag is cleared before onResult, so the listener may start another publish
                // right away.
                isUploading = false;
                int status = 0;
                String msg = null;
                JSONObject jsonData = null;
                // getInt, getString and getJSONObject throw if "status", "msg" or "data" is
                // absent; the exception is only printed and onResult is then not called.
                try {
                    status = response.getInt("status");
                    msg = response.getString("msg");
                    if(status != 1){
                        ToastUtils.show(context,msg);
                        listener.onResult(UPLOAD_TEXT_FAILURE,key,"向公司服务器提交旅图数据失败",null);
                    }else{
                        //成功
                        jsonData = response.getJSONObject("data");
                        // The "data" object is converted into the Journey passed with OK.
                        Journey journey = JsonUtils.getJourney(jsonData);
                        listener.onResult(OK,key,"发布成功",journey);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e(TAG,"失败");
                isUploading = false;
                listener.onResult(UPLOAD_TEXT_FAILURE,key,"向公司服务器提交旅图数据失败",null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                L.e(TAG,"失败");
                isUploading = false;
                listener.onResult(UPLOAD_TEXT_FAILURE,key,"向公司服务器提交旅图数据失败",null);
            }
        });
    }

    /**
     * Example: two pictures give a string like [{"url":"…","w":800,"h":600},{…}], where w and h
     * are the resized bitmap sizes recorded in uploadPic.
     */
    private String getAttach() {
        String value = null;
        if(!mSuccessPics.isEmpty()){//说明有上传图片成功
            JSONArray mAttach = new JSONArray();
            for (Pic pic : mSuccessPics) {
                JSONObject json = new JSONObject();
                try {
                    json.put("url",pic.getUrl());
                    json.put("w",pic.getWidth());
                    json.put("h",pic.getHeight());
                    mAttach.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            value = mAttach.toString();
        }
        return value;
    }

    /**
     * Pictures go up strictly one at a time: each success callback starts the next picture, so
     * there is never more than one QiNiuUtil upload in flight.
     */
    private void uploadPics(final Context context, final List<String> mPicList, final OnUploadAllCompleteListener completeListener){
        // For an empty or null list, completeListener is never called, so the caller's
        // OnUploadListener receives no result.
        if(mPicList == null || mPicList.isEmpty()){
            isUploading = false;
            ToastUtils.show(context, "无可提交图片");
            return;
        }

        //mPicList 当前上传队列，每个元素为 localUrl 的字符串

        OnUploadPicListener listener = new OnUploadPicListener() {
            @Override
            public void onSucess(String url) {
                // Trace for two pictures: the first upload takes index 0; its success takes 1 and
                // uploads picture 1; the next success takes 2, which is greater than size-1 = 1,
                // so complete runs and the cursor resets.
                int i = getCursor();

                if(i > mPicList.size()-1){
                    completeListener.complete();
                    recoverCursor();
                }else{
                    uploadPic(context,mPicList.get(i),this);
                }

            }


            @Override
            public void onError(String url) {
                // The remaining pictures are skipped, and resetting the cursor lets a later
                // publish start again from index 0.
                completeListener.complete();//上传完毕失败//传入判断是否全部成功
                recoverCursor();//保证能重新上传

            }
        };
        // The first getCursor call returns 0 and leaves the cursor at 1 for the first success
        // callback.
        uploadPic(context,mPicList.get(getCursor()),listener);
    }

    /**
     * Index of the next picture to upload; only getCursor advances it, and recoverCursor and init
     * set it back to 0.
     */
    private int cursor = 0;

    //返回当前图片下标并后移
    private synchronized int getCursor(){
        // Post-increment returns the current index and advances it in a single synchronized step.
        return cursor++;
    }

    private void recoverCursor(){
        cursor = 0;
    }

    //图片上传
    private synchronized void uploadPic(final Context context, final String localUrl , final OnUploadPicListener listener){
        // The picture is decoded from local storage and resized before upload, and the stored
        // width and height are those of the resized bitmap.
        QiNiuUtil manager = QiNiuUtil.getInstance();
        L.e("tag","图片地址：" + localUrl);
        final String url = null;
        Bitmap bm = getBitmap(localUrl);
        bm = manager.resizeBitmap(bm);
        final Pic pic = new Pic();
        pic.setWidth(bm.getWidth());
        pic.setHeight(bm.getHeight());

        // Offline uploads report failure after 1.5 s on the main looper instead of attempting the
        // transfer.
        if(!NetUtils.checkNetworkAvailable(context)){
            Handler mHandler = new Handler(context.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, context.getResources().getString(R.string.no_network));
                    mFailedUrlList.add(url);
                    listener.onError(localUrl);
                }
            }, 1500);
        }else{
            // On success, the hosted fileUrl completes the Pic before it is added to mSuccessPics
            // and the chain moves on.
            manager.upLoadImage(context,bm,new QiNiuUtil.UpLoadListener() {
                @Override
                public void onSuccess(String fileUrl, String... urls) {
                    pic.setUrl(fileUrl);
                    mSuccessPics.add(pic);
                    listener.onSucess(fileUrl);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    L.e(TAG,"上传单张旅图失败：  errorCode: " + errorCode + "  msg: " + msg);
                    mFailedUrlList.add(url);
                    listener.onError(localUrl);
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    /**
     * Converts the bytes returned by BitmapUtils.decodeBitmap into a Bitmap; decodeByteArray
     * returns null if the bytes are not a decodable image.
     */
    private Bitmap getBitmap(String url){
        Bitmap bm = BitmapFactory.decodeByteArray(BitmapUtils.decodeBitmap(url), 0, BitmapUtils.decodeBitmap(url).length);
        L.e("tag","内容：" + bm);
        return bm;
    }



    //旅图上传完毕后的回调
    public interface OnUploadListener{
        /**
         * key is the caller's value echoed back, and journey is non-null only for OK results from
         * the picture path.
         */
        void onResult(int resultCode ,long key,String message,Journey journey);
    }

    /**
     * Per-picture callback that drives the sequential chain in uploadPics.
     */
    private interface OnUploadPicListener{
        void onSucess(String url);
        void onError(String url);
    }

    //多图上传完毕
    private interface OnUploadAllCompleteListener{
        /**
         * Called once per picture chain, after its last success or its first error.
         */
        void complete();
    }


}
