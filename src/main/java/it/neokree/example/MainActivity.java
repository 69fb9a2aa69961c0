/*
 * Runs the startup sequence of the app from a splash screen. onCreate saves the device language
 * and calls checkForSettings. That request fills SingleTon with terms, client settings and
 * celebrity data, then loads the splash image and checks Google Play services. Cloud-messaging
 * registration follows: registerInBackground, then registerInstallation, unless an ID for the
 * current version is already stored. Every path that gets that far ends in checkForUpdates, which
 * either offers an update or calls goToMainApp to open CustomDrawerHeader. The fields
 * force_update, current_version, show_faulty_url and regid carry values from one asynchronous
 * callback to the next.
 */
package it.neokree.example;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import it.neokree.example.light.CustomDrawerHeader;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{
    /**
     * Application context, set in onCreate before checkForSettings runs, because that method and
     * the later callbacks read preferences through it.
     */
    Context context;
    /**
     * Obtained on demand, in the splash callbacks or in registerInBackground if still null.
     */
    GoogleCloudMessaging gcm;
    boolean facebookLoggedIn;
    boolean instagramLoggedIn;
    AtomicInteger msgId = new AtomicInteger();
    SharedPreferences prefs;
    /**
     * Registration ID shared between the splash callbacks, the background task and
     * registerInstallation; it is empty when no usable stored ID exists.
     */
    String regid;
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Keys inside the preferences file named after the package (see getGCMPreferences), not the
     * default preferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code passed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    static final String TAG = "STATUSS";
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Stays empty unless the settings response flags this phone and the help page was never shown;
     * goToMainApp shows a web page only when it is non-empty.
     */
    String show_faulty_url = "";
    /**
     * Filled from the settings response and passed to checkForUpdates; both stay 0 until that
     * response has been parsed.
     */
    int force_update,current_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The guard lets whichever of the application or this activity runs first do the
        // initialization, so the SDK is set up only once.
        if (!FacebookSdk.isInitialized()) {
            Log.w("STATUSSS","FB SDK not initialized");
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        if (!SingleTon.isInitialized) {
            Log.w("STATUSSS","SINGLETON SDK not initialized");
            SingleTon.getInstance(getApplicationContext());
        }

        Log.w("STATUS","Main Activity onCreate");
        context = getApplicationContext();


        String lang = Locale.getDefault().getLanguage();
        Log.w("STATUSS","Language "+lang);

        // The device language is saved only on first run; after that, only the server's terms
        // language in checkForSettings can overwrite it.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if(!pref.contains("lang")) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("lang", lang);
            editor.commit();
        } else {
            Log.w("STATUSS","already saved lang is "+pref.getString("lang",""));
        }

        // Cleared here and set back to true only in goToMainApp, once startup reaches the main
        // screen.
        SingleTon.AppIsOn=false;
        Button button = (Button)findViewById(R.id.instaLogin);


        facebookLoggedIn = false;
        instagramLoggedIn = false;

        // Starts the whole asynchronous chain; nothing else in onCreate waits for it.
        checkForSettings();

    }

    /**
     * Registers with cloud messaging off the main thread, because gcm.register makes a blocking
     * network call.
     */
    private void registerInBackground() {
        new AsyncTask<Void,Void,String>() {

            @Override
            protected String doInBackground(Void... voids) {
                String msg = "";
                try {
                    if(gcm==null) { gcm = GoogleCloudMessaging.getInstance(context); }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID="+regid;

                    // The ID is stored before onPostExecute runs, so the next launch finds it
                    // through getRegistrationId and skips registration.
                    storeRegistrationId(context,regid);

                } catch(IOException ex) {
                    // On IOException nothing is stored and regid keeps its earlier value, which is
                    // the empty string set by getRegistrationId.
                    msg = "Error :"+ex.getMessage();


                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.w("STATUS",msg);
                // Runs on the main thread and sends the installation whether or not registration
                // succeeded, using the celebrity ID parsed in checkForSettings.
                registerInstallation(regid,SingleTon.celebrity.celebrity_database_id);
            }
        }.execute(null,null,null);
    }

    /**
     * Stores the ID together with the current versionCode, so getRegistrationId can reject it
     * after an app upgrade.
     */
    private void storeRegistrationId(Context context,String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("STATUSS", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Returns the empty string for a missing or outdated ID. Callers treat empty as meaning
     * registration is needed.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("STATUSS", "Registration not found.");
            return "";
        }
        // A stored registration ID is discarded when the app version has changed.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        Log.i("STATUSS","Registerd version "+registeredVersion);
        Log.i("STATUSS","current version "+currentVersion);
        if (registeredVersion != currentVersion) {
            Log.i("STATUSS", "Registration version is different.");
            return "";
        }
        return registrationId;
    }

    /**
     * Reads versionCode from the package manager and turns the checked NameNotFoundException into
     * an unchecked one, so callers need no try block.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            Log.w("STATUSS",context.getPackageName()+" package name");
            return packageInfo.versionCode;
        }catch(PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: "+e);
        }
    }

    /**
     * A private preferences file named after the package, separate from the default preferences
     * used for lang and faulty_phone.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when Play services reports SUCCESS. A recoverable error shows the platform
     * dialog; any other error closes the activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(resultCode!=ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode,this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("STATUS","This device is not supported.");
                finish();
            }
            // False in both failure branches, so the callers skip registration and the update
            // check.
            return false;
        }
        return true;
    }

    /**
     * Reports this installation to the server with a GET request. Only a response with success
     * true continues on to checkForUpdates.
     */
    private void registerInstallation(String gcmid,String celebrityID) {
        //THE LIST OF PARAMETERS AND THEIR VALUES
        // device_id, unique_device_id, celebrity_id, device_type, device_manufacturer, device_model, version_code

        final AsyncHttpClient client = new AsyncHttpClient();
        // Per-device ID from the platform settings, sent alongside the cloud-messaging ID.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;

        RequestParams params = new RequestParams();
        params.put("device_id",gcmid);
        params.put("unique_device_id",android_id);
        params.put("celebrity_id",celebrityID);
        params.put("device_type","android");
        params.put("device_manufacturer",manufacturer);
        params.put("device_model",model);
        // The integer versionCode is sent as a string, for example 12 becomes "12".
        params.put("version_code",""+getAppVersion(MainActivity.this));
        Log.w("STATUSS",manufacturer+","+model);

        client.get("http://appmaker.example/dashboard/v1/registerInstallation.php",params,new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getBoolean throws JSONException when the key is missing. The catch below
                    // then shows the exception message, and the update check never runs.
                    Boolean status = response.getBoolean("success");
                    Log.w("STATUS",status+" first time. App installation is being registered");
                    // When the server answers false, a toast is shown and the activity stays on
                    // the splash screen.
                    if(status) {
                        checkForUpdates(current_version,force_update);
                    } else {
                        Toast.makeText(getApplicationContext(),SingleTon.terms.no_internet_message,Toast.LENGTH_SHORT).show();
                    }

                } catch(JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                }

            }

            // A JSON array reply is ignored, so the startup chain stops here without any message.
            @Override
            public void onSuccess(int statusCode, Header[] header, JSONArray jsonArray) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getApplicationContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Toast.makeText(getApplicationContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Compares the given class name with each service the ActivityManager reports as running, and
     * returns true on the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if(serviceClass.getName().equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches app settings for this device and language, stores parts of the response in SingleTon
     * and in preferences, then drives the splash and registration flow.
     */
    private void checkForSettings() {
        final AsyncHttpClient client = new AsyncHttpClient();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor2 = pref.edit();
        String manufacturer = android.os.Build.MANUFACTURER;
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        RequestParams params = new RequestParams();
        // Reads the language saved in onCreate, which is overwritten whenever the server reports a
        // different language.
        params.put("request_lang",pref.getString("lang",""));
        params.put("device_manufacturer",manufacturer);
        // The celebrity ID comes from a string resource, so the request does not depend on earlier
        // responses.
        params.put("id",getResources().getString(R.string.CELEBRITY_DATABASE_ID));
        params.put("unique_device_id",android_id);
        params.put("version_code",""+getAppVersion(MainActivity.this));
        Log.i("STATUSS",getAppVersion(MainActivity.this)+" param version_code");

        client.get("http://appmaker.example/dashboard/v1/app_settings.php", params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Cached copies of the response go to the separate singletonSP preferences file.
                final SharedPreferences singletonSP = getSharedPreferences("singletonSP", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = singletonSP.edit();
                try {

                    // Terms
                    editor.putString("terms",response.optString("terms"));
                    editor.commit();

                    // Test Device Settings
                    SingleTon.is_test_device = response.optBoolean("is_test_device", false);
                    Log.w("is_test_device", "" + SingleTon.is_test_device);
                    editor.putBoolean("is_test_device",SingleTon.is_test_device);
                    editor.commit();

                    Gson gson = new Gson();
                    // Parsed with Gson from the same terms string that was cached above.
                    SingleTon.terms = gson.fromJson(response.optString("terms"),Terms.class);
                    // If the device saved "en" but the server's terms say "ar", the preference
                    // becomes "ar", and the next request_lang sends "ar".
                    if (!SingleTon.terms.language.equals(pref.getString("lang", ""))) {
                        editor2.putString("lang", SingleTon.terms.language);
                        editor2.commit();
                    }

                    // The help URL is built only while the faulty_phone preference is absent.
                    // goToMainApp writes that key once the page is shown, so later runs skip it.
                    // Brand, language and app name are URI-encoded.
                    if (response.has("faulty_phone")) {
                        if(!pref.contains("faulty_phone")) {
                            show_faulty_url = "http://appmaker.example/help/enable_notification.php?phone=" + Uri.encode(response.getJSONObject("faulty_phone").optString("brand")) + "&lang=" + Uri.encode(response.getJSONObject("faulty_phone").optString("lang")) + "&app=" + Uri.encode(getResources().getString(R.string.app_name));
                        }
                    }

                    Log.w("STATUSS",SingleTon.terms.toString());

                    //THE APPLICATION SETTINGS FOR FACEBOOK AND INSTAGRAM
                    JSONArray jsonArray = response.getJSONArray("settings");
                    // Each settings entry overwrites the same SingleTon fields, so the last entry
                    // wins. getString and getInt throw if a key is missing.
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject j = jsonArray.getJSONObject(index);
                        SingleTon.clientSettings.facebook_app_token = j.getString("facebook_app_token");
                        SingleTon.clientSettings.facebook_app_id = j.getString("facebook_app_id");
                        SingleTon.clientSettings.instagram_app_id = j.getString("instagram_app_id");
                        editor.putString("app_settings",j.toString());
                        editor.commit();
                        force_update=j.getInt("force_update");
                        current_version=j.getInt("current_version");

                        // celebrity information
                        JSONArray jsonArrayUser = response.getJSONArray("user");
                        for(int index2 = 0 ; index2< jsonArrayUser.length(); index2++) {
                            JSONObject j2 = jsonArrayUser.getJSONObject(index2);
                            SingleTon.celebrity.celebrity_database_id = j2.getString("hashed_id");
                            SingleTon.celebrity.unique_app_identifier = j2.getString("unique_app_identifier");
                            SingleTon.celebrity.splash_screen_image = j2.getString("splash_screen_image");
                            SingleTon.celebrity.menu_header_image = j2.getString("menu_header_image");
                            SingleTon.celebrity.facebook_id = j2.getString("facebook_id");
                            SingleTon.celebrity.instagram_id = j2.getString("instagram_id");
                            SingleTon.celebrity.name = j2.getString("name");
                            SingleTon.celebrity.username = j2.getString("username");
                            SingleTon.celebrity.status = j2.getString("status");
                            // Only the exact string "1" enables the network; "0", "true" or any
                            // other value leaves it disabled.
                            if("1".equals(j2.getString("facebook"))) {
                                SingleTon.celebrity.hasFacebook = true;
                            } else {
                                SingleTon.celebrity.hasFacebook = false;
                            }

                            if("1".equals(j2.getString("instagram"))) {
                                SingleTon.celebrity.hasInstagram = true;
                            } else {
                                SingleTon.celebrity.hasInstagram = false;
                            }

                            // Always false here, whatever the response holds.
                            SingleTon.celebrity.hasYoutube = false;
                            // optString yields an empty string for absent keys instead of
                            // throwing.
                            SingleTon.celebrity.email = j2.optString("email");
                            SingleTon.admob_app_id = j2.optString("admob_personal_id");
                            SingleTon.analytics_property_id = j2.optString("analytics_property_id");

                            editor.putString("getCelebrity", j2.toString());
                            editor.commit();
                            // A Blocked status shows a dialog that cannot be cancelled. Its only
                            // button closes the app, so the splash and registration flow never
                            // starts.
                            if (SingleTon.celebrity.status.equals("Blocked")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        MainActivity.this, 4);

                                builder.setMessage(SingleTon.terms.app_is_blocked_message)
                                        .setTitle("Appmaker")
                                        .setCancelable(false)
                                        .setPositiveButton(SingleTon.terms.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        finish();
                                                        // Ends the process after finishing the activity, so
                                                        // no other activity stays running.
                                                        System.exit(0);
                                                    }
                                                });

                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                ImageView imageView = (ImageView) findViewById(R.id.splash);

                                // The placeholder shows until the splash image arrives. Both
                                // Picasso callbacks continue the startup chain.
                                Picasso.with(MainActivity.this)
                                        .load("http://appmaker.example/dashboard/agent/uploads/" + SingleTon.celebrity.splash_screen_image)
                                        .placeholder(R.drawable.placeholder)
                                        .into(imageView,new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // The Handler posts to the main thread; the 600 ms
                                                // delay keeps the loaded splash image on screen
                                                // before moving on.
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(checkPlayServices()) {
                                                            gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                                                            regid = getRegistrationId(context);
                                                            // An empty ID leads to registration, which reaches
                                                            // the update check through registerInstallation. A
                                                            // stored ID goes to the update check directly.
                                                            if(regid.isEmpty()) {
                                                                Log.w("STATUSS","registerInBackground");
                                                                registerInBackground();
                                                            } else {
                                                                Log.w("STATUSS","Already registered "+regid);
                                                                checkForUpdates(current_version,force_update);
                                                            }
                                                        } else {
                                                            Log.w("STATUS","GOOGLE PLAY NOT AVAILABLE");
                                                        }
                                                    }
                                                },600);
                                            }

                                            @Override
                                            public void onError() {
                                                // When the image fails to load, the same checks run
                                                // at once, without the delay.
                                                if(checkPlayServices()) {
                                                    gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                                                    regid = getRegistrationId(context);
                                                    if(regid.isEmpty()) {
                                                        registerInBackground();
                                                    } else {
                                                        checkForUpdates(current_version,force_update);
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }


                } catch(JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] header, JSONArray jsonArray) {
                // An array reply is not usable settings data, so only a toast is shown and startup
                // stops.
                Toast.makeText(getApplicationContext(), "Data not available", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Relies on SingleTon.terms being filled before this point, because the message
                // text comes from it.
                Toast.makeText(getApplicationContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Toast.makeText(getApplicationContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Compares the installed versionCode with the server's current version. With 14 installed and
     * current 14, goToMainApp runs. With 12 installed, an update dialog appears, and force_update
     * 1 makes its second button close the app.
     */
    public void checkForUpdates(int currentVersion,final int force_update) {
        int appVersion = getAppVersion(context);

        if(appVersion>=currentVersion) {
            goToMainApp();
        } else {
            new AlertDialog.Builder(MainActivity.this,4)
                    .setTitle(SingleTon.terms.update_available)
                    .setCancelable(false)
                    .setMessage(SingleTon.terms.app_update_message)
                    .setPositiveButton(SingleTon.terms.update_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            final AsyncHttpClient client = new AsyncHttpClient();
                            // The store package name is built from unique_app_identifier.
                            final String storeURL="https://play.google.com/store/apps/details?id=asia." + SingleTon.celebrity.unique_app_identifier +".appmaker";
                            // Falls back to the direct APK download when the store page cannot be reached
                            client.get(storeURL, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // A reachable store page is opened through whatever app
                                    // handles ACTION_VIEW.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeURL));
                                    startActivity(browserIntent);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // The download link is built from the same
                                    // unique_app_identifier.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appmaker.example/downloads/apps/android/" + SingleTon.celebrity.unique_app_identifier+".apk"));
                                    startActivity(browserIntent);
                                }

                                @Override
                                public void onRetry(int retryNo) {

                                }
                            });



                        }
                    })
                    .setNegativeButton(SingleTon.terms.later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the value 1 forces an exit; any other value lets the user
                            // continue to the main screen.
                            if (force_update == 1) {
                                finish();
                                System.exit(0);
                            } else {
                                goToMainApp();
                            }

                        }
                    })
                    .show();
        }
    }

    /**
     * Opens the main screen. It first shows the device help page when checkForSettings built a URL
     * for it.
     */
    public void goToMainApp() {
        Log.w("STATUSS"," goToMainApp");
        if(!show_faulty_url.isEmpty())  {
            Log.w("STATUSS"," !show_faulty_url.isEmpty() IF");
            // The WebView loads off screen and is placed in a dialog only once a page has finished
            // loading.
            final WebView wv = new WebView(this);
            wv.loadUrl(show_faulty_url);
            wv.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true after loading the URL here keeps redirects and links inside
                    // this WebView.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i("STATUSS", "DONE");
                    // a redirect finishes more than one page: the dialog already holds the web view
                    if (wv.getParent() != null) {
                        return;
                    }
                    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    final SharedPreferences.Editor editor2 = pref.edit();
                    // Recording that the page was shown stops checkForSettings from building the
                    // URL on later runs.
                    editor2.putInt("faulty_phone", 1);
                    editor2.commit();
                    new AlertDialog.Builder(MainActivity.this, 4)
                            .setTitle("")
                            .setCancelable(false)
                            .setView(wv)
                            .setPositiveButton(SingleTon.terms.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flags are set and the main screen opens only when the
                                    // user confirms the dialog.
                                    SingleTon.AppIsOn = true;
                                    SingleTon.isInitialized = true;
                                    Intent intent = new Intent(MainActivity.this, CustomDrawerHeader.class);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            });
            wv.setVerticalScrollBarEnabled(false);
        } else {
            Log.w("STATUSS"," !show_faulty_url.isEmpty() ELSE");
            // Same flags and target as the dialog path, but without any help page.
            SingleTon.AppIsOn = true;
            SingleTon.isInitialized = true;
            Intent intent = new Intent(this, CustomDrawerHeader.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the superclass, including any coming back from the Play services
        // dialog.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, each time the activity comes to the
        // foreground.
        nMgr.cancelAll();
    }

}
