/*
 * Callbacks marking when a load starts, finishes, or fails.
 */
package com.elvato.flytv.listener;

public interface LifecycleListener {
	void onLoadStarted();
	
	void onLoadFinished();
	
	void onLoadFailed();
}
