/*
 * Robolectric tests of the albums section, the album page and their actions, run against the data
 * StandIns serves. startApp opens the main screen, waitUntil polls a condition, and nextStarted
 * returns the next intent an activity started. The text from requests() is searched for the
 * requests that went out. Each test checks both what is shown and which requests were sent.
 */
package it.neokree.example;

import static it.neokree.example.StandIns.requests;
import static it.neokree.example.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.etsy.android.grid.StaggeredGridView;
import com.raltaren.superlistview.SuperListview;

import it.neokree.example.light.CustomDrawerHeader;
import it.neokree.example.mockedActivity.ActivityAlbum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    /**
     * AccessToken's current token is static, so clearing it keeps one test's login from reaching
     * the next.
     */
    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    // J9 albums
    @Test
    public void albumsSectionShowsAlbumsWithPhotosAndTheirActions() throws Exception {
        CustomDrawerHeader main = StandIns.startApp();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        // The feed uses the same view id, so only the adapter type shows that the albums list has
        // replaced it.
        waitUntil(() -> main.findViewById(R.id.grid_view_posts) != null
                && ((SuperListview) main.findViewById(R.id.grid_view_posts)).getAdapter() instanceof AlbumDataAdapter);
        ListView list = ((SuperListview) main.findViewById(R.id.grid_view_posts)).getList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AlbumClass) list.getAdapter().getItem(i)).name);
        }
        assertEquals(Arrays.asList("Summer Tour 2015", "Mobile Uploads", "Timeline Photos", "Cover Photos", "Profile Pictures"), names);
        // Waits for laid-out rows and for a request for /3201/picture.
        waitUntil(() -> list.getChildCount() > 0 && requests().contains("/3201/picture"));
        // Bringing the last row into view makes SuperListview ask for more. The test waits for the
        // paged albums request, and the count staying at 5 means the next page added no rows.
        list.setSelection(4);
        waitUntil(() -> requests().contains("/albums?") && requests().contains("&after=NDAwMQ"));
        assertEquals(5, list.getAdapter().getCount());
        // Waiting for exactly 5 after the refresh checks that a reload replaces the rows rather
        // than adding to them.
        StandIns.pullToRefresh((SuperListview) main.findViewById(R.id.grid_view_posts));
        waitUntil(() -> list.getAdapter().getCount() == 5);
        // Scrolls back so child 0 is the first album's row.
        list.setSelection(0);
        waitUntil(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Summer Tour 2015 4 Photos", ((TextView) row.findViewById(R.id.title)).getText() + " "
                + ((TextView) row.findViewById(R.id.photoscount)).getText());

        // A token granting publish_actions is set before the likes.
        AccessToken.setCurrentAccessToken(new AccessToken("fan-token-anna", "100000000000001", "900001",
                Arrays.asList("publish_actions", "email"), null, null, null, null));
        // Each tap waits for its toast, so the second tap sees the liked state and sends a DELETE
        // after the POST.
        row.findViewById(R.id.btnLike).performClick();
        waitUntil(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
        row.findViewById(R.id.btnLike).performClick();
        waitUntil(() -> "Like removed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(requests().contains("POST graph.facebook.com /v2.4//4003/likes?access_token=fan-token-anna"));
        assertTrue(requests().contains("DELETE graph.facebook.com /v2.4//4003/likes?access_token=fan-token-anna"));

        row.findViewById(R.id.btnComment).performClick();
        Intent comments = StandIns.nextStarted(main);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("4003", comments.getStringExtra("PostID"));
        assertEquals("facebook", comments.getStringExtra("feedType"));

        row.findViewById(R.id.btnMore).performClick();
        // The share goes through a chooser, which carries the actual share intent in EXTRA_INTENT.
        Intent share = StandIns.nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Summer Tour 2015", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.facebook.com/album.php?fbid=4003", share.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the cover opens the album page for the album's id.
        row.findViewById(R.id.image).performClick();
        Intent album = StandIns.nextStarted(main);
        assertEquals(ActivityAlbum.class.getName(), album.getComponent().getClassName());
        assertEquals("4003", album.getStringExtra("id"));
    }

    // J9 mistake: the albums request fails after the user has left the section
    @Test
    public void albumsRequestFailingAfterLeavingShowsToast() throws Exception {
        CustomDrawerHeader main = StandIns.startApp();
        // With this token the albums request ends in the no-internet toast. Idling the main looper
        // first lets the albums section start its request before position 3 swaps in settings.
        AccessToken.setCurrentAccessToken(new AccessToken("expired-token", "100000000000001", "900001", null, null, null, null, null));
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        drawer.performItemClick(null, 3, 3);
        waitUntil(() -> SingleTon.terms.no_internet_message.equals(ShadowToast.getTextOfLatestToast()));
    }

    // J10 album photos
    @Test
    public void albumPageShowsItsPhotosUnderNameAndLinkedDescription() throws Exception {
        StandIns.startApp();
        // The page opens straight from an intent with the album id, skipping the drawer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbum.class).putExtra("id", "4003");
        ActivityAlbum page = Robolectric.buildActivity(ActivityAlbum.class, intent).setup().get();
        StaggeredGridView grid = (StaggeredGridView) page.findViewById(R.id.grid_view);
        waitUntil(() -> grid.getAdapter().getCount() == 5 && grid.getChildCount() > 1);
        // Selecting the fifth photo brings the grid's end into view, which asks for the next
        // photos page.
        grid.setSelection(4);
        waitUntil(() -> requests().contains("/4003/photos?") && requests().contains("&after=MzIwMQ"));
        grid.setSelection(0);
        TextView description = (TextView) page.findViewById(R.id.txtDescription);
        assertEquals("Summer Tour 2015", ((TextView) page.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Backstage and on stage, city by city. All dates: www.example.com/summer-tour", description.getText().toString());
        ClickableSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(description);
        assertEquals("http://www.example.com/summer-tour", StandIns.nextStarted(page).getDataString());

        View photo = null;
        // Not every grid child holds the photo view, so the loop takes the first child that does.
        for (int i = 0; photo == null; i++) {
            photo = grid.getChildAt(i).findViewById(R.id.eventImageView);
        }
        photo.performClick();
        Intent viewer = StandIns.nextStarted(page);
        assertEquals(FullScreenViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer's position extra must index the tapped photo in the shared list, which holds
        // the album's photos in the asserted order.
        assertEquals("3204", SingleTon.postsForViewPager.get(viewer.getIntExtra("position", -1)).id);
        List<String> ids = new ArrayList<>();
        for (PhotoClass p : SingleTon.postsForViewPager) {
            ids.add(p.id);
        }
        assertEquals(Arrays.asList("3204", "3203", "3202", "3201"), ids);
    }
}
