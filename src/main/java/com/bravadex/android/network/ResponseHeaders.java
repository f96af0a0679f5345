/*
 * Collects response headers through a Builder that appends each value to its name's list, keeping
 * names in first-seen order, and builds a read-only map over a copy of them.
 */
package com.bravadex.android.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The headers of a response: each name with its values in the order received.
 */
public final class ResponseHeaders {

    private final Map<String, List<String>> headers;

    private ResponseHeaders(Map<String, List<String>> headers) {
        this.headers = Collections.unmodifiableMap(headers);
    }

    public static final class Builder {

        private final Map<String, List<String>> headers = new LinkedHashMap<>();

        /**
         * Names match exactly, case included, so Content-Type and content-type get separate lists;
         * a repeated name appends rather than replaces.
         */
        public Builder add(String name, String value) {
            List<String> values = headers.get(name);
            if (values == null) {
                values = new ArrayList<>();
                headers.put(name, values);
            }
            values.add(value);
            return this;
        }

        public ResponseHeaders build() {
            return new ResponseHeaders(new LinkedHashMap<>(headers));
        }
    }
}
