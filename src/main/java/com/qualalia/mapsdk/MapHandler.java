/*
 * Android Handler that routes messages between the native map engine and a MapView on the
 * handler's looper thread. Open results, redraw requests and POI taps go to the view or its
 * listener. MSG_SET_IMG hands a bitmap and its name to the engine through setImage. Image and text
 * rendering requested through genImage and genText runs on a three-thread pool, and each result
 * comes back as MSG_SET_IMG through sentImage. Codes 10 to 14 fall to renderUpdate, which notifies
 * the listener. The view is held through a WeakReference, and every path returns early once it is
 * gone.
 */
package com.qualalia.mapsdk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class MapHandler extends Handler {
    /**
     * Message codes: 10 to 16 are render events and 100 to 102 are image work; as switch labels
     * they must stay distinct.
     */
    final int MSG_OPEN_MAP = 0;
    final int MSG_UPDATE_VIEW = 1;
    final int MSG_PICKCB = 2;

    final int MSG_UPDATE_RENDER = 10;
    final int MSG_UPDATE_RENDER_PAN = 11;
    final int MSG_UPDATE_RENDER_SCALE = 12;
    final int MSG_UPDATE_RENDER_ROTATE = 13;
    final int MSG_UPDATE_RENDER_NORTHFALG = 14;
    final int MSG_UPDATE_RENDER_PANORAMA = 15;
    final int MSG_UPDATE_RENDER_STOPNAV = 16;

    final int MSG_SET_IMG = 100;
    final int MSG_GEN_IMG = 101;
    final int MSG_GEN_TEXT = 102;

    ExecutorService executorService = newImagePool();

    private static ExecutorService newImagePool() {
        // Core and maximum size are both 3 over an unbounded queue, so extra tasks wait instead of
        // being rejected. With allowCoreThreadTimeOut, idle threads end after 60 seconds.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }


    WeakReference<MapView> m_Map;

    MapHandler(MapView map) {
        m_Map = new WeakReference<MapView>(map);
        // Dereferences map.m_Render, so map must be non-null; the native map handle is passed to
        // initImageWrap once, here.
        initImageWrap(map.m_Render.nativeMap);
    }

    @Override
    public void handleMessage(Message msg) {
        // The view may already be collected, since only a weak reference is held.
        if (m_Map == null || m_Map.get() == null)
            return;
        switch(msg.what) {
            case MSG_OPEN_MAP:
                if(m_Map.get().m_MapListener != null) {
                    // msg.obj must be a Boolean; a null would throw when unboxed.
                    boolean openRet = (boolean) msg.obj;
                    m_Map.get().m_MapListener.onOpenMap(openRet);
                }
                break;
            case MSG_UPDATE_VIEW:
                m_Map.get().invalidate();
                break;
            case MSG_PICKCB:
                if(msg.obj != null && m_Map.get().m_MapListener != null) {
                    Bundle bd = (Bundle)msg.obj;
                    m_Map.get().m_MapListener.onClickPoi(bd.getInt("uid"), bd.getString("tag"));
                }
                break;
            case MSG_UPDATE_RENDER_PANORAMA:
                MapEngine.setPanorama(m_Map.get().m_Render.nativeMap);
                break;
            case MSG_UPDATE_RENDER_STOPNAV:
                MapEngine.stopNav(m_Map.get().m_Render.nativeMap);
                break;
            case MSG_SET_IMG: {
                Bundle Obj = (Bundle) msg.obj;
                // The Bundle comes from sentImage, which puts the bitmap under "bitmap" and the
                // name under "name".
                Bitmap img = (Bitmap) Obj.getParcelable("bitmap");
                String name = Obj.getString("name");
                MapEngine.setImage(m_Map.get().m_Render.nativeMap, name, img);
                break;
            }

            case MSG_GEN_IMG: {
                Bundle Obj = (Bundle) msg.obj;
                final String res = Obj.getString("name");
                final float scale = Obj.getFloat("scale");
                // Loading and scaling run on the pool; sentImage then posts the result back, so
                // setImage is called on this handler's thread.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bm = BitmapWrap.getBitmap(res);
                            Bitmap ScaleBm = BitmapWrap.zoomBitMap(bm, scale);
                            sentImage(res, ScaleBm);

                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                break;
            }
            case MSG_GEN_TEXT:
                Bundle Obj = (Bundle) msg.obj;
                final String text = Obj.getString("text");
                final int fontSize = Obj.getInt("fontSize");
                // Text is drawn to a bitmap on the pool; the text string is used as the image
                // name.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bm = BitmapWrap.textAsBitmap(text, fontSize);
                            sentImage(text, bm);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                break;
            default:
                // Codes not matched above, including 10 to 14, go to renderUpdate; codes it does
                // not know are ignored.
                renderUpdate(msg);
        }

    }

    void sentImage(String res,Bitmap bitmap)
    {
        // A null name or a null bitmap is dropped without sending a message.
        if(res != null && bitmap != null) {
            Bundle bd = new Bundle();
            bd.putParcelable("bitmap", bitmap);
            bd.putString("name", res);
            obtainMessage(MSG_SET_IMG, bd).sendToTarget();
        }
    }

    /**
     * It only enqueues a message on this handler, so the caller's thread does no image work.
     */
    void genImage(String res, float scale)
    {
        Bundle msg = new Bundle();
        msg.putString("name", res);
        msg.putFloat("scale", scale);
        obtainMessage(MSG_GEN_IMG, msg).sendToTarget();
    }

    void genText(String res, int fontSize)
    {
        Bundle msg = new Bundle();
        msg.putString("text", res);
        msg.putInt("fontSize", fontSize);
        obtainMessage(MSG_GEN_TEXT, msg).sendToTarget();
    }

    native void initImageWrap(long nativeMap);

    void renderUpdate(Message msg) {
        // Without a listener, render events are dropped.
        if (m_Map == null || m_Map.get() == null || m_Map.get().m_MapListener == null)
            return;
        switch(msg.what) {
            case MSG_UPDATE_RENDER:
                m_Map.get().m_MapListener.onUpdate();
                break;
            case MSG_UPDATE_RENDER_PAN:
                m_Map.get().m_MapListener.onPan();
                break;
            case MSG_UPDATE_RENDER_SCALE:
                m_Map.get().m_MapListener.onScale();
                break;
            case MSG_UPDATE_RENDER_ROTATE:
                m_Map.get().m_MapListener.onRotate();
                break;
            case MSG_UPDATE_RENDER_NORTHFALG:
                m_Map.get().m_MapListener.onNorthFlag();
                break;
        }
    }
}
