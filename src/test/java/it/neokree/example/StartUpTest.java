package it.neokree.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.webkit.WebView;

import it.neokree.example.light.CustomDrawerHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * The Robolectric application, which shares preferences and settings with the activities the
     * tests build.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Implements(WebView.class)
    public static class HelpWebView extends ShadowWebView {
        static WebView last;
        @RealObject WebView real;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            // The real shadow still records the URL, which getLastLoadedUrl later returns.
            super.loadUrl(url);
            if (url.startsWith("http://appmaker.example/")) { // the ad library loads pages of its own
                last = real;
            }
        }
    }

    /**
     * Clears the static SingleTon fields so that a test sees only what its own start stores.
     */
    @Before
    public void freshProcess() {
        SingleTon.celebrity = new Celebrity();
        SingleTon.clientSettings = new ClientSettings();
        SingleTon.terms = new Terms();
        SingleTon.is_test_device = false;
    }

    /**
     * Returns the first request-log line containing path, or "" when none does. An assertion on a
     * missing request then fails with an empty message instead of a NullPointerException.
     */
    private static String line(String log, String path) {
        for (String l : log.split("\n")) {
            if (l.contains(path)) {
                return l;
            }
        }
        return "";
    }

    /**
     * Runs MainActivity through create, start and resume without launching the activity it starts,
     * so each test can inspect or follow that intent itself.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits, for up to the 20 s allowed by waitUntil, until the latest AlertDialog exists and is
     * showing, then returns it.
     */
    private static AlertDialog dialog() throws Exception {
        StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // J1
    @Test
    public void firstStartStoresSettingsRegistersAndOpensMainScreen() throws Exception {
        // A fixed ANDROID_ID makes the unique_device_id sent to the dashboard predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "stubtestdevice01");
        StandIns.start();
        int seen = StandIns.requests().length();
        assertTrue(StandIns.startApp() instanceof CustomDrawerHeader);
        String log = StandIns.requests().substring(seen);

        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("lang", null));
        String settings = line(log, "GET appmaker.example /dashboard/v1/app_settings.php?");
        for (String param : new String[] {"request_lang=en", "device_manufacturer=robolectric", "id=c0ffee42",
                "unique_device_id=stubtestdevice01", "version_code=1"}) {
            assertTrue(settings, settings.contains(param));
        }

        // Settings survive a restart through these JSON strings in "singletonSP"; the restart
        // tests below depend on them.
        SharedPreferences stored = app.getSharedPreferences("singletonSP", Context.MODE_PRIVATE);
        assertTrue(stored.getString("terms", "").contains("\"no_internet_message\""));
        assertTrue(stored.getString("app_settings", "").contains("igsampleclient01"));
        assertTrue(stored.getString("getCelebrity", "").contains("Lena Sample"));
        assertTrue(stored.getBoolean("is_test_device", false));
        assertEquals("Lena Sample", SingleTon.celebrity.name);
        assertEquals("sampleuser", SingleTon.celebrity.unique_app_identifier);
        assertEquals("Feed", SingleTon.terms.feed);
        assertEquals("igsampleclient01", SingleTon.clientSettings.instagram_app_id);
        assertTrue(SingleTon.is_test_device);

        // GCM state sits in a preferences file named after the package. The stored appVersion of 1
        // matches the version_code sent above.
        SharedPreferences gcm = app.getSharedPreferences("it.neokree.example", Context.MODE_PRIVATE);
        String regId = gcm.getString("registration_id", "");
        assertFalse(regId.isEmpty());
        assertEquals(1, gcm.getInt("appVersion", 0));
        String install = line(log, "/dashboard/v1/registerInstallation.php?");
        // The installation is registered with the same GCM id that was stored locally.
        assertTrue(install, install.contains("device_id=" + regId) && install.contains("celebrity_id=c0ffee42"));
    }

    // J1 mistakes
    @Test
    public void dashboardDownOrWrongShapeShowsToasts() throws Exception {
        // A full start first, so the server is up and a prior session exists before the dashboard
        // is broken.
        StandIns.startApp();
        // Turning "apps":[ into "apps":[[ makes the first app entry an array instead of an object.
        // The dashboard parse fails and the generic connection toast appears.
        try (AutoCloseable down = StandIns.edit("dashboard.json", "\"apps\":[", "\"apps\":[[")) {
            MainActivity splash = start();
            StandIns.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Something went wrong, please check your internet connection.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
        // Without this reset, the wait below would see the earlier toast and pass at once.
        ShadowToast.reset();
        // With the hashed_id changed, the app's own id c0ffee42 is no longer among the listed
        // apps, which gives the "Data not available" toast.
        try (AutoCloseable unknown = StandIns.edit("dashboard.json", "\"hashed_id\":\"c0ffee42\"", "\"hashed_id\":\"0ther\"")) {
            start();
            StandIns.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Data not available", ShadowToast.getTextOfLatestToast());
        }
    }

    // J2
    @Test
    public void blockedAppShowsBlockedDialogInsteadOfMainScreen() throws Exception {
        StandIns.start();
        try (AutoCloseable blocked = StandIns.edit("dashboard.json", "\"status\":\"Active\"", "\"status\":\"Blocked\"")) {
            MainActivity splash = start();
            AlertDialog dialog = dialog();
            assertEquals("This app is not available at the moment.", shadowOf(dialog).getMessage().toString());
            assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            // A blocked app must stop on the dialog and never start the main screen.
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    // J3
    @Test
    public void newerVersionOffersStorePageApkOrLater() throws Exception {
        StandIns.start();
        // The served current_version 2 is above the app's version_code 1, which triggers the
        // update dialog.
        try (AutoCloseable newer = StandIns.edit("dashboard.json", "\"current_version\":1", "\"current_version\":2")) {
            MainActivity splash = start();
            AlertDialog dialog = dialog();
            assertEquals("A new version of the app is available. Please update to keep using it.",
                    shadowOf(dialog).getMessage().toString());
            assertEquals("Update available", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent store = StandIns.nextStarted(splash);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=asia.sampleuser.appmaker", store.getDataString());

            try (AutoCloseable unpublished = StandIns.edit("store.json", "asia.sampleuser.appmaker", "asia.other.appmaker")) {
                splash = start();
                dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                Intent apk = StandIns.nextStarted(splash);
                assertEquals(Intent.ACTION_VIEW, apk.getAction());
                assertEquals("https://appmaker.example/downloads/apps/android/sampleuser.apk", apk.getDataString());
            }

            // Still inside the outer edit, so the dialog appears again. The negative button skips
            // the update and opens the main screen.
            splash = start();
            dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertEquals(CustomDrawerHeader.class.getName(), StandIns.nextStarted(splash).getComponent().getClassName());
        }
    }

    // J4
    @Test
    @Config(shadows = HelpWebView.class)
    public void faultyPhoneGetsHelpPageThenMainScreen() throws Exception {
        // This manufacturer is treated as a faulty phone, so the splash loads a help page for it
        // before moving on.
        ShadowBuild.setManufacturer("Xiaomi");
        HelpWebView.last = null;
        StandIns.start();
        MainActivity splash = start();
        StandIns.waitUntil(() -> HelpWebView.last != null);
        WebView page = HelpWebView.last;
        assertEquals("http://appmaker.example/help/enable_notification.php?phone=Xiaomi&lang=en&app=Fanpage",
                shadowOf(page).getLastLoadedUrl());
        // Nothing is stored and no activity starts while the help page is still loading.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("faulty_phone"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Calling onPageFinished by hand stands in for the page completing. It stores faulty_phone
        // = 1 and shows the same WebView inside a dialog.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("faulty_phone", 0));
        AlertDialog dialog = dialog();
        assertSame(page, shadowOf(dialog).getView());
        // A second finish event must not open a second dialog, so the latest dialog is still the
        // same object.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl()); // after a redirect
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(CustomDrawerHeader.class.getName(), StandIns.nextStarted(splash).getComponent().getClassName());
    }

    // J5
    @Test
    public void restartRestoresStoredSettingsAndRefreshShowsBlock() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "stubtestdevice01");
        // The first start stores settings with status Active. The edit then blocks the app only on
        // the server side, so the two sources differ.
        StandIns.startApp();
        try (AutoCloseable blocked = StandIns.edit("dashboard.json", "\"status\":\"Active\"", "\"status\":\"Blocked\"")) {
            int seen = StandIns.requests().length();
            // Nulling the private static singleton along with the fields makes getInstance behave
            // as in a new process.
            ReflectionHelpers.setStaticField(SingleTon.class, "singleton", null);
            freshProcess();

            // getInstance first restores the stored values, so status is still the stored
            // "Active". Its refresh then fetches "Blocked" and shows the dialog.
            SingleTon.getInstance(app);
            assertEquals("Lena Sample", SingleTon.celebrity.name);
            assertEquals("Active", SingleTon.celebrity.status);
            assertEquals("100000000000001|stubappsecret", SingleTon.clientSettings.facebook_app_token);
            assertEquals("Feed", SingleTon.terms.feed);
            assertTrue(SingleTon.is_test_device);

            AlertDialog dialog = dialog();
            assertEquals("This app is not available at the moment.", shadowOf(dialog).getMessage().toString());
            assertEquals("Blocked", SingleTon.celebrity.status);
            // The refresh request in the log is the one addressed to fanpage-dashboard.example,
            // carrying the app id and the device id.
            String refresh = line(StandIns.requests().substring(seen), "GET fanpage-dashboard.example /dashboard/v1/app_settings.php?");
            assertTrue(refresh, refresh.contains("id=c0ffee42") && refresh.contains("unique_device_id=stubtestdevice01"));
        }
    }

    // J5 with SingleTon as the application: its onCreate sets the singleton, the first getInstance still restores
    @Test
    @Config(application = SingleTon.class)
    public void singletonAsApplicationRestoresStoredSettings() {
        // The preferences are written before getInstance because the singleton already exists as
        // the application object. The test checks that the first getInstance still restores from
        // them and sets isInitialized.
        SingleTon.isInitialized = false;
        app.getSharedPreferences("singletonSP", Context.MODE_PRIVATE).edit()
                .putString("getCelebrity", "{\"hashed_id\":\"c0ffee42\",\"unique_app_identifier\":\"sampleuser\",\"splash_screen_image\":\"s\","
                        + "\"menu_header_image\":\"m\",\"facebook_id\":\"1\",\"instagram_id\":\"2\",\"name\":\"Lena Sample\",\"username\":\"l\","
                        + "\"status\":\"Active\",\"facebook\":\"1\",\"instagram\":\"1\"}")
                .putString("app_settings", "{\"facebook_app_token\":\"t\",\"facebook_app_id\":\"a\",\"instagram_app_id\":\"i\"}")
                .putString("terms", "{\"feed\":\"Feed\"}").commit();
        SingleTon.getInstance(app);
        assertTrue(app instanceof SingleTon);
        assertEquals("Lena Sample", SingleTon.celebrity.name);
        assertEquals("Feed", SingleTon.terms.feed);
        assertTrue(SingleTon.isInitialized);
    }
}
