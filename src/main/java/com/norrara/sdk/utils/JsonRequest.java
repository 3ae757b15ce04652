package com.norrara.sdk.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;
import com.google.gson.internal.UnsafeAllocator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * Parses the response body with Gson into clazz; a body that doesn't parse is a ParseError. The
 * object is made without its constructor, as Gson makes GameConfig.AdSettings, so a key that the body
 * leaves out stays null and GameConfig.merge keeps the value that it merges over.
 */
public class JsonRequest<T> extends Request<T>
{
	private final Gson gson;
	private final Class<T> clazz;
	private final Response.Listener<T> listener;

	public JsonRequest(int method, String url, final Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener)
	{
		super(method, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		// The creator applies to clazz only; nested types are built the way Gson builds them by
		// default.
		gson = new GsonBuilder().registerTypeAdapter(clazz, new InstanceCreator<T>()
		{
			@Override
			public T createInstance(Type type)
			{
				try
				{
					// Skips the constructor and field initializers, so fields the body leaves out
					// stay null, zero or false.
					return UnsafeAllocator.INSTANCE.newInstance(clazz);
				}
				catch (Exception e)
				{
					throw new JsonParseException(e);
				}
			}
		}).create();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			// Charset from the Content-Type header, UTF-8 when the header names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// An empty body parses to null, which is still delivered as a success.
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (UnsupportedEncodingException | JsonParseException e)
		{
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response)
	{
		listener.onResponse(response);
	}
}
