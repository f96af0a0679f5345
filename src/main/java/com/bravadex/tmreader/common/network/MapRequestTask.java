/*
 * Request call typed for string-map bodies and ApiResponse results; it passes its builder straight
 * to RequestCall.
 */
package com.bravadex.tmreader.common.network;

import com.bravadex.android.network.RequestBuilder;
import com.bravadex.android.network.RequestCall;

import java.util.Map;

public class MapRequestTask extends RequestCall<Map<String, String>, ApiResponse> {

    public MapRequestTask(RequestBuilder<Map<String, String>, ApiResponse> builder) {
        super(builder);
    }
}
