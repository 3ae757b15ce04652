package com.norrara.sdk.ads;

/**
 * The interstitial's events, passed on from AdManager's ad listener.
 */
public interface AdEvents {
    public void onAdClosed();
    public void onAdFailedToLoad(int errorCode);
    public void onAdLeftApplication();
    public void onAdOpened();
    public void onAdLoaded();
}
