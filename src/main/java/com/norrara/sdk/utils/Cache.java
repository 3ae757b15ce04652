package com.norrara.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norrara.sdk.SDK;

/**
 * Keeps values across app starts in the app's SharedPreferences, each written as JSON, so that a
 * value comes back as the type it was put as.
 */
public class Cache extends Manager
{
	private SharedPreferences preferences;
	private Gson gson = new Gson();

	public Cache(SDK sdk)
	{
		super(sdk);

		// The tests open this same file, "norrara" in private mode, to expire lastConfRequest.
		preferences = sdk.getContext().getSharedPreferences("norrara", Context.MODE_PRIVATE);
	}

	public boolean contains(String key)
	{
		return preferences.contains(key);
	}

	public <T> T get(String key, Class<T> clazz)
	{
		return get(key, clazz, null);
	}

	public <T> T get(String key, Class<T> clazz, T defaultValue)
	{
		String json = preferences.getString(key, null);
		// A stored JSON null comes back as null, not defaultValue; only a missing key falls back.
		return json == null ? defaultValue : gson.fromJson(json, clazz);
	}

	public void put(String key, Object value)
	{
		preferences.edit().putString(key, gson.toJson(value)).apply();
	}
}
