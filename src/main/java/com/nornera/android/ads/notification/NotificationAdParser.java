/*
 * Turns a server JSON response into an AdLoadResult that holds a validated NotificationAd, or a
 * null ad when the response has no "ad" object.
 */
package com.nornera.android.ads.notification;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdLoadResult;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.core.private_.ResponseParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the notification ad from the server response.
 */
public class NotificationAdParser implements AdResponseParser
{

    @Override
    public AdLoadResult parse(Context context, @NonNull JSONObject response)
            throws ResponseParseException, AdvertisementException
    {
        NotificationAd ad = null;
        try
        {
            // A missing or non-object "ad" entry is not an error; the result then carries a null
            // ad.
            if (response.optJSONObject("ad") != null)
            {
                ad = new NotificationAd(response.getJSONObject("ad"));
                AdValidator.validate(ad);
            }

            return new AdLoadResult(ad, null);

        }
        catch (JSONException e)
        {
            // JSON errors are rethrown as ResponseParseException, carrying only the original
            // message.
            throw new ResponseParseException(e.getMessage());
        }
    }

}
