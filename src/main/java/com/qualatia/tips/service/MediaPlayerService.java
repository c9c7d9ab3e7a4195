/*
 * Plays one audio source at a time in a bound Android service and reports progress back to a
 * client. Clients bind, get the GetService binder, call initData with a path or URL and a name,
 * then call start. startPlay builds a fresh MediaPlayer; once it is prepared, a Timer fires MyTask
 * every second, which posts UPDATE_PLAYER_PROGRESS to MyHandler on the thread that built the
 * service. MyHandler turns the player position into a 0-100 percentage for the IMediaListener, and
 * completion posts PLAYER_OVER. The player and listener are static, so every instance of the
 * service and the static handler share them.
 */
package com.qualatia.tips.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerService extends Service {
    private static final String TAG = MediaPlayerService.class.getSimpleName();

    //多媒体播放服务
    private static MediaPlayer mPlayer;

    private AudioManager mAudioManager;

    /**
     * Drives MyTask. It is replaced on each start and again in the prepared callback, and
     * cancelled on completion and in onDestroy.
     */
    private Timer mTimer;
    private static final int UPDATE_TIME = 1000;//进度更新间隔时间

    /**
     * Message codes for MyHandler: MyTask sends UPDATE_PLAYER_PROGRESS while playing, and the
     * completion listener sends PLAYER_OVER.
     */
    private static final int UPDATE_PLAYER_PROGRESS = 1;//进度更新
    private static final int PLAYER_OVER = 2;//播放结束

    /**
     * Source for the next startPlay. It is set by initPlayerData and reset to an empty string,
     * together with mName, when playback completes.
     */
    private String mUrl;//播放路径
    private String mName;//播放多媒体名称

    //播放监听
    private static IMediaListener mListener;
    //播放完毕监听
    private MediaPlayer.OnCompletionListener mCompletionListener;

    /**
     * One binder per service instance, returned to every client that binds.
     */
    private IBinder iBinder = new GetService();

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Stops and releases the shared static player and cancels the timer, so nothing keeps playing
     * or ticking after the service is destroyed.
     */
    @Override
    public void onDestroy() {
        //释放播放器
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    public String getPlayName() {
        return mName;
    }

    //获取播放路径，使用md5处理过
    public String getPalyUrl() {
        // Returns the Utils.getMd5 value of the source rather than the source itself, or an empty
        // string before any initPlayerData, so clients can compare sources by this key.
        return mUrl == null ? "" : Utils.getMd5(mUrl);
    }

    /**
     * 再次赋予新数据
     */
    public void initPlayerData(String url, String name) {
        // A null url or name leaves the current data unchanged. The source is replaced only when
        // its md5 key differs from the current one, so calling again with the same url but a new
        // name keeps the old name. Nothing here touches the player; the new source is used at the
        // next startPlay.
        if (url == null || name == null) return;
        if (mUrl == null) {
            mName = name;
            mUrl = url;
        } else {
            String lastUrl = Utils.getMd5(mUrl);
            String currentUrl = Utils.getMd5(url);
            if (!lastUrl.equals(currentUrl)) {
                mName = name;
                mUrl = url;
            }
        }
    }

    /**
     * Always starts from a new player: any existing one is stopped and released first, so calling
     * start again restarts from the beginning. Listeners set through
     * setPlayerOnBufferingUpdateListener or setPlayerOnErrorListener belong to the old player and
     * must be set again after this call.
     */
    public void startPlay() {
        //重置
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // A TimerTask can be scheduled only once, so each start makes a new task.
        final MyTask task = new MyTask();

        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mUrl);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback begins only here, after preparation. The progress task goes onto a
                    // fresh Timer, first tick after UPDATE_TIME ms and then every UPDATE_TIME ms,
                    // and only if start actually left the player playing.
                    mp.start();
                    if (mPlayer.isPlaying()) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                            mTimer = new Timer();
                        }
                        mTimer.schedule(task, UPDATE_TIME, UPDATE_TIME);
                    }
                }
            });
            //播放完毕监听
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //通知播放结束并重置播放信息
                    Message msg = new Message();
                    // The client hears PLAYER_OVER through the handler, the progress timer stops,
                    // and the external completion listener runs. Source and name are cleared only
                    // after that, so the listener can still read them through getName and getUrl.
                    msg.what = PLAYER_OVER;
                    mHandler.sendMessage(msg);
                    mTimer.cancel();
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion(mp);
                    }

                    mUrl = "";
                    mName = "";
                }
            });
            // Network sources are prepared asynchronously so buffering does not block the caller's
            // thread. Anything else is treated as a local path and prepared synchronously before
            // this method returns.
            if (mUrl.contains("http://") || mUrl.contains("https://")) {
                mPlayer.prepareAsync();
            } else {
                mPlayer.prepare();
            }
        } catch (IOException e) {
            // On a bad source the exception is only printed. The new player stays in mPlayer
            // without having been started.
            e.printStackTrace();
        }
    }

    /**
     * 播放暂停
     */
    public void pausePlayer() {
        // Toggles: pauses when playing, otherwise starts or resumes. Any exception, such as an
        // IllegalStateException from the player's state, is swallowed.
        if (mPlayer != null) {
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
            } catch (Exception e) {
            }
        }
    }

    public void stopPlayer() {
        // Releases and drops the player even if pause or stop throws. The timer keeps running, but
        // MyTask then sees a null player and posts nothing. mUrl and mName are kept, so start can
        // replay the same source.
        if (mPlayer != null) {
            try {
                mPlayer.pause();
                mPlayer.stop();
            } catch (Exception e) {
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    public int getPlayerDuration() {
        // Both return milliseconds from the player, or 0 when there is no player.
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    public int getPlayerCurrentPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    //seek的范围是0-100
    public void setPlayerSeek(int seek) {
        if (mPlayer != null) {
            // The duration is divided by 100 before multiplying, in integer milliseconds: 250,999
            // ms at seek 40 gives 2,509 * 40 = 100,360 ms.
            int position = mPlayer.getDuration() / 100 * seek;
            mPlayer.seekTo(position);
        }
    }

    public void setPlayerMediaListener(IMediaListener listener) {
        mListener = listener;
    }

    public void setPlayerOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        // Requires a current player, since mPlayer is used directly; call this after startPlay.
        mPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
    }

    public void setPlayerOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        mPlayer.setOnErrorListener(onErrorListener);
    }

    public void setPlayerOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        // Stored on the service rather than on the player, so it survives the new player each
        // startPlay creates. The internal completion listener calls it.
        mCompletionListener = onCompletionListener;
    }

    public boolean isPlayerPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Binder returned from onBind. Each IMediaService method forwards to the service method with
     * the matching purpose.
     */
    class GetService extends Binder implements IMediaService {

        @Override
        public String getName() {
            return getPlayName();
        }

        @Override
        public String getUrl() {
            return getPalyUrl();
        }

        @Override
        public void initData(String url, String name) {
            initPlayerData(url, name);
        }

        @Override
        public void start() {
            startPlay();
        }

        @Override
        public void pause() {
            pausePlayer();
        }

        @Override
        public void stop() {
            stopPlayer();
        }

        @Override
        public int getDuration() {
            return getPlayerDuration();
        }

        @Override
        public int getCurrentPosition() {
            return getPlayerCurrentPosition();
        }

        @Override
        public void setSeek(int seek) {
            setPlayerSeek(seek);
        }

        @Override
        public void setMediaListener(IMediaListener listener) {
            setPlayerMediaListener(listener);
        }

        @Override
        public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
            setPlayerOnBufferingUpdateListener(onBufferingUpdateListener);
        }

        @Override
        public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
            setPlayerOnErrorListener(onErrorListener);
        }

        @Override
        public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
            setPlayerOnCompletionListener(onCompletionListener);
        }

        @Override
        public boolean isPlaying() {
            return isPlayerPlaying();
        }

    }

    //定时器任务，每隔1秒钟使用Handler告诉更新进度条
    class MyTask extends TimerTask {
        @Override
        public void run() {
            L.d(TAG, "TimerTask is running...");
            // Runs on the Timer thread. The field is read once into a local so the null check and
            // isPlaying see the same player even if another call replaces or clears mPlayer. An
            // IllegalStateException from a player released in the meantime is ignored.
            MediaPlayer player = mPlayer;
            try {
                if (player != null && player.isPlaying()) {
                    Message msg = new Message();
                    msg.what = UPDATE_PLAYER_PROGRESS;
                    mHandler.sendMessage(msg);
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Created during construction, so it handles messages on the looper of the thread that creates
     * the service. Listener callbacks therefore run there rather than on the Timer thread.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * 友好内存系统
     */
    public static class MyHandler extends Handler {
        /**
         * Holds the service weakly so pending messages do not keep a destroyed service alive. The
         * player and listener are read from the static fields, not through this reference.
         */
        private final WeakReference<MediaPlayerService> mServiceWeakReference;

        public MyHandler(MediaPlayerService serviceWeakReference) {
            mServiceWeakReference = new WeakReference<>(serviceWeakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //检查弱引用是否为空
            if (mServiceWeakReference.get() == null) {
                L.e(TAG, "Error! the handler WeakReference is null!");
            } else {
                switch (msg.what) {
                    case UPDATE_PLAYER_PROGRESS:
                        // Progress is a percentage of the duration: position 45,000 ms of 180,000
                        // ms gives 45,000 * 100 / 180,000 = 25. A zero duration is skipped to
                        // avoid dividing by zero.
                        if (mListener != null && mPlayer != null && mPlayer.getDuration() != 0) {
                            int progress = mPlayer.getCurrentPosition() * 100 / mPlayer.getDuration();
                            L.d(TAG, "总长度：" + mPlayer.getDuration() + "     实际进度：" + mPlayer.getCurrentPosition() + "   进度：" + progress);
                            mListener.currentPosition(progress);
                        }
                        break;
                    case PLAYER_OVER:
                        if (mListener != null) {
                            mListener.isOver();
                        }
                        break;
                }
            }
        }
    }
}
