/*
 * Contract for the ad SDK's network and cache work, with every result delivered through a
 * ResultCallback rather than returned. Most calls give back a RequestHandle for the request they
 * start, and requestAll gives back a list of them. reportEvent and clearCache return nothing, and
 * clearCache may instead throw RequestException.
 */
package com.nornera.android.ads.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.ImageSize;
import com.nornera.android.core.private_.RequestException;
import com.nornera.android.core.private_.RequestHandle;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public interface AdsDataLoader {

    void reportEvent(String name, String data, String value, String sendOnce, ResultCallback<Void> callback);

    RequestHandle loadConfig(AdRequestParams params, ResultCallback<JSONObject> callback);

    RequestHandle scheduleRefresh(String url, long millis, ResultCallback<Void> callback);

    void clearCache(String schedule, ResultCallback<Void> callback) throws RequestException;

    RequestHandle deleteFile(String url, ResultCallback<Void> callback);

    /**
     * cacheAge is the only cache-age parameter here; downloadText takes the same URL and callback
     * without one.
     */
    RequestHandle fetchText(String url, ResultCallback<String> callback, long cacheAge);

    RequestHandle downloadText(String url, ResultCallback<String> callback);

    RequestHandle downloadBitmap(String url, ResultCallback<Bitmap> callback);

    RequestHandle loadImage(String url, ResultCallback<Bitmap> callback, String cacheId, ImageSize imageSizes, ImageView imageView, Integer width, Integer height);

    List<RequestHandle> requestAll(Collection<String> requests, ResultCallback<Void> callback);

}
