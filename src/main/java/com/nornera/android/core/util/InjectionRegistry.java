/*
 * A static, thread-safe map from a class to the Injectable that replaces the SDK's own
 * construction of it.
 */
package com.nornera.android.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The factories that stand in for the SDK's own construction, by the class they make.
 */
public final class InjectionRegistry {

    private static final Map<Class<?>, Injectable> factories = new ConcurrentHashMap<>();

    private InjectionRegistry() {
    }

    /**
     * @return the factory for the class, or null when the SDK builds it itself
     */
    public static Injectable get(Class<?> type) {
        // Matches the exact class only. A ConcurrentHashMap lookup with a null type throws
        // NullPointerException.
        return factories.get(type);
    }
}
