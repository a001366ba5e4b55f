/*
 * Constant category names for error logging.
 */
package com.nornera.android.location.private_;

/**
 * The categories the location service's errors are logged under.
 */
public final class LogCategories
{
    /**
     * ErrorHandler appends it after the feature.
     */
    public static final String ERROR = "error";

    private LogCategories()
    {
    }
}
