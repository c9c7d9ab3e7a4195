package com.qualalia.mapsdk;

/**
 * Callback for a measured distance; subclasses implement getDistance.
 */
public abstract class MapGetdistance {
    /**
     * 测量距离结果回调
     * @param distance 测量距离
     */
    public abstract void getDistance(float distance);
}
