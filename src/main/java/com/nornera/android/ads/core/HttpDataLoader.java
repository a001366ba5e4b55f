/*
 * Implements AdsDataLoader with plain HttpURLConnection GETs. Every supported call wraps its work
 * in a Task and passes it to enqueue, which posts it to the handler from RequestParams, so tasks
 * run in post order on that handler's thread and the callback is called there. The static get and
 * getText are also used directly by AdRequestLoader. Calls that need caching, scheduling or file
 * handling throw UnsupportedOperationException at once instead of being queued.
 */
package com.nornera.android.ads.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.AdsParameters;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.private_.ImageSize;
import com.nornera.android.core.private_.RequestException;
import com.nornera.android.core.private_.RequestHandle;
import com.nornera.android.core.private_.RequestParams;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.UnexpectedException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's data loader: HTTP GETs run one after another on the requests thread, and each
 * callback is called there. This loader keeps no cache; the loads the SDK does not make are not
 * supported.
 */
public class HttpDataLoader implements AdsDataLoader {

    /**
     * 30000 ms, used for both connecting and reading by every task queued here.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final Handler handler;

    public HttpDataLoader(RequestParams params) {
        handler = params.getHandler();
    }

    /**
     * The body of a GET; an error status is an IOException too.
     */
    static byte[] get(String url, int timeoutMillis) throws IOException {
        // openConnection does not connect yet, so the timeouts set below still apply;
        // getResponseCode is the first call that connects.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            // Codes of 400 and up become an IOException before the body is read; a 404, for
            // example, gives "HTTP 404 for " followed by the URL.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8192-byte chunks until read stops returning data; the whole body is held in
            // memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs on success and on every throw, so each connection is closed whatever the
            // outcome.
            connection.disconnect();
        }
    }

    static String getText(String url, int timeoutMillis) throws IOException {
        // The bytes are decoded as UTF-8 whatever charset the server declares.
        return new String(get(url, timeoutMillis), "UTF-8");
    }

    /**
     * Like Callable, but run may throw any Exception, which enqueue maps to an error callback.
     */
    private interface Task<T> {
        T run() throws Exception;
    }

    private <T> RequestHandle enqueue(final Task<T> task, final ResultCallback<T> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    // Only the task runs inside the try; a throw from onSuccess is not turned into
                    // an onError call.
                    result = task.run();
                } catch (Throwable t) {
                    if (callback != null) {
                        // SDK exceptions pass through unchanged, an IOException such as an HTTP
                        // 500 becomes a RequestException with the same message, and anything else,
                        // an Error included, is wrapped in UnexpectedException.
                        callback.onError(t instanceof NorneRaException ? (NorneRaException) t
                                : t instanceof IOException ? new RequestException(t.getMessage(), t)
                                : new UnexpectedException(t));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
        return new RequestHandle();
    }

    private static Bitmap decode(String url) throws Exception {
        byte[] data = get(url, TIMEOUT_MILLIS);
        // decodeByteArray returns null instead of throwing for bytes it cannot decode, so this
        // check turns a body that is not an image into a RequestException.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new RequestException("Not an image: " + url);
        }
        return bitmap;
    }

    @Override
    public void reportEvent(final String name, final String data, final String value, String sendOnce,
                            ResultCallback<Void> callback) {
        // The event goes out as the query parameters name, data and value.
        enqueue(new Task<Void>() {
            @Override
            public Void run() throws Exception {
                Map<String, String> query = new LinkedHashMap<>();
                query.put("name", name);
                query.put("data", data);
                query.put("value", value);
                get(AdsParameters.buildUrl("/events", query), TIMEOUT_MILLIS);
                // The body is read and dropped; only success or failure reaches the callback.
                return null;
            }
        }, callback);
    }

    @Override
    public RequestHandle loadConfig(final AdRequestParams params, ResultCallback<JSONObject> callback) {
        return enqueue(new Task<JSONObject>() {
            @Override
            public JSONObject run() throws Exception {
                Map<String, String> query = new LinkedHashMap<>();
                query.put("ad_unit_id", params.getAdUnitId());
                // A body that is not a JSON object throws JSONException, which reaches the
                // callback as UnexpectedException.
                return new JSONObject(getText(AdsParameters.buildUrl("/config", query), TIMEOUT_MILLIS));
            }
        }, callback);
    }

    @Override
    public RequestHandle scheduleRefresh(String url, long millis, ResultCallback<Void> callback) {
        // Rejected at once on the calling thread, before anything is queued; the other unsupported
        // calls below behave the same way.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearCache(String schedule, ResultCallback<Void> callback) throws RequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public RequestHandle deleteFile(String url, ResultCallback<Void> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RequestHandle fetchText(String url, ResultCallback<String> callback, long cacheAge) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RequestHandle downloadText(String url, ResultCallback<String> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public RequestHandle downloadBitmap(final String url, ResultCallback<Bitmap> callback) {
        return enqueue(new Task<Bitmap>() {
            @Override
            public Bitmap run() throws Exception {
                // Download and decoding both run on the handler's thread, and the callback gets
                // the bitmap at its full decoded size.
                return decode(url);
            }
        }, callback);
    }

    @Override
    public RequestHandle loadImage(String url, ResultCallback<Bitmap> callback, String cacheId, ImageSize imageSizes,
                                  ImageView imageView, Integer width, Integer height) {
        throw new UnsupportedOperationException();
    }

    /**
     * Requests each URL in turn; the callback gets success once all answered, or the first error.
     */
    @Override
    public List<RequestHandle> requestAll(final Collection<String> requests, ResultCallback<Void> callback) {
        // All URLs share one task, so the list always holds a single handle.
        List<RequestHandle> handles = new ArrayList<>();
        handles.add(enqueue(new Task<Void>() {
            @Override
            public Void run() throws Exception {
                // URLs are fetched in the collection's iteration order, and a failure ends the
                // loop so later URLs are not requested; an empty collection succeeds at once.
                for (String url : requests) {
                    get(url, TIMEOUT_MILLIS);
                }
                return null;
            }
        }, callback));
        return handles;
    }

}
