/*
 * A static ConcurrentHashMap from a class to its Instances.Provider, which can be read
 * concurrently without locking.
 */
package com.nornera.android.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The providers that supply the instances of a class in place of the SDK's own.
 */
public final class InstanceRegistry {

    private static final Map<Class<?>, Instances.Provider<?>> providers = new ConcurrentHashMap<>();

    private InstanceRegistry() {
    }

    /**
     * @return the provider for the class, or null when the SDK makes its own instances
     */
    public static Instances.Provider<?> getProvider(Class<?> type) {
        // The provider is wildcard-typed, so the caller casts what get returns. The class must
        // match exactly and must not be null.
        return providers.get(type);
    }
}
