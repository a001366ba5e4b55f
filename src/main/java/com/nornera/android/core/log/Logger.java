/*
 * Callback contract for reporting a service's errors; unlike ErrorLogger, it takes a category
 * string instead of a module.
 */
package com.nornera.android.core.log;

/**
 * Receives the errors of a service, each with the category it belongs to.
 */
public interface Logger {

    void logError(String tag, Throwable error, String category);
}
