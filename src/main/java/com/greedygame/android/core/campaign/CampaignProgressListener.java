/*
 * Receives download progress of the campaign as a percentage.
 */
package com.greedygame.android.core.campaign;

/**
 * Told the percentage of the campaign's units downloaded.
 */
public interface CampaignProgressListener {
    void onProgress(int progress);
}
