/*
 * Runs an HTTP request (GET, the HttpURLConnection default) off the caller's thread, reads the
 * whole body into memory and maps each kind of failure to its own SDK exception before telling the
 * callback.
 */
package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.exception.AdvertisementRequestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Fetches a URL's body as text (UTF-8) on the SDK's background thread; the callback is told there.
 */
public final class ResourceLoader {

    /**
     * Applies separately to connecting and to each read, so a slow download can take longer in
     * total.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private ResourceLoader() {
    }

    public static void load(Context context, final String url, final RequestCallback<String> callback) {
        ThreadUtils.execute(new Runnable() {
            @Override public void run() {
                String body;
                // Catch order matters: MalformedURLException and SocketTimeoutException are
                // IOExceptions and would otherwise land in the generic network branch.
                try {
                    body = fetch(url);
                } catch (MalformedURLException e) {
                    callback.onFailure(new AdvertisementRequestException("Malformed URL: " + url, e));
                    return;
                } catch (SocketTimeoutException e) {
                    callback.onFailure(new RequestTimeoutException("Request timeout: " + url, e));
                    return;
                } catch (ServerException e) {
                    callback.onFailure(e);
                    return;
                } catch (IOException e) {
                    callback.onFailure(new NetworkException("Network error: " + url, e));
                    return;
                }
                // Reached only when fetch returned; each failure branch returns right after
                // telling the callback.
                callback.onSuccess(body);
            }
        });
    }

    private static String fetch(String url) throws IOException, ServerException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request; for example, 404 is at least 400 and becomes
            // "HTTP 404: " followed by the url.
            int status = connection.getResponseCode();
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new ServerException("HTTP " + status + ": " + url, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Closed only on the success path; the disconnect in finally releases the connection
            // either way.
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
