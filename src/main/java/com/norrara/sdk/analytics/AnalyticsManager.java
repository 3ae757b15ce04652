/*
 * Sets up Google Analytics from the SDK config and sends screen-view and event hits through one
 * shared tracker. It also sends a plain GET hit to a play-tracking URL built from the game's uuid
 * and affiliate id. The constructor creates the tracker only when a tracking id is configured, and
 * the track methods check it for null, so with no tracking id they send nothing. init reads the
 * config's id, uuid and aid when it runs, so it must run after the config holds them.
 */
package com.norrara.sdk.analytics;

import android.util.Log;

import com.norrara.sdk.SDK;
import com.norrara.sdk.utils.Manager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsManager extends Manager
{
	/**
	 * This shadows the base class's LOGTAG, so this class logs under "Playkit.Analytics" rather
	 * than "Playkit.AnalyticsManager".
	 */
	private final String LOGTAG = "Playkit.Analytics";

	/**
	 * These are static, so each new instance replaces them for every instance; an instance built
	 * without a tracking id keeps whatever tracker an earlier one set.
	 */
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	public AnalyticsManager(SDK sdk)
	{
		super(sdk);

		analytics = GoogleAnalytics.getInstance(sdk.getContext());
		// Queued hits are dispatched by the library every 60 seconds rather than one at a time.
		analytics.setLocalDispatchPeriod(60);

		if (sdk.getConfig().getTrackingId().isEmpty())
		{
			Log.w(LOGTAG, "trackingId is missing");
		}
		else
		{
			Log.i(LOGTAG, "init analytics with trackingId: " + sdk.getConfig().getTrackingId());
			tracker = analytics.newTracker(sdk.getConfig().getTrackingId());
		}
	}

	public void init()
	{
		if (tracker != null)
		{
			// For example, a config id of "mygame" gives the screen name "game/mygame".
			trackView("game/" + sdk.getConfig().getId());
		}

		// send a hit for this game's uuid and affiliate id
		String uuid = sdk.getConfig().getUuid();
		// The play hit is sent only when both uuid and aid are non-empty; otherwise a warning is
		// logged and no request is made.
		if (uuid.isEmpty())
		{
			Log.w(LOGTAG, "uuid is missing");
		}
		else
		{
			String aid = sdk.getConfig().getAid();
			if (aid.isEmpty())
			{
				Log.w(LOGTAG, "affiliate id is missing");
			}
			else
			{
				String url = "https://play.playkit.example/play/hit/" + uuid + "/" + aid;
				Log.i(LOGTAG, "tracking url: " + url);
				// This is the fire-and-forget GET, which only logs whether the request succeeded.
				sdk.getApi().get(url);
			}
		}
	}

	public void trackView(String screenName)
	{
		if (tracker != null)
		{
			// A null or empty screen name is skipped silently.
			if (screenName != null && !screenName.isEmpty())
			{
				Log.i(LOGTAG, "trackView:" + screenName);
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
	}

	public void trackEvent(String category, String action, String label)
	{
		if (tracker != null)
		{
			Log.i(LOGTAG, "trackEvent:" + category + "/" + action + "/" + label);
			HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
			tracker.send(hitBuilder
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.build()
			);
		}
	}

}
