/*
 * Holds fixed endpoint and query strings. toString returns the stored value, so a constant can be
 * added straight into a URL. Most services have a plain and an https variant.
 */
package com.obletia.connection.cconst;

public enum CConnection {

    ANALYTIC("http://click.tracker.example/srv/logic/?hash=YOUR_HASH"),
    ANALYTIC_SSL("https://click.tracker.example/srv/logic/?hash=YOUR_HASH"),
    EVENTS("http://sdk.tracker.example/sdk/"),
    EVENTS_SSL("https://sdks.tracker.example/sdk/"),
    INF("https://cdns.settings.example/sdk/"),
    API("api=1"),
    FLR("3d25f"),
    EMPTY("");

    private String value;

    CConnection(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
