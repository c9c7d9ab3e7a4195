/*
 * Receives a task's size, step text, progress and resulting path.
 */
package com.qualalia.mapsdk;

public interface ResultCallBack {
    void onSize(long size);
    void onStep(String text);
    void onProgress(long size);
    void onPath(String path);
}
