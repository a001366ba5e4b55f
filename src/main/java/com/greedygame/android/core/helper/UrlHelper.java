/*
 * Sorts URLs into pages the SDK shows itself and ones for other apps, strips fragments, and hands
 * URLs to the system as a view intent.
 */
package com.greedygame.android.core.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.greedygame.android.core.logger.Logger;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlHelper {

    private static final String TAG = "UrlHlpr";

    private UrlHelper() {
    }

    /**
     * A URL is external (for another app: store, dialer, browser intent) unless it is an http or
     * https page, which the SDK shows itself.
     */
    public static boolean isExternal(String url) {
        // A null or scheme-less URL counts as external; e.g. a market: or tel: URL gives true,
        // while HTTPS in any letter case gives false.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    public static String getUrlWithoutFragment(String url) throws URISyntaxException {
        URI uri = new URI(url);
        // Rebuilding from scheme and scheme-specific part with a null fragment drops everything
        // after '#' but keeps the query; a malformed URL throws URISyntaxException.
        return new URI(uri.getScheme(), uri.getSchemeSpecificPart(), null).toString();
    }

    /**
     * Opens the URL in the app that handles it.
     */
    public static void redirect(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a non-activity context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "[ERROR] No app opens " + url);
        }
    }
}
