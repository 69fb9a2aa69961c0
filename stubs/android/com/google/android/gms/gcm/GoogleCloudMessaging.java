// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm is not served): only what MainActivity
// calls; register returns an id derived from the sender ids, the device's ANDROID_ID and the package.
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((Arrays.toString(senderIds) + androidId + context.getPackageName()).getBytes()).toString();
    }
}
