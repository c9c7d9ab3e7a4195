package com.qualalia.mapsdk;

public interface MapViewListener {
	/**
	 * 点击了poi
	 * @param uid : poi id
	 * @param poiName :(Null :clicked on the map)
	 */
	public void onClickPoi(int uid, String poiName);
	/**
	 * 当前位置更新
	 */
	public void onUpdate();
	/**
	 * 打开完成
	 */
	public void onOpenMap(boolean bSuccess);
	/**
	 * 拖动
	 */
	public void onPan();
	/**
	 * 缩放
	 */
	public void onScale();
	/**
	 * 旋转
	 */
	public void onRotate();
	/**
	 * 指北针
	 */
	public void onNorthFlag();
}
