/*
 * Keeps app-wide state in static fields of an Application subclass: the celebrity profile, client
 * settings, localized Terms and the test-device flag. getInstance loads these once from the
 * private "singletonSP" preferences. When all three cached JSON entries exist, that load starts an
 * asynchronous GET whose success handler overwrites the same statics and rewrites the cache, so
 * later launches start from the newest server data. The remaining static helpers turn Unix-second
 * or formatted timestamps into Date objects or relative phrases built from the Terms strings,
 * group digits with commas, and hex-encode MD5 digests.
 */
package it.neokree.example;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleTon extends Application{

    // Strings below are accessible using SingleTon.<name of variable>
    public static String somevalue = "Hello from application singleton!";

    /**
     * One list instance for the whole process, so code that adds posts and code that pages through
     * them see the same contents.
     */
    public static ArrayList<PhotoClass> postsForViewPager = new ArrayList<PhotoClass>();

    /**
     * Set either by onCreate when Android builds the application or lazily by getInstance, which
     * only constructs a new one while this is still null.
     */
    private static SingleTon singleton = null;

    public static String facebookNextPage;
    public static String instagramNextPage;

    /**
     * Both are read with optString from the celebrity JSON, so a missing key leaves an empty
     * string rather than failing the load.
     */
    public static String admob_app_id;
    public static String analytics_property_id;

    /**
     * Guards the loading step in getInstance and is set true after the first load whatever
     * prepareSingletonFromSharedPreferences returned, so later calls do not retry a failed load.
     */
    public static boolean isInitialized = false;

    /**
     * Mirrored under the key is_test_device in the singletonSP preferences: it is read from there
     * at load time, then replaced by the server value.
     */
    public static boolean is_test_device;

    /**
     * The celebrity and clientSettings objects are updated field by field in place, while terms is
     * swapped for a fresh Gson-built object, so code holding an old Terms reference keeps the old
     * strings.
     */
    public static ClientSettings clientSettings = new ClientSettings();
    public static Celebrity celebrity = new Celebrity();
    public static Terms terms = new Terms();
    public static boolean AppIsOn;

    /*
    Returns the singleton, loading the stored settings on the first call.
     */
    public static SingleTon getInstance(Context context) {
        Log.w("INSIDEST STATUSSS", "inside singleton");
        // Loading still runs while isInitialized is false even if onCreate already set the
        // instance, so the Application object created by Android is reused rather than replaced.
        if (singleton == null || !isInitialized) {
            Log.w("INSIDEST STATUSSS", "singleton is null");
            if (singleton == null) {
                // set by onCreate when SingleTon is the application
                singleton = new SingleTon();
            }
            prepareSingletonFromSharedPreferences(context);
            AppIsOn = true;
            isInitialized = true;
        }
        singleton.singleton_context = context;

        return singleton;
    }

    // context of the last caller of getInstance()
    Context singleton_context;

    //default constructor for singleton
    public SingleTon() {
        Log.i("INSIDEST STATUSSS", "instantiating");
    }

    /**
     * Seconds are scaled to milliseconds, written with the shared pattern, read back in the
     * default zone, then passed to timeAgoInWords. A non-numeric input throws
     * NumberFormatException, which is not caught here; only a ParseException yields the empty
     * string.
     */
    public static String convertUnixTimeInAgo(String fb_unix_time){
        String m = "";
        try {
            long unix = Long.parseLong(fb_unix_time);
            Date d = new Date(unix * 1000L); // your UTC time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");
            String conv_value = sdf.format(d);
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS").parse(conv_value);
            conv_value = timeAgoInWords(date);
            m = conv_value;
        } catch (ParseException pe) {
            System.out.println("Parse Exception : " + pe);

        }
        return m;
    }

    /**
     * Expects text in the yyyy-MM-dd'T'HH:mm:ss+SSSS pattern, shifts it by the device zone offset
     * through GetLocalDateStringFromUTCString and renders it with timeAgoInWords; returns the
     * empty string if the shifted text fails to parse.
     */
    public static String convertTimeInAgo(String utc_date){
        String m = "";
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS").parse(GetLocalDateStringFromUTCString(utc_date));
            String conv_value = timeAgoInWords(date);
            m = conv_value;
        } catch (ParseException pe) {
            System.out.println("Parse Exception : " + pe);

        }
        return m;
    }

    /**
     * Parses the text as local wall-clock time, then adds the zone's raw offset plus DST savings
     * when the current moment, not the parsed one, is in daylight time. With a raw offset of +2
     * hours and no DST, 10:00:00 comes back as 12:00:00. An unparsable input leaves when at 0, so
     * the result is the epoch shifted by the offset rather than an error.
     */
    public static String GetLocalDateStringFromUTCString(String utcLongDateTime) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");

        long when =0;
        try {
            when = dateFormat.parse(utcLongDateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TimeZone tz = TimeZone.getDefault();
        Date localDate = new Date(when + tz.getRawOffset() + (tz.inDaylightTime(new Date()) ? tz.getDSTSavings() : 0));

        return dateFormat.format(localDate);
    }

    /**
     * Buckets the elapsed whole minutes between from and now. The ranges overlap at 1 and the
     * earlier branch wins, so 1 minute still reads as less than a minute. For example, 150 minutes
     * gives 150/60 = 2 hours, 4320 gives 3 days, 129600/43200 gives 3 months, and 1051200 gives 2
     * years. A future date makes the distance negative, skips every range and lands in the years
     * branch as 0.
     */
    public static String timeAgoInWords(Date from) {
        Date now = new Date();
        // Integer division truncates, so 119 seconds count as 1 minute.
        long distanceInMinutes = ((now.getTime() - from.getTime() ) / (60 * 1000));
        long distanceInYears = distanceInMinutes / 525600;
        String m = "";
        if(( 0L <= distanceInMinutes && distanceInMinutes <=1L)){
            m = terms.less_than_minute_ago;
        } else if(( 1L <= distanceInMinutes && distanceInMinutes <=59L)){
            m = distanceInMinutes + " " + terms.minutes_ago;
        } else if(( 60L <= distanceInMinutes && distanceInMinutes <=89L)){
            m = terms.about_one_hour_ago;
        } else if(( 90L <= distanceInMinutes && distanceInMinutes <=1439L)){
            m = distanceInMinutes/60L + " " + terms.hours_ago;
        } else if(( 1440L <= distanceInMinutes && distanceInMinutes <=2529L)){
            m = terms.one_day_ago;
        } else if(( 2530L <= distanceInMinutes && distanceInMinutes <=43199L)){
            m = distanceInMinutes/1440L + " " + terms.days_ago;
        } else if(( 43200L <= distanceInMinutes && distanceInMinutes <=86399L)){
            m = terms.one_month_ago;
        } else if(( 86400L <= distanceInMinutes && distanceInMinutes <=525599L)){
            m = distanceInMinutes/43200L + " " + terms.months_ago;
        } else {
            m = distanceInYears + " " + terms.years_ago;
        }
        return m;
    }

    /**
     * Performs the same seconds-to-milliseconds round trip as convertUnixTimeInAgo but returns the
     * Date itself, or null when the reparse throws ParseException.
     */
    public static Date convertUnixTime(String fb_unix_time){
        Date date = null;
        try {
            long unix = Long.parseLong(fb_unix_time);
            Date d = new Date(unix * 1000L); // your UTC time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");
            String conv_value = sdf.format(d);
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS").parse(conv_value);
        } catch (ParseException pe) {
            System.out.println("Parse Exception : " + pe);

        }
        return date;
    }

    /**
     * Date counterpart of convertTimeInAgo: returns the input shifted by the device zone offset,
     * or null when the shifted text fails to parse.
     */
    public static Date convertTime(String utc_date){
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS").parse(GetLocalDateStringFromUTCString(utc_date));
        } catch (ParseException pe) {
            System.out.println("Parse Exception : " + pe);

        }
        return date;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // assigning this singleton to static singleton object, this eases initialization
        singleton = this;

        Log.i("SINGLETONLOGNEW", "CREATED");
        // everything else is initialized on first call of getInstance()
    }

    /**
     * Null or empty input returns "0", and text that is not a whole number leaves strInputNumber
     * at 0 and also returns "0". The pattern groups by threes with the default locale's separator,
     * so "1234567" becomes "1,234,567" in an English locale.
     */
    public static String addCommas(String strInput) {
        DecimalFormat formatter;
        long strInputNumber = 0;
        String addedValue = "0";
        if (strInput != null && !strInput.equals("")) {
            try {
                strInputNumber = Long.parseLong(strInput);
            } catch (NumberFormatException nfe) {
//If parsing fails.
            }
            formatter = new DecimalFormat("#,###,###");
            addedValue = formatter.format(strInputNumber);
        }
        return addedValue;
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex characters,
     * or the empty string if the platform lacks MD5.
     */
    public final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending into long prefixes,
                // and the padding turns a byte such as 0x0a into "0a" rather than "a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    /**
     * Restores celebrity, clientSettings, terms and is_test_device from the private singletonSP
     * file, then starts the server refresh. Nothing loads and no refresh starts unless all three
     * JSON keys are cached, and that case still returns true. It returns false only on a
     * JSONException, which is raised when any field read with getString is absent.
     */
    public static Boolean prepareSingletonFromSharedPreferences(Context context){
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("singletonSP", Context.MODE_PRIVATE);
        boolean success = true;

        Log.w("INSIDEST STATUSSS", "prepareSingletonFromSharedPreferences");

        if(pref.contains("getCelebrity") && pref.contains("app_settings") && pref.contains("terms")){
            try {
                JSONObject j = new JSONObject(pref.getString("getCelebrity", null));
                celebrity.celebrity_database_id = j.getString("hashed_id");
                celebrity.unique_app_identifier = j.getString("unique_app_identifier");
                celebrity.splash_screen_image = j.getString("splash_screen_image");
                celebrity.menu_header_image = j.getString("menu_header_image");
                celebrity.facebook_id = j.getString("facebook_id");
                celebrity.instagram_id = j.getString("instagram_id");
                celebrity.name = j.getString("name");
                celebrity.username = j.getString("username");
                celebrity.status = j.getString("status");
                celebrity.hasFacebook = ("1".equals(j.getString("facebook")));
                celebrity.hasInstagram = ("1".equals(j.getString("instagram")));
                // Both loading paths set this to false unconditionally.
                celebrity.hasYoutube = false;
                celebrity.email = j.optString("email");
                admob_app_id = j.optString("admob_personal_id");
                analytics_property_id = j.optString("analytics_property_id");

                JSONObject k = new JSONObject(pref.getString("app_settings", null));
                clientSettings.facebook_app_token = k.getString("facebook_app_token");
                clientSettings.facebook_app_id = k.getString("facebook_app_id");
                clientSettings.instagram_app_id = k.getString("instagram_app_id");

                Gson gson = new Gson();
                terms = gson.fromJson(pref.getString("terms", null), Terms.class);

                is_test_device = pref.getBoolean("is_test_device", false);

                Log.w("is_test_device st", ""+is_test_device);

                // Runs only after a complete cached load, so a launch with an empty cache never
                // starts the refresh from here.
                prepareSingletonFromRemoteServerInBackground(context);

            } catch (JSONException e) {
                Log.w("STATUS IN SINGLETON", e.getMessage());
                e.printStackTrace();
                success = false;
            }

        } else {
            Log.w("STATUS IN SINGLETON", "pref is null");
        }


        return success;
    }

    /**
     * Sends a GET with the saved language, the device maker, the celebrity id resource, ANDROID_ID
     * and the version code, and returns before the reply arrives. The language comes from the
     * default preferences, a different file from singletonSP, and the handler writes to both.
     */
    public static void prepareSingletonFromRemoteServerInBackground(final Context context){
        Log.w("STATUSSS", "prepareSingletonFromRemoteServer called");
        AsyncHttpClient client = new AsyncHttpClient();

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor2 = pref.edit();

        String manufacturer = Build.MANUFACTURER;
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        RequestParams params = new RequestParams();
        params.put("request_lang", pref.getString("lang", ""));
        params.put("device_manufacturer", manufacturer);
        params.put("id", context.getResources().getString(R.string.CELEBRITY_DATABASE_ID));
        params.put("unique_device_id", android_id);
        params.put("version_code", "" + getAppVersion(context));
        Log.i("STATUSS", getAppVersion(context)+" param version_code");

        client.get("https://fanpage-dashboard.example/dashboard/v1/app_settings.php", params,  new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Each put is followed by its own commit, so a JSONException midway keeps every
                // entry committed before it.
                final SharedPreferences.Editor editor = context.getSharedPreferences("singletonSP", Context.MODE_PRIVATE).edit();
                try {
                    editor.putString("terms", response.optString("terms"));
                    editor.commit();

                    is_test_device = response.optBoolean("is_test_device", false);
                    Log.w("is_test_device", ""+is_test_device);
                    editor.putBoolean("is_test_device", is_test_device);
                    editor.commit();

                    Gson gson = new Gson();
                    terms = gson.fromJson(response.optString("terms"), Terms.class);

                    // Writes the server's language to the default preferences only when it
                    // differs, so the next request is sent with that language.
                    if(!terms.language.equals(pref.getString("lang", ""))){
                        editor2.putString("lang", terms.language);
                        editor2.commit();
                    }

                    JSONArray jsonArray = response.getJSONArray("settings");
                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject j = jsonArray.getJSONObject(k);
                        clientSettings.facebook_app_token = j.getString("facebook_app_token");
                        clientSettings.facebook_app_id = j.getString("facebook_app_id");
                        clientSettings.instagram_app_id = j.getString("instagram_app_id");
                        editor.putString("app_settings", j.toString());
                        editor.commit();

                        // The user array is walked again for every settings entry, so with two
                        // settings entries each user is applied and cached twice and the last user
                        // wins.
                        JSONArray jsonArrayUser = response.getJSONArray("user");

                        for (int r = 0; r < jsonArrayUser.length(); r++) {
                            JSONObject j2 = jsonArrayUser.getJSONObject(r);
                            celebrity.celebrity_database_id = j2.getString("hashed_id");
                            celebrity.splash_screen_image = j2.getString("splash_screen_image");
                            celebrity.menu_header_image = j2.getString("menu_header_image");
                            celebrity.facebook_id = j2.getString("facebook_id");
                            celebrity.instagram_id = j2.getString("instagram_id");
                            celebrity.name = j2.getString("name");
                            Log.w("STATUSSS", celebrity.name +" prepareSingletonFromRemoteServer");
                            celebrity.username = j2.getString("username");
                            celebrity.status = j2.getString("status");
                            celebrity.hasFacebook = ("1".equals(j2.getString("facebook")));
                            celebrity.hasInstagram = ("1".equals(j2.getString("instagram")));
                            celebrity.hasYoutube = false;
                            celebrity.email = j2.optString("email");
                            admob_app_id = j2.optString("admob_personal_id");
                            analytics_property_id = j2.optString("analytics_property_id");
                            editor.putString("getCelebrity", j2.toString());
                            editor.commit();
                            // Exact, case-sensitive match; a Blocked status shows a dialog that
                            // cannot be dismissed and whose only button ends the process through
                            // System.exit.
                            if(celebrity.status.equals("Blocked")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(context, 4);
                                builder.setMessage(terms.app_is_blocked_message)
                                        .setTitle("Fanpage")
                                        .setCancelable(false)
                                        .setPositiveButton(terms.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {
                                                        System.exit(0);
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }


            // Runs when the body is a JSON array instead of an object; nothing is updated and only
            // a toast is shown.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseBody) {
                Toast.makeText(context, "Data not available", Toast.LENGTH_LONG).show();
            }


            // Any failure, including an HTTP error with a JSON body, shows the no-internet text
            // from the current terms.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                Toast.makeText(context, terms.no_internet_message, Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                Toast.makeText(context, terms.no_internet_message, Toast.LENGTH_LONG).show();
            }

        });

    }

    /**
     * Returns the versionCode of the running package; a lookup failure is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.w("STATUSS", context.getPackageName()+" package name");
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}
