/*
 * Process-wide singleton that takes a campaign, makes sure each asset's unit file is on disk, and
 * moves through INITIALIZED, FOUND, DOWNLOADING and then AVAILABLE or NOT_AVAILABLE. setCampaign
 * drives this: an empty id ends at NOT_AVAILABLE. Otherwise it announces FOUND, deletes older
 * versions in the background and queues a download per missing unit with this object as listener.
 * onDone counts finished units, and the last one activates the campaign and its beacons. Reaching
 * AVAILABLE or NOT_AVAILABLE notifies the state listeners and then drops both listener lists, so
 * listeners must be added before that. getPath hands out unit files only while AVAILABLE.
 */
package com.greedygame.android.core.campaign;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.network.requests.DownloadRequest;
import com.greedygame.android.core.utilities.DefaultConcurrentHashMap;
import com.greedygame.android.core.utilities.FileUtils;
import com.greedygame.android.external.volley.VolleyError;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class CampaignManager implements DownloadRequest.DownloadListenerInterface {

    private static final String TAG = "CmpMngr";
    private static final String UNITS_PATH_PREFIX = "greedygame";
    private static final String UNITS_PATH_SUFFIX = "units";
    private Context mContext;

    /**
     * Guarded by mStateLock, not by the synchronized wrapper: each add replaces it with a plain
     * ArrayList, and it is set to null once a terminal state is reached.
     */
    private List<CampaignStateListener> mStateListenerList = Collections.synchronizedList(new ArrayList<CampaignStateListener>());
    private final Object mStateLock = new Object();
    private Object mBeaconListenerLock = new Object();

    private Campaign mCampaign;

    private CampaignPathListener mCampaignPathListener = null;
    private BeaconListener mBeaconListener = null;
    /**
     * Maps each unit id to the file path computed in setCampaign. getPath reads it once the
     * campaign is AVAILABLE.
     */
    private DefaultConcurrentHashMap<String, String> mUnitDiskMap = new DefaultConcurrentHashMap<>();

    private enum CampaignState { INITIALIZED, FOUND, DOWNLOADING, AVAILABLE, NOT_AVAILABLE }

    private CampaignState mState = CampaignState.INITIALIZED;

    private List<CampaignProgressListener> mProgressListenerList = Collections.synchronizedList(new ArrayList<CampaignProgressListener>());
    /**
     * Counts onDone calls for the current campaign, including units found already on disk; it is
     * compared with mUnitTotalCount to detect completion.
     */
    private int mUnitDownloadCount;
    private int mUnitTotalCount;
    private final Object mPathLock = new Object();
    private final Object mProgressLock = new Object();

    private CampaignManager() { }

    private static class SingletonHelper {
        private static final CampaignManager INSTANCE = new CampaignManager();
    }

    public static synchronized CampaignManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Precondition: campaign is non-null and setContext has been called, since activation
     * registers lifecycle callbacks with that context and debug builds show toasts with it.
     */
    public void setCampaign(Campaign campaign) {
        mCampaign =  campaign;

        if (TextUtils.isEmpty(mCampaign.getId())) {
            Logger.d(TAG, "[ERROR] Campaign received with no campaign id.");
            dispatchCampaignNotAvailable();
            activateBeacons();
        } else {
            dispatchCampaignFound();
            //Async call to delete unused older version of the campaign file
            clearIfCampaignUpdate();

            ArrayList<Asset> assetsList = mCampaign.getAssetsList();
            mUnitTotalCount = assetsList.size();
            mUnitDownloadCount = 0;
            // Set after dispatchCampaignFound, which itself sets FOUND, so the state reads
            // DOWNLOADING while units are being fetched or counted.
            mState = CampaignState.DOWNLOADING;

            if (assetsList.size() > 0) {
                for (Asset asset : assetsList) {
                    String unitId = asset.getUnitData().getId();
                    String unitFileName = asset.getUnitData().getFileName();
                    // Each unit goes under the storage base in greedygame/<campaign id>/units, so
                    // different campaign ids never share files.
                    File cmpDownloadPath = new File(SDKHelper.getInstance().getStorageBasePath(), getCampaignBasePath());
                    String downloadFilePath = FileUtils.getPath(cmpDownloadPath, unitFileName);

                    if (!TextUtils.isEmpty(downloadFilePath)) {
                        mUnitDiskMap.put(unitId, downloadFilePath);
                    }

                    // If the downloaded path becomes NULL or empty mark the Asset as failed
                    if (TextUtils.isEmpty(downloadFilePath)) {
                        // onError moves the campaign to NOT_AVAILABLE. The return stops queuing
                        // the remaining assets, so the unit count can never reach the total.
                        onError(new VolleyError("The downloaded path of the unit becomes null"));
                        return;
                    }

                    //If the unit is already downloaded it will be used from the local storage.
                    if (FileUtils.checkFileExists(downloadFilePath)) {
                        Logger.d(TAG, "Unit " + unitId + " already downloaded");
                        // Counts the unit at once on this thread. If every unit is already on
                        // disk, the last such call activates the campaign before setCampaign
                        // returns.
                        onDone("", null);
                    } else {
                        String creativeURL = asset.getUnitData().getCreativeUrl().toString();
                        Logger.d(TAG, "Downloading the unitId: " + unitId);

                        // Passing this as the listener routes completion to onDone, onError or
                        // onFileError.
                        DownloadRequest downloadRequest = new DownloadRequest(creativeURL, this);
                        downloadRequest.setDownloadPath(downloadFilePath);
                        VolleyMan.getInstance().addToRequestQueue(downloadRequest);
                    }
                }
            } else {
                Logger.d(TAG, "Campaign has no assets, sending Campaign available. Registering lifecycle callbacks.");
                // publishProgress is not used here because it divides by mUnitTotalCount, which is
                // 0 in this branch; listeners get 100 directly.
                synchronized (mProgressLock) {
                    if (mProgressListenerList != null) {
                        List<CampaignProgressListener> progressListenerList = new ArrayList<>(mProgressListenerList);
                        for (CampaignProgressListener listener : progressListenerList) {
                            if (listener != null) {
                                listener.onProgress(100);
                            }
                        }
                    }
                }

                activateCampaign();
                activateBeacons();
            }
        }
    }

    public void addStateChangeListener(CampaignStateListener listener) {
        synchronized (mStateLock) {
            if (listener != null && mStateListenerList != null) {
                mStateListenerList.add(listener);
                // The LinkedHashSet copy drops duplicates and keeps first-insertion order: adding
                // A, B and then A again leaves [A, B].
                mStateListenerList = new ArrayList<>(new LinkedHashSet<>(mStateListenerList));
            }
        }
    }

    public void removeStateChangeListener(CampaignStateListener listener) {
        synchronized (mStateLock) {
            if (listener != null && mStateListenerList != null) {
                mStateListenerList.remove(listener);
            }
        }
    }

    public void removeBeaconListener() {
        synchronized (mBeaconListenerLock) {
            mBeaconListener = null;
        }
    }

    public void addProgressListener(CampaignProgressListener listener) {
        synchronized (mProgressLock) {
            if (listener != null && mProgressListenerList != null) {
                mProgressListenerList.add(listener);
                mProgressListenerList = new ArrayList<>(new LinkedHashSet<>(mProgressListenerList));
            }
        }
    }

    public void removeProgressListener(CampaignProgressListener listener) {
        synchronized (mProgressLock){
            if (listener != null && mProgressListenerList != null) {
                mProgressListenerList.remove(listener);
            }
        }
    }

    /**
     * Returns an empty string rather than null while no campaign is AVAILABLE, unlike
     * getActiveCampaignId.
     */
    public String getSessionId() {
        return (hasCampaign()) ? mCampaign.getSessionId() : "";
    }

    public boolean hasCampaign() {
        return (mState == CampaignState.AVAILABLE);
    }

    public String getActiveCampaignId() {
        return (hasCampaign()) ? mCampaign.getId() : null;
    }

    public String getActivityName() {
        return LifecycleHelper.getInstance().getActivityName();
    }

    /**
     * Works in any state once a campaign has been set, not only when AVAILABLE.
     */
    public Asset getAsset(String unitId) {
        return (mCampaign != null) ? mCampaign.getAssetFor(unitId) : null;
    }

    public Campaign getCampaign() {
        return mCampaign;
    }

    /**
     * For campaign id "abc" and a '/' separator, this gives "greedygame/abc/units", relative to
     * the storage base.
     */
    private String getCampaignBasePath() {
        return UNITS_PATH_PREFIX + File.separator + mCampaign.getId() + File.separator + UNITS_PATH_SUFFIX;
    }

    /**
     * Returns null unless the state is AVAILABLE, unitId is non-empty and the mapped file exists.
     * Each successful call notifies the path listener, which TrackerManager uses to decide when
     * impressions fire.
     */
    public String getPath(String unitId) {
        String path = null;
        if ((mState == CampaignState.AVAILABLE) && !TextUtils.isEmpty(unitId)) {
            path = mUnitDiskMap.get(unitId);

            if (FileUtils.checkFileExists(path)) {
                synchronized (mPathLock) {
                    if (mCampaignPathListener != null) {
                        mCampaignPathListener.pathSupplied(unitId);
                    }
                }
            } else {
                path = null;
            }

            Logger.d(TAG, "Returning Path for the unitId: " + unitId + " - " + path);
        }
        return path;
    }

    /**
     * Delete the unused old campaign data in the background thread.
     */
    private synchronized void clearIfCampaignUpdate() {
        // Lists entries in the greedygame directory whose names start with the base id but differ,
        // ignoring case, from the current id. With base "c1" and current id "c1_v2", "c1_v1" is
        // deleted and "c1_v2" is kept.
        final File campaignPathFileRoot = SDKHelper.getInstance().getStorageBasePath();
        final File greedygameDirectory = new File(campaignPathFileRoot, UNITS_PATH_PREFIX);
        final File[] foundFiles = greedygameDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(mCampaign.getBaseId()) && !filename.equalsIgnoreCase(mCampaign.getId());
            }
        });

        // listFiles returns null when the directory is missing or cannot be read, so nothing is
        // deleted on a first run.
        if (foundFiles != null && foundFiles.length > 0) {
            Logger.d(TAG, "Found updated campaign, deleting");
            // Deletion runs on its own thread so setCampaign is not blocked. The current
            // campaign's directory is excluded, so queued downloads are not touched.
            Thread thread = new Thread (new Runnable() {
                @Override
                public void run() {
                    for (File file : foundFiles) {
                        FileUtils.delete(file);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Notifies the beacon listener whether the campaign has beacons.
     */
    private void activateBeacons() {
        // A null or empty beacon array counts as no beacons.
        if (getCampaign().getBeaconArray() == null || getCampaign().getBeaconArray().length() == 0) {
            Logger.d(TAG, "No beacons found in campaign. Not activating beacons. Removing ");
            if (mBeaconListener != null) {
                mBeaconListener.onBeaconNotAvailable();
            }
        } else {
            if (mBeaconListener != null) {
                mBeaconListener.onBeaconAvailable();
                // Also registers lifecycle callbacks. register ignores repeat calls, so whichever
                // of this line and activateCampaign runs first decides the lifecycle flag.
                LifecycleHelper.getInstance().register(mContext, mCampaign.getLifecycleFlag());
            }
        }
    }

    /**
     * Registers the lifecycle callbacks and marks the campaign as available, unless it already is.
     */
    private synchronized void activateCampaign() {
        // Guards against dispatching AVAILABLE twice when more completions arrive after
        // activation.
        if (mState == CampaignState.AVAILABLE) {
            Logger.d(TAG, "Campaign already active.");
        } else {
            LifecycleHelper.getInstance().register(mContext, mCampaign.getLifecycleFlag());
            dispatchCampaignAvailable();
        }
    }

    private synchronized void dispatchCampaignAvailable() {
        // The state is set before listeners run, so a listener calling hasCampaign or getPath
        // already sees AVAILABLE.
        mState = CampaignState.AVAILABLE;

        synchronized (mStateLock) {
            Logger.i(TAG, "Campaign " + getActiveCampaignId() + " active.");
            if (Logger.DEBUG) {
                Toast.makeText(mContext, mCampaign.getId() + " active. " + mCampaign.getFloatCount() + "F" + mCampaign.getNativeCount() + "N", Toast.LENGTH_SHORT).show();
            }

            if (mStateListenerList != null) {
                // Iterating a copy lets a listener remove itself during the callback without
                // disturbing the loop.
                List<CampaignStateListener> stateListenerList = new ArrayList<>(mStateListenerList);
                for (CampaignStateListener listener : stateListenerList) {
                    if (listener != null) {
                        listener.onAvailable();
                    }
                }
            }
        }

        // Clearing after the callbacks means each listener gets at most one terminal callback, and
        // later add calls are ignored because the lists are null.
        removeStateListeners();
        removeProgressListeners();
    }

    /**
     * Unlike the terminal dispatches, this keeps the listener lists, because AVAILABLE or
     * NOT_AVAILABLE must still be delivered to them.
     */
    private synchronized void dispatchCampaignFound() {
        mState = CampaignState.FOUND;

        synchronized (mStateLock) {
            if (mStateListenerList != null) {
                Logger.i(TAG, "Campaign " + mCampaign.getId() + " found.");
                if (Logger.DEBUG) {
                    Toast.makeText(mContext, "Campaign " + mCampaign.getId() + " found", Toast.LENGTH_SHORT).show();
                }

                List<CampaignStateListener> stateListenerList = new ArrayList<>(mStateListenerList);
                for (CampaignStateListener listener : stateListenerList) {
                    if (listener != null) {
                        listener.onFound();
                    }
                }
            }
        }
    }

    private synchronized void dispatchCampaignNotAvailable() {
        mState = CampaignState.NOT_AVAILABLE;

        synchronized (mStateLock) {
            if (Logger.DEBUG) {
                Toast.makeText(mContext, "No Campaign available or not able to make a campaign.", Toast.LENGTH_SHORT).show();
            }
            if (mStateListenerList != null) {
                Logger.i(TAG, "No Campaign available at the moment.");
                List<CampaignStateListener> stateListenerList = new ArrayList<>(mStateListenerList);
                for (CampaignStateListener listener : stateListenerList) {
                    // The add methods never store null, so the list holds no null listeners.
                    listener.onUnavailable();
                }
            }
        }

        removeStateListeners();
        removeProgressListeners();
    }

    private synchronized void publishProgress() {
        // Integer division rounds down: 2 of 3 units gives 200 / 3 = 66. It is called only from
        // onDone, which runs only when the asset list is non-empty, so the divisor is never 0
        // here.
        int progress = mUnitDownloadCount * 100 / mUnitTotalCount;
        synchronized (mProgressLock) {
            if (mProgressListenerList != null) {
                List<CampaignProgressListener> progressListenerList = new ArrayList<>(mProgressListenerList);
                for (CampaignProgressListener listener : progressListenerList) {
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            }
        }

        Logger.d(TAG, mUnitDownloadCount + "/" + mUnitTotalCount + " units downloaded. Progress: " + progress + "%");
    }

    /**
     * After this, addProgressListener and removeProgressListener do nothing because of their null
     * checks.
     */
    private void removeProgressListeners() {
        synchronized(mProgressLock) {
            if (mProgressListenerList != null) {
                mProgressListenerList.clear();
                mProgressListenerList = null;
            }
        }
    }

    /**
     * After this, addStateChangeListener and removeStateChangeListener do nothing, so state
     * listeners must be registered before the campaign reaches a terminal state.
     */
    private void removeStateListeners() {
        synchronized (mStateLock) {
            if (mStateListenerList != null) {
                mStateListenerList.clear();
                mStateListenerList = null;
            }
        }
    }

    /**
     * A null argument is ignored rather than clearing the listener; removeBeaconListener does the
     * clearing.
     */
    public void setBeaconListener(BeaconListener listener) {
        synchronized (mBeaconListenerLock) {
            if (listener != null) {
                mBeaconListener = listener;
            }
        }
    }

    /**
     * Null is ignored here too; removeCampaignPathListener clears it, which TrackerManager does
     * after sending impressions.
     */
    void setCampaignPathListener(CampaignPathListener listener) {
        synchronized (mPathLock) {
            if (listener != null) {
                mCampaignPathListener = listener;
            }
        }
    }

    void removeCampaignPathListener() {
        synchronized (mPathLock) {
            mCampaignPathListener = null;
        }
    }

    @Override
    public synchronized void onDone(String url, byte[] data) {
        // url and data are not used; every call, including the already-downloaded case, counts
        // as one unit. Synchronized so concurrent download callbacks are counted one at a time.
        mUnitDownloadCount++;
        Logger.d(TAG, "Asset download count: " + mUnitDownloadCount);

        publishProgress();
        // Only the call that brings the count exactly to the total activates the campaign;
        // activateCampaign's state check stops a second dispatch.
        if (mUnitDownloadCount == mUnitTotalCount) {
            activateCampaign();
            activateBeacons();
        }
    }

    /**
     * In case of an error returned from the DownloadRequest object or while performing VolleyError
     * Not Available message is sent.
     *
     * @param error any Error of type{@link VolleyError}
     */
    @Override
    public synchronized void onError(VolleyError error) {
        if (error != null) {
            Logger.d(TAG, "[ERROR] VolleyError while downloading the campaign " + error.getMessage());
        } else {
            Logger.d(TAG, "[ERROR] VolleyError while downloading the campaign with null error");
        }
        dispatchCampaignNotAvailable();
    }

    @Override
    public void onFileError() {
        Logger.d(TAG, "[ERROR] FileError while volley response was successful, file download failed.");
        // Not synchronized itself, but dispatchCampaignNotAvailable is, so the state change is
        // still serialized with the other callbacks.
        dispatchCampaignNotAvailable();
    }
}
