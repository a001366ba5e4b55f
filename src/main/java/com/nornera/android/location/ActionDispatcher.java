package com.nornera.android.location;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Receives an action and its extras to handle them.
 */
interface ActionDispatcher
{
    /**
     * The action is never null here, while extras may be null when the intent carried none.
     */
    void dispatch(@NonNull final String action, @Nullable final Bundle extras);
}
