/*
 * Holds the SDK's process-wide facts in one instance that initialize fills from the application
 * context and manifest meta-data. The getters that use the context (package name, storage path,
 * API base) need initialize to have run, and isInitialized tells whether it has. The API base is
 * read from preferences on every call, so a stored override applies to the next request without a
 * restart.
 */
package com.greedygame.android.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.greedygame.android.core.logger.Logger;

import java.io.File;

/**
 * App-wide facts of the SDK: host package, SDK version, game id (the manifest's application
 * meta-data "greedygame_game_id"), game engine, storage root and API base.
 */
public class SDKHelper {

    private static final String TAG = "SDKHlpr";
    private static final String SDK_VERSION = "6.0.1";
    private static final String GAME_ID_KEY = "greedygame_game_id";
    public static final String API_PATH = "api_path";
    public static final String DEFAULT_API_BASE = "http://api.adserver.example/v1.6";

    /**
     * Set by the platform bridge ("unity", "cocos") before init.
     */
    public static String gameEngine = "android";

    private static final SDKHelper INSTANCE = new SDKHelper();

    private Context mContext;
    private String mGameId = "";

    private SDKHelper() {
    }

    public static SDKHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        // The application context is kept rather than the caller's, so holding it does not keep an
        // activity alive.
        mContext = context.getApplicationContext();
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // The value is read as any type and turned to text, so a numeric id in the manifest
            // also works; a missing key or missing meta-data bundle leaves the game id empty.
            Object gameId = metaData != null ? metaData.get(GAME_ID_KEY) : null;
            mGameId = gameId != null ? gameId.toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "[ERROR] Package not found " + e.getMessage());
        }
    }

    public boolean isInitialized() {
        return mContext != null;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getGameId() {
        return mGameId;
    }

    public File getStorageBasePath() {
        return mContext.getFilesDir();
    }

    /**
     * The server base: the "api_path" preference that the debug tool's set_api_base writes, else the
     * default.
     */
    public String getApiBase() {
        return SharedPrefHelper.with(mContext).getPrefs(API_PATH, DEFAULT_API_BASE);
    }
}
