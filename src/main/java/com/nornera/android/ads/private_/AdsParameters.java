/*
 * Builds request URLs for the ads server. buildUrl merges the caller's query with the shared
 * RequestParams parameters from ServiceLocator, prefixes the server address read from a system
 * property, and URL-encodes every key and value. getDefaults supplies the SDK version and platform
 * pair that requests start from.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters every ad server request carries, and the server's URLs.
 */
public final class AdsParameters {

    /**
     * The setting (a system property) with the ads server's address, e.g. "http://127.0.0.1:8080".
     * While it is unset the SDK's server requests fail.
     */
    public static final String SERVER_SETTING = "com.nornera.android.ads.server";

    private AdsParameters() {
    }

    public static Map<String, String> getDefaults() {
        // LinkedHashMap keeps insertion order, so the pairs come out in the order they were put.
        Map<String, String> defaults = new LinkedHashMap<>();
        defaults.put("sdk_version", SdkConfig.versionName);
        defaults.put("platform", "android");
        return defaults;
    }

    /**
     * The URL of a server endpoint with the query and the SDK's request parameters; null values
     * are left out.
     */
    public static String buildUrl(String path, Map<String, String> query) {
        Map<String, String> parameters = new LinkedHashMap<>(query);
        // The shared parameters are put after the query, so on a duplicate key the shared value
        // wins while the key keeps the query's position. Reaching ServiceLocator here starts the
        // SDK if it has not started yet.
        parameters.putAll(ServiceLocator.getRequestParams().getParameters());
        StringBuilder url = new StringBuilder().append(System.getProperty(SERVER_SETTING)).append(path);
        // The first kept pair gets '?' and every later one '&'. For example, {a=1, b=null, c=2} on
        // path "/ads" gives "/ads?a=1&c=2" after the server address.
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (parameter.getValue() != null) {
                url.append(separator).append(encode(parameter.getKey())).append('=').append(encode(parameter.getValue()));
                separator = '&';
            }
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

}
