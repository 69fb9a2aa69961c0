/*
 * Builds a settings screen in code on top of the preferences inflated from an XML resource. It
 * adds a general category with a Facebook login toggle and a language picker, and an about
 * category with the app version and a third-party licence dialog. The language list starts
 * disabled and is filled asynchronously by setListPreferenceData from a JSON endpoint; picking a
 * known language restarts MainActivity in a fresh task. An AccessTokenTracker created in onCreate
 * keeps the Facebook item's title in step with login state and is stopped in onDestroy. Visible
 * titles come from the shared SingleTon.terms strings.
 */
package it.neokree.example;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although named like an activity, this is a PreferenceFragment, so it needs a hosting activity;
 * getActivity() is used for login, restart, the version lookup and the licence dialog.
 */
public class MyPreferenceActivity extends PreferenceFragment {

    /**
     * Assigned in onCreate and used in onDestroy, so onDestroy depends on onCreate having run
     * first.
     */
    private AccessTokenTracker accessTokenTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Load the preferences from an XML resource
        super.onCreate(savedInstanceState);
        // Everything built below is appended to the same root screen after whatever this XML
        // resource declares.
        addPreferencesFromResource(R.xml.settings_pref);
        final PreferenceScreen screen = getPreferenceScreen();

        // A category is attached to the screen before it gets children; its items are added only
        // near the end of onCreate.
        PreferenceCategory general = new PreferenceCategory(screen.getContext());
        general.setTitle(SingleTon.terms.general);
        screen.addPreference(general);

        final Preference fb = new Preference(screen.getContext());
        // The title reflects login state at creation time only; the tracker below updates it on
        // later changes.
        if (AccessToken.getCurrentAccessToken() != null) {
            fb.setTitle(SingleTon.terms.logout_facebook);
        } else {
            fb.setTitle(SingleTon.terms.connect_facebook);
        }

        fb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Login state is re-read on every click instead of cached, so the item acts on the
                // current token even if it changed since the title was set.
                if (AccessToken.getCurrentAccessToken() != null) {
                    Log.w("STATUSS", "logout");
                    LoginManager.getInstance().logOut();

                } else {
                    // Only the email read permission is requested; this screen's title changes
                    // through the token tracker, not through this listener.
                    LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("email"));

                }
                // Returning false marks the click as not consumed, so default preference click
                // handling still runs.
                return false;
            }
        });

        // Using Access Token Tracker to update the view (login/logout)
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                       AccessToken currentAccessToken) {
                // A null current token (after logout) shows the connect title; any token shows the
                // logout title.
                if (AccessToken.getCurrentAccessToken() == null) {
                    fb.setTitle(SingleTon.terms.connect_facebook);
                } else {
                    fb.setTitle(SingleTon.terms.logout_facebook);
                }
            }
        };


//        create listpreference


        final ListPreference listPreference = new ListPreference(screen.getContext());
        listPreference.setTitle(SingleTon.terms.select_language);
        // The key lang is where the selected language code is persisted.
        listPreference.setKey("lang");
        listPreference.setSummary(SingleTon.terms.loading);

        // Kept disabled with the loading summary until the request supplies entries; any failure
        // leaves it in this state.
        listPreference.setEnabled(false);

        setListPreferenceData(listPreference);

        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // findIndexOfValue gives -1 when the value is not among the loaded entry values,
                // so only a known code triggers a restart.
                int index = listPreference.findIndexOfValue(newValue.toString());
                if (index != -1) {
                    Intent newIntent = new Intent(getActivity(), MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the existing back stack, so the app
                    // restarts with a fresh MainActivity as its only screen.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(newIntent);
                }

                // Returning true lets the ListPreference store the new value under lang, whether
                // or not a restart was started.
                return true;
            }
        });


        // The login item comes before the language picker within the general category.
        general.addPreference(fb);
        general.addPreference(listPreference);


        PreferenceCategory about = new PreferenceCategory(screen.getContext());
        about.setTitle(SingleTon.terms.about);
        screen.addPreference(about);

        // Stays empty if the package lookup fails, so the version row then shows a blank summary.
        String version = "";
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        final Preference ab = new Preference(screen.getContext());
        ab.setTitle(SingleTon.terms.version);
        ab.setSummary(version);

        final Preference notices = new Preference(screen.getContext());
        notices.setTitle(SingleTon.terms.notices);

        notices.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // This local list shadows the notices Preference and is rebuilt on every click.
                final Notices notices = new Notices();
                notices.addNotice(new Notice("Iconify", "http://joanzapata.com/android-iconify", "Copyright Joan Zapata", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("NineOldAndroids", "http://nineoldandroids.com", "Copyright Jake Wharton", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Picasso", "http://square.github.io/picasso/", "Copyright Square, Inc", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Android-Universal-Image-Loader", "https://github.com/nostra13/Android-Universal-Image-Loader", "Copyright 2011-2015 Sergey Tarasevich", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("MaterialNavigationDrawer", "https://github.com/neokree/MaterialNavigationDrawer", "", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("ContextMenu", "https://github.com/Yalantis/Context-Menu.Android", "Copyright Yalantis", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Asynchronous Http", "http://loopj.com", "Copyright 2011-2014 James Smith", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("google-gson", "https://code.google.com/p/google-gson/", "Copyright (c) 2008-2009 Google Inc.", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("SuperListview", "https://github.com/dommerq/SuperListview", "Copyright (c) 2014 Quentin Dommerc", new ApacheSoftwareLicense20()));

                notices.addNotice(new Notice("FloatingActionButton", "https://github.com/makovkastar/FloatingActionButton", "Copyright (c) 2014 Oleksandr Melnykov", new MITLicense()));

                notices.addNotice(new Notice("ImageViewTouch", "https://github.com/sephiroth74/ImageViewZoom", "Alessandro Crugnola", new MITLicense()));
                notices.addNotice(new Notice("BottomSheet", "http://soarcn.github.io/BottomSheet", "Copyright 2011, 2015 Kai Liao", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("okhttp", "http://square.github.io/okhttp/", "Copyright 2014 Square, Inc", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("AndroidStaggeredGrid", "https://github.com/etsy/AndroidStaggeredGrid", "Copyright (c) 2013 Etsy", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("ExpandableTextView", "https://github.com/Manabu-GT/ExpandableTextView", "Copyright 2014 Manabu Shimobe", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Android-TextView-LinkBuilder", "https://github.com/klinker24/Android-TextView-LinkBuilder", "Copyright 2015 Luke Klinker", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("android-segmented-control", "https://github.com/hoang8f/android-segmented-control", "Copyright (c) 2014 Le Van Hoang", new MITLicense()));
                notices.addNotice(new Notice("android-saripaar", "https://github.com/ragunathjawahar/android-saripaar", "Copyright 2012 - 2015 Mobs & Geeks", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("ViewPagerIndicator", "http://viewpagerindicator.com", "Copyright 2012 Jake Wharton\nCopyright 2011 Patrik \u00c5kerfeldt\nCopyright 2011 Francisco Figueiredo Jr.", new ApacheSoftwareLicense20()));


                // setIncludeOwnLicense(true) adds the licence dialog library's own notice to the
                // listed ones.
                new LicensesDialog.Builder(getActivity())
                        .setNotices(notices)
                        .setIncludeOwnLicense(true)
                        .build()
                        .show();


                // Returning false leaves the click unconsumed, as with the Facebook item.
                return false;
            }
        });


        about.addPreference(ab);
        about.addPreference(notices);

    }

    /**
     * Fetches the language list with one asynchronous GET; lp is filled in the callbacks, which
     * run after onCreate has returned.
     */
    protected void setListPreferenceData(final ListPreference lp) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://api.example/dashboard/v1/get_langs.php", new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                JSONArray jsonArray;
                try {
                    // Expects a top-level object holding a data array; a missing key or a
                    // malformed element throws JSONException, which is reported with the
                    // no-internet toast and leaves the list disabled.
                    jsonArray = response.getJSONArray("data");

                    List<String> entriesList, valuesList;
                    entriesList = new ArrayList<String>();
                    valuesList = new ArrayList<String>();

                    // Builds two parallel lists where index i of entries is a display name and
                    // index i of values its code, e.g. an element with language "en" and
                    // language_name "English" shows English and stores en.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        String lang = j.getString("language");
                        String lang_n = j.getString("language_name");
                        valuesList.add(lang);
                        entriesList.add(lang_n);
                    }


                    // ListPreference takes CharSequence arrays, and entries and entry values must
                    // have the same length, which the shared loop ensures.
                    CharSequence[] entries = entriesList.toArray(new CharSequence[entriesList.size()]);
                    CharSequence[] entryValues = valuesList.toArray(new CharSequence[valuesList.size()]);


                    lp.setEntries(entries);
                    lp.setEntryValues(entryValues);
                    // With %s, ListPreference shows the selected entry's display name in place of
                    // the loading text.
                    lp.setSummary("%s");
                    // Enabled only after entries exist, so the dialog never opens empty.
                    lp.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(lp.getContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
                }


            }

            // A response whose top level is an array is ignored, leaving the preference disabled
            // with its loading summary.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure with a JSON object body shows the no-internet toast, and the
                // preference stays disabled.
                Toast.makeText(lp.getContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // A failure with a JSON array body is treated the same way as one with an object
                // body.
                Toast.makeText(lp.getContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
            }

        });

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Stops token-change callbacks so they no longer retitle the fb preference after the
        // fragment is destroyed.
        accessTokenTracker.stopTracking();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Replaces the default layout; the custom layout must still contain the list view that
        // PreferenceFragment expects (android.R.id.list).
        return inflater.inflate(R.layout.activity_settings, container, false);
    }


}
