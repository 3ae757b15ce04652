/*
 * Loads the game configuration and exposes its values to the other managers. init fetches a shared
 * default JSON, then the game's own JSON, and merges the second over the first. The result is
 * cached with a timestamp, and the API is used again only when the device is online, useApi is
 * true and 15 minutes have passed. Otherwise the cached config is used, or a built-in default when
 * nothing is cached. The getters dereference gameConfig, which stays null until init has assigned
 * it.
 */
package com.norrara.sdk.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrara.sdk.SDK;
import com.norrara.sdk.utils.Manager;

public class ConfigManager extends Manager
{
	private final String CONF_KEY = "gameConfig";
	private final String TIME_KEY = "lastConfRequest";
	private final int CONFIG_CACHE_MINUTES = 15;

	private GameConfig gameConfig;
	private String appId = "";
	private Boolean isTestmode = false;

	public ConfigManager(SDK sdk)
	{
		super(sdk);
	}

	public void init(final String appId, final Boolean isTestmode, boolean useApi, final SDK.ConfigCallback callback)
	{
		Log.i(LOGTAG, "load game config: " + appId);
		this.appId = appId;
		this.isTestmode = isTestmode;

		// A missing timestamp reads as 0, which makes the cache count as expired on the first run.
		long lastCall = sdk.getCache().get(TIME_KEY, long.class, 0L);
		long diff = System.currentTimeMillis() - lastCall;
		// 1000 * 60 * 15 = 900000 ms.
		boolean cacheExpired = diff >= 1000 * 60 * CONFIG_CACHE_MINUTES;
		Log.i(LOGTAG, "lastCall: " + lastCall);
		Log.i(LOGTAG, "diff: " + diff);
		Log.i(LOGTAG, "cacheExpired: " + cacheExpired);
		Log.i(LOGTAG, "sdk.getConfig().isOnline(): " + sdk.getConfig().isOnline());
		Log.i(LOGTAG, "useApi: " + useApi);
		if (sdk.getConfig().isOnline() && useApi && cacheExpired)
		{
			Log.i(LOGTAG, "load from api");

			String defaultJsonUrl = "https://games.cdn.playkit.example/apps/default.android/playkit.json" + urlTimeParam();
			sdk.getApi().get(defaultJsonUrl, GameConfig.class, new Response.Listener<GameConfig>()
			{
				@Override
				public void onResponse(GameConfig defaultConfig)
				{
					Log.i(LOGTAG, "defaultConfig.trackingId: " + defaultConfig.trackingId);
					Log.i(LOGTAG, "defaultConfig.uuid: " + defaultConfig.uuid);
					// The default config is kept even if the game request then fails. In that case
					// it is neither cached nor timestamped, so the next init tries the API again.
					gameConfig = defaultConfig;


					String gameJsonUrl = "https://games.cdn.playkit.example/apps/" + appId + ".android/playkit.json" + urlTimeParam();
					sdk.getApi().get(gameJsonUrl, GameConfig.class,
							new Response.Listener<GameConfig>()
							{
								@Override
								public void onResponse(GameConfig gameConfigResponse)
								{
									Log.i(LOGTAG, "gameConfigResponse.trackingId: " + gameConfigResponse.trackingId);
									Log.i(LOGTAG, "gameConfigResponse.uuid: " + gameConfigResponse.uuid);
									gameConfig.merge(gameConfigResponse);
									// The merged config and the time are written only after both
									// requests succeed.
									sdk.getCache().put(CONF_KEY, gameConfig);
									sdk.getCache().put(TIME_KEY, System.currentTimeMillis());
									callback.onConfigLoaded(true);
								}
							},
							new Response.ErrorListener()
							{
								@Override
								public void onErrorResponse(VolleyError error)
								{
									Log.i(LOGTAG, "error: " + error.getMessage());
									callback.onConfigLoaded(true);
								}
							}
					);
				}
			},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					Log.e(LOGTAG, "error: " + error.getMessage());
					// The retry passes useApi false, so it falls to the cache or fallback branch
					// and cannot loop.
					init(appId, isTestmode, false, callback);
				}
			});
		}
		else
		{
			if (sdk.getCache().contains(CONF_KEY))
			{
				Log.i(LOGTAG, "load from cache");
				gameConfig = sdk.getCache().get(CONF_KEY, GameConfig.class);
				callback.onConfigLoaded(true);
			}
			else
			{
				Log.i(LOGTAG, "load from fallback");
				gameConfig = new GameConfig();
				// false tells the caller that only built-in defaults are in use.
				callback.onConfigLoaded(false);
			}
		}
	}

	private String urlTimeParam()
	{
		// Dividing milliseconds by 1,000,000 makes the value change about every 1000 seconds, for
		// example 5,432,100,000 ms gives "?f=5432". Repeat fetches within that window use the same
		// URL.
		return "?f=" + (System.currentTimeMillis() / 1000000);
	}

	public boolean isEmulator()
	{
		// A device is treated as an emulator when its build fingerprint starts with "generic".
		return Build.FINGERPRINT.startsWith("generic");
	}

	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) sdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public String getTrackingId()
	{
		return gameConfig.trackingId;
	}

	public String getAdUnitId()
	{
		// Outside test mode, the "{affiliateId}" placeholder is replaced by getAid(). With the
		// defaults this gives "/00000000/InGameInterstitial//A-APPSTORE-PLAY//d0".
		return isTestmode() ? "/6499/example/interstitial" : gameConfig.adSettings.adUnitId.replace("{affiliateId}", getAid());
	}

	public String getId()
	{
		return appId;
	}

	public String getUuid()
	{
		return gameConfig.uuid == null ? "" : gameConfig.uuid;
	}

	public String getAid()
	{
		// A null aid falls back to the same value the GameConfig constructor sets.
		return gameConfig.aid == null ? "A-APPSTORE-PLAY" : gameConfig.aid;
	}

	public void setAid(String aid)
	{
		gameConfig.aid = aid;
	}

	public int getAdTimeout()
	{
		return gameConfig.adSettings.adTimeout;
	}

	public Boolean isTestmode()
	{
		return isTestmode;
	}

    public String deviceId()
	{
		// Returns the platform's ANDROID_ID for this device.
		return Settings.Secure.getString(sdk.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
