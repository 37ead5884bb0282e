/*
 * Gives native code two platform actions through a shared instance: opening a URL with an
 * ACTION_VIEW intent posted to the UI thread, and moving the app's task to the background without
 * finishing the activity.
 */
package com.jalvalio.ChamCham;

import android.content.Intent;
import android.net.Uri;

public class ChamChamPlatform
{
	static final String TAG = "ChamChamPlatform";

	private static ChamChamPlatform instance = null;

	public static ChamChamPlatform getInstance()
	{
		if (instance == null)
		{
			instance = new ChamChamPlatform();
		}
		return instance;
	}

	public void jni_openUrl(final String url)
	{
		ChamChamActivity.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				ChamChamActivity.getInstance().startActivity(browserIntent);
			}
		});
	}

	public void jni_closeApplication()
	{
		ChamChamActivity.getInstance().moveTaskToBack(true);
	}
	
}
