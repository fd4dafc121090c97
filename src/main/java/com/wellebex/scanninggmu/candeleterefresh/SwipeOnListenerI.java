/*
 * Declares callbacks for a swipeable SwipeBaseItem: the start and end of opening and closing,
 * position updates with offsets, and release with the finger's velocity.
 */
package com.wellebex.scanninggmu.candeleterefresh;

public interface SwipeOnListenerI {
	public void onStartOpen(SwipeBaseItem layout);

	public void onOpen(SwipeBaseItem layout);

	public void onStartClose(SwipeBaseItem layout);

	public void onClose(SwipeBaseItem layout);

	public void onUpdate(SwipeBaseItem layout, int leftOffset, int topOffset);

	public void onHandRelease(SwipeBaseItem layout, float xvel, float yvel);
}
