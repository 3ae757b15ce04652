// Stand-in for Google Mobile Ads, which no registry here serves, and no ad service to ask: a request
// with an ad unit id loads an ad, one without fails as invalid (1); showing an ad opens it and the
// user closes it at once. Each answer is posted to the main looper, as the real ad answers later.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private static final String LOGTAG = "Ads";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {}

    /**
     * Can be set again here; the real ad throws when the unit id is set twice.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(final PublisherAdRequest request) {
        Log.i(LOGTAG, "ad request: " + adUnitId + " " + request.targeting + " " + request.contentUrl
            + (request.testDevice != null ? " test device " + request.testDevice : ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = adUnitId != null && !adUnitId.isEmpty();
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(1);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
