/*
 * Shows a page's Facebook events in a pull-to-refresh list, with an optional banner ad above it
 * and optional analytics screen tracking. onCreate starts the first fetch before any view exists,
 * and onCreateView builds the list, the ad, the click handling and the adapter over the shared
 * datas list. fetchEvents empties datas and calls fetchFacebookEvents, whose asynchronous Graph
 * callback fills datas and then calls fillData to attach or refresh the adapter. The
 * eventsisLastPage flag is set on an error, a missing body or an empty page, and while it is set
 * no request is sent until a refresh resets it.
 */
package it.neokree.example.mockedFragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.raltaren.superlistview.OnMoreListener;
import com.raltaren.superlistview.SuperListview;

import it.neokree.example.EventClass;
import it.neokree.example.EventDataAdapter;
import it.neokree.example.MyApplication;
import it.neokree.example.R;
import it.neokree.example.SingleTon;
import it.neokree.example.mockedActivity.ActivityEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the swipe-refresh listener and the load-more listener, so SuperListview calls back
 * into this fragment for both gestures.
 */
public class FragmentEvents extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener {

    private SuperListview mGridView; //grid view list
    private EventDataAdapter mAdapter;
    /**
     * eventsisLastPage is set true when a response has an error, no JSON body or an empty data
     * array; while it is true, fetchEvents sends no request and only calls fillData.
     */
    boolean eventsisLastPage, eventsFinished;
    /**
     * Shared by the adapter, the item click listener and the Graph callback; being final, the
     * adapter keeps the same list object across every clear and refill.
     */
    final ArrayList<EventClass> datas = new ArrayList<>();
    SharedPreferences sharedpreferences;
    /**
     * Holds the token used for the most recent Graph request.
     */
    AccessToken token;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("FBLOG", "FragmentEvents On Create");
        // A screen view is sent only when an analytics property id is configured.
        if(!SingleTon.analytics_property_id.isEmpty()) {
            MyApplication application = (MyApplication) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Events Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        eventsisLastPage = false;

        // The request starts here, before onCreateView, but its callback needs mGridView and
        // mAdapter, which only onCreateView creates.
        fetchEvents(true,false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflate the layout
        View view = inflater.inflate(R.layout.layout_events, container, false);
        Log.w("FBLOG", "FragmentEvents OnCreateView");
        mGridView = (SuperListview) view.findViewById(R.id.grid_view_events);
        mGridView.setRefreshListener(this);
        // Registers this fragment for load-more; onMoreAsked below only shows a message, so no
        // further pages are ever requested through this path.
        mGridView.setupMoreListener(this, 1);

        mGridView.getSwipeToRefresh().setColorSchemeResources(R.color.refresh_one);

        this.eventsisLastPage=false;
        Log.w("FBLOG", "eventsisLastPage is false");
        Log.w("FBLOG", "FragmentEvents adview id starts");
        // The banner is built only when an ad unit id is configured; otherwise the list keeps its
        // layout from the XML.
        if(!SingleTon.admob_app_id.isEmpty()) {
            final AdView mAdView = new AdView(getActivity());
            mAdView.setId(R.id.adview_id);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(SingleTon.admob_app_id);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // On test devices, request test ads using the hashed device ID.
            if(SingleTon.is_test_device) {
                String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // On a test device the request is rebuilt with the upper-cased MD5 of ANDROID_ID
                // as the test device id, replacing the plain request built above.
                String deviceId = SingleTon.md5(android_id).toUpperCase();
                adRequest = new AdRequest.Builder()
                        .addTestDevice(deviceId)
                        .build();
            }
            Log.w("FBLOG", "FragmentEvents adview id ends");
            // An IllegalStateException from loadAd is only logged, and the fragment carries on
            // without an ad.
            try {
                // Start loading the ad in the background.
                mAdView.loadAd(adRequest);
            } catch (IllegalStateException e) {
                Log.i("STATUS", e.getMessage() + " admob");
                e.printStackTrace();
            }
            RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.relativeLayoutEvents);

            // Create the LayoutParams for the AdView
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Specify that the AdView should be positioned at the top of the screen.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // Add the AdView to the RelativeLayout.
            adContainer.addView(mAdView, params);
            // Only after an ad has loaded is the list given MATCH_PARENT params placed below the
            // banner; if loading fails, this never runs and the list keeps its original layout.
            mAdView.setAdListener(new AdListener() {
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
        Log.w("FBLOG", "FragmentEvents adview ends");
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each field of the tapped event is copied into extras for ActivityEvent; position
                // indexes datas directly, so rows must match datas one to one.
                Intent myIntent = new Intent(getActivity(), ActivityEvent.class);
                myIntent.putExtra("cover", datas.get(position).cover);
                myIntent.putExtra("name", datas.get(position).name);
                myIntent.putExtra("id", datas.get(position).id);
                myIntent.putExtra("ticket_uri", datas.get(position).ticket_uri);
                myIntent.putExtra("placeLon", datas.get(position).placeLon);
                myIntent.putExtra("placeLat", datas.get(position).placeLat);
                myIntent.putExtra("description", datas.get(position).description);
                myIntent.putExtra("placeName", datas.get(position).placeName);
                myIntent.putExtra("placeCity", datas.get(position).placeCity);
                myIntent.putExtra("start_time", datas.get(position).start_time);
                myIntent.putExtra("end_time", datas.get(position).end_time);
                myIntent.putExtra("attending_count", datas.get(position).attending_count);
                myIntent.putExtra("is_date_only", datas.get(position).is_date_only);
                getActivity().startActivity(myIntent);
            }

        });


        // The adapter is created here but attached to the list only in fillData, once the first
        // response has been handled.
        mAdapter= new EventDataAdapter(getActivity(),R.layout.event_list_item,datas);

        return view;
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay the last-page flag is reset and a new request sent; fetchEvents
        // empties datas at once, so this notify shows an empty list until the callback refills it,
        // and the spinner stops when the request is sent, not when it completes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //request here
                eventsisLastPage = false;
                fetchEvents(true,false);
                mAdapter.notifyDataSetChanged();
                if (mGridView.getSwipeToRefresh().isRefreshing()) {
                    mGridView.getSwipeToRefresh().setRefreshing(false);
                }
            }
        }, 2000);
    }


    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // Every load-more request ends here with a toast and the progress hidden.
        Toast.makeText(getActivity(), "No more events", Toast.LENGTH_SHORT).show();
        mGridView.hideMoreProgress();
    }


    /**
     * Called from each completing branch of the Graph callback and from fetchEvents once the last
     * page was reached; it needs onCreateView to have set mGridView and mAdapter.
     */
    public void fillData() {
        /*
        * Set the adapter on the list only once; if it is already set, only notify it of the changes.
         */
        if(mGridView.getAdapter() == null) {
            //setting our adapter
            mGridView.setAdapter(mAdapter);
            Log.w("MYLOG", "EVENT SET ADAPTER");
        }else {
            Log.w("MYLOG", "EVENT SET ALREADY ADAPTER");
        }

        //Informing the adapter of changes in its dataset
        mAdapter.notifyDataSetChanged();

        //To Hide more progress. That is to say, we finished to load more content.
        mGridView.hideMoreProgress();

    }

    /**
     * Always empties datas first, so a fetch replaces the list rather than appending to it.
     */
    public void fetchEvents(boolean clear, boolean loadNextPage) {
        Log.w("FBLOG", "FragmentEvents fetchEvents fired");
        datas.clear();
        eventsFinished = false;
        if(clear) {
            datas.clear();
        }
        // When the celebrity has no Facebook, nothing is requested and fillData is not called, so
        // the adapter is never attached.
        if(SingleTon.celebrity.hasFacebook) {
            if(!this.eventsisLastPage) {
                Log.e("FEEDEND", "EVENT LOAD");
                fetchFacebookEvents(loadNextPage);
            }
            else{
                eventsFinished = true;
                fillData();
                Log.e("FEEDEND", "EVENT END");
            }
        }


    }

    /**
     * Builds an asynchronous GET on the page's events edge with a fixed field list; results arrive
     * only through the callback below.
     */
    public void fetchFacebookEvents(boolean loadNextPage) {

        String query = "/v2.3/".concat(SingleTon.celebrity.facebook_id).concat("/events");
        Log.w("FBB", query);

        // prepare request query
        Bundle parameters = new Bundle();
        // With loadNextPage, SingleTon.facebookNextPage is sent as until plus an offset of 1; both
        // calls in this class pass false, so these parameters are not sent from here.
        if(loadNextPage) {
            parameters.putString("until", SingleTon.facebookNextPage);
            parameters.putString("offset", "1");
        }
        parameters.putString("fields", "cover,description,attending_count,name,place,start_time,end_time,ticket_uri,id,is_date_only");
        // Prefers the logged-in user's token; without one, a token is built from the app token and
        // app id in the client settings so the request can still be made.
        if(AccessToken.getCurrentAccessToken() != null) {
            token = AccessToken.getCurrentAccessToken();
        } else {
            token = new AccessToken(SingleTon.clientSettings.facebook_app_token, SingleTon.clientSettings.facebook_app_id,
                    "FACEBOOK_USER_ID", null, null, null, null, null);
        }
        new GraphRequest(
                token,
                query,
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.w("EVENTLOG", "FB RESPONSE");

                        FacebookRequestError error = response.getError();
                        // Any Graph error ends paging: the list is refreshed with datas, which
                        // fetchEvents already emptied, and the no-internet message is shown.
                        if(error != null) {
                            eventsisLastPage = true;
                            eventsFinished = true;
                            fillData();
                            Toast.makeText(mGridView.getContext(),SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
                        } else {

                            JSONObject graphObject = response.getJSONObject();
                            if (graphObject != null) {
                                Log.w("FBLOG", "graphObject not null");
                                try {
                                    JSONArray data = graphObject.getJSONArray("data");

                                    Log.w("FEEDEND", "FB Count: " + data.length());
                                    // An empty data array ends paging the same way, leaving the
                                    // list empty.
                                    if (data.length() == 0) {
                                        Log.w("FEEDEND", "FB Lora");
                                        eventsisLastPage = true;
                                        eventsFinished = true;
                                        fillData();
                                    } else {
                                        // getJSONObject throws if paging is absent, which jumps to
                                        // the outer catch without parsing any event or calling
                                        // fillData.
                                        JSONObject paging = graphObject.getJSONObject("paging");
                                        String nextPage = paging.optString("next");
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject obj = data.optJSONObject(i);
                                            EventClass post = new EventClass();
                                            post.id = obj.optString("id");
                                            post.name = obj.optString("name");
                                            post.is_date_only = obj.optBoolean("is_date_only");
                                            post.description = obj.optString("description");
                                            post.type = "facebook";

                                            post.start_time = obj.optString("start_time");
                                            Log.i("MYLOG", obj.optString("start_time") + " " + obj.optBoolean("is_date_only"));
                                            post.end_time = obj.optString("end_time");
                                            post.attending_count = obj.optString("attending_count");

                                            post.ticket_uri = obj.optString("ticket_uri");

                                            post.feedType = "instagram";
                                            post.type = "photo";

                                            // For an event with no place, optString gives an empty
                                            // string, new JSONObject throws, and the catch leaves
                                            // placeName, latitude, longitude and city unset while
                                            // the event is still added.
                                            if (obj.optString("place") != null) {
                                                try {
                                                    JSONObject placeJson = new JSONObject(obj.optString("place"));
                                                    post.placeName = placeJson.optString("name");
                                                    if (placeJson.optString("location") != null) {
                                                        JSONObject attachmentJsonALocation = new JSONObject(placeJson.optString("location"));
                                                        post.placeLat = attachmentJsonALocation.optString("latitude");
                                                        post.placeLon = attachmentJsonALocation.optString("longitude");
                                                        post.placeCity = attachmentJsonALocation.optString("city");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            // Every event gets the same fixed photo size, whatever
                                            // the actual cover image measures.
                                            post.photoWidth = 851;
                                            post.photoHeight = 315;


                                                // The cover URL comes from the source field of the
                                                // cover object; without a cover, the page's profile
                                                // picture URL requested at 400 by 200 is used
                                                // instead.
                                                if (!obj.optString("cover").isEmpty()) {
                                                    try {
                                                        JSONObject cover = new JSONObject(obj.optString("cover"));
                                                        post.cover = cover.optString("source");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    post.cover = "https://graph.facebook.com/".concat(SingleTon.celebrity.facebook_id).concat("/picture?width=400&height=200");

                                                }

                                            // Inserting at index 0 reverses the response order: a
                                            // page of A, B, C ends up in datas as C, B, A.
                                            datas.add(0, post);


                                        }

                                        // fillData runs once after the whole page is parsed;
                                        // eventsisLastPage stays false, so the next refresh
                                        // requests again.
                                        eventsFinished = true;
                                        fillData();

                                    }

                                } catch (JSONException e) {
                                    // A JSON failure is only logged: fillData is not called, so
                                    // the list is not refreshed and the more-progress stays
                                    // visible.
                                    Log.e("FEEDEND", "unexpected JSON exception", e);

                                }
                            } else {
                                // A response with no JSON body is treated like an empty page,
                                // ending paging and refreshing the list.
                                eventsisLastPage = true;
                                eventsFinished = true;
                                fillData();
                                Log.w("FBLOG", "graphObject is null");
                            }
                        }
                    }
                }
        ).executeAsync();


    }
}
