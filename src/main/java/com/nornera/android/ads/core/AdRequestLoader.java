/*
 * Builds the ad query from the AdLoaderRequest, fetches it with HttpDataLoader.getText on the
 * thread that runs it, and parses the JSON with the given parser. The outcome is posted to the
 * main thread, either the parsed result to onSuccess or an AdError to onError. Subclasses supply
 * both callbacks.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.private_.AdLoaderRequest;
import com.nornera.android.ads.private_.AdsParameters;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.core.util.Validator;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the ad server for one ad and hands the parsed result, or the error, to onSuccess or onError
 * on the main thread. Run it through an AdLoaderExecutor.
 */
public abstract class AdRequestLoader<T> implements Runnable {

    private final Context context;
    private final AdLoaderRequest request;
    private final AdResponseParser parser;

    public AdRequestLoader(Context context, AdLoaderRequest request, AdResponseParser parser) {
        this.context = context;
        this.request = request;
        this.parser = parser;
    }

    public abstract void onSuccess(T result);

    public abstract void onError(AdError error);

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        AdRequest adRequest = request.getRequest();
        // Checked before any network call; a null or empty id fails as INVALID_REQUEST.
        if (Validator.isNullOrEmpty(adRequest.getAdUnitId())) {
            deliverError(AdError.INVALID_REQUEST, "no ad unit id");
            return;
        }
        try {
            // LinkedHashMap keeps insertion order, so buildUrl gets type and ad_unit_id first,
            // then the profile's fields in the order its JSON lists them.
            Map<String, String> query = new LinkedHashMap<>();
            query.put("type", request.getType().getValue());
            query.put("ad_unit_id", adRequest.getAdUnitId());
            if (adRequest.getUserProfile() != null) {
                JSONObject profile = adRequest.getUserProfile().parseToJSON();
                for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Profile values go in as strings; a profile key equal to type or ad_unit_id
                    // replaces the value put earlier, since put overwrites.
                    query.put(key, profile.getString(key));
                }
            }
            // The timeout is given in seconds and converted to milliseconds, e.g. 10 becomes
            // 10000, used for both connect and read.
            String response = HttpDataLoader.getText(AdsParameters.buildUrl("/ads", query),
                    request.getTimeoutSeconds() * 1000);
            // The unchecked cast relies on T matching AdLoadResult; a malformed body makes the
            // JSONObject constructor throw JSONException, which ends in the INVALID_RESPONSE
            // branch.
            final T result = (T) parser.parse(context, new JSONObject(response));
            // result is final so the posted Runnable can capture it.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onSuccess(result);
                }
            });
        } catch (IOException e) {
            // IOException is caught first, so connection failures and HTTP error statuses from
            // HttpDataLoader.get map to NETWORK_ERROR; everything else, parser exceptions
            // included, maps to INVALID_RESPONSE.
            deliverError(AdError.NETWORK_ERROR, e.getMessage());
        } catch (Exception e) {
            deliverError(AdError.INVALID_RESPONSE, e.getMessage());
        }
    }

    private void deliverError(final AdError error, String detail) {
        // Logged on the worker thread before posting; the detail goes only to the log, and the
        // callback receives just the AdError.
        DevLogger.w("Ad request failed: " + error + " (" + detail + ")");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onError(error);
            }
        });
    }

}
