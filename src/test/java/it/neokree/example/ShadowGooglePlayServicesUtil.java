package it.neokree.example;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A device that has Play services: the availability check answers SUCCESS. */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
