// Stand-in for Google Cloud Messaging (push service, not rebuilt): register blocks, so like the real
// one it refuses the main thread; the registration id is made from the package and the senders.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        // Built locally from the package and the senders, with no server call; the real register
        // gets the id from Google's servers.
        String id = Base64.encodeToString((mContext.getPackageName() + ":" + String.join(",", senderIds)).getBytes(),
                Base64.NO_WRAP | Base64.URL_SAFE);
        Log.i("GoogleCloudMessaging", "register " + id);
        return id;
    }
}
