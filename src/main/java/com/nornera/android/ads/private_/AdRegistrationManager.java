/*
 * Sends registration requests for an ad's main registration URL and its other URLs, one request
 * per URL. A per-URL RegistrationState map keeps a URL that is already registered or in flight
 * from being requested again. The constructor fills the map with UNREGISTERED entries, registerUrl
 * moves an entry to REGISTERING, and the request callbacks move it to REGISTERED or FAILURE.
 * register returns whether a request for the main URL was sent by this call.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsDataLoader;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.UnexpectedException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdRegistrationManager
{
    private static final String TAG = LogHelper.getTag(AdRegistrationManager.class);
    private ErrorLogger logger;
    private AdReporter adReporter;
    private AdsDataLoader registrationService;

    private Ad ad;

    @VisibleForTesting
    Map<String, RegistrationState> registrationStates;

    /**
     * Collaborators are fetched once from ServiceLocator here, not on each request.
     */
    public AdRegistrationManager(@NonNull Ad ad)
    {
        this.ad = ad;
        this.logger = ServiceLocator.getErrorManager();
        this.adReporter = ServiceLocator.getAdReporter();
        this.registrationService = ServiceLocator.getDataLoader();
        this.registrationStates = new HashMap<>();
        initStates();
    }

    private void initStates()
    {
        // A URL from getUrls equal to the main URL shares this map entry, so it is requested only
        // once, as the main URL.
        registrationStates.put(ad.getRegistrationUrl(), RegistrationState.UNREGISTERED);

        Set<String> registrationUrls = ad.getUrls();
        if (registrationUrls != null && !registrationUrls.isEmpty())
        {
            for (final String url : registrationUrls)
            {
                // Null URLs get no entry and are never requested.
                if (url != null)
                {
                    registrationStates.put(url, RegistrationState.UNREGISTERED);
                }
            }
        }
    }

    public boolean register(Context context)
    {
        try
        {
            // Only the main registration URL reports its result; the other URLs just track their state.
            final String mainUrl = ad.getRegistrationUrl();
            boolean initiated = registerUrl(context, mainUrl, new ResultCallback<Void>()
            {
                @Override
                public void onSuccess(Void result)
                {
                    registrationStates.put(mainUrl, RegistrationState.REGISTERED);
                    adReporter.reportRegistrationResult(ad, ServiceLocator.getTimeProvider().getTime());
                }

                @Override
                public void onError(NorneRaException e)
                {
                    if (e instanceof UnexpectedException)
                    {
                        logger.logError(TAG, e, AdsModules.sdkModule);
                    }
                    registrationStates.put(mainUrl, RegistrationState.FAILURE);
                    adReporter.reportRegistrationResult(ad, e);
                }
            });

            // The keys are walked after the main request starts, skipping the main URL. A result
            // for one of these URLs changes only that URL's own entry.
            for (final String url : registrationStates.keySet())
            {
                if (!url.equals(ad.getRegistrationUrl()))
                {
                    registerUrl(context, url, new ResultCallback<Void>()
                    {
                        @Override
                        public void onSuccess(Void result)
                        {
                            registrationStates.put(url, RegistrationState.REGISTERED);
                        }

                        @Override
                        public void onError(NorneRaException error)
                        {
                            registrationStates.put(url, RegistrationState.FAILURE);
                        }
                    });
                }
            }

            // Example: a second call while the main URL is REGISTERING or REGISTERED returns
            // false, even if other URLs were sent again.
            return initiated;
        }
        catch (Throwable e)
        {
            // A throw from any URL's request, main or not, marks the main URL FAILURE so that a
            // later register sends it again, and the call returns false.
            registrationStates.put(ad.getRegistrationUrl(), RegistrationState.FAILURE);
            logger.logError(TAG,e, AdsModules.sdkModule);
        }

        return false;
    }

    /**
     * The state is set to REGISTERING before the request so a callback that completes
     * synchronously leaves its final state in place; a request that throws leaves FAILURE, so it
     * is retried. A URL with no entry is treated as not yet registered.
     */
    private boolean registerUrl(Context context, String url, ResultCallback<Void> callback)
    {
        RegistrationState registrationState = registrationStates.get(url);

        // Example: a URL left at REGISTERING by a request whose callback never ran is skipped on
        // every later call.
        if (registrationState != RegistrationState.REGISTERED && registrationState != RegistrationState.REGISTERING)
        {
            registrationStates.put(url, RegistrationState.REGISTERING); 
            try
            {
                // Each URL goes out as a single-item list so that its callback updates exactly one
                // entry.
                registrationService.requestAll(Collections.singletonList(url), callback);
            }
            catch (RuntimeException e)
            {
                registrationStates.put(url, RegistrationState.FAILURE);
                throw e;
            }
            return true;
        }
        
        return false;
    }
}
