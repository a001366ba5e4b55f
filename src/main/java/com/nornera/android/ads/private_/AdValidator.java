/*
 * Static checks that reject a NotificationAd which cannot be counted or shown, throwing
 * AdvertisementException with the reason.
 */
package com.nornera.android.ads.private_;

import android.webkit.URLUtil;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.core.util.Validator;

public final class AdValidator {

    private AdValidator() {
    }

    /**
     * An ad needs a registration URL, where its impression is counted, and a title or HTML to show.
     */
    public static void validate(NotificationAd ad) throws AdvertisementException {
        // isNetworkUrl accepts only http or https URLs, so a null, empty or other-scheme
        // registration URL fails here before the content is looked at.
        if (!URLUtil.isNetworkUrl(ad.getRegistrationUrl())) {
            throw new AdvertisementException("Ad without a registration url");
        }
        // Any one non-empty field of the three is enough; for example, an ad with only an html_url
        // passes.
        if (Validator.isNullOrEmpty(ad.getTitle()) && Validator.isNullOrEmpty(ad.getHtmlContent())
                && Validator.isNullOrEmpty(ad.getHtmlUrl())) {
            throw new AdvertisementException("Ad without a title or content");
        }
    }

}
