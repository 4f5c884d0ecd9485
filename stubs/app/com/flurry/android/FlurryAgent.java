package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics SDK, which is not rebuilt here: it only lets the library's
 * session and event calls run, and records nothing.
 */
public final class FlurryAgent
{
	private FlurryAgent()
	{
	}

	public static void onStartSession(Context context, String apiKey)
	{
	}

	public static void onEndSession(Context context)
	{
	}

	public static void onEvent(String eventId)
	{
	}
}
