/*
 * Holds request parameters as text in insertion order; putting a key again replaces its value but
 * keeps its first position.
 */
package com.sylefen.saas_reconfiguration.commonUtils.networkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, sent as text in the order they were put.
 */
public class SchoParams {

    final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, Object value) {
        // String.valueOf stores a null value as the text "null", not as a missing entry.
        params.put(key, String.valueOf(value));
    }
}
