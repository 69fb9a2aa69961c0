/*
 * Robolectric tests of the main screen: the drawer header and its four sections, the settings
 * screen (Facebook connect and log out, version, notices, language with restart), settings when
 * dashboard.json has no terms, and the analytics screen hits read back from the log. Settings
 * lives in the platform fragment manager, while the other three sections use the support fragment
 * manager. The checks therefore look in both managers, and the main looper is idled after each
 * drawer click so the fragment transactions run before the container is read.
 */
package it.neokree.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import it.neokree.example.light.CustomDrawerHeader;
import it.neokree.example.mockedFragments.FragmentAlbums;
import it.neokree.example.mockedFragments.FragmentEvents;
import it.neokree.example.mockedFragments.FragmentFeed;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    // J6
    @Test
    public void drawerShowsCelebrityAndEachSectionOpensItsScreen() throws Exception {
        CustomDrawerHeader main = StandIns.startApp();
        assertEquals("Lena Sample", ((TextView) main.findViewById(R.id.drawer_name)).getText().toString());
        ImageView header = (ImageView) main.findViewById(R.id.drawer_image);
        // The header image has loaded once its drawable reports an intrinsic width of 160.
        StandIns.waitUntil(() -> header.getDrawable().getIntrinsicWidth() == 160);
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        assertEquals(4, drawer.getCount());
        assertEquals(Arrays.asList("Feed", "Albums", "Events", "Settings"),
                Arrays.asList(drawer.getItemAtPosition(0), drawer.getItemAtPosition(1), drawer.getItemAtPosition(2), drawer.getItemAtPosition(3)));
        // The feed is the section shown on start.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentFeed);
        Class<?>[] screens = {FragmentFeed.class, FragmentAlbums.class, FragmentEvents.class, MyPreferenceActivity.class};
        // Visits Albums, Events and Settings, then returns to Feed, so the last step checks the
        // switch back from the platform manager to the support manager.
        for (int i : new int[] {1, 2, 3, 0}) {
            drawer.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            // Index 3 is the only section held by the platform manager.
            Object shown = i == 3 ? main.getFragmentManager().findFragmentById(R.id.container)
                    : main.getSupportFragmentManager().findFragmentById(R.id.container);
            Object other = i == 3 ? main.getSupportFragmentManager().findFragmentById(R.id.container)
                    : main.getFragmentManager().findFragmentById(R.id.container);
            assertTrue(screens[i].isInstance(shown));
            // The container in the other manager must be empty, so the previous section's fragment
            // has been removed.
            assertNull(other);
            // The activity title follows the selected drawer label.
            assertEquals(drawer.getItemAtPosition(i), main.getTitle());
        }
    }

    // J15
    @Test
    public void settingsConnectFacebookShowVersionNoticesAndRestartWithChosenLanguage() throws Exception {
        // Binding to the ads identifier service is made to fail, as in FeedTest.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AccessToken.setCurrentAccessToken(null);
        CustomDrawerHeader main = StandIns.startApp();
        ListView prefs = openSettings(main);
        // In the settings list, index 1 is the Facebook entry, 2 the language, 4 the version and 5
        // the notices.
        Preference fb = (Preference) prefs.getItemAtPosition(1);
        Preference lang = (Preference) prefs.getItemAtPosition(2);
        assertEquals("Connect to Facebook", fb.getTitle());
        prefs.performItemClick(null, 1, 1);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        // Only the email login is started at first; the publish permission is asked for only after
        // it is answered.
        assertNull(shadowOf(main).getNextStartedActivity()); // one login at a time: email first
        // Answering the email login, then the publish-permission login that follows it, leaves
        // this token as the current one.
        StandIns.answerLogin(main, login, new AccessToken("fan-token-anna", "100000000000001", "900001",
                Arrays.asList("email"), null, null, null, null));
        StandIns.answerLogin(main, StandIns.nextStarted(main), new AccessToken("fan-token-anna", "100000000000001", "900001",
                Arrays.asList("publish_actions", "email"), null, null, null, null));
        assertEquals("fan-token-anna", AccessToken.getCurrentAccessToken().getToken());
        // Once connected, the entry's title flips to the log-out wording, and a second click logs
        // out and clears the token.
        StandIns.waitUntil(() -> "Log out of Facebook".equals(fb.getTitle()));
        prefs.performItemClick(null, 1, 1);
        StandIns.waitUntil(() -> "Connect to Facebook".equals(fb.getTitle()));
        assertNull(AccessToken.getCurrentAccessToken());

        assertEquals("1.0", ((Preference) prefs.getItemAtPosition(4)).getSummary());
        // The notices entry opens a dialog holding a WebView whose loaded HTML names the libraries
        // used, Picasso among them.
        prefs.performItemClick(null, 5, 5);
        AlertDialog notices = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notices.isShowing());
        WebView page = (WebView) ((ViewGroup) notices.findViewById(android.R.id.custom)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Picasso"));
        notices.dismiss();

        // The language entry is enabled only once its choices have loaded.
        StandIns.waitUntil(lang::isEnabled);
        prefs.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the second language stores "de" under the "lang" key and restarts MainActivity
        // as a new, cleared task.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("de", PreferenceManager.getDefaultSharedPreferences(main).getString("lang", null));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }

    // J15 mistake: dashboard down
    @Test
    public void settingsWithDashboardDownShowToastAndLanguagesStayLoading() throws Exception {
        CustomDrawerHeader main = StandIns.startApp();
        // StandIns.edit renames the terms key in dashboard.json so that the dashboard answer lacks
        // it.
        try (AutoCloseable down = StandIns.edit("dashboard.json", "\"terms\":{", "\"gone\":{")) {
            ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
            drawer.performItemClick(null, 3, 3);
            main.getFragmentManager().executePendingTransactions();
            // The preference list is kept so it can still be read after the screen is left.
            ListView prefs = (ListView) main.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(android.R.id.list);
            // Returning to the feed before the answer arrives checks that the failure toast still
            // appears afterwards.
            drawer.performItemClick(null, 0, 0); // leaves before the answer
            main.getFragmentManager().executePendingTransactions();
            StandIns.waitUntil(() -> SingleTon.terms.no_internet_message.equals(ShadowToast.getTextOfLatestToast()));
            Preference lang = (Preference) prefs.getItemAtPosition(2);
            // Without the terms the language entry stays disabled and keeps its loading summary.
            assertFalse(lang.isEnabled());
            assertEquals("Loading\u2026", lang.getSummary());
        }
    }

    // J17
    @Test
    public void mainAndFeedScreenViewsAreSentThroughTheAppTracker() throws Exception {
        // Grants the network permissions and makes the GAv4 log tag verbose, so that hits are
        // written to the log where ShadowLog can read them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        StandIns.startApp();
        for (String screen : new String[] {"Main Screen", "Feed Screen"}) {
            // The trailing comma after each screen name matches the exact name, not one that
            // merely starts with it.
            StandIns.waitUntil(() -> ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.startsWith("Hit delivery requested")
                    && l.msg.contains("cd=" + screen + ",") && l.msg.contains("t=screenview") && l.msg.contains("tid=UA-00000000-1")));
        }
    }

    /**
     * Opens Settings at drawer position 3 and returns the preference fragment's list, found under
     * android.R.id.list.
     */
    private static ListView openSettings(CustomDrawerHeader main) throws Exception {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(android.R.id.list);
    }
}
