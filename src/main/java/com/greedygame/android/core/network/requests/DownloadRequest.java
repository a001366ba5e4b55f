/*
 * Fetches a creative with GET and writes the bytes to the download path on the network thread. On
 * the main thread it then reports onDone with the URL and bytes, onFileError when the write
 * failed, or onError when the download itself failed.
 */
package com.greedygame.android.core.network.requests;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.external.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a creative (GET) and writes it to the download path on the network thread.
 */
public class DownloadRequest extends BaseRequest {

    private static final String TAG = "DwnldReq";
    private final DownloadListenerInterface mListener;
    private String mDownloadPath;
    /**
     * Kept from parse so that deliver, which runs later on the main thread, can hand the bytes to
     * onDone.
     */
    private byte[] mData;

    public interface DownloadListenerInterface {
        void onDone(String url, byte[] data);

        void onError(VolleyError error);

        void onFileError();
    }

    public DownloadRequest(String url, DownloadListenerInterface listener) {
        super("GET", url);
        mListener = listener;
    }

    public void setDownloadPath(String downloadPath) {
        mDownloadPath = downloadPath;
    }

    /**
     * Writes the data; a failed write deletes the partial file and gives false.
     */
    @Override
    public Object parse(byte[] data) {
        mData = data;
        // setDownloadPath must have been called before the request is queued.
        File file = new File(mDownloadPath);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return Boolean.TRUE;
        } catch (IOException e) {
            Logger.d(TAG, "[ERROR] Writing " + mDownloadPath + " failed: " + e.getMessage());
            file.delete();
            return Boolean.FALSE;
        }
    }

    @Override
    public void deliver(Object result) {
        // parse returns a Boolean, so TRUE means the file was written completely.
        if (Boolean.TRUE.equals(result)) {
            mListener.onDone(mUrl, mData);
        } else {
            mListener.onFileError();
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        mListener.onError(error);
    }
}
