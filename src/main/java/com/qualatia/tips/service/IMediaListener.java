package com.qualatia.tips.service;

/**
 * Receives playback end and position updates registered through IMediaService.setMediaListener.
 */
public interface IMediaListener {

	/**
	 * 播放结束
	 */
	public void isOver();

	/**
	 * 当前播放位置
	 * 
	 * @param position
	 */
	public void currentPosition(int position);
}
