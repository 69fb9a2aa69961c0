package it.neokree.example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Explicitly specify that GcmIntentService will handle the intent.
	        Bundle extras = intent.getExtras();
	        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
	        Log.w("STATUSS", context.getPackageName() + " "
	    		    + GcmIntentService.class.getName());
	        // Start the service, keeping the device awake while it is launching.
	        Log.w("STATUSS", "NOTIFICATION RECEIVED " + extras.toString() );
	        startWakefulService(context, (intent.setComponent(comp)));
	        setResultCode(Activity.RESULT_OK);
	    
	}

}
