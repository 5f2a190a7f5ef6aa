/*
 * Keeps one process-wide list of DataListener objects and passes loaded and finished events to
 * each of them in the order they registered. getInstance creates the single instance lazily with
 * double-checked locking on a volatile field. Adding or removing null is ignored, and adding a
 * listener that is already present does nothing, so each listener gets each event once.
 */
package com.dralevio.offline.music.player.free.util;

import java.util.ArrayList;

public class DataNotifier {
	
	/**
	 * Volatile so that a thread passing the unlocked null check sees a fully built instance.
	 */
	private static volatile DataNotifier instance;
	
	private ArrayList<DataListener> listeners;
	
	private DataNotifier() {
		listeners = new ArrayList<DataListener>();
	}
	
	public static DataNotifier getInstance() {
		if (instance == null) {
			synchronized (DataNotifier.class) {
				if (instance == null) {
					instance = new DataNotifier();
				}
			}
		}
		return instance;
	}
	
	public void addListener(DataListener listener) {
		if (listener == null) {
			return;
		}
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}
	
	public void removeListener(DataListener listener) {
		if (listener == null) {
			return;
		}
		listeners.remove(listener);
	}
	
	/**
	 * Every listener receives the same list object; getAllMusic passes its growing result list
	 * here, so listeners see all songs so far, not just the latest batch.
	 */
	public void notifyLoaded(ArrayList items) {
		for (DataListener listener : listeners) {
			listener.onLoaded(items);
		}
	}
	
	public void notifyFinished(ArrayList items) {
		for (DataListener listener : listeners) {
			listener.onFinished(items);
		}
	}
	
	public interface DataListener {
		void onLoaded(ArrayList items);
		void onFinished(ArrayList items);
	}
}
