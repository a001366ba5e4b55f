/*
 * Sends all of an ad's registration URLs in a single request and reports the outcome to
 * AdReporter. The outcome is also passed on to an optional caller callback; no per-URL state is
 * kept. The class also forwards duration reports and saves and restores its ad through a Bundle.
 * It compares, hashes and prints itself by that ad alone.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.core.AdsDataLoader;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.UnexpectedException;

/**
 * Internal class used to track an ad's registrations.
 */
public class AdRegistrationTracker
{

    private static final String TAG = LogHelper.getTag(AdRegistrationTracker.class);
    private ErrorLogger logger;
    private AdReporter adReporter;
    private AdsDataLoader registrationService;

    private Ad ad;

    public AdRegistrationTracker(Ad ad)
    {
        this.ad = ad;
        this.logger = AdsServices.getLogger();
        this.adReporter = AdsServices.getAdReporter();
        this.registrationService = AdsServices.getDataLoader();
    }

    public void register(final long timestamp)
    {
        register(timestamp, null);
    }

    public void register(final long timestamp, @Nullable final ResultCallback<Void> callback)
    {
        try
        {
            // With no URL list nothing is sent. The failure is reported and handed to the callback
            // at once, on the calling thread.
            if (ad.getRegistrationUrls() == null)
            {
                NorneRaException failure = new NorneRaException("Ad has no registration URLs");
                adReporter.reportRegistration(ad, failure);
                if (callback != null)
                {
                    callback.onFailure(failure);
                }
            }
            else
            {
                // On success, the report carries the caller's timestamp, not the time the request
                // completed.
                registrationService
                        .requestAll(ad.getRegistrationUrls(), new ResultCallback<Void>()
                                {

                                    @Override
                                    public void onSuccess(Void result)
                                    {
                                        adReporter.reportRegistration(ad, timestamp);
                                        if (callback != null)
                                        {
                                            callback.onSuccess(null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(NorneRaException e)
                                    {
                                        // Only an UnexpectedException is logged; other failures
                                        // are just reported and forwarded.
                                        if (e instanceof UnexpectedException)
                                        {
                                            logger.log(TAG, e, AdsModules.sdkModule);
                                        }
                                        adReporter.reportRegistration(ad, e);
                                        if (callback != null)
                                        {
                                            callback.onFailure(e);
                                        }
                                    }

                                }
                        );
            }
        }
        catch (Throwable e)
        {
            // A throw while building or sending the request is logged and passed to the callback
            // wrapped in UnexpectedException. It is not reported to AdReporter.
            logger.log(TAG, e, AdsModules.sdkModule);
            if (callback != null)
            {
                callback.onFailure(new UnexpectedException(e));
            }
        }
    }

    public void reportDuration(long timestamp)
    {
        adReporter.reportDuration(ad, timestamp);
    }

    public void saveState(@NonNull Bundle outStates)
    {
        outStates.putSerializable("Advertisement", ad);
    }

    public void restoreState(@Nullable Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("Advertisement"))
            {
                // A saved null ad replaces the current one; a missing key keeps the current one.
                ad = (Ad) savedInstanceState.getSerializable("Advertisement");
            }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdRegistrationTracker that = (AdRegistrationTracker) o;

        // Two trackers are equal when both ads are null or ad.equals holds. hashCode uses the same
        // field, so the two methods agree.
        return !(ad != null ? !ad.equals(that.ad) : that.ad != null);

    }

    @Override
    public int hashCode()
    {
        return ad != null ? ad.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        return "{" +
                "ad: " + ad +
                '}';
    }
}
