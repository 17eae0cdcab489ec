// Replacement for the maker's unpublished library: the form params of a Request, in order.
package com.rustybrick.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RequestParams {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value == null ? null : String.valueOf(value));
    }

    Set<Map.Entry<String, String>> entries() {
        return values.entrySet();
    }
}
