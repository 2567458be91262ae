package com.elvato.flytv.listener;

public interface LifecycleListener {
	void onBegin();
	
	void onStop();
	
	void onReset();
}
