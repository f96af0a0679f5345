/*
 * Fetches a URL over HTTP for the image loader. loadData opens the connection through
 * fetchWithRedirects, which follows 3xx responses by recursion, and hands the body stream to the
 * callback. Its finally block then disconnects and closes the stream. The connection field holds
 * the most recently opened connection and is shared by these methods. A failure while fetching is
 * printed, and the callback is not called.
 */
package com.bravadex.android.core.imageloader.fetch;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.core.imageloader.DebugConfig;
import com.bravadex.android.core.imageloader.util.LengthLimitedInputStream;
import com.bravadex.android.core.imageloader.util.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

public class HttpUrlFetcher implements DataFetcher<InputStream> {

	private static final boolean DEBUG = DebugConfig.DEBUG;

	private final ConnectionFactory connectionFactory = new DefaultConnectionFactory();

	private HttpURLConnection connection;

	@Override
	public boolean loadData(String urlPath, Map<String, String> headers, DataCallback<InputStream> callback) {
		// Returns false only for an empty URL or a null callback; once past this check it returns
		// true even when fetching fails.
		if (TextUtils.isEmpty(urlPath) || callback == null) {
			return false;
		}
		InputStream is = null;
		long loadDataBeginTime = System.currentTimeMillis();
		if (DEBUG) {
			Log.i("HttpUrlFetcher", "Load data begin ============");
		}
		try {
			is = fetchWithRedirects(new URL(urlPath), 0, null, headers);
			// The callback must finish reading the stream before it returns, since the finally
			// block closes it and disconnects right after.
			callback.onDataReady(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			NetUtils.closeSafely(is);
			if (DEBUG) {
				long loadDataEndTime = System.currentTimeMillis();
				Log.d("HttpUrlFetcher", "    url = " + urlPath);
				String timeTip = "    time = " + (loadDataEndTime - loadDataBeginTime) + " ms";
				Log.d("HttpUrlFetcher", timeTip);
				Log.i("HttpUrlFetcher", "Load data end ==============");
			}
		}
		return true;
	}

	private static final int MAXIMUM_REDIRECTS = 5;
	/**
	 * 25,000 ms, applied separately to connecting and to reading.
	 */
	private static final int HTTP_TIMEOUT = 25 * 1000;

	private InputStream fetchWithRedirects(URL url, int redirects, URL lastUrl,
			Map<String, String> headers) throws Exception {

		// At most 4 redirects are followed: the first request runs with redirects 0, and a 5th 3xx
		// response recurses with 5 and throws here.
		if (redirects >= MAXIMUM_REDIRECTS) {
			throw new Exception("Too many (> " + MAXIMUM_REDIRECTS + ") redirects!");
		} else {
			// Compare as URIs; a failed URI conversion skips the loop check.
			try {
				// Only the URL just left is compared, so a chain A to B to A passes this check and
				// is stopped by the redirect limit.
				if (lastUrl != null && url.toURI().equals(lastUrl.toURI())) {
					throw new Exception("In re-direct loop");
				}
			} catch (URISyntaxException e) {
				// Do nothing, this is just best effort.
			}
		}

		connection = connectionFactory.open(url);
		if (headers != null) {
			for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
				connection.addRequestProperty(headerEntry.getKey(), headerEntry.getValue());
			}
		}
		connection.setConnectTimeout(HTTP_TIMEOUT);
		connection.setReadTimeout(HTTP_TIMEOUT);
		// Bypasses any installed HTTP response cache so each fetch goes to the network.
		connection.setUseCaches(false);
		connection.setDoInput(true);
		connection.connect();
		
		int statusCode = connection.getResponseCode();
		// Dividing by 100 groups codes by class: for example, 304 / 100 = 3 is handled as a
		// redirect and needs a Location header.
		switch (statusCode / 100) {
		case 2:
			return getStream(connection);
		case 3: {
			String redirectUrlString = connection.getHeaderField("Location");
			if (TextUtils.isEmpty(redirectUrlString)) {
				throw new Exception("Received empty or null redirect url");
			}

			// A relative Location such as /img/a.png is resolved against the current URL.
			URL redirectUrl = new URL(url, redirectUrlString);
			return fetchWithRedirects(redirectUrl, redirects + 1, url, headers);
		}
		default:
			// getResponseCode gives -1 when no status code can be read from the response, and the
			// exception message is then just -1.
			if (statusCode == -1) {
				throw new Exception(String.valueOf(statusCode));
			}
			throw new Exception(connection.getResponseMessage());
		}
	}

	private InputStream getStream(HttpURLConnection connection) throws IOException {
		InputStream result;
		// Without a Content-Encoding header, the stream is wrapped with the reported
		// Content-Length, which is -1 when the server sends none.
		if (TextUtils.isEmpty(connection.getContentEncoding())) {
			int contentLength = connection.getContentLength();
			result = LengthLimitedInputStream.wrap(connection.getInputStream(), contentLength);
		} else {
			// Encoded content: return the raw stream.
			result = connection.getInputStream();
		}

		return result;
	}

	/**
	 * Factory for producing HttpURLConnections from URLs.
	 */
	interface ConnectionFactory {
		public HttpURLConnection open(URL url) throws IOException;
	}

	/**
	 * The cast throws ClassCastException for non-HTTP URLs, which loadData catches like any other
	 * failure.
	 */
	private static class DefaultConnectionFactory implements ConnectionFactory {
		@Override
		public HttpURLConnection open(URL url) throws IOException {
			return (HttpURLConnection) url.openConnection();
		}
	}
}
