/*
 * An abstract base with an empty onResponse, so subclasses override only what they need.
 */
package com.bravadex.android.network.listener;

import com.bravadex.android.network.RequestCall;

public abstract class ResponseListenerAdapter implements ResponseListener {

	@Override
	public void onResponse(RequestCall responseCall) {

	}
}
