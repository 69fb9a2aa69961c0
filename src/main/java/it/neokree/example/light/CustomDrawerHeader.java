/*
 * Hosts the main screen, with a header showing SingleTon.celebrity's name and image. Its drawer
 * has four titles that switch the single container between the feed, albums, events and settings
 * sections. onCreate also wires the Facebook login callback, whose results arrive through
 * onActivityResult. It sends one analytics screen view when a property id is set.
 */
package it.neokree.example.light;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import it.neokree.example.MyApplication;
import it.neokree.example.MyPreferenceActivity;
import it.neokree.example.R;
import it.neokree.example.SingleTon;
import it.neokree.example.mockedFragments.FragmentAlbums;
import it.neokree.example.mockedFragments.FragmentEvents;
import it.neokree.example.mockedFragments.FragmentFeed;

import java.util.Arrays;

public class CustomDrawerHeader extends AppCompatActivity {

    DrawerLayout drawerLayout;
    String[] titles;
    /**
     * Created in onCreate before any login can start and fed by onActivityResult; the callback
     * registered on it receives the login outcomes.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login result never reaches the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        callbackManager = CallbackManager.Factory.create();
        // after the email login (settings, likes of the sections' rows), the right to publish, unless it was just refused
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The publish login also ends in onSuccess; the recently-denied check stops a
                // refusal from starting it again.
                if (!loginResult.getAccessToken().getPermissions().contains("publish_actions") && !loginResult.getRecentlyDeniedPermissions().contains("publish_actions")) {
                    // the SDK ends the email login only after this callback
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            LoginManager.getInstance().logInWithPublishPermissions(CustomDrawerHeader.this, Arrays.asList("publish_actions"));
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
        // An empty property id turns screen tracking off; getApplication must return a
        // MyApplication for the cast.
        if (!SingleTon.analytics_property_id.isEmpty()) {
            MyApplication application = (MyApplication) getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName("Main Screen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ((TextView) findViewById(R.id.drawer_name)).setText(SingleTon.celebrity.name);
        Picasso.with(this)
                .load("http://appmaker.example/dashboard/agent/uploads/" + SingleTon.celebrity.menu_header_image)
                .placeholder(R.drawable.placeholder)
                .into((ImageView) findViewById(R.id.drawer_image));

        // This order fixes the positions showSection maps: 0 feed, 1 albums, 2 events, 3 settings.
        // showSection also reads its title from here.
        titles = new String[]{SingleTon.terms.feed, SingleTon.terms.albums, SingleTon.terms.events, SingleTon.terms.settings};
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSection(position);
                drawerLayout.closeDrawers();
            }
        });

        // On recreation the fragment managers restore the container, so only a fresh start shows
        // the feed.
        if (savedInstanceState == null) {
            showSection(0);
        }
    }

    // Settings is a platform PreferenceFragment, the other sections are support fragments: each manager
    // puts its own into the container, so the other one's is removed first.
    void showSection(int position) {
        Fragment section = getSupportFragmentManager().findFragmentById(R.id.container);
        android.app.Fragment settings = getFragmentManager().findFragmentById(R.id.container);
        if (position == 3) {
            if (section != null) {
                getSupportFragmentManager().beginTransaction().remove(section).commit();
            }
            getFragmentManager().beginTransaction().replace(R.id.container, new MyPreferenceActivity()).commit();
        } else {
            if (settings != null) {
                getFragmentManager().beginTransaction().remove(settings).commit();
            }
            // Any position other than 0, 1 or 3 gets the events section; from the drawer, only 2
            // reaches this branch.
            Fragment fragment = position == 0 ? new FragmentFeed() : position == 1 ? new FragmentAlbums() : new FragmentEvents();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        // position must lie in 0 to 3, or indexing titles throws.
        setTitle(titles[position]);
    }
}
