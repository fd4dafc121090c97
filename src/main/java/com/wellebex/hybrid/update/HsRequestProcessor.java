/*
 * Executes HsRequest objects over HTTP with Apache HttpClient, each on a newly started thread.
 * executeHttp builds a client with timeouts from HsNetClientConfig and the cookies saved from the
 * last successful response, then dispatches to GET or POST. processResponse turns a 200 reply into
 * header, progress and body callbacks on the request, and each failure path ends in the request's
 * error listeners through RespErr.
 */
package com.wellebex.hybrid.update;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HsRequestProcessor {

	private static final String TAG = HsRequestProcessor.class.getName();

	private HsNetClient netClient;

	/**
	 * Shared across requests and threads. It is replaced after each 200 response and reused by the
	 * next client until clearCookie drops it.
	 */
	private CookieStore cookieStore;

	public HsRequestProcessor(HsNetClient netClient) {
		super();
		this.netClient = netClient;
	}

	public void clearCookie() {
		cookieStore = null;
	}

	public void execute(final HsRequest request) {
		// execute returns at once, so several requests can be in flight together and their
		// callbacks arrive on these threads.
		new Thread() {
			public void run() {
				try {

					if (request.protocol.equals(HsRequest.HTTP)) {
						executeHttp(request);
					}
				} catch (Exception e) {
					// Any exception, including a malformed URL from getURI, becomes an error
					// callback carrying its message.
					RespErr(request, e.getLocalizedMessage());
				}
			}
		}.start();
	}

	private void executeHttp(HsRequest request) throws Exception {
		URL url = request.getURI().toURL();

		// 设置连接超时时间和读取超时时间
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				(int) HsNetClientConfig.connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters,
				(int) HsNetClientConfig.readTimeout);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		if (null != cookieStore) {
			httpclient.setCookieStore(cookieStore);
		}

		if (request.method == HsRequest.GET) {
			HsGetMethodRequestProcessor(request, url, httpclient);

		} else if (request.method == HsRequest.POST) {
			HsPostRequestProcessor(request, url, httpclient);

		} else {
			// Methods other than GET (0) and POST (1) produce an error callback, not an exception.
			RespErr(request, "the method is unsupported");
		}

	}

	private void HsPostRequestProcessor(HsRequest request, URL url,
			DefaultHttpClient httpclient) {
		HttpPost httpPost = new HttpPost(url.toString());
		try {
			// The fixed user-agent is added first. A user-agent entry in request.headers is added
			// as a second header and does not replace it.
			httpPost.addHeader("user-agent", HsNetClientConfig.userAgent);
			// 构建HTTP Header
			HashMap<String, String> headers = request.headers;
			for (String name : headers.keySet()) {
				String value = headers.get(name);
				httpPost.addHeader(name, value);
			}

			// 构建HTTP Request，只取最后一个参数值作为请求体
			String param = "";
			for (Map.Entry<String, String> entry : request.params.entrySet()) {
				param = entry.getValue();
			}

			httpPost.setEntity(new StringEntity(param));
			HttpResponse response = httpclient.execute(httpPost);
			processResponse(request, httpclient, response);
		} catch (Exception e) {
			e.printStackTrace();
			RespErr(request, e.getLocalizedMessage());
		}
	}

	private void HsGetMethodRequestProcessor(HsRequest request, URL url,
			DefaultHttpClient httpclient) throws IOException,
			ClientProtocolException, Exception {

		// 添加请求参数，地址没有查询串时以?开头
		String paramStr = "";
		for (Map.Entry<String, String> entry : request.params.entrySet()) {
			String name = entry.getKey();
			String vlaue = entry.getValue();
			paramStr += (paramStr.isEmpty() && url.getQuery() == null ? "?" : "&") + name + "=" + vlaue;
		}

		HttpGet httpGet = new HttpGet((url.toString() + paramStr));
		Log.e(TAG, httpGet.getURI().toString());

		// 构建HTTP Header
		HashMap<String, String> headers = request.headers;
		for (String name : headers.keySet()) {
			String value = headers.get(name);
			httpGet.addHeader(name, value);
		}

		HttpResponse response = httpclient.execute(httpGet);
		processResponse(request, httpclient, response);
	}

	private void processResponse(HsRequest request,
			DefaultHttpClient httpclient, HttpResponse response)
			throws Exception {
		// Only status 200 counts as success. Any other code, even another 2xx, is reported as its
		// number in a string, such as "404".
		if (response.getStatusLine().getStatusCode() == 200) {
			request.notifyHeaderListeners(response.getAllHeaders());
			// 取出客户端Cookie
			httpclient.getCookieStore();
			cookieStore = httpclient.getCookieStore();

			cookieStore.getCookies();

			InputStream instream = response.getEntity().getContent();
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				// The stream is decompressed when the server declares gzip, so listeners receive
				// plain bytes.
				instream = new GZIPInputStream(instream);
			}

			/** **** 使用BufferedInputStream读取数据 ****** */
			BufferedInputStream bis = new BufferedInputStream(instream);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int readed = 0;
			byte[] buf = new byte[1024];
			while ((readed = bis.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, readed);
				// value is the size of this chunk (at most 1024), not a running total. max is the
				// entity length, which HttpEntity reports as negative when unknown.
				request.notifyProgressListeners(readed, response.getEntity()
						.getContentLength());
			}
			byte[] result = bos.toByteArray();
			bis.close();

			// The whole body is buffered in memory and delivered once, after reading ends.
			request.notifyListeners(result);
		} else {
			RespErr(request,
					"" + response.getStatusLine().getStatusCode());
		}
	}

	private void RespErr(HsRequest request, String msg) {
		request.notifyErrorListeners(msg);
	}


}
