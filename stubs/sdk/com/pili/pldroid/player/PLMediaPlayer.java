// Stand-in for the Pili player SDK (not served): plays through Android's own MediaPlayer.
package com.pili.pldroid.player;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放器（交给 Android 的 MediaPlayer 播放）
 */
public class PLMediaPlayer {

	private final MediaPlayer player = new MediaPlayer();

	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(PLMediaPlayer.this);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(PLMediaPlayer.this);
			}
		});
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		player.stop();
	}

	public void release() {
		player.release();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public void seekTo(long msec) {
		player.seekTo((int) msec);
	}

	public interface OnPreparedListener {
		void onPrepared(PLMediaPlayer player);
	}

	public interface OnCompletionListener {
		void onCompletion(PLMediaPlayer player);
	}
}
