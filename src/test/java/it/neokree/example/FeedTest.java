/*
 * Robolectric tests of the feed screen that StandIns.startApp shows first: the list in
 * grid_view_posts, which merges Facebook posts and Instagram media, pages in more as it scrolls,
 * refreshes, and offers actions on each row. The ids helper strips the fixed prefix and suffix
 * from item ids so whole lists compare as one short string. The row helper builds a view straight
 * from the adapter, so it works for any position whether or not it is on screen. The last test
 * checks the ad banner on a device the app treats as a test device.
 */
package it.neokree.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdView;
import com.raltaren.superlistview.SuperListview;

import it.neokree.example.light.CustomDrawerHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    // J7
    @Test
    public void feedMergesPostsAndMediaNewestFirstLoadsMoreToTheEndRefreshesAndScrollsUp() throws Exception {
        CustomDrawerHeader main = StandIns.startApp();
        SuperListview feed = (SuperListview) main.findViewById(R.id.grid_view_posts);
        ListView list = feed.getList();
        // The first page holds eight items.
        StandIns.waitUntil(() -> list.getCount() == 8);
        // Ids starting with 10 are media (suffix stripped) and those starting with 20 are posts
        // (prefix stripped), so the two kinds interleave newest first.
        assertEquals("1012 2001 1011 2003 2004 1010 2005 1009", ids(list));
        // The item at index 3, post 2003, carries three sub-photos.
        assertEquals(3, ((PostClass) list.getItemAtPosition(3)).subPhotos.size());
        // The item at index 4, post 2004, has a message joined from three parts with blank lines
        // between them.
        assertEquals("Summer Tour 2015\n\nAll dates and tickets in one place.\n\nThe tour video is out!", ((PostClass) list.getItemAtPosition(4)).message);

        // A snapshot of the request log; the substring after its length holds only the requests
        // made by the next page load.
        String before = StandIns.requests();
        // Selecting the last row triggers the load of the next page, which brings the count to 16.
        list.setSelection(7);
        StandIns.waitUntil(() -> list.getCount() == 16);
        String more = StandIns.requests().substring(before.length());
        // The next posts page is asked for with an until timestamp, and the next media page with
        // the max_id of 1009, the last media item shown.
        assertTrue(more.contains("until=1438804800"));
        assertTrue(more.contains("max_id=1009_2500000001"));
        list.setSelection(15);
        // A third page brings the count to 19; the appended items keep the merged newest-first
        // order.
        StandIns.waitUntil(() -> list.getCount() == 19);
        assertEquals("1012 2001 1011 2003 2004 1010 2005 1009 2006 2008 1008 2009 1005 2010 1003 1002 2011 2012 1001", ids(list));

        before = StandIns.requests();
        list.setSelection(18);
        // Scrolling to the end once more sends the next posts request with its until value.
        StandIns.waitUntil(() -> StandIns.requests().contains("until=1434092400"));
        // Scrolling away and back to the end checks that the second visit does not send the
        // request again.
        list.setSelection(0);
        StandIns.waitUntil(() -> list.getFirstVisiblePosition() == 0);
        list.setSelection(18);
        StandIns.waitUntil(() -> list.getFirstVisiblePosition() > 0);
        // A second for any late request to show up in the log.
        Thread.sleep(1000);
        String end = StandIns.requests().substring(before.length());
        // split on "/posts" yields one more piece than there are matches, so one means exactly one
        // posts request in this stretch.
        assertEquals(1, end.split("/posts").length - 1);
        // No further media request is made once the media have run out.
        assertFalse(end.contains("media/recent"));
        assertEquals(19, list.getCount());
        // The load-more spinner is hidden once nothing more arrives.
        assertEquals(View.GONE, feed.findViewById(com.raltaren.superlistview.superlistview.R.id.more_progress).getVisibility());

        // The floating button scrolls the list back to its top.
        main.findViewById(R.id.fab).performClick();
        StandIns.waitUntil(() -> list.getFirstVisiblePosition() == 0);

        // A pull to refresh reloads the first page only, dropping the paged items to leave the
        // original eight.
        StandIns.pullToRefresh(feed);
        StandIns.waitUntil(() -> list.getCount() == 8);
        assertEquals("1012 2001 1011 2003 2004 1010 2005 1009", ids(list));
    }

    // J7 mistake: Graph error
    @Test
    public void feedWithGraphErrorShowsToastAndInstagramMedia() throws Exception {
        // StandIns.edit replaces the page id in graph.json with an unknown one; try-with-resources
        // closes it at the end of the test.
        try (AutoCloseable unknownPage = StandIns.edit("graph.json", "{\"id\":\"1500000001\",\"name\"", "{\"id\":\"1500000099\",\"name\"")) {
            CustomDrawerHeader main = StandIns.startApp();
            ListView list = ((SuperListview) main.findViewById(R.id.grid_view_posts)).getList();
            StandIns.waitUntil(() -> list.getCount() > 0);
            // With the Graph request failing, only the media items (ids starting with 10) are
            // listed.
            assertEquals("1012 1011 1010 1009", ids(list));
            assertEquals(SingleTon.terms.no_internet_message, ShadowToast.getTextOfLatestToast());
        }
    }

    // J8
    @Test
    public void feedRowsShowAgeAndCountsAndOfferLikeCommentsShareAndPhoto() throws Exception {
        // Robolectric's declareActionUnbindable makes binding to the ads identifier service fail.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AccessToken.setCurrentAccessToken(null);
        CustomDrawerHeader main = StandIns.startApp();
        ListView list = ((SuperListview) main.findViewById(R.id.grid_view_posts)).getList();
        StandIns.waitUntil(() -> list.getCount() == 8);
        // In the first page, index 0 is media 1012, index 4 is post 2004 and index 6 is post 2005.
        View insta = row(list, 0), link = row(list, 4), video = row(list, 6);
        assertTrue(text(insta, R.id.time).matches("\\d+ years ago"));
        assertTrue(text(link, R.id.time).matches("\\d+ years ago"));
        // The counts line shows likes and comments separated by two spaces.
        assertEquals("301 likes  2 comments", text(insta, R.id.counts));
        assertEquals("1 likes  1 comments", text(link, R.id.counts));

        // Liking while signed out shows the login prompt, and its positive button starts the
        // Facebook login activity.
        video.findViewById(R.id.btnLike).performClick();
        assertEquals(SingleTon.terms.login_to_facebook_for_action_message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("com.facebook.FacebookActivity", StandIns.nextStarted(main).getComponent().getClassName());
        // Only a single login activity is started for one action.
        assertNull(shadowOf(main).getNextStartedActivity()); // one login at a time
        // With a token that holds publish_actions, one click likes the post and a second click
        // removes the like.
        AccessToken.setCurrentAccessToken(new AccessToken("fan-token-anna", "100000000000001", "900001",
                Arrays.asList("publish_actions", "email"), null, null, null, null));
        video.findViewById(R.id.btnLike).performClick();
        StandIns.waitUntil(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
        video.findViewById(R.id.btnLike).performClick();
        StandIns.waitUntil(() -> "Like removed".equals(ShadowToast.getTextOfLatestToast()));
        // Both calls go to the likes edge of the full post id, 1500000001_2005, with the token as
        // a query parameter.
        assertTrue(StandIns.requests().contains("POST graph.facebook.com /v2.4//1500000001_2005/likes?access_token=fan-token-anna"));
        assertTrue(StandIns.requests().contains("DELETE graph.facebook.com /v2.4//1500000001_2005/likes?access_token=fan-token-anna"));

        // The comment button opens CommentsActivity with the full post id and the feed type as
        // extras.
        link.findViewById(R.id.btnComment).performClick();
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1500000001_2004", comments.getStringExtra("PostID"));
        assertEquals("facebook", comments.getStringExtra("feedType"));

        // Sharing starts a chooser whose wrapped intent carries the message followed by a blank
        // line and the post's link.
        link.findViewById(R.id.btnMore).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Summer Tour 2015\n\nAll dates and tickets in one place.\n\nThe tour video is out!\n\nhttps://www.example.com/summer-tour",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Index 5 is media 1010; tapping its image opens the full-screen viewer.
        row(list, 5).findViewById(R.id.image).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The position extra indexes SingleTon.postsForViewPager; its default of -1 would make get
        // throw.
        assertEquals("1010_2500000001", SingleTon.postsForViewPager.get(viewer.getIntExtra("position", -1)).id);
    }

    // J18
    @Test
    public void feedShowsBannerOnTopForTheTestDevice() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "stubtestdevice01");
        CustomDrawerHeader main = StandIns.startApp();
        AdView ad = (AdView) main.findViewById(R.id.adview_id);
        assertEquals("ca-app-pub-0000000000000000/0000000000", ad.getAdUnitId());
        assertEquals(R.id.relativeLayoutFeed, ((View) ad.getParent()).getId());
        // The banner sits inside relativeLayoutFeed and is pinned to the top of its parent.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertTrue(SingleTon.is_test_device);
    }

    /**
     * Passing a null convertView makes the adapter inflate a fresh row, so any position works
     * without scrolling.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Strips the page prefix and the media suffix: 1500000001_2004 becomes 2004 and
            // 1010_2500000001 becomes 1010.
            ids.add(((PostClass) list.getItemAtPosition(i)).id.replaceAll("1500000001_|_2500000001", ""));
        }
        return String.join(" ", ids);
    }
}
