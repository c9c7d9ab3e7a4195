/*
 * Declares a media playback contract: a source is set with initData, playback is controlled with
 * start, pause, stop and setSeek, and position and duration can be queried. Callers can register
 * an IMediaListener as well as the platform MediaPlayer completion, buffering and error listeners.
 */
package com.qualatia.tips.service;

import android.media.MediaPlayer;

public interface IMediaService {

	public String getUrl();

	public void initData(String url, String tips);

	public String getName();

	/**
	 * 播放
	 */
	public void start();

	/**
	 * 获取当前播放位置
	 * 
	 * @return
	 */
	public int getCurrentPosition();

	/**
	 * 获取长度
	 * 
	 * @return
	 */
	public int getDuration();

	/**
	 * 暂停
	 */
	public void pause();

	/**
	 * 停止
	 */
	public void stop();

	/**
	 * 是否正在播放
	 * 
	 * @return
	 */
	public boolean isPlaying();

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setMediaListener(IMediaListener listener);

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);

	public void setSeek(int position);

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener);
}
