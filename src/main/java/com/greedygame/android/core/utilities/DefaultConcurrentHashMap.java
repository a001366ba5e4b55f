/*
 * Lets callers look up a possibly null key without a guard; put is not overridden, so null keys
 * and values still cannot be stored.
 */
package com.greedygame.android.core.utilities;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A ConcurrentHashMap whose get gives the default value, null, for a missing or null key (where
 * ConcurrentHashMap throws on a null key).
 */
public class DefaultConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    @Override
    public V get(Object key) {
        return key == null ? null : super.get(key);
    }
}
