/*
 * Shows the comments of one post whose id and feed type come from the Intent extras "PostID" and
 * "feedType". For Facebook it shows the compose bar and loads up to 100 comments through the Graph
 * API; for Instagram it hides the bar and loads them from the Instagram API. Every loader adds
 * CommentClass items to the shared datas list behind the adapter and then calls
 * notifyDataSetChanged. Posting runs from a text watcher that arms the send button, through a
 * publish_actions check or a login prompt, to a Graph POST. A successful POST fetches the new
 * comment by id and appends it. onActivityResult must forward to the CallbackManager, or the login
 * callback never runs.
 */
package it.neokree.example;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.IconTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends AppCompatActivity {

    /**
     * Shared with the adapter by reference, so it is final and only ever mutated, never replaced.
     */
    final ArrayList<CommentClass> datas = new ArrayList<CommentClass>();

    String postID, feedType;
    CommentDataAdapter adapter;
    ListView listView;
    IconTextView btn_send_comment;
    EditText txtCommentBox;
    LinearLayout commentLayout;

    /**
     * Holds the token of the latest Graph read: the logged-in user's token, or one built from the
     * app's own token.
     */
    AccessToken token;

    /**
     * Created in onCreate before the login callback is registered; onActivityResult depends on it
     * being set.
     */
    private CallbackManager callbackManager;

    /**
     * Handles results of both login steps: the email read login, then the publish login that it
     * chains.
     */
    private FacebookCallback<LoginResult> mCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            // A success without a token is reported the same way as an error.
            AccessToken accessToken = loginResult.getAccessToken();
            if (accessToken == null) {
                Toast.makeText(CommentsActivity.this, SingleTon.terms.facebook_cant_connect_message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CommentsActivity.this, SingleTon.terms.facebook_connected_message, Toast.LENGTH_SHORT).show();
                // after the email login, the right to comment, unless it was just refused
                if (!accessToken.getPermissions().contains("publish_actions") && !loginResult.getRecentlyDeniedPermissions().contains("publish_actions")) {
                    // the SDK ends the email login only after this callback
                    new Handler().post(new Runnable() {
                        // Posting defers the second login until the current callback has returned.
                        @Override
                        public void run() {
                            // This login's result comes back through the same callback; the token
                            // then holds publish_actions, so no further request is chained. The
                            // user has to tap send again to post.
                            LoginManager.getInstance().logInWithPublishPermissions(CommentsActivity.this, Arrays.asList("publish_actions"));
                        }
                    });
                }
            }
        }

        // A cancelled login is ignored without any message.
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
            Toast.makeText(CommentsActivity.this, SingleTon.terms.facebook_cant_connect_message, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Facebook login results come back as activity results; without this forwarding mCallback
     * never runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments);

        setTitle(SingleTon.terms.comments);

        Log.w("STATUS CYCLE", "CommentsActivity onCreate");

        // Makes sure the SDK is ready before AccessToken, CallbackManager and LoginManager are
        // used below.
        if (!FacebookSdk.isInitialized()) {
            Log.w("STATUSSS", "MyApplication FB SDK not initialized");
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        if (!SingleTon.isInitialized) {
            Log.w("STATUSSS", "SINGLETON SDK not initialized");
            // Called for its initializing side effect; the returned instance is not kept.
            SingleTon.getInstance(getApplicationContext());
        }

        // Analytics is skipped when no property id is configured.
        if (!SingleTon.analytics_property_id.isEmpty()) {
            MyApplication application = (MyApplication) getApplication();
            Tracker mTracker = application.getDefaultTracker();

            mTracker.setScreenName("Comments Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // The callback is registered before any login can start from the send button.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, mCallback);

        // Admob stuff
        if (!SingleTon.admob_app_id.isEmpty()) {
            // The banner is built in code and stays hidden until an ad actually loads, so a failed
            // load takes no space.
            final AdView mAdView = new AdView(this);
            mAdView.setId(R.id.adview_id);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(SingleTon.admob_app_id);
            mAdView.setVisibility(View.GONE);

            AdRequest adRequest = new AdRequest.Builder().build();

            // Test mode registers this device by hashing ANDROID_ID with SingleTon.md5 and
            // uppercasing it, the form AdMob expects for a test device id.
            if (SingleTon.is_test_device) {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceId = SingleTon.md5(android_id).toUpperCase();
                adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
            }

            // An IllegalStateException from loadAd is only logged, so the screen opens without a
            // banner.
            try {
                mAdView.loadAd(adRequest);
            } catch (IllegalStateException e) {
                Log.i("STATUS", e.getMessage() + " admob");
                e.printStackTrace();
            }

            LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.linearLayoutComments);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Index 0 puts the banner above every other child of the comments layout.
            adContainer.addView(mAdView, 0, params);

            // Only a successful load reveals the banner; failures leave it GONE.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                }
            });

        }
        // end of admob stuff


        //THIS MAKES ACTION BAR DEFAULT BACK BUTTON POSSIBLE
        ActionBar mActionBar = getSupportActionBar();

        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00809d")));

        // Shows the up arrow in the action bar.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        // The adapter reads datas directly, so later additions appear after notifyDataSetChanged.
        adapter = new CommentDataAdapter(this, R.layout.comment_list_item, datas);
        listView = (ListView) findViewById(R.id.listComments);
        listView.setAdapter(adapter);

        // Both extras must be present: a missing feedType makes the equals calls below throw
        // NullPointerException.
        postID = getIntent().getStringExtra("PostID");
        feedType = getIntent().getStringExtra("feedType");

        btn_send_comment = (IconTextView) findViewById(R.id.btn_send_comment);
        txtCommentBox = (EditText) findViewById(R.id.txtCommentBox);

        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);

        // Only "facebook" and "instagram" load anything; any other value leaves the list empty and
        // the compose bar at its layout default.
        if (feedType.equals("facebook")) {
            commentLayout.setVisibility(View.VISIBLE);
            loadFacebookComments(postID);
        }

        if (feedType.equals("instagram")) {
            commentLayout.setVisibility(View.GONE);
            loadInstagramComments(postID);
        }

        // The send button has no listener until the first edit, so it cannot send before the user
        // types.
        txtCommentBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means whitespace-only text such as "   " counts as empty and keeps
                // sending off.
                bindCommentBox(s.toString().trim().isEmpty());
            }
        });

    }

    /**
     * Toggles sending: empty text greys the button and removes its listener, and non-empty text
     * colours it and installs a fresh click listener on each call.
     */
    public void bindCommentBox(boolean isTextEmpty) {

        if (isTextEmpty) {
            btn_send_comment.setTextColor(Color.parseColor("#d8d8d8"));
            btn_send_comment.setOnClickListener(null);
        } else {
            btn_send_comment.setTextColor(Color.parseColor("#00809d"));

            btn_send_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The view is the send button itself, since this listener is only set on it.
                    IconTextView btn_clicked = (IconTextView) v;

                    // Every method is empty; the animation is only visual.
                    Animator.AnimatorListener al = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    };

                    // The 500 ms animation plays on every tap, whether or not a comment is
                    // actually posted.
                    YoYo.with(Techniques.Landing)
                            .duration(500)
                            .withListener(al)
                            .playOn(btn_clicked);

                    // Posting needs a current token that grants publish_actions. The button stays
                    // disabled until the POST callback re-enables it, which blocks double posts.
                    if ((AccessToken.getCurrentAccessToken() != null) && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                        addFacebookComment(postID, txtCommentBox.getText().toString().trim());
                        btn_send_comment.setEnabled(false);
                    } else {
                        // Without publish rights the user is asked to log in first; the message is
                        // not sent and stays in the box.
                        new AlertDialog.Builder(CommentsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle("Lumen Social")
                                .setMessage(SingleTon.terms.login_to_facebook_for_action_message)
                                .setPositiveButton(SingleTon.terms.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Starts with the email read permission; mCallback then
                                        // asks for publish_actions as a second step.
                                        LoginManager.getInstance().logInWithReadPermissions(CommentsActivity.this, Arrays.asList("email"));
                                    }
                                })
                                .setNegativeButton(SingleTon.terms.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }

                }
            });

        }

    }

    /**
     * Fetches up to 100 comments with the listed fields through GET /{postID}/comments/. Each item
     * is parsed into a CommentClass and inserted at index 0, so the list ends in reverse response
     * order: a response [A, B, C] gives datas [C, B, A].
     */
    public void loadFacebookComments(String postID) {

        Bundle parameters = new Bundle();
        parameters.putString("limit", "100");
        parameters.putString("fields", "from,message,id,created_time,like_count,attachment");

        // With no logged-in user, the request runs on an AccessToken built from the app token and
        // app id in client settings.
        if (AccessToken.getCurrentAccessToken() != null) {
            token = AccessToken.getCurrentAccessToken();
        } else {
            // fall back to the app token when no user is logged in
            token = new AccessToken(
                    SingleTon.clientSettings.facebook_app_token,
                    SingleTon.clientSettings.facebook_app_id,
                    "FACEBOOK_USER_ID",
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }

        Log.w("JSON", postID);

        new GraphRequest(token,
                "/".concat(postID).concat("/comments/"),
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Any Graph error, whatever its cause, is shown as the no-internet message
                        // and nothing is added.
                        final FacebookRequestError error = response.getError();
                        if (error != null) {
                            Toast.makeText(getApplicationContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
                        } else {
                            final JSONObject graphObject = response.getJSONObject();
                            // A response without a JSON body adds nothing and skips the refresh.
                            if (graphObject != null) {

                                try {
                                    // A body without "data" throws JSONException, which the catch
                                    // below turns into a toast.
                                    JSONArray data = graphObject.getJSONArray("data");

                                    for (int i = 0; i < data.length(); i++) {

                                        JSONObject obj = data.optJSONObject(i);
                                        CommentClass comment = new CommentClass();

                                        comment.id = obj.optString("id");
                                        comment.message = obj.optString("message");
                                        comment.created_time = obj.optString("created_time");
                                        comment.likes_count = obj.optString("like_count");
                                        // This tag makes the adapter format created_time with the
                                        // Facebook converter.
                                        comment.feedType = "facebook";

                                        // A missing "from" falls back to "{}", giving an empty
                                        // name and a picture URL with an empty id.
                                        JSONObject fromJson = new JSONObject(obj.optString("from", "{}"));
                                        comment.fromName = fromJson.optString("name");
                                        // The avatar URL comes from the author's Graph id plus
                                        // /picture.
                                        comment.fromPicture = "https://graph.facebook.com/" + fromJson.optString("id") + "/picture";

                                        // Only attachments of type "photo" are shown. Their size
                                        // is stored so the adapter can scale the placeholder, and
                                        // any other type counts as no attachment.
                                        if (obj.isNull("attachment")) {
                                            comment.hasAttachment = false;
                                        } else {
                                            JSONObject attachmentJson = new JSONObject(obj.optString("attachment"));
                                            JSONObject mediaObject = new JSONObject(attachmentJson.optString("media", "{}"));

                                            if (attachmentJson.optString("type").equals("photo")) {
                                                // A photo attachment without media.image yields an
                                                // empty string, so this constructor throws
                                                // JSONException. That ends the loop, and comments
                                                // parsed up to that point stay in the list.
                                                JSONObject imageObject = new JSONObject(mediaObject.optString("image"));

                                                comment.commentAttachmentUrl = imageObject.optString("src");
                                                comment.hasAttachment = true;
                                                comment.attachmentHeight = imageObject.optInt("height");
                                                comment.attachmentWidth = imageObject.optInt("width");
                                            } else {
                                                comment.hasAttachment = false;
                                            }
                                        }

                                        datas.add(0, comment);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(CommentsActivity.this, e.getMessage() + " --- found error", Toast.LENGTH_SHORT).show();
                                }

                                // Runs after the catch too, so a partly parsed response is still
                                // shown.
                                adapter.notifyDataSetChanged();

                            }
                        }
                    }
                }
        ).executeAsync();
    }

    // LOAD ONLY ONE FACEBOOK COMMENT
    public void loadFacebookSingleComment(String commentID) {

        // Chooses the token the same way as loadFacebookComments.
        if (AccessToken.getCurrentAccessToken() != null) {
            token = AccessToken.getCurrentAccessToken();
        } else {
            token = new AccessToken(
                    SingleTon.clientSettings.facebook_app_token,
                    SingleTon.clientSettings.facebook_app_id,
                    "FACEBOOK_USER_ID",
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }

        // Fetches one comment by id with GET /{commentID} and no parameters, parsing it with the
        // same rules as the list loader.
        new GraphRequest(token,
                "/".concat(commentID),
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        final FacebookRequestError error = response.getError();
                        if (error != null) {
                            Toast.makeText(CommentsActivity.this, SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
                        } else {
                            final JSONObject graphObject = response.getJSONObject();
                            if (graphObject != null) {

                                try {

                                    CommentClass comment = new CommentClass();

                                    comment.id = graphObject.optString("id");
                                    comment.message = graphObject.optString("message");
                                    comment.created_time = graphObject.optString("created_time");
                                    comment.likes_count = graphObject.optString("like_count");
                                    comment.feedType = "facebook";

                                    JSONObject fromJson = new JSONObject(graphObject.optString("from", "{}"));
                                    comment.fromName = fromJson.optString("name");
                                    comment.fromPicture = "https://graph.facebook.com/" + fromJson.optString("id") + "/picture";

                                    if (graphObject.isNull("attachment")) {
                                        comment.hasAttachment = false;
                                    } else {
                                        JSONObject attachmentJson = new JSONObject(graphObject.optString("attachment"));
                                        JSONObject mediaObject = new JSONObject(attachmentJson.optString("media", "{}"));

                                        if (attachmentJson.optString("type").equals("photo")) {
                                            JSONObject imageObject = new JSONObject(mediaObject.optString("image"));

                                            comment.commentAttachmentUrl = imageObject.optString("src");
                                            comment.hasAttachment = true;
                                            comment.attachmentHeight = imageObject.optInt("height");
                                            comment.attachmentWidth = imageObject.optInt("width");
                                        } else {
                                            comment.hasAttachment = false;
                                        }
                                    }

                                    // The new comment is appended at the end of the list.
                                    datas.add(comment);

                                    adapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(CommentsActivity.this, e.getMessage() + " found error", Toast.LENGTH_SHORT).show();
                                }

                                adapter.notifyDataSetChanged();

                            }
                        }
                    }
                }
        ).executeAsync();
    }


    /**
     * Loads comments through GET /v1/media/{postID}/comments with the app's client_id. Only a
     * JSON-object response is parsed; an array response is ignored. Items keep response order and
     * are appended to datas.
     */
    public void loadInstagramComments(String postID) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("client_id", SingleTon.clientSettings.instagram_app_id);

        client.get("https://api.instagram.com/v1/media/".concat(postID).concat("/comments"), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        CommentClass comment = new CommentClass();

                        // getString throws JSONException on a missing field, which stops the loop;
                        // comments added so far stay and are shown by the refresh below.
                        comment.id = jsonArray.getJSONObject(index).getString("id");
                        comment.message = jsonArray.getJSONObject(index).getString("text");
                        comment.created_time = jsonArray.getJSONObject(index).getString("created_time");
                        // Instagram comments carry no like count here; "0" makes the adapter leave
                        // the likes label blank.
                        comment.likes_count = "0";

                        JSONObject fromJson = new JSONObject(jsonArray.getJSONObject(index).getString("from"));
                        comment.fromName = fromJson.optString("full_name");
                        comment.fromPicture = fromJson.optString("profile_picture");
                        // This tag makes the adapter use the Unix-time converter for created_time.
                        comment.feedType = "instagram";

                        datas.add(comment);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after a parse failure too, showing whatever was added.
                adapter.notifyDataSetChanged();
            }

            // Both failure variants, with an object or an array body, show the same no-internet
            // toast.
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
     * Posts the text with POST /{postID}/comments using the current user token. The send button
     * was disabled by the caller and every branch here enables it again. A returned id clears the
     * box and fetches that single comment to append it.
     */
    private void addFacebookComment(String postID, String message) {

        Bundle params = new Bundle();
        params.putString("message", message);

        Log.w("JSON", "Posting " + postID);

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/".concat(postID).concat("/comments"),
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();

                        if (error != null) {
                            Toast.makeText(CommentsActivity.this, SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
                            // Re-enables sending so the user can retry with the same text, which
                            // is still in the box.
                            btn_send_comment.setEnabled(true);
                        } else {

                            // A missing body makes the toString call below throw
                            // NullPointerException, which the catch handles like a failed post.
                            final JSONObject graphObject = response.getJSONObject();

                            try {

                                Log.w("COMMENT", graphObject.toString());

                                // A reply without an id is treated as a failure and the text is
                                // kept.
                                if (graphObject.isNull("id")) {
                                    Toast toast = Toast.makeText(CommentsActivity.this, SingleTon.terms.no_internet_message, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                    btn_send_comment.setEnabled(true);
                                } else {
                                    String stringCommentId = graphObject.optString("id");

                                    btn_send_comment.setEnabled(true);

                                    // Clearing the box fires the text watcher, which greys the
                                    // button and removes its listener until the user types again.
                                    txtCommentBox.setText("");
                                    // Only the new comment is fetched, not the whole list again.
                                    loadFacebookSingleComment(stringCommentId);

                                    Toast toast = Toast.makeText(CommentsActivity.this, SingleTon.terms.comment_posted, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                Log.e("MYERROR", "Any Message " + e.getMessage());
                                Toast.makeText(CommentsActivity.this, SingleTon.terms.no_internet_message, Toast.LENGTH_SHORT).show();
                                btn_send_comment.setEnabled(true);
                            }
                        }
                    }
                }
        ).executeAsync();
    }

}
