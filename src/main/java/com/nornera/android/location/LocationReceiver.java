/*
 * Receives system broadcasts and the SDK's own action strings, and routes each one to geofencing,
 * location or core handling. onReceive hands every intent to an IntentHandler. The handler ignores
 * everything until both the geofencing and the location features are initialized. It maps the
 * action string to a numeric code and, for each code, initializes the matching feature and passes
 * the intent to GeofenceDispatcher while location tracking is enabled. Some actions are also
 * recorded with a timestamp on a background thread. Any Throwable raised while handling is sent to
 * the shared error handler rather than thrown out of the receiver.
 */
package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.InstanceRegistry;
import com.nornera.android.core.util.Instances;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.location.geofencing.GeofenceDispatcher;
import com.nornera.android.location.private_.Features;
import com.nornera.android.location.private_.ServiceLocator;

/**
 * A {@link BroadcastReceiver} that hands the received actions to an {@link IntentHandler}.
 */
public class LocationReceiver extends BroadcastReceiver
{
    /**
     * Boolean extra of the airplane-mode broadcast; true means airplane mode was switched on.
     */
    private static final String AIRPLANE_STATE_EXTRA = "state";

    /**
     * The handler of the received intents, created on the first broadcast.
     */
    private IntentHandler receiverHandler;

    /**
     * Errors are caught inside handleIntent, so this method does not rethrow them to the broadcast
     * machinery.
     */
    @Override
    public final void onReceive(final Context context,final Intent intent)
    {
        // The handler is looked up once per receiver instance and then reused for later broadcasts
        // on the same instance.
        if(receiverHandler == null)
        {
            receiverHandler = IntentHandler.getInstance();
        }

        receiverHandler.handleIntent(context, intent);
    }

    /**
     * Handles the received intents and reports the exceptions thrown while doing so.
     */
    public static class IntentHandler implements Thread.UncaughtExceptionHandler
    {
        /**
         * Log tag passed to the error handler for every failure reported by this handler.
         */
        private final String tag = LogHelper.getTag(IntentHandler.class);

        /**
         * Returns the registered instance, or a new one if none is registered.
         */
        static IntentHandler getInstance()
        {
            // A provider in the instance registry, if present, supplies the handler; otherwise a
            // new one is made. The cast assumes the registered provider yields an IntentHandler.
            Instances.Provider<?> provider = InstanceRegistry.getProvider(IntentHandler.class);
            // A registered provider supplies the handler, which lets another IntentHandler be put
            // in place of the default; with no provider, each call builds a new handler.
            return provider == null ? new IntentHandler() : (IntentHandler) provider.get();
        }

        /**
         * Handles the intent's action once both geofencing and location are initialized.
         */
        @VisibleForTesting
        protected void handleIntent(Context context, final Intent intent)
        {
            // Broadcasts that arrive before both features are initialized are dropped without any
            // handling or logging.
            if(Features.geofencing.isInitialized() && Features.location.isInitialized())
            {
                final String action = intent.getAction();

                // Intents without an action are ignored.
                if(action != null)
                {
                    // Any action not listed below keeps -1, matches no case in the second switch,
                    // and so does nothing.
                    int actionCode = -1;
                    try
                    {
                        // Map the action to a handling code
                        switch(action)
                        {
                            // The first switch maps each action string to a code, so actions that
                            // share handling can share a branch in the second switch.
                            case Intent.ACTION_BOOT_COMPLETED:
                                actionCode = 0;
                                break;
                            case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                                actionCode = 1;
                                break;
                            case "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA":
                                actionCode = 2;
                                break;
                            case "com.nornera.android.54FM7HTHP1NYW6PJZNZR":
                                actionCode = 3;
                                break;
                            case "com.nornera.android.7RHBYSNYKBV98AM26NCW":
                                actionCode = 4;
                                break;
                            case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
                                actionCode = 5;
                                break;
                            case Intent.ACTION_BATTERY_LOW:
                                actionCode = 6;
                                break;
                            case Intent.ACTION_BATTERY_OKAY:
                                actionCode = 7;
                                break;
                            case Intent.ACTION_POWER_CONNECTED:
                                actionCode = 8;
                                break;
                            case Intent.ACTION_POWER_DISCONNECTED:
                                actionCode = 9;
                                break;
                            case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
                                actionCode = 10;
                                break;
                            case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
                                actionCode = 11;
                                break;
                            case "com.nornera.android.QM7IBLWF3JWKRO7PWOZB":
                                actionCode = 12;
                                break;
                            case "com.nornera.android.location.MSY0AJP77I4S62CTELCR":
                                actionCode = 13;
                                break;
                        }

                        switch(actionCode)
                        {
                            // Boot completion is routed through the geofencing feature.
                            case 0:
                                dispatch(context, intent, Features.geofencing);
                                break;
                            case 1:
                                // When airplane mode turns on, the intent is dispatched first and
                                // then the location service is disabled; when it turns off, the
                                // intent is only dispatched and nothing is restarted here.
                                if (intent.getBooleanExtra(AIRPLANE_STATE_EXTRA, false))
                                {
                                    dispatch(context, intent, Features.location);
                                    LocationBroadcaster.Commands.disable(context);
                                }
                                else
                                {
                                    dispatch(context, intent, Features.location);
                                }
                                break;
                            // These three actions go to geofencing and are also recorded in the
                            // action history.
                            case 2:
                            case 3:
                            case 4:
                                dispatch(context, intent, Features.geofencing);
                                recordAction(action);
                                break;
                            // Handled like codes 2 to 4 but without being recorded.
                            case 5:
                                dispatch(context, intent, Features.geofencing);
                                break;
                            // Battery level and charger changes go to the location feature without
                            // recording.
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                dispatch(context, intent, Features.location);
                                break;
                            // Dispatched to location and recorded.
                            case 10:
                            case 11:
                                dispatch(context, intent, Features.location);
                                recordAction(action);
                                break;
                            // The "entering" extra defaults to true, so the intent is dispatched
                            // only when the extra is present and explicitly false.
                            case 12:
                                if (!intent.getBooleanExtra("entering", true))
                                    dispatch(context, intent, Features.location);

                                break;
                            // The only action routed through the core feature; it is also
                            // recorded.
                            case 13:
                                dispatch(context, intent, Features.core);
                                recordAction(action);
                                break;
                        }
                    }
                    catch (Throwable throwable)
                    {
                        // Every Throwable, including Errors, ends up here, so a failure inside one
                        // case does not escape onReceive.
                        uncaughtException(Thread.currentThread(), throwable);
                    }
                }
            }
        }

        /**
         * Reports failures with this handler's tag, always attributing them to the location
         * feature.
         */
        @Override
        public void uncaughtException(Thread t, Throwable throwable)
        {
            ServiceLocator.errorHandler().handle(tag, throwable, Features.location);
        }

        /**
         * Initializes the feature and, if location tracking is enabled, hands the intent to the geofencing.
         */
        private void dispatch(final Context context, @NonNull final Intent intent, Features.Feature feature)
        {
            // The feature is initialized even while tracking is disabled; only the hand-off below
            // depends on the stored tracking flag. The feature argument decides which feature gets
            // initialized, while the intent itself always goes to GeofenceDispatcher.
            feature.initialize(context);

            // Perform only if location tracking is enabled
            if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
            {
                // Recording by the callers still happens after this method returns, whether or not
                // tracking is enabled.
                GeofenceDispatcher.dispatch(context, intent);
            }
        }

        /**
         * Records the action with the current time in the background.
         */
        private void recordAction(final String actionName)
        {
            // The timestamp is read when the background task runs, not when the broadcast arrived.
            ThreadUtils.runAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        ServiceLocator.actionHistory().record(actionName, System.currentTimeMillis());
                    }
                    catch (Throwable throwable)
                    {
                        // Errors on the background thread take the same reporting path as those
                        // raised while handling.
                        uncaughtException(Thread.currentThread(), throwable);
                    }
                }
            });
        }
    }
}
