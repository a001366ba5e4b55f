/*
 * Event carrying an action string and an extras Bundle, both held in final fields and set once by
 * the package-private constructor.
 */
package com.nornera.android.location;

import android.os.Bundle;
import android.support.annotation.NonNull;

public class ActionEvent implements Event
{
	private final String action;
	private final Bundle extras;

	ActionEvent(@NonNull String action, Bundle extras)
	{
		this.action = action;
		this.extras = extras;
	}

	public String getAction()
	{
		return action;
	}

	public Bundle getExtras()
	{
		return extras;
	}
}
