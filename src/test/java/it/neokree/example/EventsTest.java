/*
 * Robolectric tests of the events section, each started through StandIns.startApp, which open the
 * third drawer entry and check the event list, the event page, the intents it launches, its
 * dialogs and its toasts. The helpers share one pattern: act on a view, then either wait for a
 * condition or take the next started intent. The events helper waits until the list adapter holds
 * exactly three entries. The row helper scrolls a position into view before reading it. The
 * current Facebook access token is static state, so tests that set one depend on the @After reset.
 */
package it.neokree.example;

import static it.neokree.example.StandIns.requests;
import static it.neokree.example.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.etsy.android.grid.StaggeredGridView;
import com.facebook.AccessToken;
import com.raltaren.superlistview.SuperListview;

import it.neokree.example.light.CustomDrawerHeader;
import it.neokree.example.mockedActivity.ActivityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * AccessToken.setCurrentAccessToken changes process-wide state, so clearing it after each test
     * makes every test start signed out unless it sets a token itself.
     */
    @After
    public void signOut() {
        // The token set mid-test in the refresh and join tests would otherwise still be current
        // when the next test begins.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Drawer position 2 is the Events entry, in the order Feed, Albums, Events, Settings that
     * MainScreenTest asserts; a null view is passed, with position and id both 2.
     */
    private static ListView events(CustomDrawerHeader main) throws Exception {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
        // The && chain short-circuits, so the cast and getAdapter run only once the view exists
        // and the adapter is set; the list counts as loaded at exactly three events.
        waitUntil(() -> main.findViewById(R.id.grid_view_events) != null
                && ((SuperListview) main.findViewById(R.id.grid_view_events)).getAdapter() != null
                && ((SuperListview) main.findViewById(R.id.grid_view_events)).getAdapter().getCount() == 3);
        // Callers work with the inner ListView that SuperListview wraps, not the wrapper.
        return ((SuperListview) main.findViewById(R.id.grid_view_events)).getList();
    }

    /**
     * Returns the live child view for an adapter position, which is only valid while that row is
     * on screen.
     */
    private static View row(ListView list, int position) throws Exception {
        // setSelection only requests the scroll; the children are laid out later, so they can't be
        // read straight away.
        list.setSelection(position);
        // The wait ends once the position lies between the first and last visible positions
        // inclusive.
        waitUntil(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
        // getChildAt counts visible children only, so the first visible position is subtracted:
        // position 2 with row 1 at the top gives child index 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Goes through the window's decor view, so an id anywhere in the activity's window is found.
     */
    private static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    /**
     * Clicks with the real row view; the cast throws ClassCastException if the next launched
     * activity is not an ActivityEvent.
     */
    private static ActivityEvent open(CustomDrawerHeader main, ListView list, int position) throws Exception {
        list.performItemClick(row(list, position), position, position);
        return (ActivityEvent) StandIns.launchNext(main);
    }

    /**
     * Collects the labels of all children of segmented2 in display order; the first label is
     * always the fixed "Event photos" entry in the assertions below.
     */
    private static List<String> tagButtons(Activity page) {
        ViewGroup group = (ViewGroup) page.findViewById(R.id.segmented2);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Returns the intent the page starts after the click, for checks on its data or extras.
     */
    private static Intent clickAndWait(Activity page, int id) throws Exception {
        page.findViewById(id).performClick();
        return StandIns.nextStarted(page);
    }

    // J11 events
    @Test
    public void eventsSectionListsEventsWithDatePlaceAndGoingAndOpensOne() throws Exception {
        CustomDrawerHeader main = StandIns.startApp();
        ListView list = events(main);
        // The list rows show a zero-padded day and a short month, and write the going count with a
        // thousands separator: 1234 appears as "1,234".
        String[][] expected = {
                {"Album Release Party", "12", "Jun", "The Echo", "412 people are going"},
                {"Summer Tour 2015 – Berlin", "22", "Aug", "Columbiahalle", "1,234 people are going"},
                {"Fan Meetup Munich", "05", "Sep", "Olympiapark", "87 people are going"}};
        for (int i = 0; i < 3; i++) {
            // Reading each row scrolls it into view, so the list is carried down to its last row.
            View row = row(list, i);
            assertEquals(Arrays.asList(expected[i]), Arrays.asList(text(row, R.id.title), text(row, R.id.eventday),
                    text(row, R.id.eventmonth), text(row, R.id.location), text(row, R.id.description)));
        }
        // Once the list has been scrolled to its end, this toast is expected as the latest one.
        waitUntil(() -> "No more events".equals(ShadowToast.getTextOfLatestToast()));

        list.performItemClick(row(list, 1), 1, 1);
        // The click on the second row must start an ActivityEvent whose extras carry that event's
        // fields as strings.
        Intent event = StandIns.nextStarted(main);
        assertEquals(ActivityEvent.class.getName(), event.getComponent().getClassName());
        List<String> extras = new ArrayList<>();
        // Keys are read in a fixed order so the two lists line up slot by slot; a missing key puts
        // null in its slot and fails the comparison.
        for (String key : "id name ticket_uri placeLat placeLon placeName placeCity attending_count start_time end_time".split(" ")) {
            extras.add(event.getStringExtra(key));
        }
        assertEquals(Arrays.asList("5001", "Summer Tour 2015 – Berlin", "https://www.example.com/tickets/berlin", "52.4851", "13.3907",
                "Columbiahalle", "Berlin", "1234", "2015-08-22T20:00:00+0200", "2015-08-22T23:30:00+0200"), extras);
        // Only the end of the cover address and the start of the description are checked, not
        // their full text.
        assertTrue(event.getStringExtra("cover").endsWith("/3601/picture") && event.getStringExtra("description").startsWith("Lena live"));
        // The default is true, so a missing extra fails the check as well as a true value.
        assertEquals(false, event.getBooleanExtra("is_date_only", true));
    }

    // J11 mistake: a failed load; pull to refresh loads the events, and reloads them while they show
    @Test
    public void pullToRefreshLoadsEventsAfterAFailedLoadAndWhileTheyShow() throws Exception {
        CustomDrawerHeader main = StandIns.startApp();
        // With this token set before the events load, the load fails and the no-internet toast
        // from SingleTon.terms is expected.
        AccessToken.setCurrentAccessToken(new AccessToken("expired-token", "100000000000001", "900001", null, null, null, null, null));
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
        waitUntil(() -> SingleTon.terms.no_internet_message.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the token again lets the refreshes below load.
        AccessToken.setCurrentAccessToken(null);
        SuperListview events = (SuperListview) main.findViewById(R.id.grid_view_events);
        // Two pulls: the first loads after the failed load, the second reloads while the rows are
        // showing; each time the count must come back to exactly three.
        for (int i = 0; i < 2; i++) {
            StandIns.pullToRefresh(events);
            waitUntil(() -> events.getAdapter().getCount() == 3);
        }
    }

    // J12 event page
    @Test
    public void eventPageShowsHeaderTagPhotosAndItsActions() throws Exception {
        // Made explicit because the first join below expects the signed-out login prompt.
        AccessToken.setCurrentAccessToken(null);
        CustomDrawerHeader main = StandIns.startApp();
        ActivityEvent page = open(main, events(main), 1);
        // On the event page the location joins place name and city with a space, and the going
        // count has no thousands separator, unlike the list row.
        assertEquals(Arrays.asList("Summer Tour 2015 – Berlin", "22", "Aug", "Columbiahalle Berlin", "1234 people are going"),
                Arrays.asList(text(page, R.id.txtName), text(page, R.id.eventday), text(page, R.id.eventmonth),
                        text(page, R.id.txtLocation), text(page, R.id.goingCount)));
        TextView description = (TextView) page.findViewById(R.id.expandable_text);
        Spanned spanned = (Spanned) description.getText();
        // Finds the clickable span covering the linked site text in the expandable description and
        // clicks it, as a tap on that link would.
        for (ClickableSpan link : spanned.getSpans(0, description.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().equals("www.example.com/summer-tour")) {
                link.onClick(description);
            }
        }
        // The started intent's data carries the link with an http scheme added to the scheme-less
        // text.
        assertEquals("http://www.example.com/summer-tour", StandIns.nextStarted(page).getDataString());
        StaggeredGridView grid = (StaggeredGridView) page.findViewById(R.id.grid_view);
        // The grid first holds the event's own photos, three of them.
        waitUntil(() -> grid.getAdapter().getCount() == 3);

        // After the fixed first button, one button per hashtag follows, in description order.
        assertEquals(Arrays.asList("Event photos", "#LenaLive", "#SummerTour2015"), tagButtons(page));
        ((ViewGroup) page.findViewById(R.id.segmented2)).getChildAt(1).performClick();
        // Clicking the first tag button must request that tag's recent media from the Instagram
        // API, and the grid then holds six items.
        waitUntil(() -> requests().contains("GET api.instagram.com /v1/tags/LenaLive/media/recent/?") && grid.getAdapter().getCount() == 6);
        assertEquals("1012_2500000001", ((PostClass) grid.getAdapter().getItem(1)).id);
        ViewGroup tabs = (ViewGroup) page.findViewById(R.id.segmented2);
        // The length of the request log so far; substrings from this offset contain only requests
        // made afterwards.
        int seen = requests().length();
        tabs.getChildAt(2).performClick();
        // Switching to the second tag and straight back issues both requests before either answer
        // arrives.
        tabs.getChildAt(0).performClick(); // back to the event photos before the tag's answer
        waitUntil(() -> requests().substring(seen).contains("/tags/SummerTour2015/") && requests().substring(seen).contains("/5001/photos"));
        // An extra 1.5 seconds of waiting gives a late tag answer time to land.
        long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        // The grid must still show the three event photos from Facebook, so the answer for the tag
        // that was left must not have replaced them.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("facebook", ((PostClass) grid.getAdapter().getItem(1)).feedType);

        // The more button starts a chooser; the share intent it wraps carries the event's Facebook
        // page as its text.
        Intent share = clickAndWait(page, R.id.btnMore).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.facebook.com/events/5001", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://www.example.com/tickets/berlin", clickAndWait(page, R.id.btnFindTickets).getDataString());
        // The geo intent uses the event's placeLat and placeLon extras.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:52.4851,13.3907"));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "Maps";
        // Registering an activity for this geo intent in Robolectric's package manager gives the
        // navigate click an activity that resolves it.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(geo, maps);
        assertEquals("geo:52.4851,13.3907", clickAndWait(page, R.id.btnNavigate).getDataString());

        // Signed out, joining must end in the login prompt dialog.
        join(page);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("You need to login to facebook to be able to join this event. Do you want to login now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With a token that holds only the email permission, joining again must end in the RSVP
        // toast.
        AccessToken.setCurrentAccessToken(new AccessToken("fan-token-cara", "100000000000001", "900003",
                Arrays.asList("email"), null, null, null, null));
        join(page);
        waitUntil(() -> "RSVP is not available at the moment".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the join bottom sheet and picks its first item.
     */
    private static void join(Activity page) throws Exception {
        // The dialog that was latest before the click, so the wait detects a new BottomSheet and
        // not one left over from the earlier join.
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.btnJoin).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheet && ShadowDialog.getLatestDialog() != before);
        GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        sheet.performItemClick(null, 0, 0);
    }

    // Rules: event date formats (timed with a negative offset, date-only) and the hashtag pattern
    @Test
    public void eventPagesShowTheirOwnDayAndOnlyTagsOutsideBrackets() throws Exception {
        CustomDrawerHeader main = StandIns.startApp();
        ListView list = events(main);
        // The third row is the date-only event, which must show its own day and month.
        ActivityEvent meetup = open(main, list, 2);
        assertEquals(Arrays.asList("05", "Sep", "Olympiapark Munich"),
                Arrays.asList(text(meetup, R.id.eventday), text(meetup, R.id.eventmonth), text(meetup, R.id.txtLocation)));
        assertEquals(Arrays.asList("Event photos", "#LenaMeetup"), tagButtons(meetup));
        // This event's page hides both the navigate and the find-tickets buttons.
        assertEquals(View.GONE, meetup.findViewById(R.id.btnNavigate).getVisibility());
        assertEquals(View.GONE, meetup.findViewById(R.id.btnFindTickets).getVisibility());
        // The first row is the timed event with a negative offset; its page must show day 12 and
        // the month of June.
        ActivityEvent party = open(main, list, 0);
        assertEquals(Arrays.asList("12", "Jun"), Arrays.asList(text(party, R.id.eventday), text(party, R.id.eventmonth)));
        assertEquals(Arrays.asList("Event photos", "#NewAlbum"), tagButtons(party));
    }
}
