/*
 * Fetches the advertising ID from the Google Play identifier client off the main thread and hands
 * it back as the task result.
 */
package com.bravotra.sdk.bannerads;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GetAdvertisingIdTask extends AsyncTask <Void, Void, String> {

    Context context;

    public GetAdvertisingIdTask(Context context){
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        String ad_id = "";
        // Any failure, including Errors caught as Throwable, is only logged, and the result stays
        // the value ad_id started with.
        try
        {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            ad_id = adInfo.getId();
        }
        catch (Exception e)
        {
            Log.d("BravoTraBanner", "google play error");
        } catch (Throwable e){
            Log.d("BravoTraBanner", "google play throwable "+e.getMessage());
        }
        return ad_id;
    }
}
