/*
 * Mutable holder filled by the caller and read by AdRequestLoader: a null or empty ad unit id
 * fails there as INVALID_REQUEST, and a set profile adds its JSON fields to the query.
 */
package com.nornera.android.ads;

import com.nornera.android.ads.profile.UserProfile;

/**
 * What an ad is asked for: the ad unit, and the user profile it is targeted at, if any.
 */
public class AdRequest {

    private String adUnitId;
    private UserProfile userProfile;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    @Override
    public String toString() {
        // Used in log lines such as the one before a notification request; the profile prints
        // through its own toString, or as "null".
        return "AdRequest{adUnitId=" + adUnitId + ", userProfile=" + userProfile + "}";
    }

}
