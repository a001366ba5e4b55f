/*
 * Runs as an unbound started service whose onCreate builds an ActionDispatcher through
 * LocationServiceController and sends a started broadcast. Each start command passes its action
 * and extras to that dispatcher. onDestroy sends a stopped broadcast. A failure in any of these
 * steps is reported and the service is asked to stop.
 */
package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.location.private_.Features;
import com.nornera.android.location.private_.ServiceLocator;

/**
 * Service that hands the received actions to the location handler.
 */
@SuppressLint("Registered")
public class NorneRaService extends Service
{
	private static final String TAG = LogHelper.getTag(NorneRaService.class);
	private ActionDispatcher locationHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		try
		{
			// If this throws, locationHandler stays null and every later command with an action
			// makes the service stop itself.
			locationHandler = LocationServiceController.create(this);
			LocationBroadcaster.BroadcastSender.sendStartedBroadcast(getApplicationContext());
		}
		catch (Throwable throwable)
		{
			uncaughtException(throwable);
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		try
		{
			// Commands that arrive before the location feature is initialized are not handled, and
			// the service stops itself.
			if (Features.location.isInitialized())
			{
				// A null intent or action does nothing and does not stop the service.
				if (intent != null && intent.getAction() != null)
				{
					final Bundle extras = intent.getExtras();
					if (locationHandler != null)
					{
						locationHandler.dispatch(intent.getAction(), extras);
					}
					else
					{
						this.stopSelf();
					}
				}
			}
			else
			{
				this.stopSelf();
			}
		}
		catch (Throwable throwable)
		{
			uncaughtException(throwable);
		}

		// Tells the system not to recreate the service after it is killed until it is started
		// again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		try
		{
			LocationBroadcaster.BroadcastSender.sendStoppedBroadcast(getApplicationContext());
		}
		catch (Throwable throwable)
		{
			uncaughtException(throwable);
		}

		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; only start commands reach the service.
		return null;
	}

	/**
	 * Shared failure path for all lifecycle methods: report the error for the location feature,
	 * then ask the service to stop.
	 */
	public void uncaughtException(Throwable throwable)
	{
		ServiceLocator.errorHandler().handle(TAG, throwable, Features.location);
		try
		{
			LocationBroadcaster.Commands.stop(this);
		}
		catch (Throwable ex)
		{

		}
	}
}
