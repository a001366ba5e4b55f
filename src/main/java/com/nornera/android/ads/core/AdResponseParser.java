/*
 * Single-method contract used by AdRequestLoader, which turns any exception from parse into
 * INVALID_RESPONSE; a result with a null ad means no fill.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.core.private_.ResponseParseException;

import org.json.JSONObject;

/**
 * Reads the ad out of the ad server's response.
 */
public interface AdResponseParser {

    AdLoadResult parse(Context context, JSONObject response) throws ResponseParseException, AdvertisementException;

}
