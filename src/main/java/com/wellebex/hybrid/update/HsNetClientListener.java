/*
 * Callback interface for client-wide event codes, with constants for a network error and an empty
 * request queue.
 */
package com.wellebex.hybrid.update;

public interface HsNetClientListener {

	// EXCEPTION
	int NET_ERROR = -1;

	// 请求队列为空
	int REQUESTS_QUEUE_EMPTY = 0;

	void onChanged(int eventType);

	void onChanged(int eventType, Object data);

}
