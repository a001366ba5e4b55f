/*
 * Holds the endpoint paths appended to the API base and the analytics event names sent to the
 * server; the class cannot be instantiated.
 */
package com.greedygame.android.core.network;

/**
 * Paths and names of the SDK's server API (below the API base).
 */
public class RequestConstants {

    public static final String INIT = "/init";
    public static final String EVENT = "/event";

    /**
     * The analytics events; the value is the name the server gets.
     */
    public enum EventType {
        GGSTART("ggstart"),
        GGSTOP("ggstop"),
        GG_ADCLICK("gg_adclick"),
        GG_ADOPEN("gg_adopen"),
        GG_ADCLOSE("gg_adclose");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        /**
         * EventRequest puts the event's toString into the form, so this must return the server
         * name, not the enum constant name.
         */
        @Override
        public String toString() {
            return value;
        }
    }

    private RequestConstants() {
    }
}
