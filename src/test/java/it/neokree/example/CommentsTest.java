/*
 * One Robolectric test walks through the comments screen for both feed types. Instagram comments
 * are read-only, while Facebook comments show attachments and can be posted once a token with
 * publish_actions is set. open builds CommentsActivity from the same PostID and feedType extras
 * the feed adapter sends. text reads a field of any row by building that row afresh.
 */
package it.neokree.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    // J14 comments
    @Test
    public void commentsShowNewestFirstAndAPostedCommentIsAdded() throws Exception {
        // bindService for this action then returns false instead of waiting for a service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        StandIns.startApp();
        // Starts logged out, which the login-dialog check below relies on.
        AccessToken.setCurrentAccessToken(null);
        CommentsActivity ig = open("1012_2500000001", "instagram");
        ListView igList = (ListView) ig.findViewById(R.id.listComments);
        StandIns.waitUntil(() -> igList.getCount() == 2);
        // Instagram posts show no comment box.
        assertEquals(View.GONE, ig.findViewById(R.id.commentLayout).getVisibility());
        assertEquals("So excited!", text(igList, 0, R.id.txtComment));
        assertEquals("Ben", text(igList, 1, R.id.txtCommentFrom));
        assertTrue(text(igList, 1, R.id.txtCommentDate).endsWith(" " + SingleTon.terms.years_ago));

        try (AutoCloseable restoresGraphData = StandIns.edit("graph.json", "\"comments\":[", "\"comments\":[")) {
            CommentsActivity fb = open("1500000001_2003", "facebook");
            ListView list = (ListView) fb.findViewById(R.id.listComments);
            // At least three rows are needed. The checks index from the end, n - 3 to n - 1, so
            // rows before them don't matter.
            StandIns.waitUntil(() -> list.getCount() >= 3);
            int n = list.getCount();
            assertEquals(View.VISIBLE, fb.findViewById(R.id.commentLayout).getVisibility());
            assertEquals("Thanks Ben!", text(list, n - 3, R.id.txtComment));
            assertEquals("Great shots, here is mine", text(list, n - 2, R.id.txtComment));
            assertEquals("Can't wait for Berlin!", text(list, n - 1, R.id.txtComment));
            // Only the middle row of the three has an attachment.
            assertEquals(View.VISIBLE, list.getAdapter().getView(n - 2, null, list).findViewById(R.id.commentAttachment).getVisibility());
            assertEquals(View.GONE, list.getAdapter().getView(n - 1, null, list).findViewById(R.id.commentAttachment).getVisibility());
            assertTrue(text(list, n - 1, R.id.txtCommentDate).endsWith(" " + SingleTon.terms.years_ago));

            EditText box = (EditText) fb.findViewById(R.id.txtCommentBox);
            TextView send = (TextView) fb.findViewById(R.id.btn_send_comment);
            // Length of the request log so far; substring(logged) looks only at requests sent
            // after this point.
            int logged = StandIns.requests().length();
            // Whitespace-only text greys the send button, and a click then opens no dialog.
            box.setText("   ");
            assertEquals(Color.parseColor("#d8d8d8"), send.getCurrentTextColor());
            send.performClick();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            box.setText("See you in Berlin!");
            // Real text while logged out brings the login dialog instead of a post.
            send.performClick();
            StandIns.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(SingleTon.terms.login_to_facebook_for_action_message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Confirming starts the Facebook login activity; nothing else is started and no POST
            // has gone out.
            assertEquals("com.facebook.FacebookActivity", StandIns.nextStarted(fb).getComponent().getClassName());
            assertNull(shadowOf(fb).getNextStartedActivity()); // one login at a time
            assertFalse(StandIns.requests().substring(logged).contains("POST"));

            AccessToken.setCurrentAccessToken(new AccessToken("fan-token-anna", "100000000000001", "900001",
                    Arrays.asList("publish_actions", "email"), null, null, null, null));
            send.performClick();
            // With publish_actions the same click posts, and the list grows by exactly one row.
            StandIns.waitUntil(() -> list.getCount() == n + 1);
            // The request line must name the post's comments edge and carry the message
            // form-encoded in the body.
            assertTrue(StandIns.requests().substring(logged).matches("(?s).*POST graph.facebook.com \\S*/1500000001_2003/comments\\S* \\[.*message=See\\+you\\+in\\+Berlin%21.*"));
            // After success the box is emptied, and the new row shows the text, the token owner's
            // name and the under-a-minute time.
            assertEquals("", box.getText().toString());
            assertEquals(SingleTon.terms.comment_posted, ShadowToast.getTextOfLatestToast());
            assertEquals("See you in Berlin!", text(list, n, R.id.txtComment));
            assertEquals("Anna Fan", text(list, n, R.id.txtCommentFrom));
            assertEquals(SingleTon.terms.less_than_minute_ago, text(list, n, R.id.txtCommentDate));

            // a refused post: the send button works again
            AccessToken.setCurrentAccessToken(new AccessToken("fan-token-cara", "100000000000001", "900003",
                    Arrays.asList("publish_actions", "email"), null, null, null, null));
            box.setText("Me too!");
            send.performClick();
            // Send is disabled while the request runs and enabled again once the failure toast
            // shows.
            assertFalse(send.isEnabled());
            StandIns.waitUntil(() -> SingleTon.terms.no_internet_message.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(send.isEnabled());
        }
    }

    private static CommentsActivity open(String postId, String feedType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("PostID", postId).putExtra("feedType", feedType);
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
    }

    private static String text(ListView list, int row, int id) {
        // getView with a null convertView builds a fresh row, so rows off screen can be read too.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
