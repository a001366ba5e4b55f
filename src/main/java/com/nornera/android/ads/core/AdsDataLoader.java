package com.nornera.android.ads.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.core.private_.AbstractDataCallback;
import com.nornera.android.core.private_.ImageSize;
import com.nornera.android.core.private_.RequestException;
import com.nornera.android.core.private_.RequestHandle;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Data requests used by the ads code. Results come back through the callbacks passed in.
 */
public interface AdsDataLoader {

    void reportEvent(String name, String data, String value, String sendOnce, AbstractDataCallback<Void> callback);

    RequestHandle loadConfig(AdRequestParams params, AbstractDataCallback<JSONObject> callback);

    RequestHandle scheduleRefresh(String refresh, long millis, AbstractDataCallback<Void> callback);

    /**
     * Unlike the other methods, this one declares RequestException as a thrown exception.
     */
    void clearCache(String schedule, AbstractDataCallback<Void> action) throws RequestException;

    RequestHandle deleteFile(String s, AbstractDataCallback<Void> valueAbstractDataCallback);

    RequestHandle fetchText(String url, AbstractDataCallback<String> callback, long cacheAge);

    RequestHandle downloadText(String url, AbstractDataCallback<String> callback);

    RequestHandle downloadBitmap(String url, AbstractDataCallback<Bitmap> bitmapAbstractDataCallback);

    RequestHandle loadImage(String url, AbstractDataCallback<Bitmap> callback, String cacheId, ImageSize imageSizes, ImageView imageView, Integer width, Integer height);

    /**
     * A single callback covers the whole collection of requests.
     */
    List<RequestHandle> requestAll(Collection<String> requests, AbstractDataCallback<Void> allAbstractDataCallback);

}
