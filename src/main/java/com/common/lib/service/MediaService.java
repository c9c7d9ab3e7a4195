/*
 * Plays one media file at a time through a PLMediaPlayer and reports what happens to the Binder
 * that onBind returns. play builds a new player and prepares it on an AsyncTask. Once prepared,
 * the player starts and messages go to ProgressHandler, which turns them into started, stopped and
 * progress callbacks; pause and completion call the binder directly. The control methods and the
 * handler share the fields player, filePath, mediaId and completed. onBind has to run before any
 * control method, because it creates the binder, logger and handler that they all use.
 */
package com.common.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.framework.lib.log.LogWriter;
import com.framework.lib.log.Logger;
import com.pili.pldroid.player.PLMediaPlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 播放服务
 * <p/>
 * 使用ProgressHandler 监听进度
 */
public class MediaService extends Service {
    /**
     * Created in onBind along with logger and progressHandler, and every playback method uses them
     * without a null check, so play, stop, pause and resume assume onBind has already run.
     */
    private Binder binder;
    /**
     * stop clears filePath and the completion listener puts it back, so after a normal finish it
     * still holds the last path for resume; mediaId is never cleared and is the id the handler
     * reports in its callbacks.
     */
    private String filePath, mediaId;
    private PLMediaPlayer player;
    private ProgressHandler progressHandler;
    private LogWriter logger;
    /**
     * Set by the completion listener and cleared at the start of each play; while it is true,
     * isPlaying returns false and resume replays the file from the start instead of calling start
     * on a player.
     */
    private boolean completed = false;

    // ================播放信息
    public String getFilePath() {
        return filePath;
    }

    public String getMediaId() {
        return mediaId;
    }

    @Override
    public IBinder onBind(Intent intent) {
        binder = new Binder(this);
        logger = Logger.get();

        // The handler is bound to the looper of the thread running onBind, so the started, stopped
        // and progress callbacks it makes all run on that thread.
        progressHandler = new ProgressHandler(this);
        return binder;
    }

    @Override
    public void onDestroy() {
        // Releases the player without posting CMD_STOPPED, then drops every pending message so
        // that no queued callback runs after the service is gone.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (progressHandler != null) progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    // ============================================播放控制
    public void play(final String mediaId, final String filePath) {
        // A null path only logs a warning and leaves any current player untouched; otherwise an
        // existing player is stopped first, which releases it and posts a stopped message before
        // the new path and id are stored.
        if (filePath == null) {
            logger.warn("MediaService", "file path is null");
            return;
        } else if (player != null) stop();

        this.filePath = filePath;
        this.mediaId = mediaId;

        //播放完成
        this.completed = false;

        try {
            player = new PLMediaPlayer();
            player.setDataSource(filePath);

            player.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(PLMediaPlayer player) {
                    // Uses the service field rather than the callback argument. It sends
                    // CMD_PREPARED (value 1) so the handler calls onPlayStarted, and it clears any
                    // pending progress message before posting a new one so that only one polling
                    // chain runs.
                    MediaService.this.player.start();

                    progressHandler.sendEmptyMessage(1);
                    //检测播放进度
                    progressHandler.removeMessages(CMD_PROGRESS);
                    progressHandler.sendEmptyMessage(CMD_PROGRESS);
                }
            });

            player.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(PLMediaPlayer player) {
                    logger.debug("MediaService", "mediaPlayer OnCompletion");
                    // The listener hears of completion first. Then completed is set so isPlaying
                    // turns false, and stop() releases the player and posts CMD_STOPPED. The path
                    // is kept so resume can play the media again.
                    binder.onPlayCompleted(mediaId);
                    completed = true;
                    stop();
                    MediaService.this.filePath = filePath;
                }
            });

            // 异步准备
            new AsyncTask() {
                @Override
                protected Boolean doInBackground(Object[] params) {
                    // The prepared and completion listeners are set above before this background
                    // call, so the player's callbacks find them in place.
                    MediaService.this.player.prepareAsync();
                    return true;
                }
            }.execute();

        } catch (IOException ex) {
            // An IOException from setDataSource releases the player and sends a stop event.
            ex.printStackTrace();
            player.release();
            player = null;
            stop();
        }
    }


    /**
     * Works only while isPlaying is true. onPlayPaused goes straight to the binder rather than
     * through the handler, and the progress loop stops on its next tick because isPlaying has
     * become false.
     */
    public void pause() {
        if (isPlaying()) {
            player.pause();
            binder.onPlayPaused(mediaId);

        } else {
            logger.warn("MediaService", "mediaPlayer is not play");
        }
    }

    // 恢复播放
    public void resume() {
        // After completion the saved path and id are played again from the start. Otherwise a
        // paused player is restarted and sends CMD_PREPARED again, so listeners get onPlayStarted
        // on every resume, and progress polling starts fresh.
        if (completed) {
            play(mediaId, filePath);
        } else if (!isPlaying() && player != null) {
            player.start();

            progressHandler.sendEmptyMessage(1);
            progressHandler.removeMessages(CMD_PROGRESS);
            progressHandler.sendEmptyMessage(CMD_PROGRESS);

        } else {
            logger.warn("MediaService", "mediaPlayer is playing");
        }
    }


    /**
     * Also runs with no player: it still clears filePath and posts CMD_STOPPED (value 2), so
     * listeners hear a stop even when nothing was playing.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;

        }
        filePath = null;
        progressHandler.sendEmptyMessage(2);
    }

    // 快进
    public void fastForward(long time) {
        if (isPlaying()) {
            // Example: position 50000, time 15000 and duration 60000 give 65000 ≥ 60000, so
            // playback stops instead of seeking past the end.
            long dest = player.getCurrentPosition() + time;
            if (dest >= player.getDuration()) stop();
            else {
                player.seekTo(dest);
            }

        } else {
            logger.warn("MediaService", "mediaPlayer is not play");
        }
    }

    // 快退
    public void rewind(long time) {
        if (isPlaying()) {
            // Example: position 3000 rewound by 5000 gives -2000, which the next line clamps to 0,
            // the start.
            long dest = player.getCurrentPosition() - time;
            // 如果dest < 0 设置 dest = 0
            dest = dest < 0 ? 0 : dest;
            player.seekTo(dest);
        } else {
            logger.warn("MediaService", "mediaPlayer is not play");
        }
    }

    // 总时长
    public long getDuration() {
        // Returns 0 whenever isPlaying is false, which includes a paused or completed player and
        // not only the case where no media is loaded.
        if (!isPlaying()) return 0;
        else return player.getDuration();
    }

    // 当前时间
    public long getCurrentPosition() {
        if (!isPlaying()) return 0;
        else return player.getCurrentPosition();
    }

    public void seekToPercent(long percent) {
        if (isPlaying()) {
            // The duration is divided before multiplying, in long arithmetic: duration 12345 at 50
            // gives 123 × 50 = 6150. At duration 60000, a percent of 100 gives 60000, which stops
            // playback instead of seeking; a negative percent is clamped to 0.
            long dest = player.getDuration() / 100 * percent;
            dest = dest < 0 ? 0 : dest;
            if (dest >= player.getDuration()) stop();
            else {
                player.seekTo(dest);
            }

        }
    }

    // ====================================================公共

    // 是否正在播放
    public boolean isPlaying() {
        // The completed flag comes first, so a finished player counts as not playing no matter
        // what the player itself reports.
        return !completed && player != null && player.isPlaying();
    }

    // =================播放状态监听回调
    private static final int CMD_PREPARED
            = 1, CMD_STOPPED = 2, CMD_PROGRESS = 0;

    /**
     * Turns the three message codes into binder callbacks. The service is read from the weak
     * reference once, in the constructor, and that stored instance is used for every message.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<MediaService> serviceRef;
        private MediaService service;
        /**
         * Static, so every handler instance shares this one threshold.
         */
        private static long progressIntervalMs = 1000;
        private long lastProgressTime;

        public ProgressHandler(MediaService service) {
            this.serviceRef = new WeakReference<>(service);
            this.service = serviceRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_PREPARED:
                    service.binder.onPlayStarted(service.mediaId);
                    break;
                case CMD_STOPPED:
                    service.binder.onPlayStopped(service.mediaId);

                    break;
                case CMD_PROGRESS:
                    // 设置距离上次更新进度的时间间隔为1s
                    long now = System.currentTimeMillis();
                    // Messages are reposted every 500 ms, but a report needs more than 1000 ms
                    // since the last one. The first message always reports because
                    // lastProgressTime starts at 0; later reports come at about every 1500 ms,
                    // since a tick at exactly 1000 ms fails the strict check.
                    if (now - lastProgressTime > progressIntervalMs) {
                        if (!service.isPlaying()) {
                            removeMessages(CMD_PROGRESS);
                        } else {
                            // Example: position 30000 of duration 120000 gives 0.25 × 100 = 25.
                            int progress = (int) ((double)
                                    (service.player.getCurrentPosition() /
                                            (double) service.player.getDuration()) * 100);
                            service.logger.debug("MediaService", "mediaPlayer: duration=%s, currentPosition=%s",
                                    service.player.getDuration(), service.player.getCurrentPosition());

                            service.binder.onPlayProgress(service.mediaId, progress);

                            //每次调用设置为当前时间
                            lastProgressTime = now;

                            // 500ms刷新一次
                            sendEmptyMessageDelayed(CMD_PROGRESS, 500);
                        }
                    } else
                        sendEmptyMessageDelayed(CMD_PROGRESS, 500);

                    break;


            }

        }
    }
}
