/*
 * Shows one event's details in a scrolling header above a staggered grid of photos, and lets the
 * user switch the grid between the event's own Facebook photos and photos for each hashtag in its
 * description. onCreate reads the event from the launching Intent, builds the header, adds a
 * segmented button per hashtag and starts the first Facebook photo fetch. Each fetch bumps
 * photosRequest and the callback of any older fetch is dropped, so only the current tab's photos
 * are parsed. Parsed posts collect in datasTemp and fillData copies them into datas, the list the
 * grid adapter reads. Banner ads and analytics are set up only when SingleTon holds their ids.
 */
package it.neokree.example.mockedActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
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
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.nineoldandroids.animation.Animator;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import info.hoang8f.android.segmented.SegmentedGroup;

import it.neokree.example.MyApplication;
import it.neokree.example.PostClass;
import it.neokree.example.R;
import it.neokree.example.SingleTon;
import it.neokree.example.test.SampleAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEvent extends AppCompatActivity {

    /**
     * Shared by all instances as a static counter and used only below API 17; it starts at 1 so
     * the first id handed out is 1 and 0 is never returned.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Backing list given to SampleAdapter in onCreate; it must stay this same object and is
     * changed only by fillData, so the adapter always reads what the grid shows.
     */
    final ArrayList<PostClass> datas = new ArrayList<PostClass>();
    /**
     * Accumulates posts for the tab being loaded; cleared when the tab changes and copied into
     * datas by fillData, so partial results never reach the adapter one by one.
     */
    final ArrayList<PostClass> datasTemp = new ArrayList<PostClass>();
    Picasso picasso;
    /**
     * Set to true by fetchHashtagPhotos when Instagram reports no further page or a request fails;
     * onCreate resets both flags to false.
     */
    boolean instagramisLastPage;
    boolean instagramFeedFinished;
    OkHttpClient okHttpClient;
    /**
     * Read from the Intent extra "id"; used to build the Graph path /{eventid}/photos and the
     * shared event link.
     */
    String eventid;
    /**
     * Receives group 1 of every hashtag match in the description, that is the tag with its "#" and
     * without the leading space or punctuation.
     */
    List<String> officialHashTags = new ArrayList<String>();
    private SampleAdapter mAdapter;
    private StaggeredGridView mGridView;
    /**
     * Holds the token used by the most recent Graph request: the logged-in user's token when there
     * is one, otherwise one built from the app settings.
     */
    AccessToken token;
    /**
     * Incremented before every request, so a callback compares its captured number with the
     * current value to know whether it is still the latest.
     */
    int photosRequest; // the latest tab's photo request: earlier answers are dropped

    /**
     * Returns a fresh view id for the radio buttons added at runtime; on API 17 and up the
     * platform method is used, below it the same scheme is reproduced here.
     */
    @SuppressLint("NewApi")
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < 17) {
            // Compare-and-set loop: if another thread moved the counter between the read and the
            // set, the set fails and the loop retries with the new value, so no two callers get
            // the same id.
            for (; ; ) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    // The value read is returned and the counter now holds the next one; e.g. with
                    // the counter at 0x00FFFFFF, that value is returned and the counter becomes 1.
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
    /**
     * Inflates one segment button with no parent, gives it a unique id so RadioGroup can track
     * which is checked, and appends it to the group; updateBackground restyles the segments so the
     * new last button gets the end shape.
     */
    private void addButton(SegmentedGroup segmentedGroup,final String text, boolean ischecked){

        RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_item, null);
        button.setId(generateViewId());
        button.setText(text);
        button.setChecked(ischecked);
        segmentedGroup.addView(button);
        segmentedGroup.updateBackground();
    }

    /**
     * Builds the whole screen from Intent extras: SDK setup, ad, header fields, hashtag tabs,
     * action buttons, then the adapter; the first Facebook fetch is started before the tab
     * listener is attached.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        // Both SDK checks run before any Graph request or SingleTon field is read further down, so
        // this screen works even when it is the first one the process opens.
        if(!FacebookSdk.isInitialized())
        {
            Log.w("STATUSSS", "MyApplication FB SDK not initialized");
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        if(!SingleTon.isInitialized){
            Log.w("STATUSSS", "SINGLETON SDK not initialized");
            SingleTon.getInstance(getApplicationContext());
        }

        // A screen view is sent only when an analytics property id is configured; an empty id
        // skips tracking entirely.
        if(!SingleTon.analytics_property_id.isEmpty()) {
            MyApplication application = (MyApplication) getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Single Event Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
            instagramisLastPage=false;
            instagramFeedFinished=false;



        //Get the ActionBar to set the background color.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00809d")));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);

        // Picasso downloads through this client, so a cover image whose host does not connect
        // within 10 seconds fails and the placeholder stays.
        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        picasso =
                new Picasso.Builder(this)
                        .downloader(new OkHttpDownloader(okHttpClient))
                        .build();


        mGridView = (StaggeredGridView) findViewById(R.id.grid_view);
        // The banner is added only when an AdMob unit id is configured; without it the grid keeps
        // the layout from activity_event.
        if(!SingleTon.admob_app_id.isEmpty()) {
            final AdView mAdView = new AdView(this);
            mAdView.setId(R.id.adview_id);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(SingleTon.admob_app_id);
            AdRequest adRequest = new AdRequest.Builder().build();

            if (SingleTon.is_test_device) {
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // The test device id is the upper-cased MD5 of the device's ANDROID_ID, computed
                // by SingleTon.md5, and replaces the plain request only when SingleTon marks this
                // as a test device.
                String deviceId = SingleTon.md5(android_id).toUpperCase();
                adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
            }

            // An IllegalStateException from loadAd is logged and swallowed so a bad ad setup does
            // not stop the rest of onCreate.
            try {
                mAdView.loadAd(adRequest);
            } catch (java.lang.IllegalStateException e) {
                Log.i("STATUS", e.getMessage() + " admob");
                e.printStackTrace();
            }

            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.relativeLayoutEvent);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adContainer.addView(mAdView, adParams);

            // The ad is pinned to the top centre right away, but the grid is moved below it only
            // in onAdLoaded, so before an ad arrives the grid keeps its original position.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        adParams.addRule(RelativeLayout.BELOW, mAdView.getId());
                        mGridView.setLayoutParams(adParams);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the user opens an ad that has
                    // been clicked on.
                }
            });
        }

        // description, attending_count and ticket_uri are read with isEmpty or concat without a
        // null check, so the caller must put them in the Intent, even as empty strings.
        final Intent intent = getIntent();
        final String cover = intent.getStringExtra("cover");
        eventid = intent.getStringExtra("id");
        final String name = intent.getStringExtra("name");
        final String description = intent.getStringExtra("description");
        final String ticket_uri = intent.getStringExtra("ticket_uri");
        final String placeLon = intent.getStringExtra("placeLon");
        final String placeLat = intent.getStringExtra("placeLat");
        final String placeName = intent.getStringExtra("placeName");
        final String placeCity = intent.getStringExtra("placeCity");
        final String attending_count = intent.getStringExtra("attending_count");

        final String start_time = intent.getStringExtra("start_time");
        String end_time = intent.getStringExtra("end_time");
        // Defaults to true, so an Intent without this extra makes start_time be parsed as a plain
        // yyyy-MM-dd date.
        Boolean is_date_only = intent.getBooleanExtra("is_date_only", true); //TODO: add logic to handle end_time on facebook upcoming event view

        setTitle(name);

        View myheader = getLayoutInflater().inflate(R.layout.eventheader, null);
        ImageView coverImage = (ImageView) myheader.findViewById(R.id.imageViewEvent);
        TextView nameTxt = (TextView) myheader.findViewById(R.id.txtName);
        TextView txtLocation = (TextView) myheader.findViewById(R.id.txtLocation);
        TextView eventday = (TextView) myheader.findViewById(R.id.eventday);
        TextView eventmonth = (TextView) myheader.findViewById(R.id.eventmonth);
        TextView goingCount = (TextView) myheader.findViewById(R.id.goingCount);
        TextView lblMoreInfo = (TextView) myheader.findViewById(R.id.lblMoreInfo);
        ExpandableTextView expTv1 = (ExpandableTextView) myheader.findViewById(R.id.expand_text_view);
        // The description label and expandable text stay in their layout visibility unless there
        // is a description to show.
        if(!description.isEmpty()){
            lblMoreInfo.setVisibility(View.VISIBLE);
            expTv1.setVisibility(View.VISIBLE);
        }

        if(!is_date_only){
            try {
                String Format = "";
                // The pattern is chosen by whether start_time holds a "+" sign; the parsed date is
                // then shown as a two-digit day and a short month name in the default locale.
                if(start_time.contains("+")){Format = "yyyy-MM-dd'T'HH:mm:ss+SSSS";}
                else{Format = "yyyy-MM-dd'T'HH:mm:ss-SSSS";}
                Date datee = new SimpleDateFormat(Format).parse(start_time);
                SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd");
                SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM");
                String date = DATE_FORMAT.format(datee);
                String month = MONTH_FORMAT.format(datee);
                eventday.setText(date);
                eventmonth.setText(month);
            } catch (ParseException pe) {
                System.out.println("Parse Exception : " + pe);
            }
        }else{
            //do with just date no time zone
            try{
                // Example: "2016-05-21" parses to that date and shows "21" and the default
                // locale's short name for May.
                Date datee = new SimpleDateFormat("yyyy-MM-dd").parse(start_time);
                SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd");
                SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM");
                String date = DATE_FORMAT.format(datee);
                String month = MONTH_FORMAT.format(datee);
                eventday.setText(date);
                eventmonth.setText(month);
            } catch (ParseException pe) {
                System.out.println("Parse Exception : " + pe);
            }
        }

        // Example: attending_count "120" becomes "120 " followed by the people_are_going term.
        goingCount.setText(attending_count.concat(" "+SingleTon.terms.people_are_going));

        // Colours every web address found by Patterns.WEB_URL in the description and opens it in a
        // browser when tapped.
        Link linkURL = new Link(Patterns.WEB_URL)
                .setTextColor(Color.parseColor("#00809d"))
                .setHighlightAlpha(.4f)
                .setUnderlined(true)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        // single clicked
                        String url = clickedText;
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }

                });
        // Same expression as MY_PATTERN below: a "#" word counts only at the start, after
        // whitespace or after punctuation other than "/", so a "#" inside a URL path is not
        // matched.
        Link linkHashtags = new Link(Pattern.compile("(?:^|\\s|[\\p{Punct}&&[^/]])(#[\\p{L}0-9-_]+)"))
                .setTextColor(Color.parseColor("#000000"))
                .setHighlightAlpha(.0f)
                .setUnderlined(false)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        // single clicked

                    }
                });
        expTv1.setText(description);
        TextView expandable_text = (TextView) expTv1.findViewById(R.id.expandable_text);
        // Returning true marks the long press as handled, so the TextView's own long-press
        // handling does not run on the description.
        expandable_text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        List<Link> links =  new ArrayList<Link>();
        links.add(linkURL);
        links.add(linkHashtags);

        // LinkBuilder must run after setText, because it styles the text the view already holds.
        LinkBuilder.on(expandable_text).addLinks(links).build();
        // Removes every parenthesised span, shortest first, plus one following space; e.g. "Bring
        // friends (see #Old) #OpenAir" becomes "Bring friends #OpenAir", so tags inside brackets
        // get no tab.
        String bracketStripedDescription = expandable_text.getText().toString().replaceAll("\\(.*?\\) ?", "");
        Log.d("mystring",bracketStripedDescription);

        SegmentedGroup segmented3 = (SegmentedGroup) myheader.findViewById(R.id.segmented2);
        segmented3.setTintColor(Color.parseColor("#00809d"));
        // The event photos segment is added first and checked, matching the Facebook fetch started
        // below.
        addButton(segmented3, SingleTon.terms.event_photos, true);

        //Finding Hashtags In Event Description
        String str = bracketStripedDescription;
        Pattern MY_PATTERN = Pattern.compile("(?:^|\\s|[\\p{Punct}&&[^/]])(#[\\p{L}0-9-_]+)");
        Matcher mat = MY_PATTERN.matcher(str);
        // For each match a tab is added whose label is the whole match trimmed; e.g. " #OpenAir"
        // yields the label "#OpenAir", and a tag repeated in the text yields a repeated tab.
        while (mat.find()) {
            officialHashTags.add(mat.group(1));
            Log.d("mystring", mat.group(0).toString().trim());
            addButton(segmented3, mat.group(0).toString().trim(), false);
        }

        // Runs with nothing checked through the listener, since the listener is attached
        // afterwards, so this call alone fills the initial grid.
        fetchEventFacebookPhotos(false);

        segmented3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked button is looked up by id in the activity's views, which works
                // because generateViewId gave each segment its own id.
                int selectedId = group.getCheckedRadioButtonId();
                RadioButton radioSexButton = (RadioButton) findViewById(selectedId);
                Toast.makeText(ActivityEvent.this,
                        SingleTon.terms.loading + radioSexButton.getText().toString(), Toast.LENGTH_SHORT).show();
                // Cleared before the new fetch so the next fillData shows only the new tab's
                // posts, not the previous tab's mixed in.
                datasTemp.clear();
                // Tabs are told apart by their label: the event_photos term selects Facebook, any
                // other label is a hashtag whose "#" is removed to form the Instagram tag name.
                if (radioSexButton.getText().toString().equals(SingleTon.terms.event_photos)) {
                    fetchEventFacebookPhotos(false);
                } else {
                    fetchHashtagPhotos(false,radioSexButton.getText().toString().replace("#",""));
                }


            }
        });
        nameTxt.setText(name);

        // Place name and city are joined with a space; e.g. "Hall" and "Rome" give "Hall Rome".
        if(placeName !=null && !placeName.isEmpty()){
            txtLocation.setVisibility(View.VISIBLE);
            txtLocation.setText(placeName);
        }
        if(placeCity !=null && !placeCity.isEmpty()){
            txtLocation.setVisibility(View.VISIBLE);
            // With no place name the city is appended to whatever text the layout already holds in
            // txtLocation.
            txtLocation.setText(txtLocation.getText().toString().concat(" ").concat(placeCity));
        }

        // fill the place by an image using Picasso
        picasso.load(cover)
                .placeholder(R.drawable.placeholder)
                .into(coverImage);

        // The header is attached here and the adapter only at the end of onCreate with setAdapter.
        mGridView.addHeaderView(myheader);
        // The adapter is given datas itself, which is why fillData changes that list in place
        // instead of replacing it.
        mAdapter = new SampleAdapter(this, R.layout.event_list_item, datas);

        final IconTextView btnJoin =(IconTextView) myheader.findViewById(R.id.btnJoin);
        final IconTextView btnFindTickets =(IconTextView) myheader.findViewById(R.id.btnFindTickets);
        final IconTextView btnMore =(IconTextView) myheader.findViewById(R.id.btnMore);
        final IconTextView btnNavigate =(IconTextView) myheader.findViewById(R.id.btnNavigate);

       //Event Share Button
            btnMore.setText(SingleTon.terms.share);
            // Every action button works the same way: a 500 ms Landing animation plays on the
            // tapped button and the action runs in onAnimationEnd, so it starts only after the
            // animation finishes.
            btnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final IconTextView btn_clicked = (IconTextView) v;
                Animator.AnimatorListener al = new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        // Add data to the intent, the receiving app will decide what to do with it.
                        share.putExtra(Intent.EXTRA_SUBJECT, name);
                        // The shared text is the Facebook events URL followed by eventid, with the
                        // event name as subject; the chooser lets the user pick the receiving app.
                        share.putExtra(Intent.EXTRA_TEXT, "https://www.facebook.com/events/".concat(eventid));

                        startActivity(Intent.createChooser(share, SingleTon.terms.share));
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }
                };
                YoYo.with(Techniques.Landing)
                        .duration(500)
                        .withListener(al)
                        .playOn(btn_clicked);

            }
        });
        //Event Join Button
        btnJoin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final IconTextView btn_clicked = (IconTextView) v;
                Animator.AnimatorListener al = new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // Shows the options from R.menu.eventmenu; the listener's which is the id
                        // of the chosen menu item, so it is matched against menu ids.
                        new BottomSheet.Builder(ActivityEvent.this,R.style.BottomSheet_StyleDialog).title("Join Event").sheet(R.menu.eventmenu).listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Choosing close only dismisses the sheet; every other item
                                    // runs the default branch.
                                    case R.id.close:
                                        break;
                                    default: {
                                        // A logged-in user whose token has the email permission is
                                        // told RSVP is unavailable; anyone else gets the login
                                        // question, whose buttons both only close the dialog.
                                        if(AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("email")){
                                            Toast.makeText(ActivityEvent.this,"RSVP is not available at the moment", Toast.LENGTH_SHORT).show();
                                        }else{
                                            new AlertDialog.Builder(ActivityEvent.this,AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                                    .setTitle("Festivo")
                                                    .setMessage("You need to login to facebook to be able to join this event. Do you want to login now?")
                                                    .setPositiveButton(SingleTon.terms.yes,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                                    int which) {
                                                                    // Do nothing

                                                                }
                                                            }).setNegativeButton(SingleTon.terms.no,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            // Do nothing
                                                        }
                                                    }).show();
                                        }
                                    }

                                }
                            }
                        }).show();
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }
                };
                YoYo.with(Techniques.Landing)
                        .duration(500)
                        .withListener(al)
                        .playOn(btn_clicked);
            }
        });
        // The navigate button is shown only when a latitude came with the Intent; placeLon is then
        // used as given.
        if(placeLat !=null && !placeLat.isEmpty() ) {
            btnNavigate.setVisibility(View.VISIBLE);
            btnNavigate.setText(SingleTon.terms.navigate);
            btnNavigate.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    final IconTextView btn_clicked = (IconTextView) v;
                    Animator.AnimatorListener al = new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationCancel(Animator arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animator arg0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Builds a geo: URI as "geo:lat,lon", e.g. "geo:41.9,12.5".
                            intent.setData(Uri.parse("geo:".concat(placeLat).concat(",").concat(placeLon)));
                            // resolveActivity returns null when no installed app handles geo:
                            // URIs, and the intent is then not started, which avoids an
                            // ActivityNotFoundException.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator arg0) {

                        }

                        @Override
                        public void onAnimationStart(Animator arg0) {

                        }
                    };
                    YoYo.with(Techniques.Landing)
                            .duration(500)
                            .withListener(al)
                            .playOn(btn_clicked);

                }
            });

        }else{btnNavigate.setVisibility(View.GONE);}

            // An empty ticket_uri hides the button; otherwise it opens that address with
            // ACTION_VIEW after the animation.
            if (ticket_uri.isEmpty()) {
                btnFindTickets.setVisibility(View.GONE);
            } else {
                btnFindTickets.setVisibility(View.VISIBLE);
                btnFindTickets.setText(SingleTon.terms.tickets);
                btnFindTickets.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        final IconTextView btn_clicked = (IconTextView) v;
                        Animator.AnimatorListener al = new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationCancel(Animator arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket_uri));
                                startActivity(browserIntent);
                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {

                            }

                            @Override
                            public void onAnimationStart(Animator arg0) {

                            }
                        };
                        YoYo.with(Techniques.Landing)
                                .duration(500)
                                .withListener(al)
                                .playOn(btn_clicked);
                    }
                });
            }


        // Set last, once header and listeners are in place; the grid then shows whatever datas
        // holds and updates on each fillData.
        mGridView.setAdapter(mAdapter);


    }


    /**
     * Replaces the adapter's list with the current contents of datasTemp and redraws the grid;
     * called from the network callbacks once a page is parsed or a request ends.
     */
    public void fillData(){
        datas.clear();
        datas.addAll(datasTemp);
        mAdapter.notifyDataSetChanged();
    }
    public void fetchEventFacebookPhotos(boolean loadNextPage){
        // Captures this request's number; a later fetch or tab switch increments photosRequest,
        // and this callback then returns without touching the lists.
        final int request = ++photosRequest;
        String query = "/".concat(eventid).concat("/photos");
        Log.w("FBB",query);
        /* make the API call */
        Bundle parameters = new Bundle();

        // For a next page, "until" comes from SingleTon.facebookNextPage and "offset" is set to 1.
        if(loadNextPage==true){
            //Start Pagination
            parameters.putString("until", SingleTon.facebookNextPage);
            parameters.putString("offset", "1");
            // End Pagination
        }
        // comments and likes are asked for with limit(0) and a summary, so the response carries
        // only their totals, not the items; up to 50 photos come per request.
        parameters.putString("fields","id,created_time,link,name,images,comments.limit(0).summary(true),likes.limit(0).summary(true)");
        parameters.putString("limit","50");


        // A logged-in user's own token is preferred; otherwise an AccessToken is built from the
        // app token and app id in SingleTon.clientSettings.
        if (AccessToken.getCurrentAccessToken() != null) {
            // personalized feed for logged in user
            token = AccessToken.getCurrentAccessToken();
        } else {

            token = new AccessToken(SingleTon.clientSettings.facebook_app_token, SingleTon.clientSettings.facebook_app_id, "1291556564", null, null,
                    null, null, null);
        }

            new GraphRequest(
                    token,
                    query,
                    parameters,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            Log.w("FEEDEND", "FB RESPONSE");
                            // Drops a response that arrives after another photo request has
                            // started, so a slow Facebook answer cannot overwrite a hashtag tab.
                            if (request != photosRequest) {
                                return;
                            }

                            FacebookRequestError error =
                                    response.getError();
                            // Any Graph error shows the no-internet message and leaves the grid
                            // unchanged.
                            if (error != null) {
                                Toast.makeText(ActivityEvent.this.getApplicationContext(), SingleTon.terms.no_internet_message,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                JSONObject graphObject = response.getJSONObject();
                                if (graphObject != null) {


                                    try {
                                        JSONArray data = graphObject.getJSONArray("data");
                                        Log.w("FEEDEND", "FB Count: " + data.length());
                                        // An empty page still calls fillData, so a tab switched to
                                        // event photos with no photos shows an empty grid instead
                                        // of the previous tab.
                                        if (data.length() == 0) {
                                            Log.w("FEEDEND", "FB Lora");
                                            ActivityEvent.this.fillData();

                                        } else {
                                            for (int i = 0; i < data.length(); i++) {
                                                JSONObject obj = data.optJSONObject(i);

                                                    PostClass post = new PostClass(ActivityEvent.this);
                                                    post.id = obj.optString("id");

                                                    if (obj.optString("name") != null)
                                                        post.message = obj.optString("name");

                                                    post.link = obj.optString("link");

                                                    post.type = "photo";
                                                    post.timePosted = obj.optString("created_time");
                                                    post.feedType = "facebook";
                                                    post.timePostedForSorting = SingleTon.convertTime(obj.optString("created_time"));
                                                    if (obj.has("comments")) {
                                                        try {
                                                            // The nested object is read back as text and parsed
                                                            // again to reach summary.total_count; a parse
                                                            // failure sets the count to "0".
                                                            JSONObject commentsJson = new JSONObject(obj.optString("comments"));
                                                            JSONObject tempJson = new JSONObject(commentsJson.optString("summary"));

                                                            post.commentsCount = tempJson.optString("total_count");
                                                        } catch (JSONException e) {
                                                            post.commentsCount = "0";
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        post.commentsCount = "0";
                                                    }

                                                    if (obj.has("likes")) {

                                                        try {
                                                            JSONObject likesJson = new JSONObject(obj.optString("likes"));
                                                            JSONObject tempJson = new JSONObject(likesJson.optString("summary"));
                                                            post.likesCount = tempJson.optString("total_count");
                                                            // has_liked comes from the same likes summary and is
                                                            // false when absent.
                                                            post.hasLiked = tempJson.optBoolean("has_liked", false);
                                                        } catch (JSONException e) {
                                                            post.likesCount = "0";
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        post.likesCount = "0";
                                                    }

                                                    if (obj.has("images")) {


                                                        JSONArray arr = null;
                                                        try {
                                                            arr = obj.getJSONArray("images");
                                                            // Only the first entry of images is used for size
                                                            // and source.
                                                            JSONObject obj1 = arr.optJSONObject(0);
                                                            post.photoHeight = obj1.optInt("height");
                                                            post.photoWidth = obj1.optInt("width");
                                                            post.photo = obj1.optString("source");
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

                                                    // Posts are appended to datasTemp and shown together
                                                    // by the fillData after the loop.
                                                    datasTemp.add(post);
                                            }
                                            ActivityEvent.this.fillData();
                                        }

                                    } catch (JSONException jsonexeception) {
                                        Log.e("FEEDEND", "unexpected JSON exception", jsonexeception);
                                    }
                                } else {
                                    // With no JSON body the grid is still refreshed from
                                    // datasTemp.
                                    ActivityEvent.this.fillData();
                                    Log.w("FEEDEND", "graphObject is null");
                                }
                            }
                        }
                    }
            ).executeAsync();

    }

    /**
     * Loads recent Instagram media for one tag and turns each item into a PostClass, using the
     * same datasTemp, fillData and photosRequest scheme as the Facebook fetch.
     */
    public void fetchHashtagPhotos(boolean loadNextPage, String hashtag){
        final int request = ++photosRequest;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params1 = new RequestParams();
        params1.put("client_id", SingleTon.clientSettings.instagram_app_id);
        params1.put("count", "50");
        // For a next page, max_id comes from SingleTon.instagramNextPage, which the success
        // handler stores below.
        if(loadNextPage==true){
            params1.put("max_id",SingleTon.instagramNextPage);
        }


        Log.w("xxx", "https://api.instagram.com/v1/users/".concat(hashtag).concat("/media/recent/"));
        client.get("https://api.instagram.com/v1/tags/".concat(hashtag).concat("/media/recent/"), params1, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                Log.w("xxx","start");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {


            }

            // This failure handler and the one for a JSONObject body both mark the Instagram feed
            // finished and refill from datasTemp, which a tab switch has cleared, then show the
            // no-internet message.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                instagramisLastPage = true;
                instagramFeedFinished=true;
                fillData();
                Toast.makeText(ActivityEvent.this.getApplicationContext(), SingleTon.terms.no_internet_message,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.w("xxx", "now");
                // Same stale check as the Facebook callback: a response for a tab the user has
                // left is ignored.
                if (request != photosRequest) {
                    return;
                }
                try {


                    Log.w("xxx", "TWO");
                    JSONArray jsonArray = null;

                    // A null data field leaves datasTemp and the grid untouched.
                    if(response.isNull("data")){
                        Log.w("xxx","NULL");

                    }else{
                        jsonArray = response.getJSONArray("data");
                        Log.w("json Count",jsonArray.length()+"");

                        JSONObject pagingObject = response.getJSONObject("pagination");
                        // With no next_max_id this is the last page: the flags are set and the
                        // grid is refreshed at once, before this page's posts are parsed; the
                        // fillData after the loop then shows them.
                        if(pagingObject.isNull("next_max_id")){
                            instagramisLastPage = true;
                            instagramFeedFinished=true;
                            fillData();
                            Log.w("FEEDEND","INSTA Lora");
                        }else{
                            SingleTon.instagramNextPage = pagingObject.optString("next_max_id");
                        }

                        for (int index = 0; index < jsonArray.length(); index++) {
                            // The standard_resolution image supplies the photo URL and size; get
                            // calls throw JSONException on any missing field, which ends the loop
                            // in the catch below.
                            JSONObject mainImageJsonObject = jsonArray.getJSONObject(index).getJSONObject("images").getJSONObject("standard_resolution");


                            PostClass post = new PostClass(ActivityEvent.this);
                            post.id = jsonArray.getJSONObject(index).getString("id");

                            // A null caption gives an empty message instead of a failed lookup.
                            if(jsonArray.getJSONObject(index).isNull("caption")){
                                post.message = "";
                            }else {
                                post.message = jsonArray.getJSONObject(index).getJSONObject("caption").getString("text");
                            }

                            post.link = jsonArray.getJSONObject(index).getString("link");
                            // Instagram "image" maps to "photo" and "video" keeps its type plus
                            // the standard_resolution video URL; any other type is stored as an
                            // empty string.
                            if(jsonArray.getJSONObject(index).getString("type").equals("image")) {
                                post.type = "photo";
                            }else if(jsonArray.getJSONObject(index).getString("type").equals("video")){
                                post.type = "video";
                                post.videoUrl=jsonArray.getJSONObject(index).getJSONObject("videos").getJSONObject("standard_resolution").getString("url");
                            }else{
                                post.type="";
                            }
                            post.hasLiked = false;
                            post.timePosted = jsonArray.getJSONObject(index).getString("created_time");
                            post.feedType ="instagram";
                            post.havePhoto=true;
                            post.photoHeight=mainImageJsonObject.getInt("height");
                            post.photoWidth=mainImageJsonObject.getInt("width");
                            post.photo= mainImageJsonObject.getString("url");
                            post.commentsCount = jsonArray.getJSONObject(index).getJSONObject("comments").getString("count");
                            post.likesCount = jsonArray.getJSONObject(index).getJSONObject("likes").getString("count");
                            // Instagram created_time goes through SingleTon.convertUnixTime,
                            // whereas Facebook posts use SingleTon.convertTime, to fill the sort
                            // key.
                            post.timePostedForSorting = SingleTon.convertUnixTime(jsonArray.getJSONObject(index).getString("created_time"));
                            datasTemp.add(post);
                        }

                        // After a full page the grid is refreshed with all posts gathered so far
                        // for this tab.
                        instagramFeedFinished=true;
                        fillData();

                    }



                } catch (JSONException e) {
                    // Posts parsed before the failing item stay in datasTemp and are shown by
                    // fillData, followed by the no-internet message.
                    Log.w("xxx", "Exception");
                    e.printStackTrace();
                    instagramFeedFinished=true;
                    fillData();
                    Toast.makeText(ActivityEvent.this.getApplicationContext(), SingleTon.terms.no_internet_message,
                            Toast.LENGTH_LONG).show();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                instagramisLastPage = true;
                instagramFeedFinished=true;
                fillData();
                Toast.makeText(ActivityEvent.this.getApplicationContext(), SingleTon.terms.no_internet_message,
                        Toast.LENGTH_LONG).show();

            }


        });
        // Runs as soon as the request is queued, before any response, so it only redraws what
        // datas already holds.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here; every other item, including Home/Up, goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
