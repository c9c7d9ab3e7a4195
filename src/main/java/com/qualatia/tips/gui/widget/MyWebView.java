/*
 * Hosts web pages inside the app and lets their scripts drive native screens through the JsBridge
 * object. init has to run first: it stores the host activity and event listener, keeps same-host
 * links inside the view while handing links to other hosts to an outside activity, turns on
 * JavaScript and registers the bridge. Bridge calls carry JSON from the page, and each one pushes
 * a fragment through FragmentNavigator, reloads this view with a URL, opens a share dialog or
 * answers a query. Photo picking and capture are started on the host activity, which gets the
 * results back under request codes 1 and 0.
 */
package com.qualatia.tips.gui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.lib.ImageLoader;
import com.common.lib.ShareCallback;
import com.common.lib.util.BitmapUtil;
import com.framework.lib.StorageUtil;
import com.framework.lib.factory.FragmentFactory;
import com.framework.lib.gui.listener.OnEventListener;
import com.framework.lib.gui.navigation.FragmentNavigator;
import com.framework.lib.log.Logger;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.JsCallNative;
import com.qualatia.tips.entity.Share;
import com.qualatia.tips.gui.fragment.CityFragment;
import com.qualatia.tips.gui.fragment.FeedDetailFragment;
import com.qualatia.tips.gui.fragment.FeedbackFragment;
import com.qualatia.tips.gui.fragment.LabelFragment;
import com.qualatia.tips.gui.fragment.LifestyleFragment;
import com.qualatia.tips.gui.fragment.PhotoDetailFragment;
import com.qualatia.tips.gui.fragment.RankingFragment;
import com.qualatia.tips.gui.fragment.ScenicFragment;
import com.qualatia.tips.gui.fragment.SpecialtyFragment;
import com.qualatia.tips.gui.fragment.SpotDetailFragment;
import com.qualatia.tips.gui.fragment.TopicFragment;
import com.qualatia.tips.gui.fragment.UserInfoFragment;
import com.qualatia.tips.gui.fragment.map.MapFragment;
import com.qualatia.tips.gui.fragment.message.ConversationFragment;
import com.qualatia.tips.manager.DialogManager;
import com.qualatia.tips.manager.UserManager;
import com.qualalia.mapsdk.util.Consts;
import com.qualalia.mapsdk.util.L;

import io.rong.imlib.model.Conversation;

import java.io.File;

public class MyWebView extends WebView {
    private final String cachePath = StorageUtil.getStoragePath(getContext()) + "/webCache";
    private String tag = MyWebView.class.getSimpleName();
    /**
     * Receives the KEY_UPDATE_SELECTED_MAP event from bridge type 24 when a map screen is already
     * open.
     */
    private OnEventListener listener;
    /**
     * Set only by init; getIcoByAlbum and getIcoByCamera start their intents from it.
     */
    private Activity hostActivity;
    /**
     * The file the camera was last asked to write to; each getIcoByCamera call replaces it.
     */
    private File photoFile;

    /**
     * Must be called before the page is used and before either photo method, because until then
     * listener and hostActivity are null.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(Activity activity, OnEventListener listener) {
        this.listener = listener;
        requestFocus();
        this.hostActivity = activity;
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link to another host opens outside, so that its page does not get the bridge.
                String host = Uri.parse(url).getHost();
                // Before any page has loaded, current is null, so every link that has a host opens
                // outside; a URL with no host at all stays in this view.
                String current = view.getUrl() == null ? null : Uri.parse(view.getUrl()).getHost();
                if (host != null && !host.equalsIgnoreCase(current)) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Same-host links are loaded here by hand, and returning true stops the view from
                // loading the URL a second time.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        // Lays the page out as a single column that fits the view's width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Every load goes to the network and the HTTP cache is never used.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (L.isDebug) {
        }
        // 暴露给js调用的对象，对应js中window.UserModel
        addJavascriptInterface(new JsBridge(), "UserModel");
    }

    /**
     * Opens the system picker for any image type; request code 1 is what lets the host activity
     * tell this result apart from the camera's code 0.
     */
    public void getIcoByAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        hostActivity.startActivityForResult(intent, 1);
    }

    public void getIcoByCamera() {
        // The name comes from the current time in milliseconds, so each call creates a new file
        // under Consts.FILE_PATH.
        photoFile = new File(Consts.FILE_PATH + System.currentTimeMillis() + ".tmp");
        Uri uri = Uri.fromFile(photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full image into photoFile instead of
        // returning a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        hostActivity.startActivityForResult(intent, 0);
    }

    /**
     * Given to every share dialog; when sharing completes it calls the page's global appCallBack
     * function and ignores extra.
     */
    private class AppCallBack implements ShareCallback {
        @Override
        public void onComplete(String extra) {
            MyWebView.this.loadUrl("javascript:appCallBack()");
        }
    }

    /**
     * JS调用原生方法
     */
    class JsBridge {
        /**
         * The page sends a numeric type with an id and an optional extra string; id is always
         * turned into a string for the bundle, and extra holds a second value such as a scenic id,
         * a title or a URL. Each push passes the same 500L argument to the navigator. A type with
         * no case, such as 10, does nothing.
         */
        @JavascriptInterface
        public void jsCallNativeJumpWithDic(String json) {
            JsCallNative n = JSON.parseObject(json, JsCallNative.class);
            // A single bundle serves every case; types 5, 8, 9, 11 and 13 push their fragment with
            // it still empty.
            Bundle b = new Bundle();
            switch (n.getType()) {
                case 1://文章
                    b.putString("INTENT_FEED_ID", String.valueOf(n.getId()));
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(FeedDetailFragment.class, b, true), 500L);
                    break;
                case 2: //照片
                    b.putString("INTENT_FEED_ID", String.valueOf(n.getId()));
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(PhotoDetailFragment.class, b, true), 500L);
                    break;
                case 3: //城市
                    b.putString("INTENT_CITY_CODE", String.valueOf(n.getId()));
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(CityFragment.class, b, true), 500L);
                    break;
                case 4: //景区
                    b.putString("INTENT_SCENIC_CODE", String.valueOf(n.getId()));
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(ScenicFragment.class, b, true), 500L);
                    break;
                case 5: //排行榜
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(RankingFragment.class, b, true), 500L);
                    break;
                case 6: //景点
                    b.putString("KEY_INTENT_SPOT_ID", String.valueOf(n.getId()));
                    // The spot screen needs both keys, the spot id from id and the scenic id from
                    // extra.
                    b.putString("KEY_INTENT_SCENIC_ID", n.getExtra());
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(SpotDetailFragment.class, b, true), 500L);
                    break;
                case 7: //远程加载URL
                    // The bridge runs on its own thread; the web view is driven from the UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(n.getExtra());
                        }
                    });
                    break;
                case 8: // 吃喝玩乐
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(LifestyleFragment.class, b, true), 500L);
                    break;
                case 9://特产物
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(SpecialtyFragment.class, b, true), 500L);
                    break;
                case 11://意见反馈
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(FeedbackFragment.class, b, true), 500L);
                    break;
                case 12: //用户信息
                    b.putString("INTENT_USER_ID", String.valueOf(n.getId()));
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(UserInfoFragment.class, b, true), 500L);
                    break;
                case 13: //投稿
                    // Unlike type 15, this opens TopicFragment with no topic id and no title.
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(TopicFragment.class, b, true), 500L);
                    break;
                // Same destination and key as type 1.
                case 14://文章
                    b.putString("INTENT_FEED_ID", String.valueOf(n.getId()));
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(FeedDetailFragment.class, b, true), 500L);
                    break;
                case 15: //话题
                    b.putString("INTENT_TOPIC_ID", String.valueOf(n.getId()));
                    b.putString("INTENT_TITLE_NAME", n.getExtra());
                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(TopicFragment.class, b, true), 500L);
                    break;
                case 16: //标签页
                    b.putString("INTENT_LABEL_ID", String.valueOf(n.getId()));

                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(LabelFragment.class, b, true), 500L);
                    break;
                case 17: //我的消息，私聊
                    b.putString("message_userId", String.valueOf(n.getId()));
                    // The conversation type travels as the lower-case name of the PRIVATE type.
                    b.putString("message_type", Conversation.ConversationType.PRIVATE.getName().toLowerCase());

                    FragmentNavigator.getInstance().push(FragmentFactory.getInstance().create(ConversationFragment.class, b, true), 500L);
                    break;
                case 18: //景区详情
                    // Always pushes a new MapFragment, even when one is already in the stack; type
                    // 24 reuses the existing one instead.
                    b.putString("INTENT_SCENIC_CODE", String.valueOf(n.getId()));
                    FragmentNavigator.getInstance().push(
                            FragmentFactory.getInstance().create(MapFragment.class, b, true),
                            500L
                    );
                    break;
                case 19: //购物商城
                    // Types 19 to 23 are handled exactly like type 7: extra is loaded into this
                    // view as a URL on the UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(n.getExtra());
                        }
                    });
                    break;
                case 20: //吃住行
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(n.getExtra());
                        }
                    });
                    break;
                case 21: //购物商城商品
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(n.getExtra());
                        }
                    });
                    break;
                case 22: //跳转至应用商店
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(n.getExtra());
                        }
                    });
                    break;
                case 23: //跳转到游记
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(n.getExtra());
                        }
                    });
                    break;
                case 24:    //获取/切换景区地图，地图id为n.getId()
                    //如果MapFragment存在,则通知更新
                    if (FragmentNavigator.getInstance().contains(MapFragment.class)) {
                        // The contains check is what lets this loop stop: fragments above the map
                        // are popped until the MapFragment is on top, and the map is then updated
                        // in place rather than pushed again.
                        while (!(FragmentNavigator.getInstance().getTopFragment() instanceof MapFragment)) {
                            FragmentNavigator.getInstance().pop();
                        }
                        // The map id is sent as a string, so whoever listens has to parse it back.
                        listener.onEvent("KEY_UPDATE_SELECTED_MAP", String.valueOf(n.getId()));
                    } else {
                        b.putString("INTENT_SCENIC_CODE", String.valueOf(n.getId()));
                        FragmentNavigator.getInstance().push(
                                FragmentFactory.getInstance().create(MapFragment.class, b, true),
                                500L
                        );
                    }
                    break;
            }
        }

        @JavascriptInterface
        public void jsCallNativeShareWithDic(String json) {
            Logger.getInstance().log(tag, "share==================>");
            // The JSON maps onto Share, with url, title, text and icon fields.
            final Share share = JSON.parseObject(json, Share.class);
            // Without a URL there is nothing to share, so no dialog opens and no icon is loaded.
            if (share == null || TextUtils.isEmpty(share.getUrl())) {
                return;
            }
            final DialogManager dialogs = DialogManager.getInstance();
            // The icon loads asynchronously, so the dialog opens only after one of the two
            // callbacks below fires.
            ImageLoader.getInstance().loadImage(share.getIcon(), 0, 0, false, new ImageLoader.ImageLoadCallback<Drawable>() {
                @Override
                public void onLoaded(Drawable drawable) {
                    Bitmap b = BitmapUtil.drawableToBitmap(drawable);
                    // The page URL goes into both the first and the fifth argument of share.
                    dialogs.share(share.getUrl(), share.getTitle(), share.getText(), b,
                            share.getUrl(), new AppCallBack());
                }

                @Override
                public void onFailed() {
                    // If the icon cannot be loaded, the launcher icon is used instead, so the
                    // dialog still opens.
                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    dialogs.share(share.getUrl(), share.getTitle(), share.getText(), b,
                            share.getUrl(), new AppCallBack());
                }
            });
        }

        /**
         * Answers a query from the page: type 1 returns a fixed string, type 2 the current user id
         * as text, and type 3 shows text in a dialog. Input with no type key, an unknown type, or
         * type 3 all return an empty string.
         */
        @JavascriptInterface
        public String jsCallNativeAlterWith(String json) {
            JSONObject o = JSON.parseObject(json);
            if (o.containsKey("type")) {
                int type = o.getInteger("type");
                String text = o.getString("text");
                switch (type) {
                    case 1:
                        return "3.8.0";
                    case 2:
                        return String.valueOf(UserManager.getInstance().getUserId());
                    case 3:
                        // Html.fromHtml turns markup in text into styled text before the dialog
                        // shows it.
                        DialogManager.getInstance().createMessageDialog(Html.fromHtml(text), null).show();
                        break;
                }
            }
            return "";
        }
    }

    /**
     * This is the only constructor and it takes XML attributes, so the view comes from a layout;
     * init still has to be called afterwards.
     */
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
