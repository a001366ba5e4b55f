/*
 * Sends a forced-exit ggstop event for one campaign, run by IntentService on its worker thread. A
 * matching intent with a non-empty campaign id triggers setup of the network, SDK and device
 * singletons, then builds and submits one EventRequest. Any other intent is dropped without work.
 */
package com.greedygame.android.core.helper;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.network.requests.EventRequest;

/**
 * Sends a forced-exit ggstop event for the campaign passed in the intent extras.
 */
public class EventIntentService extends IntentService {

    private static final String TAG = "EvntSve";
    public static final String ACTION = "com.greedygame.android.forcedexit.event";

    /**
     * Extra key read for the campaign id; if it is missing or empty, nothing is initialized or
     * sent.
     */
    public static final String CAMPAIGN_ID = "campaign_id";

    public EventIntentService(){
        super("EventIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents, empty actions and foreign actions all fall through and do nothing.
        if (intent != null){
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)){
                if (ACTION.equals(action)){
                    String campaignId = intent.getStringExtra(CAMPAIGN_ID);

                    if (!TextUtils.isEmpty(campaignId)){
                        VolleyMan.getInstance().initialize(getApplicationContext());
                        // SDKHelper must be initialized before its game id is read on the next
                        // line for Logger.checkDebug.
                        SDKHelper.getInstance().initialize(getApplicationContext());
                        Logger.checkDebug(SDKHelper.getInstance().getGameId());
                        DeviceHelper.getInstance().initialize(getApplicationContext());

                        Logger.d(TAG, "Sending forcedexit ggstop");
                        EventRequest eventRequest = new EventRequest(RequestConstants.EventType.GGSTOP);
                        // The activity, advid and random extras are copied as-is; getStringExtra
                        // yields null for any that are absent.
                        eventRequest.addParams("activity", intent.getStringExtra("activity"));
                        eventRequest.addParams("campaign_id", campaignId);
                        eventRequest.addParams("forced_exit", "1");

                        eventRequest.addHeaders("advid", intent.getStringExtra("advid"));
                        eventRequest.addHeaders("random", intent.getStringExtra("random"));

                        eventRequest.submit();
                    }
                }
            }
        }
    }
}
