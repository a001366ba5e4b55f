package com.nornera.android.core.util;

/**
 * Marks a factory that can stand in for the SDK's own construction of a class (see
 * {@link InjectionRegistry}).
 */
public interface Injectable {
}
