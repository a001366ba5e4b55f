/*
 * Answers debugging commands that are sent to the host app by broadcast. processAction reads the
 * "cmd" extra, checks that the "to" extra names this package (discovery is exempt), runs the
 * matching command against SDKHelper and the shared preferences, and then broadcasts an
 * acknowledgement back to the sender's package. Call with first: it stores the context and a
 * SharedPrefHelper in static fields that every command reads, and returns the single shared
 * instance. A staged init response lives under the "stage_init" preference key. stage_init writes
 * it, app_status and get_staged read it, and clear_init removes it.
 */
package com.greedygame.android.core.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.helper.SharedPrefHelper;
import com.greedygame.android.core.logger.Logger;

/**
 * Controls the broadcast commands. Commands are received
 * as extras through the Intents received. Each command
 * goes through basic validation, execution and response
 * broadcasting phases.
 * <br></br>
 * <p>
 * The {@link #processAction(Intent)} method handles an
 * {@link Intent} received by an {@link android.content.BroadcastReceiver}.
 * <br></br>
 * <p>
 * Currently 8 commands are supported by the BroadcastIntent.
 * <ol>
 * <li>{@link #GET_API_BASE}</li>
 * <li>{@link #SET_API_BASE}</li>
 * <li>{@link #GET_SDKV}</li>
 * <li>{@link #DISCOVERY}</li>
 * <li>{@link #APP_STATUS}</li>
 * <li>{@link #GET_STAGED}</li>
 * <li><code>stage_init</code></li>
 * <li>{@link #CLEAR_INIT}</li>
 * </ol>
 */
final class BroadcastCommandManager {
    private static final String TAG = "BrdMngr";

    static final String GREEDY_BROADCAST = "com.greedygame.broadcast";

    private static final String COMMAND = "cmd";
    private static final String REQUEST_CMD = "requestcmd";
    private static final String ACK = "ack";
    private static final String TO = "to";
    private static final String FROM = "from";
    private static final String ID = "id";
    private static final String VALUE = "value";

    private static final String GET_API_BASE = "get_api_base";
    private static final String SET_API_BASE = "set_api_base";
    private static final String SUCCESS = "success";
    private static final String GET_SDKV = "get_sdkv";
    private static final String SDK_VERSION = "sdkv";
    private static final String DISCOVERY = "discovery";
    private static final String FEATURES = "features";
    private static final String APP_STATUS = "app_status";
    private static final String LOG_STATUS = "logstatus";
    private static final String IS_STAGED = "is_staged";
    private static final String CLEAR_INIT = "clear_init";
    private static final String GET_STAGED = "get_staged";


    /**
     * Sent as a String array extra in the discovery reply.
     */
    private static String[] FEATURES_AVAILABLE = {"beacon", "ima_sdk_3.4.0", "local_stage"};
    /**
     * These statics are replaced on every call to with, so later commands use the context of the
     * most recent caller.
     */
    private static SharedPrefHelper mPrefHelper;
    private static BroadcastCommandManager mCommandManager;
    private static Context mContext;


    /**
     * Falls back to SDKHelper.DEFAULT_API_BASE until SET_API_BASE has stored a value under the
     * same key.
     */
    private String getApiPath() {
        return mPrefHelper.getPrefs(
                SDKHelper.API_PATH, SDKHelper.DEFAULT_API_BASE);
    }

    private BroadcastCommandManager() {
    }

    /**
     * The instance is created only once, but the context and pref helper are overwritten on each
     * call.
     */
    public static synchronized BroadcastCommandManager with(Context context) {
        mContext = context;
        mPrefHelper = SharedPrefHelper.with(mContext);
        if (mCommandManager == null) {
            mCommandManager = new BroadcastCommandManager();
        }
        return mCommandManager;
    }

    /**
     * This method processes the {@link Intent} extra {@link #COMMAND}.
     * The method can handle only string commands. Any other commands apart
     * from the predefined String commands are only logged and still
     * acknowledged, without throwing any error.
     *
     * @param intent the intent received from the {@link android.content.BroadcastReceiver#onReceive(Context, Intent)} method
     */
    synchronized void processAction(final Intent intent) {

        // mContext stays null until with has been called. In that case the intent is dropped and
        // no acknowledgement is sent.
        if (mContext != null && intent != null) {
            // Get the command from the command key in extras.
            String cmd = intent.getStringExtra(COMMAND);

            // Check if the command is null or empty, ask to fix that first.
            if (TextUtils.isEmpty(cmd)) {
                Logger.d(TAG, "[ERROR] BroadcastCommandManager cannot process null or empty command. Aborting");
                return;
            }
            // Initialised before the package check, because the package name and SDK version are
            // read from SDKHelper.
            if (!SDKHelper.getInstance().isInitialized()) {
                SDKHelper.getInstance().initialize(mContext);
            }

            // Ensure that the destination package received is itself
            // Discovery command is exception
            if (!cmd.equalsIgnoreCase(DISCOVERY) &&
                    !SDKHelper.getInstance().getPackageName().equalsIgnoreCase(intent.getStringExtra(TO))) {
                // A missing "to" extra is null and also fails the comparison, so any non-discovery
                // command without a destination is dropped without an acknowledgement.
                Logger.d(TAG, "[ERROR] " + intent.getStringExtra(TO) + " does not match the host package "
                        + SDKHelper.getInstance().getPackageName() + ". Aborting.");
                return;
            }

            // The case below adds only its payload extras. The envelope extras shared by every
            // reply are added after the switch.
            Intent ackIntent = new Intent();
            // Execute the function specific to that command in a switch block
            switch (cmd) {
                // Get the api base url
                case GET_API_BASE: {
                    String apiPath = getApiPath();
                    ackIntent.putExtra(VALUE, apiPath);
                    Logger.d(TAG, "Returned API base: " + apiPath);
                    break;
                }

                // Change the api base url
                case SET_API_BASE: {
                    // Stored as received. Later GET_API_BASE calls return it through getApiPath.
                    String apiPath = intent.getStringExtra(VALUE);
                    mPrefHelper.add(SDKHelper.API_PATH, apiPath);
                    ackIntent.putExtra(SUCCESS, true);
                    Logger.d(TAG, "API base changed: " + apiPath);
                    break;
                }

                // GET current sdk version of the app
                case GET_SDKV: {
                    String sdkVersion = SDKHelper.getInstance().getSDKVersion();
                    ackIntent.putExtra(VALUE, sdkVersion);
                    Logger.d(TAG, "Returned SDK version: " + sdkVersion);
                    break;
                }

                // Report sdk version and enlisting the features available
                // in the designated command.
                case DISCOVERY: {
                    String sdkVersion = SDKHelper.getInstance().getSDKVersion();
                    ackIntent.putExtra(SDK_VERSION, sdkVersion);
                    ackIntent.putExtra(FEATURES, FEATURES_AVAILABLE);
                    Logger.d(TAG, "Reported discovery with features: " + FEATURES_AVAILABLE + " and SDK version: " + sdkVersion);
                    break;
                }

                // Report the current log settings and whether a staged
                // initialize response is stored.
                case APP_STATUS: {
                    boolean isDebug = Logger.DEBUG;
                    ackIntent.putExtra(LOG_STATUS, isDebug);
                    // The staged flag only tells whether a non-empty string is stored; the content
                    // is not checked.
                    String inits = mPrefHelper.getPrefs("stage_init", "");
                    boolean isStaged = !TextUtils.isEmpty(inits);
                    ackIntent.putExtra(IS_STAGED, isStaged);
                    Logger.d(TAG, "Log status: " + isDebug + " and Staging status: " + isStaged);
                    break;
                }

                // Set a staged initialize api response.
                case "stage_init": {
                    String initResponse = intent.getStringExtra(VALUE);
                    // The raw string is stored without validation and later returned verbatim by
                    // GET_STAGED.
                    mPrefHelper.add("stage_init", initResponse);
                    ackIntent.putExtra(SUCCESS, true);
                    Logger.d(TAG, "Request to the staged init: " + initResponse);
                    break;
                }

                // Clear the set staged init response from the prefs
                case CLEAR_INIT: {
                    mPrefHelper.remove("stage_init");
                    ackIntent.putExtra(SUCCESS, true);
                    Logger.d(TAG, "Request to clear the staged initialize response");
                    break;
                }

                // Get the stored staged init response from the prefs
                case GET_STAGED: {
                    String initResponse = mPrefHelper.getPrefs("stage_init", "");
                    ackIntent.putExtra(VALUE, initResponse);
                    Logger.d(TAG, "Reported the staged init response: " + initResponse);
                    break;
                }

                // No match for the command, request for check.
                default: {
                    // Unknown commands still fall through to the acknowledgement below, carrying
                    // only the envelope extras.
                    Logger.d(TAG, "Not matching any command returning");
                }
            }

            // Fill up the acknowledgement intent
            ackIntent.putExtra(COMMAND, ACK);
            ackIntent.putExtra(FROM, SDKHelper.getInstance().getPackageName());
            // The reply is addressed back to the sender: its "from" becomes "to", and setPackage
            // limits delivery to that package.
            ackIntent.putExtra(TO, intent.getStringExtra(FROM));
            // Echoes the original command name so the sender knows which request is being
            // acknowledged.
            ackIntent.putExtra(REQUEST_CMD, intent.getStringExtra(COMMAND));
            // The request id is echoed, or 0 when the request had none, so the sender can pair the
            // reply with its request.
            ackIntent.putExtra(ID, intent.getIntExtra(ID, 0));
            ackIntent.setPackage(intent.getStringExtra(FROM));
            ackIntent.setAction(GREEDY_BROADCAST);

            // Broadcast the acknowledgement intent
            mContext.sendBroadcast(ackIntent);
            Logger.i(TAG, "Sending acknowledgement broadcast for " + ackIntent.getStringExtra(REQUEST_CMD) + " command");
        } else {
            Logger.d(TAG, "[ERROR] BroadcastCommandManager cannot work with null context or intent. Aborting");
        }
    }

}
