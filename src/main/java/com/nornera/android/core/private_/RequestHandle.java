package com.nornera.android.core.private_;

/**
 * A request that the data loader has queued.
 */
public final class RequestHandle {
}
