/*
 * Keeps one shared Wi-Fi flag that RoutineService.record reads for WIFI_ON and WIFI_OFF records. A
 * record made before any setWifiOn call shows false.
 */
package com.raltatia.datacollection.measurements.base;

/**
 * Whether Wi-Fi is on, set by the Wi-Fi receivers before WIFI_ON / WIFI_OFF.
 */
public class WifiOnOffMeasurementResult {
    private static final WifiOnOffMeasurementResult instance = new WifiOnOffMeasurementResult();
    private boolean wifiOn;

    public static WifiOnOffMeasurementResult getInstance() {
        return instance;
    }

    public void setWifiOn(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    public boolean isWifiOn() {
        return wifiOn;
    }
}
