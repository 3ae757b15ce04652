/*
 * Holds the Android context and creates each subsystem manager on first request, passing itself so
 * managers can reach one another and the context through this object. Startup goes through init,
 * which hands the app id, test flag and callback to the config manager.
 */
package com.norrara.sdk;

import android.content.Context;

import com.norrara.sdk.ads.AdManager;
import com.norrara.sdk.analytics.AnalyticsManager;
import com.norrara.sdk.attribution.AttributionManager;
import com.norrara.sdk.config.ConfigManager;
import com.norrara.sdk.utils.ApiClient;
import com.norrara.sdk.utils.Cache;

public class SDK {
    private final String LOGTAG = "Norrara.SDK";
    private Context context;
    private ConfigManager config;
    private ApiClient apiClient;
    private Cache cache;
    private AdManager ads;
    private AnalyticsManager analytics;
    private AttributionManager attribution;

    public SDK(Context context) {
        this.context = context;
    }

    public Context getContext()
    {
        return this.context;
    }

    public ConfigManager getConfig()
    {
        // Created on the first call and reused after, so all callers share one manager. The other
        // getters follow the same pattern.
        if (config == null) {
            config = new ConfigManager(this);
        }

        return config;
    }

    public ApiClient getApi()
    {
        if (apiClient == null) {
            apiClient = new ApiClient(this);
        }

        return apiClient;
    }

    public Cache getCache()
    {
        if (cache == null) {
            cache = new Cache(this);
        }

        return cache;
    }

    public AdManager getAds()
    {
        if (ads == null) {
            ads = new AdManager(this);
        }

        return ads;
    }

    public AnalyticsManager getAnalytics()
    {
        if (analytics == null) {
            analytics = new AnalyticsManager(this);
        }

        return analytics;
    }

    public AttributionManager getAttribution()
    {
        if (attribution == null) {
            attribution = new AttributionManager(this);
        }

        return attribution;
    }

    /**
     * Receives the outcome of config loading. NorraraGameServices uses it as the signal to start
     * the other managers.
     */
    public interface ConfigCallback {
        public void onConfigLoaded(final Boolean success);
    }

    public void init(
        final String appId,
        final Boolean isTestmode,
        final ConfigCallback callback
    ) {
        getConfig().init(appId, isTestmode, true, callback);
    }
}
