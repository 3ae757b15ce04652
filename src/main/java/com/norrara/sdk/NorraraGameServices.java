/*
 * Wraps one SDK instance behind a small game-facing API. init asks the SDK to load its config.
 * Only in the config callback are attribution, ads and analytics set up and the ready flag raised,
 * so other calls have effect only after that callback. Every ad request goes through showAd, which
 * forceAd, submitHighscore, levelUp and gameOver all reach. The tracking calls forward to
 * analytics.
 */
package com.norrara.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.norrara.sdk.ads.AdEvents;

public class NorraraGameServices {

    private final String LOGTAG = "Norrara";
    private SDK sdk;
    /**
     * Stays false until the config callback in init runs; showAd and the two tracking methods
     * check it and return early while it is false.
     */
    private boolean isInitialized;

    public NorraraGameServices(Context context) {
        Log.i(LOGTAG, "create sdk");
        sdk = new SDK(context);
        isInitialized = false;
    }

    public void init(
        final String appId,
        final boolean isTestmode,
        final SDKCallback callback,
        final AdEvents adEvents
    ) {
        Log.i(LOGTAG, "init sdk: " + appId);
        sdk.init(appId, isTestmode, new SDK.ConfigCallback() {
            @Override
            public void onConfigLoaded(Boolean success) {
                // The order here is attribution, then ads with the caller's adEvents, then
                // analytics, before the flag is raised and the caller is told.
                sdk.getAttribution().init();
                sdk.getAds().init(adEvents);
                sdk.getAnalytics().init();
                isInitialized = true;
                callback.onDone("");

                if (sdk.getConfig().isTestmode()) {
                    Toast.makeText(sdk.getContext(), "NorraraPlugin: Testmode is active!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showAd(boolean force, SDKCallback callback)
    {
        if (!isInitialized) {
            String err = "Norrara SDK is not yet initialized";
            Log.e(LOGTAG, err);
            // Not being ready is reported through the callback with this message rather than
            // thrown, so the caller still gets a reply.
            callback.onDone(err);
            return;
        }

        sdk.getAds().showAd(force, callback);
    }

    public void forceAd(SDKCallback callback)
    {
        showAd(true, callback);
    }

    public void submitHighscore(
        int level,
        int score,
        SDKCallback callback
    ) {
        showAd(false, callback);
    }

    public void levelUp(SDKCallback callback)
    {
        showAd(false, callback);
    }

    public void gameOver(SDKCallback callback)
    {
        showAd(false, callback);
    }

    public void trackView(String view)
    {
        if (!isInitialized) {
            Log.e(LOGTAG, "Norrara SDK is not yet initialized");
            return;
        }
        sdk.getAnalytics().trackView(view);
    }

    public void trackEvent(String category, String action, String label)
    {
        if (!isInitialized) {
            Log.e(LOGTAG, "Norrara SDK is not yet initialized");
            return;
        }
        sdk.getAnalytics().trackEvent(category, action, label);
    }
}
