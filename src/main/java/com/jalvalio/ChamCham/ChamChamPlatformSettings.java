/*
 * Answers device and network queries from native code through a shared instance, reading system
 * values afresh on each call with nothing cached.
 */
package com.jalvalio.ChamCham;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class ChamChamPlatformSettings
{
	static final String TAG = "ChamChamPlatformSettings";

	private static ChamChamPlatformSettings instance = null;

	public static ChamChamPlatformSettings getInstance()
	{
		if (instance == null)
		{
			instance = new ChamChamPlatformSettings();
		}
		return instance;
	}

	//Network
	public boolean jni_isInternetAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)ChamChamActivity.getInstance().getSystemService(ChamChamActivity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // There is no active network when getActiveNetworkInfo returns null, and that case counts
        // as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	//Device Information
	public String jni_deviceID()
	{
		return Settings.Secure.getString(ChamChamActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String jni_deviceModel()
	{
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // This avoids repeating the maker's name. With manufacturer "Acme" and model "Acme X1" the
	    // result is "Acme X1", and with model "X1" it is also "Acme X1". The check is
	    // case-sensitive.
	    if (model.startsWith(manufacturer))
	    {
	        return model;
	    }
	    else
	    {
	        return manufacturer + " " + model;
	    }
	}

    public String jni_deviceSystemVersion()
    {
        return Build.VERSION.RELEASE;
    }

    //Localization
    public String jni_languageCode()
	{
		return Locale.getDefault().getLanguage();
	}
}
