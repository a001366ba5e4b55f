/*
 * Holds the fields every server ad shares, parsed once from its JSON in the constructor: an
 * optional registration URL and an ordered set of tracking URLs.
 */
package com.nornera.android.ads.private_;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An ad as the server sends it: what every ad has is where its impression is registered, the
 * main registration URL and any further tracking URLs.
 */
public class Ad implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String registrationUrl;
    /**
     * Insertion order is kept and repeats appear once, so ["a","b","a"] yields a, b.
     */
    private final Set<String> urls = new LinkedHashSet<>();

    public Ad(JSONObject json) {
        registrationUrl = optString(json, "registration_url");
        JSONArray tracking = json.optJSONArray("urls");
        // A missing or non-array urls value leaves the set empty instead of failing.
        for (int i = 0; tracking != null && i < tracking.length(); i++) {
            urls.add(tracking.optString(i));
        }
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public Set<String> getUrls() {
        return urls;
    }

    /**
     * The value of a key, or null when it is absent or JSON null.
     */
    static String optString(JSONObject json, String key) {
        // Absent keys and JSON null both give null; other values give their string form.
        return json.isNull(key) ? null : json.optString(key);
    }

}
