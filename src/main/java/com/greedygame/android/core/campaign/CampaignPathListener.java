/*
 * Receives the unit id each time that unit's path is handed out.
 */
package com.greedygame.android.core.campaign;

/**
 * Told each time the path of a unit's creative is handed out.
 */
public interface CampaignPathListener {
    void pathSupplied(String unitId);
}
