/*
 * Hosts one SDK fragment full-screen. onCreate makes sure the SDK is initialized, then restores or
 * creates the fragment, and onBackPressed lets that fragment handle the back key first. Any
 * Throwable in either path is logged and the Activity finishes.
 */
package com.nornera.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.nornera.android.log.ErrorLogger;
import com.nornera.android.log.LogTags;
import com.nornera.android.private_.SdkModules;
import com.nornera.android.private_.SdkFragment;
import com.nornera.android.private_.SdkInitializer;
import com.nornera.android.private_.FragmentProvider;

/**
 * Activity that hosts the SDK content fragment.
 */
public class NorneRaActivity extends Activity
{
    
    private static final String TAG = LogTags.forClass(NorneRaActivity.class);

    private SdkFragment fragment;

    private void showError(Throwable throwable)
    {
        ErrorLogger.log(TAG, throwable, SdkModules.Module.ADS, true);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // A null fragment, as when the SDK module is disabled, falls back to default back
            // handling.
            if (fragment == null || !fragment.handleBackPressed())
            {
                super.onBackPressed();
            }
        }
        catch (Throwable throwable)
        {
            showError(throwable);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            SdkInitializer.ensureInitialized(this, SdkModules.Module.SDK);
            if (SdkModules.Module.SDK.isEnabled())
            {
                // Reads a theme resource id from the launching Intent; 0 means none was given, so
                // the default theme stays.
                int theme = getIntent().getIntExtra("LGCINJ98GOLCS71L5S9W", 0);
                if (theme != 0)
                {
                    setTheme(theme);
                }

                // The fragment is looked up by TAG first, so after recreation the restored
                // fragment is reused and a second one is not added.
                fragment = (SdkFragment) getFragmentManager().findFragmentByTag(TAG);
                if (fragment == null)
                {
                    // The fragment factory travels in the Intent as a Serializable and receives
                    // all of the Intent's extras.
                    FragmentProvider provider = (FragmentProvider) getIntent().getSerializableExtra("Y2Y500DEYHIFAYWWFDWC");
                    fragment = provider.createFragment(this, getIntent().getExtras());
                    getFragmentManager().beginTransaction().add(android.R.id.content, fragment, TAG).commit();
                }
            }
        }
        catch (Throwable throwable)
        {
            showError(throwable);
        }
    }

}
