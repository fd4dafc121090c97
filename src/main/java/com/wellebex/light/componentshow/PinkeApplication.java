/*
 * Keeps the running Application and its context in static fields, filled in onCreate, so other
 * code can reach them without a Context.
 */
package com.wellebex.light.componentshow;

import android.app.Application;
import android.content.Context;

public class PinkeApplication extends Application {
	private static PinkeApplication mInstance;
	private static Context mApplicationContext;

	
	public synchronized static PinkeApplication getInstance() {
		if (mInstance == null)
			mInstance = new PinkeApplication();
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mApplicationContext = this;
	}

	/**
	 * Returns the stored static field rather than the framework value, so it is null until
	 * onCreate has run.
	 */
	@Override
	public Context getApplicationContext() {
		return mApplicationContext;
	}
}
