package com.raltatia.datacollection.schedules;

/**
 * A mark on the battery, power, phone-state and Wi-Fi monitors; nothing reads it. Their receivers
 * are registered at runtime through ReceiverUtils while the monitors run, not declared in the
 * manifest.
 */
public interface HasManifestReceiver {
}
