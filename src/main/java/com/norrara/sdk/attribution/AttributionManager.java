/*
 * Resolves the affiliate id and stores it in the config, using the cache as a three-state marker.
 * A cached real id is applied directly. The string "NONE" means an earlier lookup returned
 * nothing, so no request is made. An empty or absent value triggers a request to the attribution
 * service, whose answer is cached for later runs.
 */
package com.norrara.sdk.attribution;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.Response;
import com.norrara.sdk.SDK;
import com.norrara.sdk.utils.Manager;

public class AttributionManager extends Manager
{
	/**
	 * This shadows the base class's LOGTAG, so this class logs under "Playkit.Attribution".
	 */
	private final String LOGTAG = "Playkit.Attribution";

	public AttributionManager(SDK sdk)
	{
		super(sdk);
	}

	public void init()
	{
		String value = sdk.getCache().get("attributionId", String.class, "");
		Log.i(LOGTAG, "attributionId from cache: " + value);
		if (!value.equals("NONE"))
		{
			if(!value.isEmpty())
			{
				sdk.getConfig().setAid(value);
			}
			else
			{
				String baseUrl = getBaseUrl();
				String screenSize = getScreenSize();
				String userAgent = getUserAgent();

				String tokenUrl = baseUrl + "/read/" + screenSize + "/" + sdk.getConfig().getId() + ".android";
				Log.i(LOGTAG, "tracking url: " + tokenUrl);
				Log.i(LOGTAG, "userAgent: " + userAgent);
				sdk.getApi().get(tokenUrl,
						new Response.Listener<String>()
						{
							@Override
							public void onResponse(String value)
							{
								Log.i(LOGTAG, "attributionId loaded: " + value);
								// An empty body caches "NONE", so later inits skip the request. No
								// error listener is passed, so a failed request caches nothing and
								// the next init asks again.
								if (value != null && !value.isEmpty()) {
									sdk.getCache().put("attributionId", value);
									sdk.getConfig().setAid(value);
								}
								else
								{
									sdk.getCache().put("attributionId", "NONE");
								}
							}
						},
						null
				);
			}
		}
	}

	private String getBaseUrl()
	{
		String baseUrl;
		if (sdk.getConfig().isTestmode())
		{
			baseUrl = "https://attribution-api.staging.gc.playkit.example";
		}
		else
		{
			baseUrl = "https://attribution-api.playkit.example";
		}

		return baseUrl;
	}

	private String getUserAgent()
	{
		String userAgent = "Android ";
		userAgent += Build.VERSION.RELEASE;

		return userAgent;
	}

	private String getScreenSize()
	{
		DisplayMetrics displayMetrics = sdk.getContext().getResources().getDisplayMetrics();
		String screensize;
		// The longer side always comes first, so portrait and landscape give the same string, for
		// example 1920x1080.
		if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
			screensize = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
		} else {
			screensize = displayMetrics.heightPixels + "x" + displayMetrics.widthPixels;
		}

		return screensize;
	}
}
