/*
 * Static pass-throughs to android.util.Log, so all of the game's logging goes through one class.
 */
package com.jalvalio.ChamCham;

import android.util.Log;

/**
 * The game's logging; forwards to android.util.Log.
 */
public class ChamLog
{
	public static void e(String tag, String msg)
	{
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}
}
