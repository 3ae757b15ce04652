/*
 * Keeps one interstitial ad, reloads it after each close, and shows it on request, subject to a
 * cooldown taken from config. init must run before showAd, since it creates the ad object. Both
 * post their work to the main looper, in call order, so the ad is built, loaded and shown on the
 * UI thread. Lifecycle events go to the AdEvents given at init, and the result of a show request
 * goes to the callback stored in a shared field.
 */
package com.norrara.sdk.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norrara.sdk.SDK;
import com.norrara.sdk.SDKCallback;
import com.norrara.sdk.utils.Manager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class AdManager extends Manager {

    private final String LOGTAG = "Norrara.Ads";
    private PublisherInterstitialAd interstitialAd;
    /**
     * This holds the epoch milliseconds of the last show. It is 0 at start, so the first cooldown
     * check passes.
     */
    private long lastAdShowed;
    /**
     * Each showAd overwrites this field, so replies go to the most recent caller's callback.
     */
    SDKCallback showAdCallback;

    public AdManager(SDK sdk) {
        super(sdk);
        lastAdShowed = 0;
    }

    public void init(final AdEvents adEvents) {
        Log.i(LOGTAG, "init ads");

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                interstitialAd = new PublisherInterstitialAd(sdk.getContext());
                final String adUnitId = sdk.getConfig().getAdUnitId();
                Log.i(LOGTAG, "using ad unit id: " + adUnitId);
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i(LOGTAG, "onAdClosed");
                        adEvents.onAdClosed();
                        // Reloading right after the close keeps an ad ready for the next request.
                        // The show request is answered only now, with an empty string meaning an
                        // ad was shown.
                        requestNewInterstitial();
                        if (showAdCallback != null) {
                            showAdCallback.onDone("");
                        }
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.i(LOGTAG, "onAdFailedToLoad: errorCode" + errorCode);
                        // No reload happens here. After a failed load, the next showAd finds no ad
                        // loaded, answers with an error and requests a new one.
                        adEvents.onAdFailedToLoad(errorCode);
                    }
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Log.i(LOGTAG, "onAdLeftApplication");
                        adEvents.onAdLeftApplication();
                    }
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.i(LOGTAG, "onAdOpened");
                        adEvents.onAdOpened();
                    }
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i(LOGTAG, "onAdLoaded");
                        adEvents.onAdLoaded();
                    }
                });

                requestNewInterstitial();
            }
        });
    }

    public void showAd(final boolean force, final SDKCallback callback)
    {
        Log.i(LOGTAG, "showAd");

        showAdCallback = callback;

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // There are three outcomes. If no ad is loaded, the caller gets an error and a
                // reload is requested. If the ad is loaded and cooled down, or forced, it is shown
                // and onAdClosed replies later. If it is loaded but too soon, the caller gets a
                // cooldown error.
                if (!interstitialAd.isLoaded()) {
                    String err = "Interstitial ad not loaded";
                    Log.i(LOGTAG, err);
                    if (showAdCallback != null) {
                        showAdCallback.onDone(err);
                    }
                    requestNewInterstitial();
                } else if (hasCooledDown() || force) {
                    interstitialAd.show();
                    // The timestamp and the analytics event are recorded when show is called, not
                    // when the ad closes.
                    lastAdShowed = System.currentTimeMillis();
                    sdk.getAnalytics().trackEvent("AdEvent", "show", "interstitial");
                } else {
                    String err = "Interstitial cooldown";
                    Log.i(LOGTAG, err);
                    if (showAdCallback != null) {
                        showAdCallback.onDone(err);
                    }
                }
            }
        });
    }

    private void requestNewInterstitial()
    {
        Log.i(LOGTAG, "request interstitial");
        // Targeting values are read from config at every request, so config changes reach the next
        // load.
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder()
            .addCustomTargeting("a", sdk.getConfig().getAid())
            .addCustomTargeting("uuid", sdk.getConfig().getUuid())
            .addCustomTargeting("game", sdk.getConfig().getId())
            .addCustomTargeting("gametype", "android-app")
            .setContentUrl("https://api.norrara.com/sda/description/" + sdk.getConfig().getId());

        Log.i(LOGTAG, "sdk.getConfig().isTestmode(): " + sdk.getConfig().isTestmode());
        if (sdk.getConfig().isTestmode()) {
            Log.i(LOGTAG, "sdk.getConfig().deviceId(): " + sdk.getConfig().deviceId());
            adRequestBuilder.addTestDevice(sdk.getConfig().deviceId());
        }

        interstitialAd.loadAd(adRequestBuilder.build());
    }

    private boolean hasCooledDown()
    {
        long timeSinceLastAd = System.currentTimeMillis() - lastAdShowed;
        int timeoutSeconds = sdk.getConfig().getAdTimeout();

        // The comparison is in milliseconds. With a 30 s timeout the threshold is 30000, so 25000
        // ms since the last ad gives false and 30001 gives true. Exactly 30000 still counts as not
        // cooled.
        boolean hasCooled = (timeSinceLastAd > (timeoutSeconds * 1000));

        Log.i(LOGTAG, "timeoutSeconds: " + timeoutSeconds);
        Log.i(LOGTAG, "timeSinceLastAd: " + timeSinceLastAd);
        Log.i(LOGTAG, "hasCooled: " + hasCooled);

        return hasCooled;
    }
}
