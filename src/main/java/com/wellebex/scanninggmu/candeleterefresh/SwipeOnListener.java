/*
 * Implements every SwipeOnListenerI callback as an empty method, so a listener can extend it and
 * override only the events it needs.
 */
package com.wellebex.scanninggmu.candeleterefresh;

/**
 * Empty implementation of SwipeOnListenerI.
 */
public class SwipeOnListener implements SwipeOnListenerI {

	@Override
	public void onStartOpen(SwipeBaseItem layout) {
	}

	@Override
	public void onOpen(SwipeBaseItem layout) {
	}

	@Override
	public void onStartClose(SwipeBaseItem layout) {
	}

	@Override
	public void onClose(SwipeBaseItem layout) {
	}

	@Override
	public void onUpdate(SwipeBaseItem layout, int leftOffset, int topOffset) {
	}

	@Override
	public void onHandRelease(SwipeBaseItem layout, float xvel, float yvel) {
	}
}
