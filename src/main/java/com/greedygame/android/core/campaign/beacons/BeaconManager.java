/*
 * Collects beacons from the current campaign once they become available, keeps the valid ones in
 * one shared set, and starts or pauses them together. initialize registers this object as the
 * campaign's beacon listener. onBeaconAvailable builds a beacon from each JSON entry, starts the
 * set, then unregisters, while onBeaconNotAvailable only unregisters. The isRunning flag turns a
 * repeated start, or a repeated pause, into a no-op until the opposite call flips it.
 */
package com.greedygame.android.core.campaign.beacons;

import com.greedygame.android.core.campaign.BeaconListener;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.logger.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconManager implements BeaconListener {

    private static final String TAG = "BecMngr";
    private Set<Beacon> mActiveBeacons;
    /**
     * True from a successful start until the next pause; it gates both startSessionBeacons and
     * pauseSessionBeacons.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * The instance is built on the first getInstance call, and class initialization guarantees it
     * is built once.
     */
    private static class SingletonHelper {
        private static final BeaconManager INSTANCE = new BeaconManager();
    }

    private BeaconManager() {
        mActiveBeacons = new HashSet<>();
    }

    public static BeaconManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void initialize() {
        CampaignManager.getInstance().setBeaconListener(this);
    }

    @Override
    public void onBeaconAvailable() {

        JSONArray beaconArray = CampaignManager.getInstance().getCampaign().getBeaconArray();

        if (beaconArray != null && beaconArray.length() != 0) {

            int count = beaconArray.length();

            for (int i = 0; i < count; i++) {

                JSONObject beaconObject = beaconArray.optJSONObject(i);

                if (beaconObject != null) {

                    Logger.d(TAG, beaconObject.toString());

                    Beacon beacon = new Beacon(beaconObject);

                    // A beacon whose JSON has no url is cancelled in its constructor, so isValid
                    // drops it here.
                    if (beacon.isValid()) {
                        mActiveBeacons.add(beacon);
                    }
                }
            }

            Logger.d(TAG, "Active beacons: " + mActiveBeacons.size());
            // The new beacons start even after an earlier start; running beacons ignore start().
            isRunning.set(false);
            startSessionBeacons();
            CampaignManager.getInstance().removeBeaconListener();

        } else {
            Logger.d(TAG, "No Beacons available.");
        }

    }

    @Override
    public void onBeaconNotAvailable() {
        CampaignManager.getInstance().removeBeaconListener();
    }


    /**
     * Pause the session beacons
     */
    public synchronized void pauseSessionBeacons() {

        // getAndSet clears the flag and returns its old value in one step, so only a running set
        // is paused.
        if (isRunning.getAndSet(false)) {
            for (Beacon beacon : mActiveBeacons) {
                beacon.pause();
                Logger.d(TAG, "Beacon id  " + beacon.getId() + " paused.");
            }
        }

    }

    /**
     * Start all the session beacons created at app initialization
     */
    public synchronized void startSessionBeacons() {

        // compareAndSet succeeds only when the flag is false, so a second start without a pause in
        // between does nothing.
        if (isRunning.compareAndSet(false, true)) {
            for (Beacon beacon : mActiveBeacons) {
                beacon.start();
                Logger.d(TAG, "Beacon id  " + beacon.getId() + " started.");
            }
        }

    }


}
