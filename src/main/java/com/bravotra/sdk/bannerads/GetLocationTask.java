/*
 * Runs the lookup in doInBackground: it reads the last known fix from the best enabled provider.
 * When there is none, it registers a listener on the main looper that reports the first update and
 * then unregisters itself. The listener is called on the background thread when a cached fix
 * exists and on the main thread otherwise, so callers must handle either thread. GPS being enabled
 * is only a gate; the fix comes from whichever provider getBestProvider picks.
 */
package com.bravotra.sdk.bannerads;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * Passes one location to the listener. It sends the last known fix if there is one, otherwise the
 * first update that comes within Banner.LOCATION_WAIT_MS. Nothing is reported if the service is
 * absent, GPS is disabled, or the lookup throws.
 */
public class GetLocationTask extends AsyncTask<Void, Void, Void> {

    LocationTaskListener locationTaskListener;
    Context context;

    public interface LocationTaskListener {
        public void onLocationReady(Location loc);
    }


    public GetLocationTask(Context context, LocationTaskListener locationTaskListener) {
        this.context = context;
        this.locationTaskListener = locationTaskListener;
    }
    @Override
    protected Void doInBackground(Void... params) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null){
            // Only GPS is checked here, so with GPS off the task ends without a location even if
            // another provider is on.
            boolean GPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (GPSEnabled){
                final String bestProvider ;

                Location location;
                try {
                    Criteria criteria = new Criteria();
                    // With empty Criteria and enabledOnly set to true, getBestProvider picks among
                    // the providers that are currently enabled.
                    bestProvider = String.valueOf(lm.getBestProvider(criteria, true));
                    location = lm.getLastKnownLocation(bestProvider);
                } catch (SecurityException e) {
                    Log.d("BravoTraBanner", "get last location srcurity exception");
                    return null;
                } catch (Throwable t){
                    Log.d("BravoTraBanner", "throwable ", t);
                    return null;
                }
                if (location != null) {
                    locationTaskListener.onLocationReady(location);
                } else {
                    final LocationListener locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            try {
                                // Unregistering on the first update means this path reports at
                                // most one fix.
                                lm.removeUpdates(this);
                            }catch(SecurityException e){
                                Log.d("BravoTraBanner", "location security ", e);
                            } catch (Throwable e){
                                Log.d("BravoTraBanner", "location throwable ", e);
                            }
                            locationTaskListener.onLocationReady(location);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                            Log.d("BravoTraBanner", "on status changed");
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                            Log.d("BravoTraBanner", "on provider enabled");
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                            Log.d("BravoTraBanner", "on provider disabled");
                        }
                    };
                    // requestLocationUpdates needs a thread with a Looper, which the AsyncTask
                    // worker thread lacks, so both the registration and the timed removal run on
                    // the main looper.
                    Handler locationHandler = new Handler(context.getMainLooper());
                    locationHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Asks for updates at most every 1000 ms with no minimum distance,
                                // so any first fix qualifies.
                                lm.requestLocationUpdates(bestProvider, 1000, 0f, locationListener);
                            }catch(SecurityException e){
                                Log.d("BravoTraBanner", "get last location srcurity exception");
                            } catch (Throwable e){
                                Log.d("BravoTraBanner", "last location throwable ", e);
                            }
                        }
                    });
                    // Without an update the listener would stay registered for good, so the
                    // updates stop when the banner stops waiting for a fix.
                    locationHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once the wait has passed, no later fix reaches the listener, so the
                            // banner gets no location from this task.
                            lm.removeUpdates(locationListener);
                        }
                    }, Banner.LOCATION_WAIT_MS);
                }
            }
        }
        // The result is always null; the location goes out only through the listener.
        return null;
    }
}
