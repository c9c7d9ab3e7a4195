/*
 * A play and pause toggle for one audio item, served by the player from PlaybackServiceManager.
 * setMedia chooses the path to play: a downloaded copy first, then the fallback path, then the URL
 * itself. A click pauses or resumes when the player's current path matches that path, and
 * otherwise starts this item. Player callbacks go through PlayHandler onto the thread that built
 * the button; start and resume become onPlay, while pause, stop and completion become onPause,
 * each only for this button's mediaId.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.common.lib.IAudioPlayer;
import com.common.lib.IPlayerCallback;
import com.common.lib.util.ToastUtil;
import com.framework.lib.app.AppContext;
import com.qualatia.tips.R;
import com.qualatia.tips.manager.PlaybackServiceManager;
import com.qualatia.tips.manager.download.DownloadManager;
import com.qualatia.tips.manager.download.DownloadTask;

import java.lang.ref.WeakReference;

public class PlayButton extends ImageView {
    private PlaybackServiceManager manager = PlaybackServiceManager.getInstance();
    private String mediaId, url, fallbackPath, mediaTitle;
    private PlaybackListener listener;
    private IAudioPlayer player;
    private DownloadManager cache;
    private PlayHandler handler;
    private String path;
    /**
     * Tracks whether serviceCallback is registered with the player, so attaching and detaching
     * never register it twice or unregister it when it was never added.
     */
    private boolean registered;
    /**
     * Callbacks are turned into handler messages: what 1 stands for playing and 2 for not playing,
     * with the media id in obj.
     */
    private IPlayerCallback serviceCallback = new IPlayerCallback.Stub() {
        @Override
        public void onStart(String mediaId) throws RemoteException {
            handler.obtainMessage(1, mediaId).sendToTarget();
        }

        @Override
        public void onPause(String mediaId) throws RemoteException {
            handler.obtainMessage(2, mediaId).sendToTarget();
        }

        @Override
        public void onProgress(String mediaId, int progress) throws RemoteException {

        }

        @Override
        public void onStop(String mediaId) throws RemoteException {
            handler.obtainMessage(2, mediaId).sendToTarget();
        }

        @Override
        public void onResume(String mediaId) throws RemoteException {
            handler.obtainMessage(1, mediaId).sendToTarget();
        }

        @Override
        public void onCompletion(String mediaId) throws RemoteException {
            handler.obtainMessage(2, mediaId).sendToTarget();
        }
    };

    public PlayButton(Context context) {
        this(context, null);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The callback is registered as soon as the button is built; if that fails, registered
        // stays false and onAttachedToWindow tries again.
        player = manager.getPlayer();
        try {
            player.registerCallback(serviceCallback);
            registered = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        cache = DownloadManager.getInstance();
        cache.init(AppContext.getInstance().getContext());
        handler = new PlayHandler(this);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            try {
                player.registerCallback(serviceCallback);
                registered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching unregisters the callback and clears the flag, so attaching again registers it
        // afresh.
        if (registered) {
            try {
                player.unregisterCallback(serviceCallback);
                registered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This calls the overload below that takes a View, which puts the toggle handler on the
        // button itself.
        setOnClickListener(this);
    }

    /**
     * An overload that takes a View, not a listener: it installs the play and pause toggle on the
     * view it is given.
     */
    public void setOnClickListener(View l) {
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no resolved path the button only shows a toast and never touches the
                    // player.
                    if(TextUtils.isEmpty(path)) {
                        ToastUtil.show(getContext().getString(R.string.spot_not_has_audio));
                    }else {
                        // The comparison is by path, not by mediaId, so two items that resolve to
                        // the same path share pause and resume.
                        if ((player.getCurrentPath() != null) && player.getCurrentPath().equals(path)) {
                            if (player.isPlaying()) {
                                player.pause();
                            } else {
                                player.resume();
                            }
                        } else {
                            // Playing with mediaId makes the player's callbacks carry this id,
                            // which is what PlayHandler compares against.
                            player.play(mediaId, path);
                        }
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setMedia(String mediaId, String url, String fallback, String title, PlaybackListener listener) {
        this.mediaId = mediaId;
        this.url = url;
        this.fallbackPath = fallback;
        this.mediaTitle = title;
        this.listener = listener;
        // The path is resolved only here, so a download that finishes later is not used until
        // setMedia is called again.
        this.path = resolvePath(url, fallbackPath);
    }

    // 优先使用已下载的本地文件，其次是备用路径，最后是原始地址
    private String resolvePath(String url, String fallbackPath) {
        DownloadTask file = null;
        String path = null;
        if (!TextUtils.isEmpty(url)) {
            file = cache.findTask(url);
        }
        if (file != null) {
            // The file name is the last segment of the URL: a URL ending in /a/b.mp3 with
            // directory /d/ gives /d/b.mp3. No separator is added, so the directory has to end
            // with one.
            String[] names = url.split("/");
            path = String.format("%s%s", file.getDirectory(), names[names.length-1]);
        } else if (TextUtils.isEmpty(fallbackPath)) {
            if (!TextUtils.isEmpty(url)) {
                path = url;
            }
        } else {
            path = fallbackPath;
        }
        return path;
    }

    public interface PlaybackListener {
        void onPlay(String id, String title);

        void onPause(String id, String title);
    }

    public String getPath(){
        return path;
    }

    private static class PlayHandler extends Handler {
        private WeakReference<PlayButton> ref;

        public PlayHandler(PlayButton button) {
            ref = new WeakReference<>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with no id, or that arrive after the button has been garbage collected, are
            // dropped.
            String id = (String) msg.obj;
            PlayButton button = ref.get();
            if(id == null || button == null){
                return;
            }
            switch (msg.what){
                case 1:
                    if (button.listener != null && id.equals(button.mediaId)) {
                        button.listener.onPlay(button.mediaId, button.mediaTitle);
                    }
                    break;
                case 2:
                    if (button.listener != null && id.equals(button.mediaId)) {
                        button.listener.onPause(button.mediaId, button.mediaTitle);
                    }
                    break;
            }
        }
    }
}
