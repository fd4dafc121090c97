/*
 * Describes one HTTP request, with its URL, GET or POST method, parameters, headers and retry
 * counter, and passes results to its registered HsRequestListener objects. A processor reads the
 * public fields, calls getURI, and reports headers, progress, body or errors through the notify
 * methods. destory detaches every listener, so later notifications reach no one.
 */
package com.wellebex.hybrid.update;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.Header;

public class HsRequest {
	private Vector<HsRequestListener> listeners = new Vector<HsRequestListener>();

	public static final int GET = 0;
	public static final int POST = 1;
	public static final String HTTP = "http";
	public static final String FTP = "ftp";

	public URI uri;
	public int method = 0;
	public String protocol = HTTP;
	public String charset = "UTF-8";

	public String requestUrl;

	/**
	 * canRetry allows retryCount attempts beyond the first. With 2, the first and second calls
	 * return true and the third returns false.
	 */
	public int retryCount = 2;
	public int retry = 0;

	public HashMap<String, String> params = new HashMap<String, String>();
	public HashMap<String, String> headers = new HashMap<String, String>();

	public HsRequest(String requri) {
		requestUrl = requri;
		if (requri.startsWith("http:")) {
			protocol = HTTP;
		}
	}

	public boolean canRetry() {
		retry++;
		return retry <= retryCount;
	}

	public boolean hasParams() {
		return params.size() > 0;
	}

	public URI getURI() {
		try {
			// The URI is rebuilt from requestUrl on each call, but only for HTTP. For any other
			// protocol the stored uri is returned, and it may be null.
			if (protocol.equals(HTTP)) {
				uri = new URI(requestUrl);
			}
		} catch (URISyntaxException e) {
			// 地址格式错误交给调用方，由其通知请求的错误监听
			throw new IllegalArgumentException(e);
		}
		return uri;
	}

	public void destory() {
		listeners.removeAllElements();
	}

	public void addListener(HsRequestListener listener) {
		listeners.add(listener);
	}

	public void removeListener(HsRequestListener listener) {
		listeners.remove(listener);
	}

	public void notifyListeners(byte[] data) {
		for (Iterator<HsRequestListener> iterator = listeners.iterator(); iterator
				.hasNext();) {
			HsRequestListener listener = iterator.next();
			listener.onData(data);
		}
	}

	/**
	 * Delivers exactly as notifyListeners does: every listener receives the data and none is
	 * removed.
	 */
	public void notifyListenersWithoutRemoveElements(byte[] data) {
		for (Iterator<HsRequestListener> iterator = listeners.iterator(); iterator
				.hasNext();) {
			HsRequestListener listener = iterator.next();
			listener.onData(data);
		}
	}

	public void notifyProgressListeners(long value, long max) {
		for (Iterator<HsRequestListener> iterator = listeners.iterator(); iterator
				.hasNext();) {
			HsRequestListener listener = iterator.next();
			listener.onProgress(value, max);
		}
	}

	/**
	 * In the shown callers, message is a String holding an HTTP status code or an exception
	 * message, and it may be null.
	 */
	public void notifyErrorListeners(Object message) {
		for (Iterator<HsRequestListener> iterator = listeners.iterator(); iterator
				.hasNext();) {
			HsRequestListener listener = iterator.next();
			listener.onError(message);
		}
	}

	public void notifyHeaderListeners(Header[] header) {
		for (Iterator<HsRequestListener> iterator = listeners.iterator(); iterator
				.hasNext();) {
			HsRequestListener listener = iterator.next();
			listener.onHeaderData(header);
		}
	}

}
