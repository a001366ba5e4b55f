/*
 * Typed by the result value; failures arrive as NorneRaException, so any of its subtypes can reach
 * onError.
 */
package com.nornera.android.core.private_;

/**
 * Receives the outcome of an asynchronous request: the value, or the error that ended it.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(NorneRaException error);

}
