/*
 * Shows the posts held in SingleTon.postsForViewPager as a swipeable full-screen pager. It starts
 * at the position passed in the launching intent and has a bottom bar for liking, commenting on
 * and sharing the current post. The field position is the shared cursor: page changes update it
 * and rebind the bar, and the button handlers and Graph callbacks read the current post through
 * it. Like and comment totals are fetched from the Facebook Graph API only while a post's
 * commentsCount is null, then cached back into that post. Liking needs a token with
 * publish_actions; without one the user is offered an email login, and the login callback then
 * asks for the publish right.
 */
package it.neokree.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.IconTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.nineoldandroids.animation.Animator;
import com.viewpagerindicator.TextPageIndicator;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenViewActivity extends Activity {

	private FullScreenImageAdapter adapter;
	private ImageViewTouchViewPager viewPager;
	TextView text_comment_likes_count;
	IconTextView btn_like, btn_comment, btn_more, btnClose;
	/**
	 * Index into SingleTon.postsForViewPager of the page on screen. Click handlers read it when
	 * their animation ends, and the count callback compares against it to decide whether its
	 * result still belongs on screen.
	 */
	int position = 0;
	/**
	 * Set only by the caption's expand-state listener registered in onCreate.
	 */
	boolean isItExpanded ;
	ExpandableTextView expTv1;
	/**
	 * Token for the count request: the logged-in user's token when there is one, otherwise one
	 * built from the app's client settings.
	 */
	AccessToken  token;
	/**
	 * Created in onCreate and fed by onActivityResult, so LoginManager results reach the callback
	 * registered there.
	 */
	private CallbackManager callbackManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the Facebook login never reports back, so the follow-up request
		// for publish_actions in onCreate would never run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		
		// Both are set up here if not yet done, because later steps in onCreate read SingleTon
		// settings and call the Facebook SDK.
		if(!FacebookSdk.isInitialized())
		{
			Log.w("STATUSSS", "MyApplication FB SDK not initialized");
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		
		if(!SingleTon.isInitialized)
		{			
			Log.w("STATUSSS", "SINGLETON SDK not initialized");
			SingleTon.getInstance(getApplicationContext());
		}	

		callbackManager = CallbackManager.Factory.create();
		// after the email login, the right to like, unless it was just refused
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// Both checks are needed. The first skips the request when the right is already
				// held. The second stops a refused request from immediately asking again and
				// looping.
				if (!loginResult.getAccessToken().getPermissions().contains("publish_actions") && !loginResult.getRecentlyDeniedPermissions().contains("publish_actions")) {
					// the SDK ends the email login only after this callback
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							LoginManager.getInstance().logInWithPublishPermissions(FullScreenViewActivity.this, Arrays.asList("publish_actions"));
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
		
		
		
		// ------ SCREEN TRACKING ------//
		// Get tracker.
		if(!SingleTon.analytics_property_id.isEmpty())
		{	
			MyApplication application = (MyApplication) getApplication();
			Tracker t = application.getDefaultTracker();
	
			// Set screen name.
			String screenNameHere = "Image Gallery";
	
			t.setScreenName(screenNameHere);
	
			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
	
			// ------ END OF TRACKING ------//
		}
		
		// With no posts there is nothing to page through, so the activity finishes before any view
		// lookup, since every later step indexes the list by position.
		if(SingleTon.postsForViewPager == null || SingleTon.postsForViewPager.size() == 0)		
		{			
			finish();			
			return;
		}

		
		viewPager = (ImageViewTouchViewPager) findViewById(R.id.pager);
		text_comment_likes_count = (TextView) findViewById(R.id.text_comment_likes_count);
		isItExpanded = false;
		btnClose = (IconTextView) findViewById(R.id.btnClose);
		
		// get intent data
		Intent i = getIntent();

		// Selected image position
		position = i.getIntExtra("position", 0);

		// Must run after position is read from the intent, because it checks that post's feedType
		// to decide whether the like button is shown.
		bindBottomBar();
		
		//Create an ad.
				if(!SingleTon.admob_app_id.isEmpty())
				{
					final AdView mAdView = new AdView(this);
					mAdView.setId(R.id.adview_id);					
					mAdView.setAdSize(AdSize.SMART_BANNER);
					mAdView.setAdUnitId(SingleTon.admob_app_id);
					AdRequest adRequest = new AdRequest.Builder().build();
					// In test-device mode, the ad request registers this device with AdMob using
					// the upper-cased SingleTon.md5 of ANDROID_ID.
					if (SingleTon.is_test_device) {
					    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
				        String deviceId = SingleTon.md5(android_id).toUpperCase();
				        adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();					    
					}
					
					
					// A failed load is only logged; the banner view is still added to the layout
					// below.
					try
					{
					mAdView.loadAd(adRequest);	
					}catch(IllegalStateException e)
					{
						Log.i("STATUS", e.getMessage() +" admob");
						e.printStackTrace();
					}
					// The banner sits at the top, centred horizontally. The top bar keeps its
					// layout position until onAdLoaded moves it.
					RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.relativeLayoutFullScreenPager);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					adContainer.addView(mAdView, params);
					
					mAdView.setAdListener(new AdListener() {
						   @Override
						   public void onAdLoaded() { 

							   // Move the top bar below the loaded banner
							   int pixels = (int) TypedValue.applyDimension(
									 TypedValue.COMPLEX_UNIT_DIP,
									 50,
									 getResources().getDisplayMetrics());
						   // Example: 50dp on a screen with density 2.0 gives 100 px, cast to int,
						   // as the top bar's height; its width stays wrap-content.
						   RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						         RelativeLayout.LayoutParams.WRAP_CONTENT, pixels);
						   p.addRule(RelativeLayout.BELOW, mAdView.getId());
						   RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
						   topBar.setLayoutParams(p);

						    }
						   @Override
						public void onAdOpened() {
							
						}    
						   });
				}
		
		
		expTv1 = (ExpandableTextView ) findViewById(R.id.expand_text_view);
	
		
		btnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// The adapter shares the same list, so page indices equal the postsForViewPager indices
		// used by the bar and the count callbacks.
		adapter = new FullScreenImageAdapter(FullScreenViewActivity.this,
				SingleTon.postsForViewPager);

		viewPager.setAdapter(adapter);
		
		
		
	
		
		TextPageIndicator titleIndicator = (TextPageIndicator)findViewById(R.id.indicator);
	    titleIndicator.setViewPager(viewPager);
	    titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// Update position first, because bindBottomBar and the count lookup both read it.
				position = pos;
				bindBottomBar();
				// A null commentsCount means totals were never fetched for this post. A successful
				// fetch stores at least "0", so the post is not requested again.
				if(SingleTon.postsForViewPager.get(position).commentsCount == null)
				{
					
					Log.w("COMMENTS", "NULL");
					getPostLikesCommentsCount(position);				
				
				}
				else{
					Log.w("COMMENTS", "NOT NULL");
					
					// The cached totals are shown directly, and hasLiked picks the like button's
					// colour.
					text_comment_likes_count.setText(SingleTon.addCommas(SingleTon.postsForViewPager.get(position).likesCount) + " " + SingleTon.terms.likes + "  " + SingleTon.addCommas(SingleTon.postsForViewPager.get(position).commentsCount) + " " + SingleTon.terms.comments);
					if (!SingleTon.postsForViewPager.get(position).hasLiked) {
						btn_like.setTextColor(Color.parseColor("#b2b2b2"));
					} else {
						btn_like.setTextColor(Color.parseColor("#00809d"));
					}					
				}
				
				if(isItExpanded)
				{
				}

				 // A fresh map whose entry 0 is true, passed with index 0, so the library treats
				 // the newly selected page's caption as collapsed.
				 SparseBooleanArray mCollapsedStatus = new SparseBooleanArray();
				 mCollapsedStatus.append(0, true);
				
	
				expTv1.setText(SingleTon.postsForViewPager.get(position).message ,mCollapsedStatus, 0);
						
				
				
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
	   
	    
	    // The same cached-or-fetch choice as onPageSelected, applied to the page opened from the
	    // intent.
	    if(SingleTon.postsForViewPager.get(position).commentsCount == null)
		{
			
			Log.w("COMMENTS", "NULL");
			getPostLikesCommentsCount(position);		 
				
		}
		else{
			Log.w("COMMENTS", "NOT NULL");
			
			text_comment_likes_count.setText(SingleTon.addCommas(SingleTon.postsForViewPager.get(position).likesCount) + " " + SingleTon.terms.likes + "  " +  SingleTon.addCommas(SingleTon.postsForViewPager.get(position).commentsCount) + " "+ SingleTon.terms.comments);
					
			
			if (!SingleTon.postsForViewPager.get(position).hasLiked) {
				btn_like.setTextColor(Color.parseColor("#b2b2b2"));
			} else {
				btn_like.setTextColor(Color.parseColor("#00809d"));
			}
		}
		
		expTv1.setText(SingleTon.postsForViewPager.get(position).message);

	    expTv1.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
			
			@Override
			public void onExpandStateChanged(TextView textView, boolean isExpanded) {
				
				isItExpanded = isExpanded;
				
			}
		});
		
		

		
		// displaying selected image first
		viewPager.setCurrentItem(position);
		
	}
	
	/**
	 * Issues an asynchronous Graph GET on post p for like and comment summaries only (limit(0)
	 * returns no items, just totals). It stores the totals as strings in the shared post and
	 * refreshes the bar if p is still shown. The label reads "..." until the reply arrives.
	 */
	public void getPostLikesCommentsCount(final int p) {
		


		
		text_comment_likes_count.setText("...");
		Bundle parameters = new Bundle();
		parameters.putString("limit", "50");
		parameters.putString("fields",
				"likes.limit(0).summary(true),comments.limit(0).summary(true)");
		// Without a logged-in user, a token is built from the app's client settings so that counts
		// can still be read.
		if (AccessToken.getCurrentAccessToken() != null) {
			token = AccessToken.getCurrentAccessToken();
		} else {
			token = new AccessToken(SingleTon.clientSettings.facebook_app_token,
					SingleTon.clientSettings.facebook_app_id, "1000000000",
					null, null, null, null, null);
		}
		GraphRequest request2 = new GraphRequest(token, "/" + SingleTon.postsForViewPager.get(p).id, parameters,
				HttpMethod.GET, new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error = response.getError();
						// On error nothing is stored, so commentsCount stays null and the next
						// visit to this page requests it again.
						if (error != null) {
							
							Toast.makeText(FullScreenViewActivity.this,SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
						}

						else {
							// we need the object
							JSONObject graphObject = response.getJSONObject();

							// Expected shape: comments.summary.total_count. A missing key, or a
							// missing summary that makes new JSONObject("") throw, stores "0". A
							// summary lacking total_count stores the empty string from optString.
							if (!graphObject.isNull("comments")) {
								try {
									Log.e("FEEDEND", "COMMENTS NOT NULL");
									JSONObject annotationObject = new JSONObject(
											graphObject.optString("comments"));
									JSONObject summaryObject = new JSONObject(
											annotationObject.optString("summary"));
									SingleTon.postsForViewPager.get(p).commentsCount = summaryObject
											.optString("total_count");
								} catch (JSONException e) {
									Log.e("FEEDEND", "COMMENTS NULL");
									SingleTon.postsForViewPager.get(p).commentsCount = "0";
									e.printStackTrace();
								}
							} else {
								SingleTon.postsForViewPager.get(p).commentsCount = "0";
							}
							// Same parsing for likes, which also carries has_liked; hasLiked is
							// left untouched when the likes key is absent.
							if (!graphObject.isNull("likes")) {
								try {
									JSONObject annotationObject = new JSONObject(
											graphObject.optString("likes"));
									JSONObject summaryObject = new JSONObject(
											annotationObject.optString("summary"));
									SingleTon.postsForViewPager.get(p).likesCount = summaryObject
											.optString("total_count");
									// has_liked defaults to false when the summary does not
									// contain it.
									SingleTon.postsForViewPager.get(p).hasLiked = summaryObject.optBoolean("has_liked", false);
								} catch (JSONException e) {
									SingleTon.postsForViewPager.get(p).likesCount = "0";
									e.printStackTrace();
								}
							} else {
								SingleTon.postsForViewPager.get(p).likesCount = "0";
							}


							Log.e("COMMENTS", "FINISHED LOADING");
							// The totals are already saved for post p, so returning to that page
							// later shows them without a request; only the on-screen update is
							// skipped.
							if (p != position) {
								return; // another page is shown now
							}
							if (!SingleTon.postsForViewPager.get(position).hasLiked) {
								btn_like.setTextColor(Color.parseColor("#b2b2b2"));
							} else {
								btn_like.setTextColor(Color.parseColor("#00809d"));
							}
							text_comment_likes_count.setText(SingleTon.addCommas(SingleTon.postsForViewPager.get(position).likesCount)
									+ " " + SingleTon.terms.likes + "  " + SingleTon.addCommas(SingleTon.postsForViewPager.get(position).commentsCount)
									+ " " + SingleTon.terms.comments);

						}
					}
				});
		request2.executeAsync();
		
	}
	
	/**
	 * POSTs a like for postID. p captures position at call time, so a success marks the post that
	 * was tapped even if the user swipes before the reply arrives.
	 */
	private void addLike(String postID, final IconTextView likeButton) {
		final int p = position;
		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(), "/" + postID + "/likes",
				null, HttpMethod.POST, new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error = response.getError();
						if (error != null) {
							
							Toast.makeText(FullScreenViewActivity.this,SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
						}

						else {
							// we need the object
							JSONObject graphObject = response.getJSONObject();

							try {

								// Only an explicit success of true marks the post liked and
								// recolours the button; any other reply leaves both unchanged, and
								// errors show the no-internet message.
								if (!graphObject.isNull("success")) {
									boolean success = graphObject
											.optBoolean("success");
									if (success) {
										
										Toast.makeText(FullScreenViewActivity.this,
												SingleTon.terms.liked,
												Toast.LENGTH_SHORT).show();
										
										SingleTon.postsForViewPager.get(p).hasLiked = true;
										likeButton.setTextColor(Color.parseColor("#00809d"));
										   
									}

								}

							} catch (NullPointerException e) {
								e.printStackTrace();
								Log.e("MYERROR", "Any Message " + e.getMessage());
							}

						}
					}
				});
		request.executeAsync();
	}
	/**
	 * The reverse of addLike, sent as DELETE. On success it clears hasLiked for the post captured
	 * in p and restores the unliked colour.
	 */
	private void removeLike(String postID, final IconTextView likeButton) {
		final int p = position;
		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(), "/" + postID + "/likes",
				null, HttpMethod.DELETE, new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error = response.getError();
						if (error != null) {
							Toast.makeText(FullScreenViewActivity.this,SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
						}

						else {
							// we need the object
							JSONObject graphObject = response.getJSONObject();
							try {

								if (!graphObject.isNull("success")) {
									boolean success = graphObject
											.optBoolean("success");
									if (success) {
										
										Toast.makeText(FullScreenViewActivity.this,
												SingleTon.terms.like_removed,
												Toast.LENGTH_SHORT).show();
										
										SingleTon.postsForViewPager.get(p).hasLiked = false;
										likeButton.setTextColor(Color.parseColor("#b2b2b2"));
								
									}

								}

							} catch (NullPointerException e) {
								e.printStackTrace();
								Log.e("MYERROR", "Any Message");
							}

						
						}
					}
				});
		request.executeAsync();
	}
	/**
	 * Looks up the three bar buttons again and replaces their listeners on each call. Since it
	 * runs on every page change, the like button's visibility follows the current post's feed
	 * type.
	 */
	public void bindBottomBar() {

		btn_like = (IconTextView) findViewById(R.id.btnLike);
		btn_comment = (IconTextView) findViewById(R.id.btnComment);
		btn_more = (IconTextView) findViewById(R.id.btnMore);

		// Only facebook posts can be liked. For other feed types the like button is GONE, while
		// comment and share stay available.
		if (SingleTon.postsForViewPager.get(position).feedType
				.equals("facebook")) {
			btn_like.setVisibility(View.VISIBLE);
			btn_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final IconTextView btn_clicked = (IconTextView) v;
					Animator.AnimatorListener al = new Animator.AnimatorListener() {
						@Override
						public void onAnimationCancel(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {
														
							// Runs after the 500 ms Landing animation. A current token holding
							// publish_actions toggles the like based on hasLiked; anything else
							// opens the login prompt.
							if (AccessToken.getCurrentAccessToken() != null
									&& AccessToken.getCurrentAccessToken()
											.getPermissions()
											.contains("publish_actions")) {

								// position is read when the animation ends, so the action targets
								// whichever page is current at that moment.
								if (!SingleTon.postsForViewPager.get(position).hasLiked) {
									Log.w("xxx", "LIKING");
									addLike(SingleTon.postsForViewPager.get(position).id, btn_clicked);
								} else {
									removeLike(SingleTon.postsForViewPager.get(position).id, btn_clicked);
								}
							} else {

								new AlertDialog.Builder(FullScreenViewActivity.this,
										AlertDialog.THEME_DEVICE_DEFAULT_DARK)
										.setTitle("Sample Gallery")
										.setMessage(
												SingleTon.terms.login_to_facebook_for_action_message)
										.setPositiveButton(
												SingleTon.terms.yes,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														
														
														// Only email is requested here. The callback
														// registered in onCreate then asks for
														// publish_actions, and the user taps like again
														// afterwards, since nothing repeats the action
														// automatically.
														LoginManager.getInstance().logInWithReadPermissions(FullScreenViewActivity.this, Arrays.asList("email"));
							

													}
												})
										.setNegativeButton(SingleTon.terms.no,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// do nothing
													}
												}).show();

							}

						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationStart(Animator arg0) {
						}

					};
					YoYo.with(Techniques.Landing).duration(500)
							.withListener(al).playOn(btn_clicked);

				}
			});
		} else {
			btn_like.setVisibility(View.GONE);
		}

		btn_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final IconTextView btn_clicked = (IconTextView) v;
				Animator.AnimatorListener al = new Animator.AnimatorListener() {
					@Override
					public void onAnimationCancel(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {

						// The post id and feed type are read at animation end, so CommentsActivity
						// opens for the page current at that moment.
						Intent intent = new Intent(getBaseContext(),
								CommentsActivity.class);
						String postID = SingleTon.postsForViewPager.get(position).id;
						String feedType = SingleTon.postsForViewPager.get(position).feedType;

						intent.putExtra("PostID", postID);
						intent.putExtra("feedType", feedType);
						startActivity(intent);

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationStart(Animator arg0) {
					}

				};
				YoYo.with(Techniques.Landing).duration(500).withListener(al)
						.playOn(btn_clicked);

			}
		});
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final IconTextView btn_clicked = (IconTextView) v;
				Animator.AnimatorListener al = new Animator.AnimatorListener() {
					@Override
					public void onAnimationCancel(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {

						String id = SingleTon.postsForViewPager.get(position).id;

						// Sends the caption as subject and the post link as body through a chooser
						// titled with the localized share term.
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("text/plain");
						// With this flag, the chosen share activity is removed from this task when
						// the task is reset from the launcher.
						share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						share.putExtra(Intent.EXTRA_SUBJECT, SingleTon.postsForViewPager.get(position).message);
						share.putExtra(Intent.EXTRA_TEXT, SingleTon.postsForViewPager.get(position).link);
						startActivity(Intent.createChooser(share, SingleTon.terms.share));

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationStart(Animator arg0) {
					}

				};
				YoYo.with(Techniques.Landing).duration(500).withListener(al)
						.playOn(btn_clicked);

			}
		});

	}

	
	

}
