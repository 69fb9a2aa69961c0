/*
 * Sets up the Facebook SDK and SingleTon when the process starts, and lazily creates one shared
 * Analytics tracker.
 */
package it.neokree.example;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {

        super.onCreate();
        // Uses the same guarded initialization as MainActivity.onCreate, so each component is set
        // up only once.
        if (!FacebookSdk.isInitialized()) {
            Log.w("STATUSSS","MyApplication FB SDK not initialized");
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        if (!SingleTon.isInitialized) {
            Log.w("STATUSSS", "SINGLETON SDK not initialized");
            SingleTon.getInstance(getApplicationContext());
        }
        Log.w("STATUSSS CYCLE","Application On Create");
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {

        Log.w("STATUS GAv4","Getting Tracker "+ SingleTon.analytics_property_id);
        // Created on the first call only. Because the method is synchronized, concurrent callers
        // share one tracker.
        if(mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            // The property ID is read at creation time, so later changes to
            // SingleTon.analytics_property_id do not affect this tracker.
            mTracker = analytics.newTracker(SingleTon.analytics_property_id);
            mTracker.setSessionTimeout(300);
            // With automatic tracking off, screens must be reported by explicit calls.
            mTracker.enableAutoActivityTracking(false);
            mTracker.setSampleRate(100d);
            mTracker.enableExceptionReporting(true);

        }
        return mTracker;
    }
}
