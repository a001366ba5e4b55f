/*
 * Shows a notification ad's HTML full screen in a web view, centred over a translucent backdrop
 * with a close button in the top end corner. createDisplayRequest puts the HTML into an arguments
 * bundle under the "html" key and pairs it with a factory and a full-screen theme, and the factory
 * creates the fragment with those arguments. The views are built in onCreateView, the HTML is
 * loaded in onViewCreated, and the web view is destroyed in onDestroyView. Tapped links open in
 * other activities when the device can handle them, and a load error or the close button closes
 * the ad.
 */
package com.nornera.android.ads.notification;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornera.android.ads.R;
import com.nornera.android.ads.private_.AdFragment;
import com.nornera.android.ads.private_.FragmentDisplayConfig;
import com.nornera.android.ads.private_.FragmentDisplayRequest;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.core.views.NorneRaWebView;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.IntentUtils;

/**
 * Full-screen fragment that shows the HTML content of a notification ad.
 */
public class NotificationAdFragment extends AdFragment
{

    /*---------------------------------------------------------------------------
     *                        Constants and Enumerations
     *---------------------------------------------------------------------------*/
    public static final String TAG = LogHelper.getTag(NotificationAdFragment.class);


    /*---------------------------------------------------------------------------
     *                              Views
     *---------------------------------------------------------------------------*/
    private NorneRaWebView webView;
    /**
     * Both view fields are set only while the view exists and are cleared in onDestroyView, so the
     * fragment keeps no reference to old views.
     */
    private ImageView closeButton;


    /*---------------------------------------------------------------------------
     *                        Public Methods
     *---------------------------------------------------------------------------*/

    public static FragmentDisplayRequest createDisplayRequest(final NotificationAd notificationAd)
    {
        // The request is valid only with a non-null ad, and createConfig reads from the ad, so
        // isValid must pass before a config is requested.
        return new FragmentDisplayRequest()
        {
            @Override
            public boolean isValid(Context context)
            {
                return notificationAd != null;
            }

            @Override
            public FragmentDisplayConfig createConfig()
            {
                Bundle arguments = new Bundle();
                // The HTML string is stored under the "html" key, and onViewCreated reads the same
                // key back with getString.
                arguments.putSerializable("html", notificationAd.getHtmlContent());
                return new FragmentDisplayConfig(createFragmentFactory(), R.style.Theme_NorneRa_NoActionBar_Fullscreen, arguments);
            }
        };
    }

    private static FragmentFactory createFragmentFactory()
    {
        return new FragmentFactory()
        {
            @Override
            public Fragment create(Activity activity, Bundle arguments)
            {
                return createFragment(activity, arguments);
            }

            public AdFragment createFragment(Activity activity, Bundle arguments)
            {
                NotificationAdFragment fragment = new NotificationAdFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
        };
    }


    /*---------------------------------------------------------------------------
     *                        Fragment Lifecycle
     *---------------------------------------------------------------------------*/
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Locks the hosting activity to portrait as soon as the fragment attaches, following the
        // sensor between normal and reverse portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Context context = container.getContext();

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundResource(R.color.ilm_black_translucent);
        // The web view is added first and the close button second, so the button is drawn above
        // the content where they overlap; both wrap their content, with the web view centred and
        // the button at the top end corner.
        frameLayout.addView(
                createWebView(context),
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
        frameLayout.addView(
                createCloseButton(context),
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.END));

        return frameLayout;
    }

    private View createWebView(Context context)
    {
        webView = new NorneRaWebView(context);
        webView.setLoadTimeout(0);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url)
            {
                // Decided per link: if some activity can handle the URL it is opened there, and
                // returning true stops the web view from loading it; otherwise the miss is logged,
                // and returning false lets the web view navigate to the URL itself.
                boolean canOpenLink = com.nornera.android.core.profile.DeviceProfile.canHandleUrl(view.getContext(), url);

                if (canOpenLink)
                {
                    view.getContext().startActivity(IntentUtils.createUrlIntent(view.getContext(), url));
                }
                else
                {
                    DevLogger.i("Notification content error: No activity found to handle the url " + url);
                }

                return canOpenLink;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                DevLogger.w("Notification ad display content error: " + errorCode + ", " + description);
                // Any reported load error dismisses the whole ad rather than leaving a broken page
                // on screen.
                close();
            }
        });
        return webView;
    }

    private View createCloseButton(Context context)
    {
        // Converts 10dp to pixels for the current screen density, for example 20px at a density of
        // 2.0, which enlarges the close icon's touch area.
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

        closeButton = new ImageView(context);
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setImageResource(R.drawable.ilm_interstitial_ad_close_button);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                close();
            }
        });
        return closeButton;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        String html = getArguments().getString("html");
        // The web view is created in onCreateView, which runs before this, so it is normally set
        // here; a missing "html" argument leaves the view blank.
        if (webView != null && html != null)
        {
            webView.loadData(html, "text/html", "UTF-8");
        }
    }

    @Override
    public void onDestroyView()
    {
        if (webView != null)
        {
            // Destroying the web view releases its resources before the view hierarchy goes away,
            // and the fields are then cleared so the next view creation starts fresh.
            webView.destroy();
        }
        webView = null;
        closeButton = null;

        super.onDestroyView();
    }

}
