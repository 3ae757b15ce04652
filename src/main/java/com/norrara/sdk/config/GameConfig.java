/*
 * Holds the game configuration that Gson maps from the JSON keys named in the annotations. The
 * field initializers and the constructor supply defaults for the built-in fallback config. merge
 * overlays another config field by field, copying only non-null values, so a partial game JSON
 * changes only the keys it contains.
 */
package com.norrara.sdk.config;

import com.google.gson.annotations.SerializedName;

public class GameConfig
{
	@SerializedName("app_version")
	public String appVersion;

	@SerializedName("tracking_id")
	public String trackingId = "UA-00000000-0";

	@SerializedName("uuid")
	public String uuid = "";

	@SerializedName("aid")
	public String aid;

	@SerializedName("ad_settings")
	public AdSettings adSettings;

	public GameConfig()
	{
		appVersion = "";
		aid = "A-APPSTORE-PLAY";
		adSettings = new AdSettings();
	}

	public void merge(GameConfig externalConfig)
	{
		if (externalConfig.appVersion != null)
		{
			this.appVersion = externalConfig.appVersion;
		}
		if (externalConfig.trackingId != null)
		{
			this.trackingId = externalConfig.trackingId;
		}
		if (externalConfig.uuid != null)
		{
			this.uuid = externalConfig.uuid;
		}
		if (externalConfig.aid != null)
		{
			this.aid = externalConfig.aid;
		}
		if (externalConfig.adSettings != null)
		{
			// Nested ad settings are merged field by field as well, so an "ad_settings" object
			// that holds only "adunit" keeps the other defaults.
			if (externalConfig.adSettings.adUnitId != null)
			{
				this.adSettings.adUnitId = externalConfig.adSettings.adUnitId;
			}
			if (externalConfig.adSettings.showInitial != null)
			{
				this.adSettings.showInitial = externalConfig.adSettings.showInitial;
			}
			if (externalConfig.adSettings.adTimeout != null)
			{
				this.adSettings.adTimeout = externalConfig.adSettings.adTimeout;
			}
		}
	}

	public class AdSettings
	{
		@SerializedName("adunit")
		public String adUnitId = "/00000000/InGameInterstitial//{affiliateId}//d0";

		@SerializedName("show_initial")
		public Boolean showInitial = false;

		@SerializedName("min_s_between")
		public Integer adTimeout = 90;
	}

}
