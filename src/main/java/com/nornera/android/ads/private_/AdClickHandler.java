/*
 * Turns a click on an ad into one navigation action. It tries, in order, the ClickUrl's deep link,
 * the notification-ad display, an in-app AdActivity page for web URLs, and finally any handler
 * that accepts the ad URL. Both public entry points, click and the static clickAd, run
 * performClick with perform set to true. The URL that was opened is kept in lastOpenUrl. It is
 * saved to a Bundle and restored from it together with the ad and its ClickUrl, so a recreated
 * screen keeps the same handler state.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.ClickUrl;
import com.nornera.android.ads.notification.NotificationAdFragment;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.Validator;

public class AdClickHandler
{
    private static final String TAG = LogHelper.getTag(AdClickHandler.class);

    @NonNull
    private Ad ad;

    @NonNull
    private ClickUrl clickUrl;

    private String lastOpenUrl;

    /**
     * One shared instance, returned by getFactory; its create method only calls the constructor.
     */
    private static Factory factory = new Factory();

    @VisibleForTesting
    protected AdClickHandler(@NonNull Ad ad, @NonNull ClickUrl clickUrl)
    {
        this.ad = ad;
        this.clickUrl = clickUrl;
    }

    public boolean click(Context context)
    {
        return performClick(context, true);
    }

    /**
     * The handler is not kept, so the lastOpenUrl recorded by this click cannot be read
     * afterwards.
     */
    public static boolean clickAd(Context context, Ad ad, ClickUrl clickUrl)
    {
        return new AdClickHandler(ad, clickUrl).performClick(context, true);
    }

    /**
     * When perform is false this is a dry run: it starts no activity, logs nothing and only
     * reports whether the click could be handled. It returns false only when nothing can handle
     * the ad URL.
     */
    private boolean performClick(Context context, boolean perform)
    {
        if (perform)
        {
            DevLogger.i("Performing ad click action");
        }

        // Deeplink
        if (clickUrl.getDeepLink() != null && canHandleUrl(context, clickUrl.getDeepLink()))
        {
            // A deep link wins whenever a handler accepts it. In a dry run this branch does
            // nothing and control falls through to the final return true.
            if (perform)
            {
                openUrl(context, clickUrl.getDeepLink());
                return true;
            }
        }
        else
        {
            // Reached when there is no deep link or nothing can open it.
            if (clickUrl.getDeepLink() != null && perform)
            {
                DevLogger.i("No activity found to handle the deeplink '" + clickUrl.getDeepLink() + "'. Regular content will be shown.");
            }

            // Notification Ad Fail Back Logic
            if (ad.getType().equals("notification"))
            {
                // The cast relies on every ad of type "notification" being a NotificationAd. This
                // branch returns true without checking any URL, so notification ads never reach
                // the browser or handler checks below.
                NotificationAd notificationAd = (NotificationAd) ad;
                if (perform)
                {
                    // The notification ad's own deep link, not the ClickUrl's, chooses between the
                    // fragment display and a plain page for the ad's URL.
                    if (!Validator.isNullOrEmpty(notificationAd.getDeepLink()))
                    {
                        AdActivity.startActivity(context, NotificationAdFragment.createDisplayRequest(notificationAd).build());
                    }
                    else
                    {
                        AdActivity.startActivity(context, AdIntentBuilder.create(notificationAd.getUrl()).build());
                    }

                    this.lastOpenUrl = "notification://" + ad.getId();
                }

                return true;
            }

            // Browser Url
            if (Validator.isValidHttpUrl(clickUrl.getUrl()) && !ad.isExternal()
                && com.nornera.android.core.profile.UrlResolver.shouldOpenInternally(context, clickUrl.getUrl()))
            {
                // AdActivity
                if (perform)
                {
                    // The URL opens inside AdActivity only when it is a valid http URL, the ad is
                    // not external and the resolver asks for internal display. For example, an
                    // external ad with a valid http URL skips this branch and goes to the handler
                    // check.
                    AdActivity.startActivity(context, AdIntentBuilder.create(clickUrl.getUrl(), ad).build());
                    this.lastOpenUrl = clickUrl.getUrl();
                    return true;
                }
            }
            else
            {
                // Any other URL opens through openUrl if UrlResolver or DeepLinkHelper accepts it.
                if (canHandleUrl(context, clickUrl.getUrl()))
                {
                    if (perform)
                    {
                        openUrl(context, clickUrl.getUrl());
                        return true;
                    }
                }
                else
                {
                    if (perform)
                    {
                        DevLogger.i("Click not performed. No activity found to handle the ad url: '" + clickUrl.getUrl() + "'");
                    }

                    return false;
                }
            }
        }

        // Only dry runs reach this line, because every branch that performs returns earlier. Here
        // a handler was found, so the click is reported as possible.
        return true;
    }


    private boolean canHandleUrl(Context context, String url)
    {
        return com.nornera.android.core.profile.UrlResolver.canHandle(context, url) || DeepLinkHelper.canHandle(context, url);
    }

    private void openUrl(Context context, String url)
    {
        // DeepLinkHelper takes precedence, so a URL that both helpers accept is opened by it
        // rather than by a generic intent.
        if (DeepLinkHelper.canHandle(context, url))
        {
            DeepLinkHelper.open(context, url);
        }
        else
        {
            // TODO: should we add a custom error handling?
            context.startActivity(IntentUtils.createIntent(context, url));
        }
        // The URL is recorded on the handler and on the ClickUrl only after the start call
        // returns, so a start that throws records nothing.
        this.lastOpenUrl = url;
        clickUrl.setLastOpenUrl(lastOpenUrl);
    }

    public void saveState(@NonNull Bundle outState)
    {
        outState.putSerializable("adClickUrl", clickUrl);
        outState.putSerializable("ad", ad);
        outState.putString("lastOpenUrl", lastOpenUrl);
    }

    /**
     * A value replaces the current one only when its key is present, and the ad and ClickUrl only
     * when the saved object is non-null. The ClickUrl is restored first so that setLastOpenUrl
     * reaches the restored instance.
     */
    public void restoreState(@Nullable Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("ad"))
            {
                Ad savedAd = (Ad) savedInstanceState.getSerializable("ad");
                if (savedAd != null)
                {
                    ad = savedAd;
                }
            }

            if (savedInstanceState.containsKey("adClickUrl"))
            {
                ClickUrl savedClickUrl = (ClickUrl) savedInstanceState.getSerializable("adClickUrl");
                if (savedClickUrl != null)
                {
                    clickUrl = savedClickUrl;
                }
            }

            if (savedInstanceState.containsKey("lastOpenUrl"))
            {
                lastOpenUrl = savedInstanceState.getString("lastOpenUrl");
                clickUrl.setLastOpenUrl(lastOpenUrl);
            }
        }
    }

    @Nullable
    public String getLastOpenUrl()
    {
        return lastOpenUrl;
    }

    public static Factory getFactory()
    {
        return factory;
    }

    public static class Factory
    {
        public AdClickHandler create(Ad ad, ClickUrl clickUrl)
        {
            return new AdClickHandler(ad, clickUrl);
        }
    }

}
