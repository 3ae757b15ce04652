/*
 * Wraps a single Volley request queue built on the application context. It offers three GET forms:
 * a fire-and-forget call that only logs the outcome, a string request with caller listeners, and a
 * request that hands the target class to JsonRequest. Each form turns off Volley's response cache,
 * so every call goes to the network.
 */
package com.norrara.sdk.utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norrara.sdk.SDK;

public class ApiClient extends Manager
{
	private RequestQueue requestQueue;

	public ApiClient(SDK sdk)
	{
		super(sdk);

		requestQueue = getRequestQueue();
	}

	/**
	 * The queue is created lazily but once. The constructor calls this method, so the queue exists
	 * from the start and later calls reuse it.
	 */
	private RequestQueue getRequestQueue()
	{
		if (requestQueue == null)
		{
			// getApplicationContext() is key, it keeps you from leaking the
			// Activity or BroadcastReceiver if someone passes one in.
			requestQueue = Volley.newRequestQueue(sdk.getContext().getApplicationContext());
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req)
	{
		getRequestQueue().add(req);
	}

	public void get(final String url)
	{
		get(url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String value)
					{
						Log.i(LOGTAG, "response success on get: " + url);
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.w(LOGTAG, "response error on get: " + url);
					}
				}
		);
	}

	public void get(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
	{
		StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
		// Turning off the cache makes repeated requests to the same URL reach the server instead
		// of returning a stored response.
		request.setShouldCache(false);
		addToRequestQueue(request);
	}

	public <T> void get(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		// The target class goes to JsonRequest with the listeners, so the listener receives a
		// typed object such as GameConfig.
		JsonRequest<T> request = new JsonRequest<>(Request.Method.GET, url, clazz, listener, errorListener);
		request.setShouldCache(false);
		addToRequestQueue(request);
	}
}
