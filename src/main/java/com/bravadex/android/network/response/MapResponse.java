/*
 * Builds a request body from a string map. A null map becomes an empty HashMap, and the map goes
 * to setParams with the encode flag, which the one-argument constructor sets to false. getData
 * returns that same map object.
 */
package com.bravadex.android.network.response;

import com.bravadex.android.network.RequestBodyFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置Post方法的body
 */
public class MapResponse extends RequestBodyFactory<Map<String, String>> {
    private Map<String, String> map;

    public MapResponse(Map<String, String> params) {
        this(params, false);
    }

    public MapResponse(Map<String, String> params, boolean encode) {
        super();
        if (params == null)
            params = new HashMap<String, String>();
        this.map = params;
        setParams(params, encode);
    }

    public Map<String, String> getData() {
        return map;
    }
}
