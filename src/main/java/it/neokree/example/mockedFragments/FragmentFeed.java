/*
 * Loads posts from the configured Facebook page and Instagram account in pages, merges them, and
 * shows them in a pull-to-refresh, load-more list with an optional ad banner above it. fetchFeed
 * starts each round: it empties datasTemp, clears both finished flags and sends the asynchronous
 * Graph and Instagram requests. Each callback parses its page into datasTemp, sets its own
 * finished flag and calls fillData, which appends the round to datas only after both flags are
 * set. The isLastPage flags and the next-page cursors kept in SingleTon decide whether later
 * rounds request a source again. onCreate and onRefresh start rounds that clear datas, and
 * onMoreAsked starts paging rounds that keep it.
 */
package it.neokree.example.mockedFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnykov.fab.FloatingActionButton;
import com.raltaren.superlistview.OnMoreListener;
import com.raltaren.superlistview.SuperListview;

import it.neokree.example.MyApplication;
import it.neokree.example.PostClass;
import it.neokree.example.PostDataAdapter;
import it.neokree.example.R;
import it.neokree.example.SingleTon;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh and load-more listener, so both list gestures lead into fetchFeed.
 */
public class FragmentFeed extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    /**
     * Wraps the datas list itself, so appending to datas and calling notifyDataSetChanged is
     * enough to update the screen. It is created in onCreateView and attached to the list by
     * fillData.
     */
    private PostDataAdapter mAdapter;

    /**
     * Scroll-to-top button. It is hidden shortly after the view is built and on every clearing
     * fetch, and shown again when more items are requested.
     */
    FloatingActionButton fab;
    private SuperListview mGridView;
    /**
     * Holds the token used for the most recent Graph request: either the logged-in user's token or
     * one built from the client settings.
     */
    AccessToken token;

    /**
     * Posts on screen, in the order the rounds appended them. Only fillData adds to this list, and
     * only a clearing fetchFeed empties it. The 100 is an initial capacity, not a limit.
     */
    final ArrayList<PostClass> datas = new ArrayList<PostClass>(100);
    /**
     * Posts gathered from both sources during the current round. It is cleared at the start of
     * every fetchFeed and copied into datas by fillData. Sorting happens only within a round, so
     * an earlier page stays above a later one.
     */
    final ArrayList<PostClass> datasTemp = new ArrayList<PostClass>(100);

    /**
     * Set once the current round's response for that source has been handled, or once the source
     * needs no request. fillData waits for both.
     */
    boolean facebookFeedFinished;
    boolean instagramFeedFinished;

    /**
     * True when a source has no account configured, has no further pages, or failed. onMoreAsked
     * stops paging only when both are true. onCreate, onCreateView and onRefresh reset them.
     */
    boolean facebookisLastPage;
    boolean instagramisLastPage;

    String instaToken= "";

    SharedPreferences sharedpreferences;
    /**
     * Name of the private preferences file opened in onCreate.
     */
    public static final String MyLikesDB = "MyLikes";

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Log.w("STATUS", "FragmentFeed onCreate");

        // A screen-view hit is sent only when an analytics property id is configured.
        if(!SingleTon.analytics_property_id.isEmpty()){
            //analytics
            MyApplication application = (MyApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();

            mTracker.setScreenName("Feed Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }


        sharedpreferences = getActivity().getSharedPreferences(MyLikesDB,
                Context.MODE_PRIVATE);

        facebookFeedFinished = false;
        instagramFeedFinished = false;

        facebookisLastPage = false;
        instagramisLastPage = false;

        // Loading starts as soon as the fragment is created, before the layout is inflated. fab is
        // still null at this point, which fetchFeed checks for.
        fetchFeed(true, false);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_feed, container, false);

        mGridView = (SuperListview) v.findViewById(R.id.grid_view_posts);
        // Pull-to-refresh calls onRefresh, and reaching the end of the list calls onMoreAsked. The
        // 1 is passed to setupMoreListener as it stands.
        mGridView.setRefreshListener(this);
        mGridView.setupMoreListener(this, 1);

        mGridView.getSwipeToRefresh().setColorSchemeResources(R.color.refresh_one);
        ///// ADMOB BANNER

        facebookisLastPage = false;
        // The last-page flags are reset again each time the view is rebuilt, so paging is allowed
        // again. The cursors stored in SingleTon are left as they are.
        instagramisLastPage = false;

        // The banner is added only when an ad unit id is configured. Otherwise the list keeps the
        // position given by the layout XML.
        if (!SingleTon.admob_app_id.isEmpty()) {
            final AdView mAdView = new AdView(getActivity());
            mAdView.setId(R.id.adview_id);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(SingleTon.admob_app_id);

            Log.i("STATUS", SingleTon.admob_app_id + " admob");

            AdRequest adRequest = new AdRequest.Builder().build();

            // For test devices, the request is rebuilt with this device registered as a test
            // device. The id is the uppercased SingleTon.md5 of the Android id.
            if(SingleTon.is_test_device){
                String android_id = Settings.Secure.getString(getActivity().getContentResolver(), "android_id");
                String deviceId = SingleTon.md5(android_id).toUpperCase();

                adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
            }

            // An IllegalStateException from loading is logged instead of aborting view creation.
            // The banner is still added to the layout.
            try {
                mAdView.loadAd(adRequest);
            } catch (IllegalStateException e) {
                Log.i("STATUS", e.getMessage() + " admob");
                e.printStackTrace();
            }

            RelativeLayout adContainer = (RelativeLayout)v.findViewById(R.id.relativeLayoutFeed);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            // Pins the banner to the top centre of the feed's RelativeLayout.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adContainer.addView(mAdView, params);

            mAdView.setAdListener(new AdListener(){

                @Override
                public void onAdOpened(){
                }
                @Override
                public void onAdLoaded(){

                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );

                    // Once an ad has actually loaded, the list is re-laid out to fill the space
                    // below the banner. If no ad loads, the list keeps its original position.
                    p.addRule(RelativeLayout.BELOW, mAdView.getId());

                    mGridView.setLayoutParams(p);
                }
            });
        }
        ///// ADMOB BANNER END


        //Fab - delay
        fab = (FloatingActionButton) v.findViewById(R.id.fab);

        // Hides the button 2000 ms after the view is created. It reappears only when onMoreAsked
        // loads more.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                fab.hide();
            }
        }, 2000);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Jumps straight to the first row, with no scrolling animation.
                mGridView.getList().setSelection(0);
            }
        });

        // The adapter is built here but set on the list only in fillData, so the list has no
        // adapter until the first round completes.
        mAdapter = new PostDataAdapter(getActivity(), R.layout.post_list_item, datas);

        return v;
    }

    /**
     * Waits 2000 ms, then resets all four flags and starts a clearing fetch. fetchFeed empties
     * datas synchronously, so notifyDataSetChanged shows an empty list until the new round fills
     * it. The spinner is stopped here, not when the data arrives.
     */
    @Override
    public void onRefresh() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                //reset values
                facebookFeedFinished = false;
                instagramFeedFinished = false;

                // Clearing the last-page flags makes fetchFeed request every configured source
                // again from its first page, because loadNextPage is false.
                facebookisLastPage = false;
                instagramisLastPage = false;

                fetchFeed(true, false);
                mAdapter.notifyDataSetChanged();

                if (mGridView.getSwipeToRefresh().isRefreshing()) {
                    mGridView.getSwipeToRefresh().setRefreshing(false);
                }

            }
        }, 2000);
    }


    /**
     * Called when the list nears its end. When neither source has more pages, only the progress
     * indicator is hidden. Otherwise a paging round starts that keeps datas, and fillData hides
     * the indicator when that round completes.
     */
    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {

        if(facebookisLastPage && instagramisLastPage){
            mGridView.hideMoreProgress();
        }
        else {

            fetchFeed(false, true);

            // The scroll-to-top button becomes visible once the user asks for more than the first
            // load.
            fab.show();
        }
    }

    /**
     * Merge point for both sources: each one calls this after setting its own finished flag, and
     * nothing happens until both flags are true. Example: Facebook answers first, so this call
     * sees Facebook true and Instagram false and only logs. When Instagram answers, the second
     * call sorts datasTemp, appends it to datas and refreshes the list.
     */
    public void fillData() {
        Log.w("FEEDEND", "Items: " + datasTemp.size() + " fillData Fb: " + facebookFeedFinished + " Insta: " + instagramFeedFinished);

        //add the collected posts only once both feeds are finished
        if (facebookFeedFinished == true && instagramFeedFinished == true) {

            // Sorts the new round into the reverse of PostClass's natural ordering before it is
            // appended below the earlier rounds, which keep their positions.
            Collections.sort(datasTemp, Collections.<PostClass>reverseOrder());

            datas.addAll(datasTemp);

            // The adapter is attached on the first completed round only. Later rounds just notify
            // it, because it wraps datas directly.
            if (mGridView.getAdapter() == null) {
                mGridView.setAdapter(mAdapter);

                Log.w("MYLOG", "FEED SET ADAPTER");
            } else {
                Log.w("MYLOG", "FEED SET ALREADY ADAPTER");
            }

            mAdapter.notifyDataSetChanged();
            // Also ends the load-more progress that onMoreAsked started.
            mGridView.hideMoreProgress();
        }

    }

    /**
     * Starts one round. clear empties datas for a first load or a refresh. loadNextPage makes each
     * source request the page after its stored cursor instead of its first page.
     */
    public void fetchFeed(final boolean clear, boolean loadNextPage) {

        // Each round starts with an empty datasTemp and both finished flags false, so only posts
        // from this round's responses are merged.
        datasTemp.clear();

        Log.w("FEEDEND", "is last page FB: " + facebookisLastPage + " Insta: " + instagramisLastPage);

        facebookFeedFinished = false;
        instagramFeedFinished = false;

        //clear all data if first time
        if (clear) {
            // fab can still be null when this runs from onCreate, before onCreateView has set it.
            datas.clear();

            if(fab != null)
                fab.hide();
        }

        // A source with no account is treated as permanently at its last page, so onMoreAsked can
        // stop once the other source runs out. Example: with hasFacebook false, facebookisLastPage
        // becomes true, and paging stops when Instagram returns no next_max_id.
        if(!SingleTon.celebrity.hasFacebook || facebookisLastPage) {
            facebookFeedFinished = true;
            facebookisLastPage = true;
        }

        if(!SingleTon.celebrity.hasInstagram || instagramisLastPage) {
            instagramFeedFinished = true;
            instagramisLastPage = true;
        }


        // A configured source that is already at its last page sends no request and calls fillData
        // directly. If the other source is still loading, that call only logs, and the other
        // source's callback completes the round.
        if (SingleTon.celebrity.hasFacebook) {
            Log.e("FACEBOOK", "Has fb " + SingleTon.celebrity.hasFacebook);
            if (!facebookisLastPage) {
                Log.e("FACEBOOK", "FB LOAD");
                fetchFacebookFeed(loadNextPage);
            }
            else {

                facebookFeedFinished = true;

                //nothing loaded
                fillData();
                Log.e("FACEBOOK", "FB END");
            }
        }

        if (SingleTon.celebrity.hasInstagram) {

            Log.e("INSTA", "Has instagram " + SingleTon.celebrity.hasInstagram);
            if (!instagramisLastPage) {
                Log.e("INSTA", "INSTA LOAD");
                fetchInstagramFeed(loadNextPage);
            }
            else {
                Log.e("INSTA", "INSTA END");
                instagramFeedFinished = true;

                //nothing loaded
                fillData();
            }
        }
    }

    /**
     * Requests recent media for SingleTon.celebrity.instagram_id with the app's client id. Every
     * outcome except a top-level array response ends by setting instagramFeedFinished and calling
     * fillData.
     */
    public void fetchInstagramFeed(boolean loadNextPage){

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        params.put("client_id", SingleTon.clientSettings.instagram_app_id);

        // When paging, the cursor saved from the previous response's next_max_id is sent as
        // max_id.
        if(loadNextPage)
            params.put("max_id", SingleTon.instagramNextPage);

        Log.w("INSTALOG", "https://api.instagram.com/v1/users/"
                .concat(SingleTon.celebrity.instagram_id)
                .concat("/media/recent/")
                .concat("?client_id=" + SingleTon.clientSettings.instagram_app_id));

        client.get("https://api.instagram.com/v1/users/"
                .concat(SingleTon.celebrity.instagram_id)
                .concat("/media/recent/"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.w("INSTALOG", "start");
            }

            // A failure is treated as the end of Instagram's pages. The round can still complete
            // with Facebook's posts, and later paging does not retry this source. The no-internet
            // text is then shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.w("INSTALOG", "instagram error block");

                instagramisLastPage = true;
                instagramFeedFinished = true;
                fillData();

                Toast toast = Toast.makeText(mGridView.getContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG);
                toast.show();
            }

            // Same handling when the error body parses as an array.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.w("INSTALOG", "instagram error block");

                instagramisLastPage = true;
                instagramFeedFinished = true;
                fillData();

                Toast toast = Toast.makeText(mGridView.getContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG);
                toast.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.w("INSTALOG", "instagram success block");

                Log.w("INSTALOG", "ONE");


                try {
                    Log.w("INSTALOG", "TWO");

                    // A response without data is treated like the last page, with nothing added.
                    if (response.isNull("data")) {
                        Log.w("INSTALOG", "NULL");
                        instagramisLastPage = true;
                        instagramFeedFinished = true;
                        fillData();
                    } else {

                        JSONArray jsonArray = response.getJSONArray("data");
                        Log.w("INSTALOG", "count " + jsonArray.length());


                        // pagination must be present whenever data is; otherwise getJSONObject
                        // throws and the catch below ends Instagram paging. Without next_max_id
                        // this page is the last one, but its posts are still parsed below.
                        // Otherwise the cursor is saved for the next max_id request.
                        JSONObject pagingObject = response.getJSONObject("pagination");
                        if(pagingObject.isNull("next_max_id")){
                            instagramisLastPage = true;
                            instagramFeedFinished = true;
                            Log.w("INSTALOG", "INSTA Lora");
                        }
                        else {
                            SingleTon.instagramNextPage = pagingObject.optString("next_max_id");
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Each item must have images.standard_resolution, id, link, type,
                            // created_time, comments.count and likes.count. A missing one throws
                            // and stops the loop; the posts added so far stay in datasTemp and the
                            // catch still merges them.
                            JSONObject mainImageJsonObject = jsonArray.getJSONObject(i).getJSONObject("images").getJSONObject("standard_resolution");


                            PostClass post = new PostClass(getActivity());

                            post.id = jsonArray.getJSONObject(i).getString("id");

                            if (jsonArray.getJSONObject(i).isNull("caption"))
                                post.message = "";
                            else
                                post.message = jsonArray.getJSONObject(i).getJSONObject("caption").getString("text");

                            post.link = jsonArray.getJSONObject(i).getString("link");

                            // Instagram's image type becomes photo. A video also takes its
                            // standard-resolution video URL. Any other type gets an empty type
                            // string.
                            if (jsonArray.getJSONObject(i).getString("type").equals("image"))
                                post.type = "photo";
                            else if (jsonArray.getJSONObject(i).getString("type").equals("video")){
                                post.type = "video";
                                post.videoUrl = jsonArray.getJSONObject(i).getJSONObject("videos").getJSONObject("standard_resolution").getString("url");
                            }
                            else
                                post.type = "";

                            post.hasLiked = false;

                            post.timePosted = jsonArray.getJSONObject(i).getString("created_time");
                            post.feedType = "instagram";
                            // Every Instagram post carries a photo, including videos, whose
                            // standard_resolution image is used.
                            post.havePhoto = true;
                            post.story = "";
                            post.photoHeight = mainImageJsonObject.getInt("height");
                            post.photoWidth = mainImageJsonObject.getInt("width");
                            post.photo = mainImageJsonObject.getString("url");

                            post.commentsCount = jsonArray.getJSONObject(i).getJSONObject("comments").getString("count");
                            post.likesCount = jsonArray.getJSONObject(i).getJSONObject("likes").getString("count");

                            // The sort key comes from SingleTon.convertUnixTime, while Facebook
                            // posts use SingleTon.convertTime for theirs.
                            post.timePostedForSorting = SingleTon.convertUnixTime(jsonArray.getJSONObject(i).getString("created_time"));

                            datasTemp.add(post);
                        }

                        // Set only after the loop, so fillData merges once the whole page is in
                        // datasTemp.
                        instagramFeedFinished = true;

                        fillData();

                    }
                } catch (JSONException e) {
                    // Malformed data ends Instagram paging but still completes the round.
                    Log.w("INSTALOG", "instagram json Exception");

                    e.printStackTrace();
                    instagramisLastPage = true;
                    instagramFeedFinished = true;
                    fillData();
                }
            }

            // A top-level array response is only logged. instagramFeedFinished is not set on this
            // path.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.w("INSTALOG", "instagram jsonarray block");
            }
        });
    }

    /**
     * Requests the posts of SingleTon.celebrity.facebook_id through the Graph API with explicit
     * fields. The callback turns each link, photo, status or video post into a PostClass in
     * datasTemp, marks Facebook finished and calls fillData.
     */
    public void fetchFacebookFeed(boolean loadNextPage) {

        String connection = "/".concat(SingleTon.celebrity.facebook_id).concat("/posts");

        Log.w("FBB", connection);

        Bundle parameters = new Bundle();

        // For the next page, until carries the cursor saved from the previous page's next link,
        // and offset is sent as 1 with it.
        if(loadNextPage){
            parameters.putString("until", SingleTon.facebookNextPage);
            parameters.putString("offset","1");
        }

        //There are some fields that are not returned by default, so we should explicitly request them
        parameters.putString("fields", "story,status_type,id,type,message,source,link,created_time,object_id,picture,attachments.limit(1),likes.limit(0).summary(true),comments.limit(0).summary(true)");

        // The logged-in user's token is preferred. Without one, a token is built from the app
        // token and app id in the client settings, so the request can run without a login.
        if(AccessToken.getCurrentAccessToken() != null) {
            token = AccessToken.getCurrentAccessToken();
        }
        else {
            token = new AccessToken(SingleTon.clientSettings.facebook_app_token, SingleTon.clientSettings.facebook_app_id, "1291556564", null,null,null,null,null);
        }

        GraphRequest request = new GraphRequest(token, connection, parameters, HttpMethod.GET, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                Log.w("FEEDEND", "FB RESPONSE");

                // Any Graph error ends Facebook paging but still completes the round for
                // Instagram, then shows the no-internet text.
                FacebookRequestError error = response.getError();
                //Facebook Error
                if (error != null) {
                    facebookisLastPage = true;
                    facebookFeedFinished = true;
                    fillData();

                    Toast toast = Toast.makeText(mGridView.getContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG);
                    toast.show();
                }
                // No Errors 
                else {
                    JSONObject graphObject = response.getJSONObject();
                    if (graphObject != null) {
                        try {

                            Log.w("FEEDEND", "graphObject not null");

                            JSONArray  data = graphObject.getJSONArray("data");
                            Log.w("FEEDEND", "FB Count: " + data.length());

                            // An empty data array means there are no more posts.
                            if (data.length() == 0) {
                                Log.w("FEEDEND", "FB Lora");

                                facebookisLastPage = true;
                                facebookFeedFinished = true;
                                fillData();
                            } else {

                                // The cursor is the until value of paging.next. Example: a next
                                // link ending in ?limit=25&until=1400000000&__paging_token=x
                                // yields 1400000000. A next link that is missing or has no until
                                // marks this as the last page, and this page's posts are still
                                // parsed.
                                JSONObject pagingObject = graphObject.getJSONObject("paging");
                                String nextPage = pagingObject.optString("next");
                                if (nextPage.contains("until=")) {
                                    SingleTon.facebookNextPage = nextPage.split("until=")[1].split("&")[0];
                                } else {
                                    facebookisLastPage = true;
                                }

                                for (int i = 0; i < data.length(); i++) {

                                    // Posts of other types are skipped; this does not affect
                                    // paging.
                                    JSONObject obj = data.optJSONObject(i);

                                    //keep only link, photo, status and video posts
                                    if (obj.optString("type").equals("link")|| obj.optString("type").equals("photo") || obj.optString("type").equals("status") || obj.optString("type").equals("video")) {

                                        PostClass post = new PostClass(getActivity());

                                        post.id = obj.optString("id");

                                        // optString gives an empty string for a missing message.
                                        // That is what the isEmpty check on link posts below sees.
                                        if (obj.optString("message") != null) {
                                            post.message = obj.optString("message");
                                        }

                                        post.link = obj.optString("link");

                                        post.type = obj.optString("type");
                                        post.hasLiked = false;

                                        // timePosted keeps the raw created_time text; the
                                        // converted value is kept separately in
                                        // timePostedForSorting.
                                        post.timePosted = obj.optString("created_time");
                                        post.feedType = "facebook";

                                        post.story = obj.optString("story");

                                        post.timePostedForSorting = SingleTon.convertTime(obj.optString("created_time"));


                                        // Only the summary's total_count is read, because likes
                                        // and comments are requested with limit(0).summary(true).
                                        // A missing or malformed summary falls back to a count of
                                        // "0" without affecting the rest of the post.
                                        if (obj.has("comments")) {
                                            try {
                                                JSONObject commentsJson = new JSONObject(obj.optString("comments"));
                                                JSONObject commentsSummaryJson = new JSONObject(commentsJson.optString("summary"));
                                                post.commentsCount = commentsSummaryJson.optString("total_count");

                                            } catch (org.json.JSONException e) {
                                                post.commentsCount = "0";

                                                e.printStackTrace();
                                            }
                                        } else {
                                            post.commentsCount = "0";
                                        }

                                        if (obj.has("likes")) {
                                            try {
                                                JSONObject likesJson = new JSONObject(obj.optString("likes"));
                                                JSONObject likesSummaryJson = new JSONObject(likesJson.optString("summary"));
                                                post.likesCount = likesSummaryJson.optString("total_count");
                                                // has_liked comes from the likes summary and
                                                // defaults to false when absent.
                                                post.hasLiked = likesSummaryJson.optBoolean("has_liked", false);
                                            } catch (org.json.JSONException e) {
                                                post.likesCount = "0";

                                                e.printStackTrace();
                                            }
                                        } else {
                                            post.likesCount = "0";
                                        }

                                        // Status posts skip this block and get no media. The other
                                        // three types take their picture from the first
                                        // attachment, the only one requested through
                                        // attachments.limit(1).
                                        if ((obj.optString("type").equals("photo")) || (obj.optString("type").equals("video")) || (obj.optString("type").equals("link"))) {

                                            if (obj.has("attachments")) {
                                                try {
                                                    JSONObject attachmentJson = new JSONObject(obj.optString("attachments"));
                                                    JSONArray attachmentJsonArray = attachmentJson.getJSONArray("data");

                                                    JSONObject attachmentObj = attachmentJsonArray.optJSONObject(0);



                                                    // An attachment with subattachments becomes a set of
                                                    // child posts in post.subPhotos. Each child gets its
                                                    // image's width, height and src plus the target id,
                                                    // and the parent's story is cleared.
                                                    if(!attachmentObj.isNull("subattachments")){

                                                        JSONObject subattachmentJson = new JSONObject(attachmentObj.optString("subattachments"));
                                                        JSONArray subattachmentJsonArray = subattachmentJson.getJSONArray("data");

                                                        post.subPhotos = new ArrayList<PostClass>();

                                                        for (int r = 0; r < subattachmentJsonArray.length(); r++) {
                                                            JSONObject subattachmentObj = subattachmentJsonArray.optJSONObject(r);
                                                            JSONObject mediaObject = new JSONObject(subattachmentObj.optString("media"));

                                                            //id-> target
                                                            JSONObject target = new JSONObject(subattachmentObj.optString("target"));

                                                            JSONObject imageObject = new JSONObject(mediaObject.optString("image"));

                                                            PostClass subPost = new PostClass(getActivity());

                                                            post.story = "";

                                                            subPost.photoHeight = imageObject.optInt("height");
                                                            subPost.photoWidth = imageObject.optInt("width");

                                                            subPost.id = target.optString("id");

                                                            try {
                                                                // The photo is stored as the src received; the
                                                                // decoded value is not kept. The assignment is
                                                                // skipped only if decoding throws.
                                                                URLDecoder.decode(imageObject.optString("src"), "UTF-8");
                                                                subPost.photo = imageObject.optString("src");
                                                            } catch (UnsupportedEncodingException e) {
                                                            }

                                                            subPost.feedType = "facebook";

                                                            post.subPhotos.add(subPost);
                                                        }

                                                    }
                                                    else {
                                                        // A single attachment's media image becomes the
                                                        // post's own photo, and havePhoto is set.
                                                        JSONObject mediaObject = new JSONObject(attachmentObj.optString("media"));

                                                        if(obj.optString("type").equals("link")) {
                                                            String mediaTitle = attachmentObj.optString("title");
                                                            String mediadescription = attachmentObj.optString("description");

                                                            String temp = "";
                                                            String temp1 = "";

                                                            if (!post.message.isEmpty()) {
                                                                temp = "\n\n";
                                                            }
                                                            if (!mediadescription.isEmpty()) {
                                                                temp1 = "\n\n";
                                                            }

                                                            // Builds the text as title, description, then
                                                            // message, with a blank line between non-empty
                                                            // parts. Example: title T, description D, message M
                                                            // gives "T\n\nD\n\nM". With an empty description it
                                                            // gives "T\n\nM".
                                                            post.message = mediaTitle + temp1 + mediadescription + temp + post.message;
                                                        }

                                                        JSONObject imageObject = new JSONObject(mediaObject.optString("image"));

                                                        try {
                                                            URLDecoder.decode(imageObject.optString("src"), "UTF-8");
                                                            post.photo = imageObject.optString("src");
                                                        } catch (UnsupportedEncodingException e) {
                                                        }

                                                        post.photoHeight = imageObject.optInt("height");
                                                        post.photoWidth = imageObject.optInt("width");

                                                        post.havePhoto = true;
                                                    }

                                                } catch (org.json.JSONException e) {
                                                    // A malformed attachment is logged, and the post is
                                                    // still added with whatever fields were set before
                                                    // the failure.
                                                    e.printStackTrace();
                                                }
                                            }
                                            else{
                                                // A photo, video or link post without attachments is
                                                // shown without an image.
                                                post.havePhoto = false;
                                            }

                                            // The video URL comes from the post's source field,
                                            // whether or not it had attachments.
                                            if (post.type.equals("video")) {
                                                post.videoUrl = obj.optString("source");
                                            }

                                        }

                                        // Status posts arrive here with only text, times and
                                        // counts.
                                        datasTemp.add(post);
                                    }
                                }


                                // Set even when this page is the last one, so the round still
                                // merges.
                                facebookFeedFinished = true;

                                // shows the data only if instagram is finished too
                                fillData();

                            }
                        } catch (org.json.JSONException e) {
                            // A missing data or paging object, or another parse failure, ends
                            // Facebook paging but still completes the round.
                            Log.e("FEEDEND", "unexpected JSON exception", e);
                            facebookisLastPage = true;
                            facebookFeedFinished = true;
                            fillData();
                        }
                    } else {
                        // A response without a JSON body ends Facebook paging like an error does,
                        // but without a toast.
                        facebookisLastPage = true;
                        facebookFeedFinished = true;
                        fillData();

                        Log.w("FEEDEND", "graphObject is null");
                    }
                }
            }
        });

        // The callback runs later; fetchFeed returns before any Facebook post is in datasTemp.
        request.executeAsync();

    }

    }
