package it.neokree.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    // J13 photo viewer
    @Test
    public void viewerPagesPhotosWithCountsLikesCommentsShareAndBars() throws Exception {
        // bindService for this action then fails instead of hanging, so the viewer's ad code
        // cannot block the test.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        StandIns.startApp();
        // With no token, the first like must ask for a Facebook login.
        AccessToken.setCurrentAccessToken(null);
        SingleTon.postsForViewPager.clear();
        // With an empty post list the viewer finishes at once rather than showing an empty pager.
        assertTrue(Robolectric.buildActivity(FullScreenViewActivity.class).setup().get().isFinishing());

        String[][] photos = {{"3201", "On stage in Hamburg"}, {"3202", "Cologne, you were loud"},
                {"3203", "Backstage in Vienna"}, {"3204", "Zurich at sunset"}};
        for (String[] p : photos) {
            PhotoClass pc = new PhotoClass();
            pc.id = p[0];
            pc.message = p[1];
            pc.feedType = "facebook";
            pc.photo = "https://graph.facebook.com/" + p[0] + "/picture";
            pc.link = "https://www.facebook.com/photo.php?fbid=" + p[0];
            SingleTon.postsForViewPager.add(pc);
        }
        // position is zero-based, so 1 opens the second photo (3202), which the indicator shows as
        // "2 / 4".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FullScreenViewActivity.class).putExtra("position", 1);
        FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, open).setup().get();
        TextView indicator = viewer.findViewById(R.id.indicator);
        TextView counts = viewer.findViewById(R.id.text_comment_likes_count);
        TextView message = viewer.findViewById(R.id.expandable_text);
        assertEquals("2 / 4", indicator.getText().toString());
        StandIns.waitUntil(() -> counts.getText().toString().equals("0 likes  0 comments"));
        assertEquals("Cologne, you were loud", message.getText().toString());
        // The log line must show a GET for 3202 whose fields ask only for like and comment totals.
        // %2C is the URL-encoded comma between the two fields.
        assertTrue(StandIns.requests().matches("(?s).*GET graph.facebook.com \\S*/3202\\?\\S*fields=likes.limit\\(0\\)\\.summary\\(true\\)%2Ccomments.*"));

        TextView like = viewer.findViewById(R.id.btnLike);
        like.performClick();
        StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(SingleTon.terms.login_to_facebook_for_action_message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = StandIns.nextStarted(viewer);
        // Only one login activity may be pending here; the second request starts only after the
        // first answer.
        assertNull(shadowOf(viewer).getNextStartedActivity()); // one login at a time: email first
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());
        // The first answer grants only email. The viewer then asks again for publish_actions,
        // which the second answer grants.
        StandIns.answerLogin(viewer, login, new AccessToken("fan-token-anna", "100000000000001", "900001",
                Arrays.asList("email"), null, null, null, null));
        StandIns.answerLogin(viewer, StandIns.nextStarted(viewer), new AccessToken("fan-token-anna", "100000000000001", "900001",
                Arrays.asList("publish_actions", "email"), null, null, null, null));
        assertEquals("fan-token-anna", AccessToken.getCurrentAccessToken().getToken());
        like.performClick();
        // The like is a POST on 3202/likes. It is confirmed by the liked toast and the blue text
        // colour.
        StandIns.waitUntil(() -> SingleTon.terms.liked.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandIns.requests().matches("(?s).*POST graph.facebook.com \\S*/3202/likes.*"));
        assertEquals(Color.parseColor("#00809d"), like.getCurrentTextColor());

        // A second tap on the same page deletes the like and returns the button to grey.
        like.performClick();
        StandIns.waitUntil(() -> SingleTon.terms.like_removed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandIns.requests().matches("(?s).*DELETE graph.facebook.com \\S*/3202/likes.*"));
        assertEquals(Color.parseColor("#b2b2b2"), like.getCurrentTextColor());

        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals("1 / 4", indicator.getText().toString());
        StandIns.waitUntil(() -> counts.getText().toString().equals("1 likes  1 comments"));
        assertEquals("On stage in Hamburg", message.getText().toString());
        // The button shows the liked colour here, although 3202 was just unliked, so the like
        // state is set per page rather than carried over.
        assertEquals(Color.parseColor("#00809d"), like.getCurrentTextColor());

        viewer.findViewById(R.id.btnComment).performClick();
        Intent comments = StandIns.nextStarted(viewer);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives this page's post id and feed type, not the page the viewer
        // opened on.
        assertEquals("3201", comments.getStringExtra("PostID"));
        assertEquals("facebook", comments.getStringExtra("feedType"));
        viewer.findViewById(R.id.btnMore).performClick();
        // btnMore starts a chooser. The share intent inside it carries this page's link as text
        // and its message as subject.
        Intent share = StandIns.nextStarted(viewer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.facebook.com/photo.php?fbid=3201", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("On stage in Hamburg", share.getStringExtra(Intent.EXTRA_SUBJECT));

        View topBar = viewer.findViewById(R.id.topBar);
        // The first child of the pager's first page is the photo view that receives the taps.
        View photo = ((ViewGroup) ((ViewGroup) viewer.findViewById(R.id.pager)).getChildAt(0)).getChildAt(0);
        singleTap(photo);
        // One tap fades both bars to alpha 0 and the next fades them back to 1; the wait lets the
        // looper run the fade.
        StandIns.waitUntil(() -> topBar.getAlpha() == 0f && viewer.findViewById(R.id.bottomBar).getAlpha() == 0f);
        singleTap(photo);
        StandIns.waitUntil(() -> topBar.getAlpha() == 1f && viewer.findViewById(R.id.bottomBar).getAlpha() == 1f);
    }

    // J13: the like button follows each page's feed; the first page shows its message before its counts come
    @Test
    public void viewerShowsLikeOnFacebookPagesOnlyAndTheFirstMessageAtOnce() throws Exception {
        StandIns.startApp();
        PhotoClass fb = new PhotoClass(), ig = new PhotoClass();
        fb.id = "3203";
        fb.message = "Backstage in Vienna";
        fb.feedType = "facebook";
        ig.id = "1012_2500000001";
        ig.feedType = "instagram";
        ig.likesCount = "301";
        ig.commentsCount = "2";
        // A new list replaces the shared one: a Facebook post followed by an Instagram post that
        // already carries its counts.
        SingleTon.postsForViewPager = new ArrayList<>(Arrays.asList(fb, ig));
        FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class).setup().get();
        // Read straight after setup with no wait, so the first page's message must be set before
        // any counts arrive.
        assertEquals("Backstage in Vienna", ((TextView) viewer.findViewById(R.id.expandable_text)).getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btnLike).getVisibility());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        // Switching to the Instagram page hides the like button.
        assertEquals(View.GONE, viewer.findViewById(R.id.btnLike).getVisibility());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FullScreenViewActivity.class).putExtra("position", 1);
        // Opening directly on the Instagram page hides it as well, so the rule holds for the
        // starting page and not only on page changes.
        assertEquals(View.GONE, Robolectric.buildActivity(FullScreenViewActivity.class, open).setup().get().findViewById(R.id.btnLike).getVisibility());
    }

    /**
     * Sends a down and an up 50 ms apart at the same point, which counts as a tap rather than a
     * drag or long press.
     */
    private static void singleTap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
