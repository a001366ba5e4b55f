package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.AdsParameters;
import com.nornera.android.core.private_.ConfigManager;
import com.nornera.android.core.private_.ExceptionFormatter;
import com.nornera.android.core.private_.ImageSize;
import com.nornera.android.core.private_.RequestException;
import com.nornera.android.core.private_.RequestHandle;
import com.nornera.android.core.private_.RequestParams;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.UnexpectedException;
import com.nornera.android.core.util.ThreadUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
 * callback is called there. This loader keeps no cache.
 */
public class HttpDataLoader implements AdsDataLoader {

    private static final int TIMEOUT_MILLIS = 30000;
    private static final String SENT_EVENTS = "com.nornera.android.ads.SentEvents";

    private final Context context;
    private final Handler handler;

    public HttpDataLoader(RequestParams params) {
        context = params.getContext();
        handler = params.getHandler();
    }

    /**
     * The body of a GET; an error status is an IOException too.
     */
    static byte[] get(String url, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    static String getText(String url, int timeoutMillis) throws IOException {
        return new String(get(url, timeoutMillis), "UTF-8");
    }

    private interface Task<T> {
        T run() throws Exception;
    }

    private <T> RequestHandle enqueue(final Task<T> task, final ResultCallback<T> callback, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = task.run();
                } catch (Throwable t) {
                    if (callback != null) {
                        callback.onError(t instanceof ExceptionFormatter ? (ExceptionFormatter) t
                                : t instanceof IOException ? new RequestException(t.getMessage(), t)
                                : new UnexpectedException(t));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, delayMillis);
        return new RequestHandle();
    }

    private static Bitmap decode(String url) throws Exception {
        byte[] data = get(url, TIMEOUT_MILLIS);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new RequestException("Not an image: " + url);
        }
        return bitmap;
    }

    /**
     * An event with sendOnce set is sent only the first time that key is seen.
     */
    @Override
    public void reportEvent(final String name, final String data, final String value, final String sendOnce,
                            ResultCallback<Void> callback) {
        enqueue(new Task<Void>() {
            @Override
            public Void run() throws Exception {
                ConfigManager.Config sent = ConfigManager.getInstance(context).getConfig(SENT_EVENTS);
                if (sendOnce == null || !sent.getBoolean(sendOnce, false)) {
                    Map<String, String> query = new LinkedHashMap<>();
                    query.put("name", name);
                    query.put("data", data);
                    query.put("value", value);
                    get(AdsParameters.buildUrl("/events", query), TIMEOUT_MILLIS);
                    if (sendOnce != null) {
                        sent.putBoolean(sendOnce, true).commit();
                    }
                }
                return null;
            }
        }, callback, 0);
    }

    @Override
    public RequestHandle loadConfig(final AdRequestParams params, ResultCallback<JSONObject> callback) {
        return enqueue(new Task<JSONObject>() {
            @Override
            public JSONObject run() throws Exception {
                Map<String, String> query = new LinkedHashMap<>();
                query.put("ad_unit_id", params.getAdUnitId());
                return new JSONObject(getText(AdsParameters.buildUrl("/config", query), TIMEOUT_MILLIS));
            }
        }, callback, 0);
    }

    /**
     * Requests the refresh URL once, after the delay.
     */
    @Override
    public RequestHandle scheduleRefresh(final String refresh, long millis, ResultCallback<Void> callback) {
        return enqueue(new Task<Void>() {
            @Override
            public Void run() throws Exception {
                get(refresh, TIMEOUT_MILLIS);
                return null;
            }
        }, callback, millis);
    }

    @Override
    public void clearCache(String schedule, ResultCallback<Void> action) throws RequestException {
        // There is no cache to clear.
        action.onSuccess(null);
    }

    @Override
    public RequestHandle deleteFile(final String s, ResultCallback<Void> valueAbstractDataCallback) {
        return enqueue(new Task<Void>() {
            @Override
            public Void run() throws Exception {
                if (new File(s).exists() && !new File(s).delete()) {
                    throw new RequestException("Could not delete " + s);
                }
                return null;
            }
        }, valueAbstractDataCallback, 0);
    }

    @Override
    public RequestHandle fetchText(String url, ResultCallback<String> callback, long cacheAge) {
        return downloadText(url, callback);
    }

    @Override
    public RequestHandle downloadText(final String url, ResultCallback<String> callback) {
        return enqueue(new Task<String>() {
            @Override
            public String run() throws Exception {
                return getText(url, TIMEOUT_MILLIS);
            }
        }, callback, 0);
    }

    @Override
    public RequestHandle downloadBitmap(final String url, ResultCallback<Bitmap> bitmapAbstractDataCallback) {
        return enqueue(new Task<Bitmap>() {
            @Override
            public Bitmap run() throws Exception {
                return decode(url);
            }
        }, bitmapAbstractDataCallback, 0);
    }

    /**
     * Scales the image to width x height when both are given, and shows it in the image view, if
     * any, on the main thread.
     */
    @Override
    public RequestHandle loadImage(final String url, ResultCallback<Bitmap> callback, String cacheId, ImageSize imageSizes,
                                   final ImageView imageView, final Integer width, final Integer height) {
        return enqueue(new Task<Bitmap>() {
            @Override
            public Bitmap run() throws Exception {
                Bitmap bitmap = decode(url);
                final Bitmap image = width != null && height != null
                        ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
                if (imageView != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(image);
                        }
                    });
                }
                return image;
            }
        }, callback, 0);
    }

    /**
     * Requests each URL in turn; the callback gets success once all answered, or the first error.
     */
    @Override
    public List<RequestHandle> requestAll(final Collection<String> requests, ResultCallback<Void> allAbstractDataCallback) {
        List<RequestHandle> handles = new ArrayList<>();
        handles.add(enqueue(new Task<Void>() {
            @Override
            public Void run() throws Exception {
                for (String url : requests) {
                    get(url, TIMEOUT_MILLIS);
                }
                return null;
            }
        }, allAbstractDataCallback, 0));
        return handles;
    }

}
