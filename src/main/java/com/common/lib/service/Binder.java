/*
 * Hands the bound MediaService to callers and fans playback events out to registered listeners.
 * The package-private onPlay methods are called from the same package, and each calls the matching
 * PlayListener method on every listener in the order they were added.
 */
package com.common.lib.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MediaService 绑定后交给调用者的 Binder：由它拿到服务，并把开始、暂停、停止、进度、播放完成告诉登记的监听
 */
public class Binder extends android.os.Binder {

	private final MediaService service;
	/**
	 * Copy-on-write list: each dispatch walks a snapshot, so a listener added while an event is
	 * running does not receive that event and causes no ConcurrentModificationException.
	 */
	private final List<PlayListener> listeners = new CopyOnWriteArrayList<>();

	public Binder(MediaService service) {
		this.service = service;
	}

	public MediaService getService() {
		return service;
	}

	public void addListener(PlayListener listener) {
		// No duplicate check: a listener added twice receives every event twice.
		listeners.add(listener);
	}

	void onPlayStarted(String mediaId) {
		for (PlayListener listener : listeners) listener.onStart(mediaId);
	}

	void onPlayPaused(String mediaId) {
		for (PlayListener listener : listeners) listener.onPause(mediaId);
	}

	void onPlayStopped(String mediaId) {
		for (PlayListener listener : listeners) listener.onStop(mediaId);
	}

	void onPlayCompleted(String mediaId) {
		for (PlayListener listener : listeners) listener.onCompletion(mediaId);
	}

	void onPlayProgress(String mediaId, int progress) {
		for (PlayListener listener : listeners) listener.onProgress(mediaId, progress);
	}

	public interface PlayListener {
		void onStart(String mediaId);

		void onPause(String mediaId);

		void onStop(String mediaId);

		void onCompletion(String mediaId);

		void onProgress(String mediaId, int progress);
	}
}
