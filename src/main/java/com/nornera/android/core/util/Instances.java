/*
 * Holds the Provider interface; the private constructor keeps the class itself from being
 * instantiated.
 */
package com.nornera.android.core.util;

/**
 * Instance suppliers kept in the {@link InstanceRegistry}.
 */
public final class Instances {

    private Instances() {
    }

    public interface Provider<T> {
        T get();
    }
}
