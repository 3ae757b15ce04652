/*
 * Base for the SDK managers. It keeps the SDK reference and a log tag suffixed with the subclass
 * name, such as "Playkit.ConfigManager".
 */
package com.norrara.sdk.utils;

import com.norrara.sdk.SDK;

public abstract class Manager
{
	protected String LOGTAG = "Playkit";

	protected SDK sdk;

	public Manager(SDK sdk)
	{
		this.sdk = sdk;
		LOGTAG += ("." + this.getClass().getSimpleName());
	}
}
