/*
 * Receives the campaign's state: found, available or unavailable.
 */
package com.greedygame.android.core.campaign;

/**
 * Told when a campaign is found, and when it becomes available (all units downloaded) or not.
 */
public interface CampaignStateListener {
    void onAvailable();

    void onFound();

    void onUnavailable();
}
