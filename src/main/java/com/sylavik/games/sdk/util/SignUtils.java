/*
 * Signs a parameter map: {b=2, a=1} with key K becomes "a=1&b=2K", which is then hashed; the key
 * follows with no separator.
 */
package com.sylavik.games.sdk.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: the parameters sorted by name as "k1=v1&k2=v2", followed by the key, hashed
 * with StringUtil.hash. Null values are left out.
 */
public class SignUtils {

    public static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // Iterates a sorted TreeMap copy, leaving the caller's map and its order untouched.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // A null value is left out entirely, unlike an empty value, which still adds "k=".
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return StringUtil.hash(sb.append(key).toString());
    }
}
