/*
 * Turns start, stop, disable and refresh commands into action intents for NorneRaService, and lets
 * the service announce its own start and stop with broadcasts. Callers use the static Commands and
 * BroadcastSender classes, which forward to one shared instance created on first use.
 * LocationServiceController.dispatch matches the same action strings. The start intent carries a
 * ClientIdentification under the extra key that extractIdentification reads back. Each service
 * intent goes through startServiceSafely, so a refused start is logged rather than thrown.
 */
package com.nornera.android.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.ClientIdentification;
import com.nornera.android.core.private_.Resettable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages commands for starting or stopping {@link NorneRaService}
 * externally
 *
 */
public class LocationBroadcaster
{

    //region – Properties

    private static final String TAG = LogHelper.getTag(LocationBroadcaster.class);
    @Resettable
    private static AtomicReference<LocationBroadcaster> instance = new AtomicReference<>();

    //endregion

    //region – Public methods
    @VisibleForTesting
    public static LocationBroadcaster getInstance()
    {
        // Two threads racing here may each build an instance, but compareAndSet installs only the
        // first one, and both threads then return the instance read back from the reference.
        LocationBroadcaster result = instance.get();
        if (result == null)
        {
            instance.compareAndSet(null, new LocationBroadcaster());
            result = instance.get();
        }
        return result;
    }

    //endregion

    //region – Private methods

    private void sendServiceStartedBroadcast(Context context)
    {
        // No component or extras are set, so every receiver registered for this action receives
        // it.
        Intent intent = new Intent();
        intent.setAction("com.nornera.android.location.service_started");
        context.sendBroadcast(intent);
    }

    private void sendServiceStoppedBroadcast(Context context)
    {
        Intent intent = new Intent();
        intent.setAction("com.nornera.android.location.service_stopped");
        context.sendBroadcast(intent);
    }

    /**
     * Uses the same extra key that startWithIdentification writes. If the bundle has no entry
     * under that key, the result is null.
     */
    private ClientIdentification extractIdentification(final Bundle bundle)
    {
        return (ClientIdentification) bundle.getSerializable(
                "com.nornera.android.JWV1TK0SGGR4Q6I61OY9");
    }

    private void startWithIdentification(Context context, ClientIdentification identification)
    {
        Intent intent = new Intent(context, NorneRaService.class);
        intent.setAction("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B");
        // The service reads the identification back from this extra through
        // BroadcastSender.extractIdentification, and handleStart rejects a null value.
        intent.putExtra("com.nornera.android.JWV1TK0SGGR4Q6I61OY9", identification);
        startServiceSafely(context, intent);
    }

    private void requestStop(Context context)
    {
        Intent intent = new Intent(context, NorneRaService.class);
        intent.setAction("com.nornera.android.0C8IAB1C6YVYJBPGX6HF");
        startServiceSafely(context, intent);
    }

    private void requestDisable(Context context)
    {
        Intent intent = new Intent(context, NorneRaService.class);
        intent.setAction("com.nornera.android.location.WOWU9PITIJ3GUZ4438X0");
        startServiceSafely(context, intent);
    }

    @VisibleForTesting
    public void requestRefresh(Context context)
    {
        Intent intent = new Intent(context, NorneRaService.class);
        intent.setAction("com.nornera.android.JGIY1K1Z5SA4VTPSZ26F");
        startServiceSafely(context, intent);
    }

    private void startServiceSafely(Context context, Intent intent)
    {
        try
        {
            // Android 8.0 and later throw IllegalStateException when an app in the background
            // starts a service. In that case the request is dropped after logging, and the caller
            // gets no signal that it failed.
            context.startService(intent);
        }
        catch (IllegalStateException exception)
        {
            LogHelper.log(context, TAG, "Starting an Android Service from the background is" +
                                              " forbidden on Android O");
        }
    }

    //endregion

    //region – Inner classes

    public static class Commands
    {
        /**
         * Public entry points. Each call sends one intent, and startService delivers it to the
         * service asynchronously, so the command has not been handled yet when the call returns.
         */
        public static void start(final Context context, final ClientIdentification identification)
        {
            LocationBroadcaster.getInstance().startWithIdentification(context, identification);
        }

        public static void stop(final Context context)
        {
            LocationBroadcaster.getInstance().requestStop(context);
        }

        static void disable(final Context context)
        {
            LocationBroadcaster.getInstance().requestDisable(context);
        }

        public static void refresh(Context context)
        {
            LocationBroadcaster.getInstance().requestRefresh(context);
        }
    }

    /**
     * Gives package code access to the private broadcast and extraction methods through the shared
     * instance.
     */
    static class BroadcastSender
    {
        static void sendStartedBroadcast(Context context)
        {
            getInstance().sendServiceStartedBroadcast(context);
        }

        static void sendStoppedBroadcast(Context context)
        {
            getInstance().sendServiceStoppedBroadcast(context);
        }

        static ClientIdentification extractIdentification(final Bundle bundle)
        {
            return getInstance().extractIdentification(bundle);
        }
    }

    //endregion

}
