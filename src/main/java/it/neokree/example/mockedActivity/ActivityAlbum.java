/*
 * Shows one Facebook photo album as a staggered grid, with a header that carries the album's name
 * and a description with clickable links, and an optional ad banner on top. onCreate builds the
 * views and sends the first Graph API request, and a scroll listener asks for the next page when
 * the last cell comes into view. Each response is parsed into PostClass items that pile up in
 * datasTemp. fillData then copies that list into datas, the list the adapter shows.
 * fetchHashtagPhotos fills the same lists from the Instagram tag endpoint and shares the same
 * finished flags.
 */
package it.neokree.example.mockedActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.IconTextView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import info.hoang8f.android.segmented.SegmentedGroup;

import it.neokree.example.MyApplication;
import it.neokree.example.PostClass;
import it.neokree.example.R;
import it.neokree.example.SingleTon;
import it.neokree.example.test.SampleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAlbum extends AppCompatActivity  {
    /**
     * Counter for generateViewId on API levels below 17. It is static and atomic, so every
     * instance and thread draws from one sequence and no id is handed out twice before it rolls
     * over.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    private SampleAdapter mAdapter;
    final ArrayList<PostClass> datas = new ArrayList<PostClass> ();
    final ArrayList<PostClass> datasTemp = new ArrayList<PostClass> ();
    List<String> officialHashTags = new ArrayList<String>();
    private StaggeredGridView mGridView;
    OkHttpClient okHttpClient;
    Picasso picasso;
    private int preLast;
    /**
     * The page and finished flags are set by both fetch methods, and onCreate clears them.
     * nextPageCursor holds the Graph API "after" cursor from the latest page, and stays empty
     * until the first response arrives.
     */
    AccessToken token; boolean instagramisLastPage,instagramFeedFinished,facebookisLastPage,facebookFeedFinished; String nextPageCursor;
    /**
     * Returns an id that the platform will not reuse. Below API 17 it loops on compare-and-set
     * until it claims the current value. For example, at 0x00FFFFFF it returns that value and
     * stores 1 as the next one. From API 17 on it calls the platform method.
     */
    @SuppressLint("NewApi")
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < 17) {
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
    /**
     * Adds one segment to a SegmentedGroup. A fresh id is given to each button so checked states
     * can be told apart. updateBackground comes after addView so the new child is included when
     * the group redraws its segments.
     */
    private void addButton(SegmentedGroup viewGroup, String value, boolean isChecked) {
        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item, null);
        radioButton.setId(generateViewId());
        radioButton.setText(value);
        radioButton.setChecked(isChecked);
        viewGroup.addView(radioButton);
        viewGroup.updateBackground();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Facebook SDK and SingleTon are set up first, because the analytics, ad and request
        // code below read SingleTon fields and the Facebook token.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        if (!FacebookSdk.isInitialized()) {
            Log.w("STATUSSS","MyApplication FB SDK not initialized");
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        if (!SingleTon.isInitialized) {
            Log.w("STATUSSS","SINGLETON SDK not initialized");
            SingleTon.getInstance(getApplicationContext());
        }
        // The screen-view hit is sent only when an analytics property id is configured; an empty
        // id skips tracking entirely.
        if (!SingleTon.analytics_property_id.isEmpty()) {
            MyApplication application = (MyApplication) getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Single Album Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Resets the shared page and finished flags, so a new instance of this screen starts
        // paging from scratch.
        instagramisLastPage = false; instagramFeedFinished = false; facebookisLastPage = false; facebookFeedFinished = false;


        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00809d")));

        mActionBar.setDisplayHomeAsUpEnabled(true);

        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);

        nextPageCursor = "";
        // Picasso gets its own OkHttp downloader so image loads fail after a 10-second connect
        // timeout.
        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        picasso =new  Picasso.Builder(this).downloader(new OkHttpDownloader(okHttpClient)).build();

        mGridView = (StaggeredGridView) findViewById(R.id.grid_view);
        // The banner is built only when an ad unit id is configured. Without it, the grid keeps
        // its layout from the XML.
        if (!SingleTon.admob_app_id.isEmpty()) {
            final AdView mAdView = new AdView(this);
            mAdView.setId(R.id.adview_id);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(SingleTon.admob_app_id);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // On test devices the request is rebuilt to register this device. The id is the MD5 of
            // ANDROID_ID in upper case, which is how the ads SDK expects test device ids to be
            // given.
            if (SingleTon.is_test_device) {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceId = SingleTon.md5(android_id).toUpperCase();
                adRequest = new AdRequest.Builder().
                        addTestDevice(deviceId).
                        build();
            }

            // If loadAd throws IllegalStateException, it is only logged, and the screen goes on
            // without an ad.
            try {
                mAdView.loadAd(adRequest);
            } catch (IllegalStateException e) {
                Log.i("STATUS",e.getMessage() + " admob");
                e.printStackTrace();
            }
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.relativeLayoutAlbum);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adContainer.addView(mAdView, params);
            // The banner sits at the top of the container. Only after an ad loads is the grid
            // moved below it, so until then the banner covers the top of the grid.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    p.addRule(RelativeLayout.BELOW, mAdView.getId());
                    mGridView.setLayoutParams(p);
                }
                @Override
                public void onAdOpened() {

                }
            });
        }

        // The album id comes from the "id" extra. It becomes the Graph path in
        // fetchEventFacebookPhotos, so the caller must supply it.
        Intent i = getIntent();
        albumID  = i.getStringExtra("id");

        Log.i("MYLOG",albumID);


        setTitle("");
        // The header views are looked up before the first fetch, because the response callback
        // writes the album name and description into them.
        View myheader = getLayoutInflater().inflate(R.layout.albumheader, null);
        nameTxt = (TextView) myheader.findViewById(R.id.txtName);
        txtDescription = (TextView) myheader.findViewById(R.id.txtDescription);

        // The request is asynchronous. Its callback fires on the main thread once onCreate has
        // returned, so linkURL and mAdapter, which are set up further down, are ready before
        // fillData or LinkBuilder use them.
        fetchEventFacebookPhotos(false);
        // This link definition matches web URLs in the description. It is kept in a field because
        // each later setText on the description clears the spans, and the link has to be applied
        // again.
        linkURL = new Link(Patterns.WEB_URL)
                .setTextColor(Color.parseColor("#00809d"))
                .setHighlightAlpha(.4f)
                .setUnderlined(true)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        if (!clickedText.startsWith("http://") && ! clickedText.startsWith("https://"))
                        {
                            clickedText = "http://"+clickedText;
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedText));
                        startActivity(browserIntent);
                    }
                });

        new LinkBuilder(txtDescription)
                .addLink(linkURL)
                .build();
        mGridView.addHeaderView(myheader);


        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView lw, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {

                // Load the next page once the last item becomes visible.
                final int lastItem = firstVisibleItem + visibleItemCount;

                //to avoid multiple calls for last item
                if(lastItem == totalItemCount && preLast!=lastItem && datas.size() > 0) {
                    fetchEventFacebookPhotos(true);
                    Log.d("Last", "Last");
                    preLast = lastItem;
                }

            }
        });

        // The adapter holds a reference to datas itself. This is why fillData refills that same
        // list and never replaces it.
        mAdapter = new SampleAdapter(this, R.layout.event_list_item, datas);


        IconTextView iconTextViewJoin = (IconTextView) myheader.findViewById(R.id.btnJoin);
        IconTextView iconTextViewFind = (IconTextView) myheader.findViewById(R.id.btnFindTickets);
        IconTextView iconTextViewMore = (IconTextView) myheader.findViewById(R.id.btnMore);
        IconTextView iconTextViewNavigate = (IconTextView) myheader.findViewById(R.id.btnNavigate);

        mGridView.setAdapter(mAdapter);
    }

    /**
     * datasTemp keeps every page fetched so far, so after each response datas becomes the full
     * list built up to that point. Clearing and refilling keeps the same list object the adapter
     * holds, and the notify call redraws the grid.
     */
    public void fillData(){
        datas.clear();
        datas.addAll(datasTemp);
        mAdapter.notifyDataSetChanged();

    }
    TextView nameTxt;TextView txtDescription; String albumID; TextView de; Link linkURL;

    /**
     * Requests one page of up to 50 album photos from the Graph API, with comment and like counts
     * and the album's name and description. When loadNextPage is true, the "after" cursor from the
     * last response is sent. Each parsed photo is added to datasTemp, then fillData refreshes the
     * grid.
     */
    public void fetchEventFacebookPhotos( final boolean loadNextPage) {
            String urlString = "/"+albumID+"/photos";

            Log.w("FBB", urlString);

            Bundle params = new Bundle();
            if (loadNextPage) {
                params.putString("after", nextPageCursor);
            }
            params.putString("fields", "id,created_time,link,name,images,comments.limit(0).summary(true),likes.limit(0).summary(true),album{name,description}");
            params.putString("limit", "50");


            // The logged-in user's token is used when there is one. Otherwise a token is built
            // from the configured app token and app id, so public albums can still be read without
            // a login.
            if (AccessToken.getCurrentAccessToken() != null) {
                token = AccessToken.getCurrentAccessToken();
            } else {
                token = new AccessToken(SingleTon.clientSettings.facebook_app_token, SingleTon.clientSettings.facebook_app_id, "YOUR_FACEBOOK_USER_ID", null, null, null, null, null);
            }
            new GraphRequest(token, urlString, params, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    // On a request error, the only response is a toast. The flags and lists stay
                    // as they were, so a later scroll to the bottom can trigger the request again
                    // only if the item count changes.
                    if (error != null) {
                        Toast.makeText(ActivityAlbum.this, SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
                    } else {
                        Log.w("FEEDEND", "FB RESPONSE");
                        JSONObject graphObject = response.getJSONObject();
                        if (graphObject != null) {
                            try {
                                JSONArray data = graphObject.getJSONArray("data");
                                Log.w("FEEDEND", "FB Count: "+data.length());
                                // An empty data array means there are no more photos. The feed is
                                // marked finished, and fillData still runs so the grid shows
                                // whatever has been gathered.
                                if (data.length() == 0) {
                                    facebookisLastPage = true; facebookFeedFinished = true;
                                    Log.w("FEEDEND", "FB Lora");
                                    fillData();
                                } else {
                                    // The cursor is saved before the items are parsed. If "paging"
                                    // or "cursors" is missing, getJSONObject throws, the outer
                                    // catch logs it, and no item from this page is added.
                                    nextPageCursor = graphObject.getJSONObject("paging").getJSONObject("cursors").getString("after");
                                    for (int i = 0; i < data.length(); i++) {

                                        JSONObject obj = data.optJSONObject(i);
                                        PostClass post = new PostClass(ActivityAlbum.this);
                                        post.id = obj.optString("id");
                                        if (obj.optString("name")!= null) {
                                            post.message = obj.optString("name");
                                        }
                                        post.link = obj.optString("link");
                                        post.type = "photo";
                                        post.timePosted = obj.optString("created_time");
                                        post.feedType = "facebook";

                                        // Each photo carries the same nested album object. The
                                        // title and header name are therefore rewritten once per
                                        // photo, with the same value each time.
                                        setTitle(obj.getJSONObject("album").optString("name"));
                                        nameTxt.setText(obj.getJSONObject("album").optString("name"));
                                        // The description view is shown only when the text is
                                        // non-empty. LinkBuilder runs again because setText
                                        // cleared the link spans set up in onCreate.
                                        if (!obj.getJSONObject("album").optString("description").isEmpty())
                                        {
                                            txtDescription.setVisibility(View.VISIBLE);
                                            txtDescription.setText(obj.getJSONObject("album").optString("description"));
                                            LinkBuilder.on(txtDescription).addLink(linkURL).build();
                                        }
                                        post.timePostedForSorting = SingleTon.convertTime(obj.optString("created_time"));
                                        // The comment count is read from
                                        // comments.summary.total_count. The request asks for
                                        // limit(0), so only the summary comes back. When the field
                                        // is missing or cannot be parsed, the count falls back to
                                        // "0".
                                        if (obj.has("comments")) {
                                            try {
                                                JSONObject jsonObjectComment = new JSONObject(obj.optString("comments"));
                                                JSONObject jsonObjectCommentSummary = new JSONObject(jsonObjectComment.optString("summary"));
                                                post.commentsCount = jsonObjectCommentSummary.optString("total_count");
                                            } catch (JSONException e1) {
                                                post.commentsCount = "0";
                                                e1.printStackTrace();
                                            }
                                        } else {
                                            post.commentsCount = "0";
                                        }

                                        // Likes work the same way, and has_liked shows whether the
                                        // token's user liked the photo; it defaults to false.
                                        if (obj.has("likes")) {
                                            try {
                                                JSONObject jsonObjectLike = new JSONObject(obj.optString("likes"));
                                                JSONObject jsonObjectLikeSummary = new JSONObject(jsonObjectLike.optString("summary"));
                                                post.likesCount = jsonObjectLikeSummary.optString("total_count");
                                                post.hasLiked = jsonObjectLikeSummary.optBoolean("has_liked", false);
                                            } catch (JSONException e1) {
                                                post.likesCount = "0";
                                                e1.printStackTrace();
                                            }
                                        } else {
                                            post.likesCount = "0";
                                        }


                                        // The first entry of the images array supplies the cell's
                                        // size and URL. If the array is missing, getJSONArray
                                        // throws, the error is only printed, and the photo fields
                                        // stay unset.
                                        if (obj.optString("images") != null) {
                                            try {
                                                JSONObject attachObj = obj.getJSONArray("images").optJSONObject(0);
                                                post.photoHeight = attachObj.optInt("height");
                                                post.photoWidth = attachObj.optInt("width");
                                                post.photo = attachObj.optString("source");
                                                post.havePhoto = true;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            post.havePhoto = false;
                                        }
                                        if (post.type.equals("video")) {
                                            post.videoUrl = obj.optString("source");
                                        }
                                        datasTemp.add(post);
                                    }
                                    // The feed is marked finished after each non-empty page.
                                    // facebookisLastPage is set only by an empty page or a null
                                    // body.
                                    facebookFeedFinished = true;

                                    fillData();

                                }
                            } catch (JSONException e) {
                                Log.e("FEEDEND","unexpected JSON exception", e);
                            }
                        } else {
                            facebookisLastPage = true; facebookFeedFinished = true;
                            fillData();
                            Log.w("FEEDEND","graphObject is null");
                        }

                    }
                }
            }).executeAsync();
        }


    /**
     * Requests recent Instagram media for a tag, 30 at a time, and adds each item to datasTemp.
     * The paging position lives in SingleTon.instagramNextPage, a value shared beyond this
     * activity. It is sent as max_id when loadNextPage is true.
     */
    public void fetchHashtagPhotos( final boolean loadNextPage, String hashTag) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("client_id", SingleTon.clientSettings.instagram_app_id);
        params.put("count", "30");
        if (loadNextPage) {
            params.put("max_id", SingleTon.instagramNextPage);
        }
        Log.w("xxx","https://api.instagram.com/v1/users/"+hashTag+"/media/recent/");
        client.get("https://api.instagram.com/v1/tags/"+hashTag+"/media/recent/", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.w("xxx", "now");
                try {
                    JSONObject resp = response;
                    Log.w("xxx", "TWO");

                    if (resp.isNull("data")) {
                        Log.w("xxx", "NULL");
                    } else {
                        JSONArray jsonArray = resp.getJSONArray("data");
                        Log.w("json Count",""+jsonArray.length());
                        JSONObject paging = resp.getJSONObject("pagination");
                        // A null next_max_id marks the last page. fillData runs here and again
                        // after the loop, so the items of this final page still show up.
                        if (paging.isNull("next_max_id")) {
                            instagramisLastPage = true;
                            instagramFeedFinished = true;
                            fillData();
                            Log.w("FEEDEND", "INSTA Lora");
                        } else {
                            SingleTon.instagramNextPage = paging.optString("next_max_id");
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each item is read with getJSONObject and getString, so a missing
                            // field throws and ends the loop. Items already added stay in
                            // datasTemp but are not shown, since fillData is skipped on that path.
                            // They appear at the next fillData call.
                            JSONObject obj = jsonArray.getJSONObject(i).getJSONObject("images").getJSONObject("standard_resolution");

                            PostClass post = new PostClass(ActivityAlbum.this);
                            post.id = jsonArray.getJSONObject(i).getString("id");
                            if (jsonArray.getJSONObject(i).isNull("caption")) {
                                post.message = "";
                            } else {
                                post.message = jsonArray.getJSONObject(i).getJSONObject("caption").getString("text");
                            }
                            post.link = jsonArray.getJSONObject(i).getString("link");

                            // Instagram "image" becomes "photo". "video" also records the
                            // standard-resolution video URL. Any other type is stored as an empty
                            // string.
                            if (jsonArray.getJSONObject(i).getString("type").equals("image")) {
                                post.type = "photo";
                            } else if (jsonArray.getJSONObject(i).getString("type").equals("video")) {
                                post.type = "video";
                                post.videoUrl = jsonArray.getJSONObject(i).getJSONObject("videos").getJSONObject("standard_resolution").getString("url");
                            } else {
                                post.type ="";
                            }

                            post.hasLiked = false;
                            post.timePosted = jsonArray.getJSONObject(i).getString("created_time");
                            post.feedType = "instagram";
                            post.havePhoto = true;
                            post.photoHeight = obj.getInt("height");
                            post.photoWidth = obj.getInt("width");
                            post.photo = obj.getString("url");

                            post.commentsCount = jsonArray.getJSONObject(i).getJSONObject("comments").getString("count");
                            post.likesCount  = jsonArray.getJSONObject(i).getJSONObject("likes").getString("count");
                            // Instagram's created_time goes through the Unix-time converter, while
                            // the Facebook path uses convertTime, since the two services send
                            // timestamps in different formats.
                            post.timePostedForSorting = SingleTon.convertUnixTime(jsonArray.getJSONObject(i).getString("created_time"));

                            datasTemp.add(post);
                        }
                        instagramFeedFinished = true;
                        fillData();
                    }
                } catch (JSONException e) {
                    Log.w("xxx", "Exception");
                    e.printStackTrace();
                }
            }

            // A top-level JSON array is ignored: it adds no items and changes no flags.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            }

            @Override
            public void onStart() {
                Log.w("xxx", "start");
            }

            // Either failure form marks the Instagram feed as finished, shows what has been
            // gathered so far, and tells the user to check the connection.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.w("xxx", "error");
                instagramisLastPage = true; instagramFeedFinished = true;
                fillData();
                Toast.makeText(getApplicationContext(), "Something went wrong, please check your internet connection", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                instagramisLastPage = true; instagramFeedFinished = true;
                fillData();
                Toast.makeText(getApplicationContext(), "Something went wrong, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });

        // This runs right after the request is queued, before any response, so it only redraws the
        // current contents of datas.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed with no action. Any other item, including the home button,
        // goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
