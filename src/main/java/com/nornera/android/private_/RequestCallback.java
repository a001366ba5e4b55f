/*
 * Receives the outcome of an asynchronous request, as a result or as an SDK failure.
 */
package com.nornera.android.private_;

import com.nornera.android.core.private_.NorneRaException;

/**
 * Told the result of a request.
 */
public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailure(NorneRaException error);
}
