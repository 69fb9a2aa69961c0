/*
 * Shows a pull-to-refresh, load-more list of photo albums fetched from the Facebook Graph API for
 * the celebrity configured in SingleTon. onCreate resets the paging state and calls fetchFeed.
 * fetchFeed decides which sources still need a request, and the async callbacks append AlbumClass
 * items to the shared datas list and then call fillData. fillData attaches the adapter and
 * refreshes the list only once both the Facebook and Instagram finished flags are true. fetchFeed
 * always marks Instagram as finished and on its last page, so only the Facebook request decides
 * when a load completes. Optional analytics and a banner ad are set up when their ids are
 * configured.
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
import com.raltaren.superlistview.OnMoreListener;
import com.raltaren.superlistview.SuperListview;

import it.neokree.example.AlbumClass;
import it.neokree.example.AlbumDataAdapter;
import it.neokree.example.MyApplication;
import it.neokree.example.R;
import it.neokree.example.SingleTon;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SuperListview calls back into this class: onRefresh on a swipe-down and onMoreAsked when the
 * list nears its end.
 */
public class FragmentAlbums extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    private SuperListview mGridView;
    private AlbumDataAdapter mAdapter;
    /**
     * The one list shared with the adapter, which is built with this same instance, so
     * notifyDataSetChanged shows whatever the callbacks have added. It is cleared only by
     * fetchFeed(true, ...).
     */
    final ArrayList<AlbumClass> datas = new ArrayList<>();
    String instaToken = "";
    /**
     * Per-load completion flags. fetchFeed resets them, and each source sets its own once its
     * request ends. fillData needs both to be true before it updates the list.
     */
    boolean facebookFeedFinished;
    boolean instagramFeedFinished;

    /**
     * Set once a source has nothing more to page. When both are true, onMoreAsked stops requesting
     * and just hides the progress row.
     */
    boolean facebookisLastPage;
    boolean instagramisLastPage;
    /**
     * Graph API "after" cursor from the last non-empty Facebook response. It is sent only when a
     * next page is requested.
     */
    String nextPageCursor;

    public static final String MyLikesDB = "MyLikes";
    SharedPreferences sharedpreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Analytics runs only when a property id is configured, and sends one screen view each
        // time the fragment is created.
        if (!SingleTon.analytics_property_id.isEmpty()) {
            MyApplication application = (MyApplication)getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Albums Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        sharedpreferences = getActivity().getSharedPreferences(MyLikesDB, Context.MODE_PRIVATE);

        // Start from the first page with no source finished, so the first fetchFeed sends a
        // request instead of treating Facebook as exhausted.
        facebookFeedFinished = false;
        instagramFeedFinished = false;

        facebookisLastPage = false;
        instagramisLastPage = false;
        nextPageCursor = "";

        // Clears the list and requests the first page. This runs before onCreateView, so results
        // arrive later through the async callbacks, once the view exists.
        fetchFeed(true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_albums, container, false);
        mGridView = (SuperListview)view.findViewById(R.id.grid_view_posts);
        mGridView.setRefreshListener(this);
        mGridView.setupMoreListener(this, 1);
        mGridView.getSwipeToRefresh().setColorSchemeResources(R.color.refresh_one);
        // Reset again on each view creation, so a recreated view can page from the start.
        facebookisLastPage = false;
        instagramisLastPage = false;

        // The banner is built only when an ad unit id is configured. Otherwise the list keeps its
        // layout from the XML.
        if (!SingleTon.admob_app_id.isEmpty()) {
            final AdView mAdView;
            mAdView = new AdView(getActivity());
            // The id is needed so onAdLoaded can position the list BELOW this view.
            mAdView.setId(R.id.adview_id);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(SingleTon.admob_app_id);

            AdRequest adRequest = new AdRequest.Builder().build();

            // On test devices, the request names this device as a test device, using the
            // uppercased SingleTon.md5 hash of the Android ID.
            if (SingleTon.is_test_device) {
                String android_id = Settings.Secure.getString(
                        getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                final String deviceId = SingleTon.md5(android_id).toUpperCase();
                adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
            }

            // An IllegalStateException from loadAd is only logged. The ad view is still added to
            // the layout below.
            try {
                mAdView.loadAd(adRequest);
            } catch ( IllegalStateException e ) {
                Log.i("STATUS", e.getMessage() + " admob");
                e.printStackTrace();
            }

            // The banner is centred at the top of the container.
            RelativeLayout adContainer = (RelativeLayout)view.findViewById(R.id.relativeLayoutAlbums);

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adContainer.addView(mAdView, p);
            mAdView.setAdListener(new AdListener() {
                // Only after an ad has loaded is the list given full-size params placed below the
                // banner. Until then the list keeps its own position and the banner may sit over
                // it.
                @Override
                public void onAdLoaded() {
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    p.addRule(RelativeLayout.BELOW, mAdView.getId());
                    mGridView.setLayoutParams(p);
                }

                @Override
                public void onAdOpened() {

                }
            });
        }

        // The adapter is only created here. fillData attaches it to the list the first time a
        // fetch finishes.
        mAdapter = new AlbumDataAdapter(getActivity(), R.layout.album_list_item, datas);
        return view;
    }

    @Override
    public void onRefresh() {

        // The refresh runs after a 2000 ms delay. It resets every flag and reloads page one with
        // clear set. fetchFeed empties datas synchronously, so the immediate notifyDataSetChanged
        // shows an empty list until the new request completes.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                facebookFeedFinished = false;
                instagramFeedFinished = false;

                facebookisLastPage = false;
                instagramisLastPage = false;

                fetchFeed(true, false);
                mAdapter.notifyDataSetChanged();

                // Remove the refreshing icon
                if (mGridView.getSwipeToRefresh().isRefreshing())
                    mGridView.getSwipeToRefresh().setRefreshing(false);
            }
        }, 2000); // Delay in millis

    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {

        // When both sources are exhausted there is nothing to load, so only the progress row is
        // hidden. Otherwise the next page is appended without clearing.
        if (facebookisLastPage && instagramisLastPage) {
            mGridView.hideMoreProgress();
        } else {
            fetchFeed(false, true);
        }
    }

    /**
     * Safe to call many times: the adapter is set only once. Partial results from one source stay
     * hidden until both finished flags are true. At that point the list is notified and the
     * load-more progress is hidden.
     */
    public void fillData() {

        if (mGridView.getAdapter() == null) {
            mGridView.setAdapter(mAdapter);
            Log.w("MYLOG", "FEED SET ADAPTER");
        } else {
            Log.w("MYLOG", "FEED SET ALREADY ADAPTER");
        }

        if (facebookFeedFinished && instagramFeedFinished) {
            mAdapter.notifyDataSetChanged();
            mGridView.hideMoreProgress();
        }
    }

    /**
     * clear empties datas before any request. loadNextPage makes the Facebook request send the
     * stored cursor. For example, with hasFacebook true, facebookisLastPage false and loadNextPage
     * true, this ends in fetchFacebookFeed(true) with after set to nextPageCursor.
     */
    public void fetchFeed(boolean clear, boolean loadNextPage) {
        Log.w("FEEDEND", "is last page FB: " + facebookisLastPage + " Insta: " + instagramisLastPage);

        // Both flags are cleared first, so a fillData call from an earlier request cannot refresh
        // the list mid-load.
        facebookFeedFinished = false;
        instagramFeedFinished = false;

        if (clear)
            datas.clear();

        // A celebrity without Facebook counts as done and exhausted. One with Facebook whose last
        // page was already reached counts only as done.
        if (SingleTon.celebrity.hasFacebook) {
            if (facebookisLastPage) {
                facebookFeedFinished = true;
                facebookisLastPage = true;
            }
        } else {
            facebookFeedFinished = true;
            facebookisLastPage = true;
        }

        // The Instagram feed is never loaded, so it always counts as finished
        instagramFeedFinished = true;
        instagramisLastPage = true;

        // If Facebook is exhausted, fillData is called directly so the list updates and the
        // progress row disappears without a network call. When hasFacebook is false, neither
        // branch runs.
        if (SingleTon.celebrity.hasFacebook) {

            if (!facebookisLastPage) {
                Log.e("FEEDEND", "FB LOAD");
                fetchFacebookFeed(loadNextPage);
            } else {
                facebookFeedFinished = true;
                fillData();
                Log.e("FEEDEND", "FB END");
            }
        }


        if (SingleTon.celebrity.hasInstagram) {

        }

    }

     /**
      * Requests the recent media of the configured Instagram user with the app's client_id. On a
      * next-page call it adds max_id from SingleTon.instagramNextPage. Each parsed item is
      * appended to datas.
      */
     public void fetchInstagramFeed(final boolean loadNextPage) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("client_id", SingleTon.clientSettings.instagram_app_id);

        if (loadNextPage)
            params.put("max_id", SingleTon.instagramNextPage);

        Log.w("INSTALOG", "https://api.instagram.com/v1/users/" .concat(SingleTon.celebrity.instagram_id) .concat("/media/recent/").concat("?client_id=" + SingleTon.clientSettings.instagram_app_id));

        client.get("https://api.instagram.com/v1/users/" .concat(SingleTon.celebrity.instagram_id) .concat("/media/recent/"),  params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.w("INSTALOG", "start");
            }

            // Both failure overloads mark Instagram as done and exhausted, update the list, and
            // show a connection message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.w("INSTALOG", "instagram error block");

                instagramisLastPage = true;
                instagramFeedFinished = true;
                fillData();
                Toast.makeText(mGridView.getContext(), "Something went wrong, please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.w("INSTALOG", "instagram error block");
                instagramisLastPage = true;
                instagramFeedFinished = true;
                fillData();
                Toast.makeText(mGridView.getContext(), "Something went wrong, please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.w("INSTALOG", "instagram success block");
                Log.w("INSTALOG", "ONE");

                try {
                    JSONArray jsonArray;
                    Log.w("INSTALOG", "TWO");
                    // When data is null, only a log line is written. The flags stay as they were,
                    // so fillData is not called from here.
                    if (!response.isNull("data")) {
                        jsonArray = response.getJSONArray("data");

                        // A missing next_max_id means this is the last page, so fillData runs
                        // early. Otherwise the id is stored for the following max_id request.
                        JSONObject pagingObject = response.getJSONObject("pagination");
                        if (pagingObject.isNull("next_max_id")) {
                            instagramisLastPage = true;
                            instagramFeedFinished = true;
                            fillData();
                            Log.w("INSTALOG", "INSTA Lora");
                        } else {
                            SingleTon.instagramNextPage = pagingObject.optString("next_max_id");
                        }
                        for (int index = 0; index < jsonArray.length(); index++) {
                            // The standard_resolution image gives the size and URL for every item,
                            // videos included.
                            JSONObject mainImageJsonObject = jsonArray.getJSONObject(index).getJSONObject("images").getJSONObject("standard_resolution");

                            AlbumClass post = new AlbumClass();

                            post.id = jsonArray.getJSONObject(index).getString("id");
                            if (!jsonArray.getJSONObject(index).isNull("description")) {
                                jsonArray.getJSONObject(index).getJSONObject("caption");
                            }

                            post.link = jsonArray.getJSONObject(index).getString("link");

                            // Instagram's "image" maps to "photo" and "video" stays "video". Any
                            // other type becomes an empty string.
                            if (jsonArray.getJSONObject(index).getString("type").equals("image")) {
                                post.type = "photo";
                            } else if (jsonArray.getJSONObject(index).getString("type").equals("video")) {
                                post.type = "video";
                                jsonArray.getJSONObject(index).getJSONObject("videos").getJSONObject("standard_resolution");
                            } else {
                                post.type = "";
                            }

                            post.photoHeight = mainImageJsonObject.getInt("height");
                            post.photoWidth = mainImageJsonObject.getInt("width");
                            post.photo = mainImageJsonObject.getString("url");

                            // Counts are kept as strings, the same form the Facebook branch
                            // stores.
                            post.commentsCount = jsonArray.getJSONObject(index).getJSONObject("comments").getString("count");
                            post.likesCount = jsonArray.getJSONObject(index).getJSONObject("likes").getString("count");

                            datas.add(post);

                        }
                        instagramFeedFinished = true;
                        fillData();
                    } else {
                        Log.w("INSTALOG", "NULL");
                    }
                } catch (JSONException e) {
                    Log.w("INSTALOG", "instagram json Exception");
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                Log.w("INSTALOG", "instagram jsonarray block");
            }
        });

    }

    /**
     * The token used by the last Facebook request: the logged-in user's token when one exists,
     * otherwise one built from the configured app token and app id.
     */
    AccessToken token;


    /**
     * Asks the Graph API for up to 50 albums of the configured page. The likes and comments fields
     * use limit(0).summary(true), so only their totals and has_liked come back, not the individual
     * entries.
     */
    public void fetchFacebookFeed(boolean loadNextPage) {
        String node = "/".concat(SingleTon.celebrity.facebook_id) .concat("/albums");

        Log.w("FBB", node);
        Bundle parameters = new Bundle();

        if (loadNextPage) {
            parameters.putString("after", nextPageCursor);
        }

        parameters.putString("fields", "link,name,cover_photo{images},count,description,id,type,likes.limit(0).summary(true),comments.limit(0).summary(true)");
        parameters.putString("limit", "50");
        parameters.putString("pretty", "0");

        if (AccessToken.getCurrentAccessToken() != null ) {
            token = AccessToken.getCurrentAccessToken();
        } else {
            token = new AccessToken(SingleTon.clientSettings.facebook_app_token, SingleTon.clientSettings.facebook_app_id, "1291556564", null, null, null, null, null);
        }

        GraphRequest request = new GraphRequest(
                token,
                node,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.w("FEEDEND", "FB RESPONSE");
                        FacebookRequestError error = response.getError();

                        // A Graph error ends Facebook paging for this load and shows the
                        // configured no-internet message.
                        if (error != null) {
                            facebookisLastPage = true;
                            facebookFeedFinished = true;
                            fillData();
                            Toast.makeText(mGridView.getContext(), SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();

                        } else {
                            JSONObject graphObject = response.getJSONObject();
                            if (graphObject != null) {
                                Log.w("FEEDEND", "graphObject not null");

                                try {
                                    JSONArray data = graphObject.getJSONArray("data");

                                    Log.w("FEEDEND", "FB Count: " + data.length());

                                    // An empty page is how the end of the album list is detected.
                                    // A non-empty page never sets facebookisLastPage, so paging
                                    // continues until an empty page, an error, or a null body.
                                    if (data.length() == 0) {
                                        Log.w("FEEDEND", "FB Lora");

                                        facebookisLastPage = true;
                                        facebookFeedFinished = true;
                                        fillData();
                                    } else {

                                        // The after cursor is saved for the next onMoreAsked. If
                                        // paging or cursors is absent, getJSONObject throws, and
                                        // the catch below skips the rest of this page.
                                        nextPageCursor = graphObject.getJSONObject("paging").getJSONObject("cursors").getString("after");
                                        Log.i("MYLOG", nextPageCursor);

                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject obj = data.optJSONObject(i);

                                            // Only albums with one of these seven types are kept.
                                            // Any other type is skipped without a log.
                                            if ( obj.optString("type").equals("profile")  ||
                                                    obj.optString("type").equals("cover")    ||
                                                    obj.optString("type").equals("normal")   ||
                                                    obj.optString("type").equals("app")      ||
                                                    obj.optString("type").equals("album")    ||
                                                    obj.optString("type").equals("mobile")   ||
                                                    obj.optString("type").equals("wall")) {

                                                AlbumClass post = new AlbumClass();

                                                post.id = obj.optString("id");

                                                // optString returns an empty string when the key is
                                                // absent, so description is set to "" in that case.
                                                if (obj.optString("description") != null) {
                                                    post.description = obj.optString("description");
                                                }

                                                post.link = obj.optString("link");
                                                post.type = obj.optString("type");
                                                post.hasLiked = false;
                                                post.feedType = "facebook";
                                                post.count = obj.optInt("count");
                                                post.name = obj.optString("name");

                                                // The total comes from comments.summary.total_count.
                                                // If comments or its summary cannot be parsed as an
                                                // object, the count falls back to "0".
                                                String commentCount = "0";
                                                if (obj.has("comments")) {
                                                    try {
                                                        JSONObject jsonComments = new JSONObject(obj.optString("comments"));

                                                        JSONObject graphObjSummary = new JSONObject(jsonComments.optString("summary"));

                                                        commentCount = graphObjSummary.optString("total_count");

                                                    } catch (JSONException e) {
                                                        commentCount = "0";
                                                        e.printStackTrace();
                                                    }
                                                }

                                                post.commentsCount = commentCount;

                                                // The likes summary gives both the total and
                                                // has_liked. has_liked defaults to false when the
                                                // summary lacks it or fails to parse.
                                                String likeCount = "0";
                                                boolean likeCheck = false;
                                                if (obj.has("likes")) {
                                                    try {
                                                        JSONObject jsonLikes = new JSONObject(obj.optString("likes"));

                                                        JSONObject graphObjSummary = new JSONObject(jsonLikes.optString("summary"));

                                                        likeCount = graphObjSummary.optString("total_count");
                                                        likeCheck = graphObjSummary.optBoolean("has_liked", false);

                                                    } catch (JSONException e) {
                                                        likeCount = "0";
                                                        e.printStackTrace();
                                                    }
                                                }

                                                post.likesCount = likeCount;
                                                post.hasLiked = likeCheck;

                                                // The cover uses the first entry of
                                                // cover_photo.images for URL and size. If
                                                // cover_photo is absent, optString yields a string
                                                // that JSONObject cannot parse. The exception is
                                                // caught and the post keeps AlbumClass's default
                                                // photo fields.
                                                try {
                                                    JSONObject cover_photo = new JSONObject(obj.optString("cover_photo"));

                                                    JSONArray cover_photo_images = cover_photo.getJSONArray("images");
                                                    JSONObject attachmentObj = cover_photo_images.optJSONObject(0);

                                                    try {
                                                        URLDecoder.decode(attachmentObj.optString("source"), "UTF-8");
                                                        post.photo = attachmentObj.optString("source");
                                                    } catch (UnsupportedEncodingException e) {
                                                        // UTF-8 is always supported
                                                    }

                                                    post.photoHeight = attachmentObj.optInt("height");
                                                    post.photoWidth = attachmentObj.optInt("width");

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // Empty albums are dropped: an album with count 0 is
                                                // parsed but never added.
                                                if (post.count > 0) {
                                                    datas.add(post);
                                                }

                                            }
                                        }

                                        // Instagram is already marked finished by fetchFeed, so
                                        // this fillData notifies the adapter and hides the
                                        // progress row.
                                        facebookFeedFinished = true;
                                        fillData();
                                    }

                                } catch (JSONException e) {
                                    Log.e("FEEDEND", "unexpected JSON exception", e);
                                }
                            } else {
                                facebookisLastPage = true;
                                facebookFeedFinished = true;
                                fillData();
                                Log.w("FEEDEND", "graphObject is null");
                            }
                        }
                    }
                });
        // The request runs asynchronously. fetchFacebookFeed returns at once, and all state
        // changes happen later in onCompleted.
        request.executeAsync();
    }

}
