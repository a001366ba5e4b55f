/*
 * Describes one HTTP call for VolleyMan. VolleyMan reads the method, URL, headers and body on a
 * network thread, passes the raw answer bytes to parse there, then calls deliver or deliverError
 * on the main thread. Subclasses set mUrl, mHeaders and mBody before queuing.
 */
package com.greedygame.android.core.network.requests;

import com.greedygame.android.external.volley.VolleyError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request of the SDK's queue (VolleyMan): method, URL, headers and an optional form body.
 */
public abstract class BaseRequest {

    private final String mMethod;
    protected String mUrl;
    /**
     * Insertion-ordered, so headers are sent in the order they were added.
     */
    protected final Map<String, String> mHeaders = new LinkedHashMap<>();
    /**
     * Null means no body: VolleyMan then writes no output and sets no Content-Type.
     */
    protected byte[] mBody;

    protected BaseRequest(String method, String url) {
        mMethod = method;
        mUrl = url;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public byte[] getBody() {
        return mBody;
    }

    /**
     * Reads the answer on the network thread; the result goes to deliver.
     */
    public Object parse(byte[] data) throws IOException {
        // By default the raw bytes go unchanged to deliver.
        return data;
    }

    /**
     * Called on the main thread with the result of parse.
     */
    public abstract void deliver(Object result);

    /**
     * Called on the main thread when the request failed.
     */
    public abstract void deliverError(VolleyError error);

    /**
     * "key=value&..." of the entries that have a value, URL-encoded.
     */
    protected static String encode(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    // E.g. {a=1, b=null, c="x y"} gives "a=1&c=x+y"; '&' is added only once
                    // something has been written.
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
