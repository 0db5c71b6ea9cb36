/*
 * Base for ad actions that keep an AdSession and an AdListener, both assigned through setters,
 * plus static helpers that turn a JSONObject or a single integer state into JSON text without
 * throwing.
 */
package net.lorravik.tools.ads.handler;

import net.lorravik.tools.sdk.ads.action.bridge.session.AdSession;

import org.json.JSONObject;

public abstract class AbstractAdAction implements AdEventCallback
{
	protected AdListener	callback;
	protected AdSession		session;

	/**
	 * Falls back to the state-3 string when json is null or its toString throws.
	 */
	static String toJsonString(JSONObject json)
	{
		try
		{
			if (json != null)
			{
				return json.toString();
			}
		}
		catch (Throwable e)
		{
		}
		return createJsonString(3);
	}

	/**
	 * Returns null instead of throwing if building the object fails.
	 */
	public static JSONObject createJson(int state)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("", state);
			return json;
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	/**
	 * Any failure, including a null object from createJson, yields an empty string rather than
	 * null.
	 */
	public static String createJsonString(int state)
	{
		try
		{
			JSONObject json = createJson(state);
			if (json != null)
			{
				return json.toString();
			}
		}
		catch (Throwable t)
		{
		}
		return "";
	}

	public void setSession(AdSession session)
	{
		this.session = session;
	}

	public void setCallback(AdListener callback)
	{
		this.callback = callback;
	}

}
