/*
 * Parses a server ad JSON into immutable fields. The Ad constructor reads its own part first, then
 * each display and click field is taken from its own key. AdValidator checks the registration URL
 * and content afterwards, and the getters serve the notification and ad screen code.
 */
package com.nornera.android.ads.private_;

import org.json.JSONObject;

/**
 * The server's ad with what is shown of it: texts, icon and image, its HTML screen (inline or by
 * URL), and where a click leads (deep link, click URL, action type).
 */
public class NotificationAd extends Ad {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String description;
    private final String iconUrl;
    private final String imageUrl;
    private final String htmlContent;
    private final String htmlUrl;
    private final String contentUrl;
    private final String deeplinkUrl;
    private final String clickUrl;
    private final String actionType;
    private final boolean soundEnabled;
    private final boolean vibrationEnabled;

    public NotificationAd(JSONObject json) {
        super(json);
        // This optString is inherited from Ad rather than JSONObject's own, so what a missing key
        // yields is decided there.
        title = optString(json, "title");
        description = optString(json, "description");
        iconUrl = optString(json, "icon_url");
        imageUrl = optString(json, "image_url");
        htmlContent = optString(json, "html");
        htmlUrl = optString(json, "html_url");
        contentUrl = optString(json, "content_url");
        deeplinkUrl = optString(json, "deeplink_url");
        clickUrl = optString(json, "click_url");
        // Unlike the fields above, this uses JSONObject's fallback form, so a missing action_type
        // gives the empty string.
        actionType = json.optString("action_type", "");
        // optBoolean without a fallback gives false when the key is missing, so sound and
        // vibration stay off unless the server turns them on.
        soundEnabled = json.optBoolean("sound");
        vibrationEnabled = json.optBoolean("vibration");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getActionType() {
        return actionType;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

}
