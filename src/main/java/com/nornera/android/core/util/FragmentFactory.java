/*
 * Being Serializable lets an implementation travel in intent extras, so its fields must be
 * serializable too. create gets the activity and the arguments bundle.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Makes the fragment that {@link com.nornera.android.core.NorneRaActivity} hosts; it travels in the
 * activity's intent.
 */
public interface FragmentFactory extends Serializable {

    Fragment create(Activity activity, Bundle arguments);
}
