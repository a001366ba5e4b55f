/*
 * A builder collects the context, the handler and two parameter maps, and build merges the maps
 * once into one string map. Metadata values are turned into text with String.valueOf, so a null
 * value becomes the text null. The defaults are added afterwards and win on a shared key. For
 * example, metadata {lang: 1} with defaults {lang: en} gives lang=en, kept at the key's first
 * position.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.os.Handler;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What every server request of the SDK is made with: the context, the handler of the thread that
 * runs the requests, and the parameters each request carries (app metadata, then the defaults).
 */
public final class RequestParams {

    private final Context context;
    private final Handler handler;
    private final Map<String, String> parameters;

    private RequestParams(Builder builder) {
        context = builder.context;
        handler = builder.handler;
        parameters = new LinkedHashMap<>();
        for (Map.Entry<String, Serializable> entry : builder.metadata.entrySet()) {
            parameters.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        parameters.putAll(builder.defaults);
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }

    public Map<String, String> getParameters() {
        // The merged map itself, not a copy, so a caller's changes show in every later read.
        return parameters;
    }

    public static final class Builder {

        private Context context;
        private Handler handler;
        private Map<String, Serializable> metadata = new LinkedHashMap<>();
        private Map<String, String> defaults = new LinkedHashMap<>();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Stored without copying and read only when build runs; it must not be null by then,
         * because the constructor iterates it.
         */
        public Builder setMetadata(Map<String, Serializable> metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setDefaults(Map<String, String> defaults) {
            this.defaults = defaults;
            return this;
        }

        public RequestParams build() {
            return new RequestParams(this);
        }
    }

}
