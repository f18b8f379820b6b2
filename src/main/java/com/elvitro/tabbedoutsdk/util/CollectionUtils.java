package com.elvitro.tabbedoutsdk.util;

import java.util.Map;

/**
 * Helpers for collections.
 */
public class CollectionUtils {

    /**
     * The first key mapped to the value, or null when no key is.
     */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
