package com.raltatia.datacollection.schedules;

/**
 * Marks a receiver that is also declared in the manifest.
 */
public interface HasManifestReceiver {
}
