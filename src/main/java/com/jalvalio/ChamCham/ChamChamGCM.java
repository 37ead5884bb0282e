/*
 * Registers the device for push messages at most once per install and keeps the id for later
 * launches. init first reads the stored id from private SharedPreferences and returns at once if
 * one is there. Otherwise it starts a background thread that registers, commits the returned id
 * and logs it, so the next init takes the early return. getInstance creates one shared object on
 * first use and returns it after that.
 */
package com.jalvalio.ChamCham;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push messages once. The registration id is kept in SharedPreferences, so
 * a later launch reuses it without registering again.
 */
public class ChamChamGCM
{
	static final String TAG = "ChamChamGCM";

	// The sender id (project number) that push messages come from.
	static final String SENDER_ID = "ChamCham";

	static final String PREFS = "ChamChamGCM";
	static final String PROPERTY_REG_ID = "registration_id";

	private static ChamChamGCM instance = null;

	public static ChamChamGCM getInstance()
	{
		if (instance == null)
		{
			instance = new ChamChamGCM();
		}
		return instance;
	}

	public void init(final Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The empty default means no id has been stored yet, so a first launch always goes on to
		// register.
		String regId = prefs.getString(PROPERTY_REG_ID, "");
		if (!regId.isEmpty())
		{
			ChamLog.i(TAG, "Registered as " + regId);
			return;
		}
		// register blocks on the network, so it runs off the main thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					String id = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					// The id is stored only after register returns, so a failed attempt leaves
					// nothing behind.
					prefs.edit().putString(PROPERTY_REG_ID, id).commit();
					ChamLog.i(TAG, "Registered as " + id);
				}
				catch (IOException e)
				{
					// Nothing is stored on failure, so the next init tries to register again.
					ChamLog.e(TAG, "Registration failed: " + e);
				}
			}
		}).start();
	}
}
