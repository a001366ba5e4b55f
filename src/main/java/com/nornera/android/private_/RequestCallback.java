package com.nornera.android.private_;

import com.nornera.android.core.private_.ExceptionFormatter;

/**
 * Told the result of a request.
 */
public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailure(ExceptionFormatter error);
}
