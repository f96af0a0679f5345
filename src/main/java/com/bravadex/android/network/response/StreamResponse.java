/*
 * Keeps the body stream exactly as given and neither reads nor closes it, so the stream from
 * getData is still open and unconsumed.
 */
package com.bravadex.android.network.response;

import com.bravadex.android.network.Response;
import com.bravadex.android.network.ResponseParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * 返回InputStream
 */
public class StreamResponse implements ResponseParser<InputStream> {

	private InputStream mInputStream;

	@Override
	public InputStream getData() {
		return mInputStream;
	}

	@Override
	public void parse(Response response, InputStream inputStream)
			throws IOException {
		mInputStream = inputStream;
	}

}
