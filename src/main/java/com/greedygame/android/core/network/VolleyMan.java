/*
 * Runs every SDK request on a lazily created pool of four daemon threads. The worker opens the
 * connection, sends the headers and an optional form body, reads the whole answer into memory and
 * lets the request parse it there. It then posts the result to deliver, or the failure to
 * deliverError, on the main thread. An I/O failure or a non-2xx status becomes a VolleyError.
 */
package com.greedygame.android.core.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.requests.BaseRequest;
import com.greedygame.android.external.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's request queue: each request goes over HTTP on a network thread, its answer is read
 * there (BaseRequest.parse) and handed back on the main thread.
 */
public class VolleyMan {

    private static final String TAG = "VolleyMan";
    private static final int TIMEOUT_MS = 10000;
    private static final VolleyMan INSTANCE = new VolleyMan();

    /**
     * Null until the first initialize or request; it is created only inside the synchronized queue
     * method.
     */
    private ExecutorService mExecutor;

    private VolleyMan() {
    }

    public static VolleyMan getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the queue's network threads (a request made before init starts them too).
     */
    public void initialize(Context context) {
        queue();
    }

    /**
     * Synchronized so two threads calling at once cannot both create a pool.
     */
    private synchronized ExecutorService queue() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "gg-network");
                    // Daemon threads do not keep the process alive on their own.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return mExecutor;
    }

    public void addToRequestQueue(final BaseRequest request) {
        Logger.d(TAG, request.getMethod() + " " + request.getUrl());
        queue().execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                VolleyError error = null;
                try {
                    // parse runs here, off the main thread, so a file write does not block the UI;
                    // an IOException thrown by parse is reported the same way as a network
                    // failure.
                    result = request.parse(perform(request));
                } catch (IOException e) {
                    error = new VolleyError(request.getUrl() + ": " + e);
                }
                // Copied into final locals because the anonymous Runnable can capture only final
                // values.
                final Object finalResult = result;
                final VolleyError finalError = error;
                // A Handler on the main looper moves delivery to the UI thread, so listeners may
                // touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            request.deliver(finalResult);
                        } else {
                            request.deliverError(finalError);
                        }
                    }
                });
            }
        });
    }

    private static byte[] perform(BaseRequest request) throws IOException {
        // Each call opens its own connection, and the finally block releases it even when an
        // exception leaves early.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getMethod());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                // Headers with a null value are skipped, just as encode skips null form values.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // A body is always sent as a URL-encoded form, replacing any Content-Type header
                // set above.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // E.g. 201 passes, while 404 or 500 throw and reach deliverError as a VolleyError.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until end of stream, so the whole answer is in memory before
            // parse sees it.
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
