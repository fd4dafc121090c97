/*
 * Queues HsRequest objects and passes them from one daemon worker thread to an HsRequestProcessor,
 * which runs each request on its own thread. sendPacket adds a request to a bounded, fair queue
 * and wakes the worker. start must be called after construction to launch the worker, and stop
 * sets the done flag and wakes the worker so it exits. Listeners registered here receive integer
 * event codes through notifyListeners.
 */
package com.wellebex.hybrid.update;

import android.content.Context;
import android.util.Log;

import java.net.CookieManager;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

/*
 * Hybrid Http请求客户端类
 */
public class HsNetClient {
	private Vector<HsNetClientListener> listeners = new Vector<HsNetClientListener>();
	private final ArrayBlockingQueue<HsRequest> queue;

	public String host = null;
	public int port = 80;
	public String protocol = "http";

	public Context context;

	private Thread hsmlWriterThread;
	private Thread resWriterThread;

	private boolean done;

	private CookieManager cm;

	private HsNetClientConfig config;

	private HsRequestProcessor processor;

	private static final String TAG = "NetClient";

	public HsNetClientConfig getNetClientConfig() {
		return config;
	}

	public void clearQueue() {
		synchronized (queue) {
			if (queue != null) {
				for (Iterator iter = queue.iterator(); iter.hasNext();) {
					HsRequest element = (HsRequest) iter.next();
					// Each queued request's listeners are detached before the queue is cleared, so
					// dropped requests produce no callbacks.
					element.destory();
				}
				queue.clear();
			}
		}

	}

	public HsNetClient(Context context, HsNetClientConfig config) {
		this.config = config;
		// Holds at most 200 pending requests, and fairness lets blocked producers enter in the
		// order they arrived.
		queue = new ArrayBlockingQueue<HsRequest>(200, true);
		processor = new HsRequestProcessor(this);
		this.context = context;
		cm = new CookieManager();
		init();
	}

	// 发包
	public void sendPacket(HsRequest request) {
		if (!done) {
			try {
				// put blocks while 200 requests are waiting. If the thread is interrupted, the
				// request is dropped and no one is told.
				queue.put(request);
			} catch (Exception ie) {
				ie.printStackTrace();
				return;
			}

			synchronized (queue) {
				queue.notifyAll();
			}
		}
	}

	private void init() {
		done = false;
		hsmlWriterThread = new Thread() {
			public void run() {
				send(this);
			}
		};
		// As a daemon, the worker does not keep the process alive. init only creates the thread
		// and start launches it.
		hsmlWriterThread.setDaemon(true);
	}

	private HsRequest nextRequest() {
		HsRequest request = null;
		while (!done) {
			request = queue.poll();
			if (request != null) {
				break;
			}
			try {
				// 在锁内再查一次：sendPacket先入队再在锁内通知，不会丢失
				synchronized (queue) {
					if (!done && queue.isEmpty()) {
						// Woken by sendPacket or stop. A spurious wakeup just loops back to poll.
						queue.wait();
					}
				}
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		return request;
	}

	private void send(Thread thisThread) {
		HsRequest request = null;
		// The identity check lets a replaced worker thread exit. processor.execute returns as soon
		// as it starts another thread, so this loop never waits for a request to finish.
		while (!done && (hsmlWriterThread == thisThread)) {
			// 单个请求出错只通知该请求，工作线程继续处理后续请求
			try {
				request = nextRequest();
				if (request != null) {
					Log.v(TAG, "send req:" + request.getURI().toString());
					processor.execute(request);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (null != request) {
					request.notifyErrorListeners(e.getLocalizedMessage());
				}
			}
		}
		// Requests still queued when the loop ends are discarded without callbacks.
		queue.clear();
	}

	public void start() {
		hsmlWriterThread.start();
	}

	public void stop() {
		done = true;
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	// 事件添加
	public void addListener(HsNetClientListener listener) {
		listeners.add(listener);
	}

	public void removeListener(HsNetClientListener listener) {
		listeners.remove(listener);
	}

	public void notifyListeners(int eventType) {
		for (Iterator<HsNetClientListener> iterator = listeners.iterator(); iterator
				.hasNext();) {
			HsNetClientListener listener = iterator.next();
			listener.onChanged(eventType);
		}
	}

	public void notifyListeners(int eventType, Object value) {
		for (Iterator<HsNetClientListener> iterator = listeners.iterator(); iterator
				.hasNext();) {
			HsNetClientListener listener = iterator.next();
			listener.onChanged(eventType, value);
		}
	}

}
