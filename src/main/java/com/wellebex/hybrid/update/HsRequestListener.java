/*
 * Per-request callback for response headers, the progress of each read chunk, the full body, or an
 * error.
 */
package com.wellebex.hybrid.update;

import org.apache.http.Header;

public interface HsRequestListener {

	void onData(byte[] data);

	void onError(Object message);

	void onProgress(long readed ,long total);

	void onHeaderData(Header[] header);
}
