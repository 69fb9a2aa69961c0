/*
 * Binds AlbumClass items into rows of an album list, reusing inflated rows through a DealHolder
 * kept in each row's tag. getView loads each cover through a Picasso instance backed by an OkHttp
 * client, stores the row position in the tags of the buttons and description, and wires click
 * handlers that play a YoYo animation and act only when it ends. Like taps go through addLike or
 * removeLike, which send Graph API POST or DELETE requests to the post's likes edge and, on
 * success, update hasLiked in the shared list and recolour the button. Comment and description
 * taps open CommentsActivity, the more button opens a share chooser, and the cover opens
 * ActivityAlbum.
 */
package it.neokree.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.nineoldandroids.animation.Animator;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import it.neokree.example.mockedActivity.ActivityAlbum;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AlbumDataAdapter extends ArrayAdapter<AlbumClass>
{
	/**
	 * Used for resources, the layout inflater, toasts, dialogs and every startActivity call made
	 * by the row handlers.
	 */
	Activity activity;
	int resource;
	/**
	 * The same list given to the superclass; handlers look items up in it by position, and the
	 * like callbacks change hasLiked on its items directly.
	 */
	List<AlbumClass> datas = null;

	SharedPreferences sharedpreferences;
	public static final String MyLikesDB = "MyLikes";

	int onePix = 0;

	OkHttpClient okHttpClient;
	/**
	 * One Picasso per adapter, so all rows share the OkHttp-backed downloader built in the
	 * constructor.
	 */
	Picasso picasso;

	Display display;


	Point size;


	public AlbumDataAdapter(Activity activity, int resource,
                            List<AlbumClass> objects)
	{
		super(activity, resource, objects);

		sharedpreferences = activity.getSharedPreferences(MyLikesDB, Context.MODE_PRIVATE);
		this.activity = activity;
		this.resource = resource;
		this.datas = objects;

		// Must run after this.activity is assigned, because dpToPx reads the display metrics
		// through it.
		onePix = dpToPx(1);

		okHttpClient = new OkHttpClient();
		// Cover downloads give up connecting after 10 seconds; Picasso then leaves the placeholder
		// in place.
		okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
		picasso = new Picasso.Builder(activity)
				.downloader(new OkHttpDownloader(okHttpClient))
				.build();


		display = activity.getWindowManager().getDefaultDisplay();
		size = new Point();
		display.getSize(size);
	}

	/**
	 * Scales by screen density and rounds to the nearest pixel, e.g. 1 dp at density 1.5 gives
	 * 1.5, rounded to 2, and at density 2.625 gives 3.
	 */
	private int dpToPx(int dp) {
		float density = activity.getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}

	/**
	 * Fills one row for the item at position, inflating it only when no recycled view is given,
	 * and rebinds every listener on each call so a recycled row never acts for the item it showed
	 * before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		final DealHolder holder;

		// View lookups happen once per inflated row; later binds read the cached holder from the
		// row's tag instead.
		if(row == null)
		{
			Log.e("getView", "NULL");
			LayoutInflater inflater = activity.getLayoutInflater();
			// attachToRoot is false because the list itself adds the returned row to its parent.
			row = inflater.inflate(R.layout.album_list_item, parent, false);

			holder = new DealHolder();
			holder.image = (ImageView) row.findViewById(R.id.image);

			holder.imageLogo = (ImageView) row.findViewById(R.id.imageLogo);

			holder.title = (TextView) row.findViewById(R.id.title);

			holder.description = (TextView) row.findViewById(R.id.description);
			holder.photoscount = (TextView) row.findViewById(R.id.photoscount);

			holder.btn_like = (IconTextView)row.findViewById(R.id.btnLike);
			holder.btn_comment = (IconTextView)row.findViewById(R.id.btnComment);
			holder.btn_more = (IconTextView)row.findViewById(R.id.btnMore);

			row.setTag(holder);

		}
		else
		{
			Log.e("getView", "NOT NULL");
			holder = (DealHolder) row.getTag();
		}

		// Captured as final so the like handler can read hasLiked and id for this exact item.
		final AlbumClass data = datas.get(position);

		holder.image.setVisibility(View.VISIBLE);

		Log.e("PICASSO", "ONE");
		// Picasso cancels any earlier load into the same ImageView, so a recycled row does not end
		// up with the previous item's cover; the placeholder shows until this download finishes.
		picasso.load(data.photo)
				.placeholder(R.drawable.placeholder)
				.into(holder.image);

		// Tags are reset on every bind because the handlers, and the like callbacks, find their
		// item by parsing the tag back with Integer.parseInt.
		holder.btn_like.setTag(position);
		holder.btn_comment.setTag(position);
		holder.btn_more.setTag(position);

		holder.description.setTag(position);
		// For count 12 the text is "12 " followed by the localised photos word from
		// SingleTon.terms.
		holder.photoscount.setText(datas.get(position).count+" "+SingleTon.terms.photos);



		holder.btn_like.setTextColor(Color.parseColor("#b2b2b2"));
		// Blue marks a liked item and grey an unliked one; addLike and removeLike apply the same
		// two colours when a request succeeds.
		if(!data.hasLiked)
		{
			holder.btn_like.setTextColor(Color.parseColor("#b2b2b2"));
		}
		else
		{
			holder.btn_like.setTextColor(Color.parseColor("#00809d"));
		}



		// The album opens only in onAnimationEnd, so the 400 ms pulse plays before navigation; the
		// album id travels under the extra key "id".
		holder.image.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Animator.AnimatorListener al = new Animator.AnimatorListener()
				{
					public void onAnimationCancel(Animator arg0) {
					}
					public void onAnimationEnd(Animator arg0)
					{
						Intent intent = new Intent(activity, ActivityAlbum.class);
						Bundle b = new Bundle();
						b.putString("id", datas.get(position).id);
						intent.putExtras(b);
						activity.startActivity(intent);
					}
					public void onAnimationRepeat(Animator arg0) {
					}
					public void onAnimationStart(Animator arg0) {
					}
				};
				final ImageView btn_clicked = (ImageView)v;
				//Animation
				YoYo.with(Techniques.Pulse)
						.duration(400)
						.withListener(al)
						.playOn(btn_clicked);
			}
		});

		holder.btn_like.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final IconTextView btn_clicked = (IconTextView)v;
				Animator.AnimatorListener al = new Animator.AnimatorListener()
				{
					public void onAnimationCancel(Animator arg0) {
					}
					public void onAnimationEnd(Animator arg0)
					{
						// Liking needs a current access token that holds publish_actions; without
						// one, the dialog offers a Facebook login that asks only for the email
						// read permission.
						if(AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"))
						{
							// The captured item's hasLiked picks the request, so an item already
							// liked gets a DELETE and an unliked one gets a POST.
							if(!data.hasLiked)
							{
								Log.w("xxx", "LIKING");
								addLike(data.id, btn_clicked);
							}
							else
							{
								removeLike(data.id, btn_clicked);
							}
						}
						else
						{
							AlertDialog.Builder ad = new AlertDialog.Builder(activity, 4);
							ad.setTitle("Gorgias").setMessage(SingleTon.terms.login_to_facebook_for_action_message).setPositiveButton(SingleTon.terms.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface
																	dialog, int whichButton) {
											LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
										}
									}).setNegativeButton(SingleTon.terms.no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface
																	dialog, int whichButton) {
											/* User clicked Cancel */
										}
									}).show();
						}

					}
					public void onAnimationRepeat(Animator arg0) {
					}
					public void onAnimationStart(Animator arg0) {
					}
				};

				//Animation
				YoYo.with(Techniques.Landing)
						.duration(500)
						.withListener(al)
						.playOn(btn_clicked);
			}
		});
		holder.btn_comment.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final IconTextView btn_clicked = (IconTextView)v;
				Animator.AnimatorListener al = new Animator.AnimatorListener()
				{
					public void onAnimationCancel(Animator arg0) {
					}
					public void onAnimationEnd(Animator arg0)
					{
						// Sends the item's id as "PostID" and its feed type as "feedType"; the
						// activity starts only for the instagram and facebook feed types.
						Intent intent = new Intent(activity.getBaseContext(), CommentsActivity.class);
						String postID = datas.get(Integer.parseInt(btn_clicked.getTag().toString())).id;
						String feedType = datas.get(Integer.parseInt(btn_clicked.getTag().toString())).feedType;

						intent.putExtra("PostID", postID);
						intent.putExtra("feedType", feedType);

						if(datas.get(Integer.parseInt(btn_clicked.getTag().toString())).feedType.equals("instagram"))
						{
							activity.startActivity(intent);
						}
						else if(datas.get(Integer.parseInt(btn_clicked.getTag().toString())).feedType.equals("facebook"))
						{
							activity.startActivity(intent);
						}
					}
					public void onAnimationRepeat(Animator arg0) {
					}
					public void onAnimationStart(Animator arg0) {
					}
				};

				//Animation
				YoYo.with(Techniques.Landing)
						.duration(500)
						.withListener(al)
						.playOn(btn_clicked);
			}
		});
		holder.btn_more.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final IconTextView btn_clicked = (IconTextView)v;
				Animator.AnimatorListener al = new Animator.AnimatorListener()
				{
					public void onAnimationCancel(Animator arg0) {
					}
					public void onAnimationEnd(Animator arg0)
					{
						String postID = datas.get(Integer.parseInt(btn_clicked.getTag().toString())).id;

						// Shares the item name as the subject and its link as plain text through a
						// chooser with a localised title; the flag removes the chosen app from
						// this task when the task is reset.
						Intent share = new Intent(android.content.Intent.ACTION_SEND);
						share.setType("text/plain");
						share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

						// Add data to the intent, the receiving app will decide
						// what to do with it.
						share.putExtra(Intent.EXTRA_SUBJECT, datas.get(Integer.parseInt(btn_clicked.getTag().toString())).name);
						share.putExtra(Intent.EXTRA_TEXT, datas.get(Integer.parseInt(btn_clicked.getTag().toString())).link);

						activity.startActivity(Intent.createChooser(share, SingleTon.terms.share));
					}
					public void onAnimationRepeat(Animator arg0) {
					}
					public void onAnimationStart(Animator arg0) {
					}
				};

				//Animation
				YoYo.with(Techniques.Landing)
						.duration(500)
						.withListener(al)
						.playOn(btn_clicked);
			}
		});

		holder.title.setText(data.name);
		Link link =	new Link(Patterns.WEB_URL).setTextColor(Color.parseColor("#00809d")).setHighlightAlpha(.4f).setUnderlined(true).setOnClickListener(new Link.OnClickListener() {
			@Override public void onClick(String clickedText) {
				String _link = clickedText;
				if(!_link.startsWith("http://") && !_link.startsWith("https://"))
				{
					_link = "http://" + _link;
				}

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_link));
				activity.startActivity(browserIntent);
			}
		});
		// Applied after setText, because LinkBuilder styles the text that the TextView holds at
		// that moment.
		LinkBuilder.on(holder.title).addLink(link).build();

		// Reset to visible first, since a recycled row may have hidden the title for an item with
		// an empty name.
		holder.title.setVisibility(View.VISIBLE);
		if(data.name.isEmpty())
		{
			holder.title.setVisibility(View.GONE);
		}

		// Tapping the description opens comments exactly as the comment button does, after a 500
		// ms pulse.
		holder.description.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final TextView btn_clicked = (TextView)v;
				Animator.AnimatorListener al = new Animator.AnimatorListener()
				{
					public void onAnimationCancel(Animator arg0) {
					}
					public void onAnimationEnd(Animator arg0)
					{
						Intent intent = new Intent(activity.getBaseContext(), CommentsActivity.class);
						String postID = datas.get(Integer.parseInt(btn_clicked.getTag().toString())).id;
						String feedType = datas.get(Integer.parseInt(btn_clicked.getTag().toString())).feedType;

						intent.putExtra("PostID", postID);
						intent.putExtra("feedType", feedType);

						if(datas.get(Integer.parseInt(btn_clicked.getTag().toString())).feedType.equals("instagram"))
						{
							activity.startActivity(intent);
						}
						else if(datas.get(Integer.parseInt(btn_clicked.getTag().toString())).feedType.equals("facebook"))
						{
							activity.startActivity(intent);
						}
					}
					public void onAnimationRepeat(Animator arg0) {
					}
					public void onAnimationStart(Animator arg0) {
					}
				};

				//Animation
				YoYo.with(Techniques.Pulse)
						.duration(500)
						.withListener(al)
						.playOn(btn_clicked);
			}
		});

		// Instagram items hide the like and comment buttons; facebook items show them again,
		// because a recycled row may have hidden them.
		if(data.feedType.equals("instagram"))
		{
			holder.btn_like.setVisibility(View.GONE);
			holder.btn_comment.setVisibility(View.GONE);
		}
		else if(data.feedType.equals("facebook"))
		{
			holder.btn_like.setVisibility(View.VISIBLE);
			holder.btn_comment.setVisibility(View.VISIBLE);
		}

		return row;
	}

	/**
	 * POSTs to /{postID}/likes with the current token and returns at once; the callback runs
	 * later. On a request error it shows the no-internet toast. If the JSON body has success set
	 * to true, it marks the item at the button's tag position as liked and turns the button blue.
	 * A missing or false success value changes nothing, and a null body raises a
	 * NullPointerException that is caught and logged.
	 */
	private void addLike(String postID, final IconTextView likeButton)
	{
		GraphRequest like_post_request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/" + postID + "/likes",
				null,
				HttpMethod.POST,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error = response.getError();
						if (error != null)
						{
							Toast.makeText(activity, SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
						}
						else
						{
							JSONObject graphObject = response.getJSONObject();

							try
							{
								if (!graphObject.isNull("success"))
								{
									boolean success = graphObject.optBoolean("success");

									if (success)
									{
										//LIKED
										Toast.makeText(activity, SingleTon.terms.liked, Toast.LENGTH_SHORT).show();
										datas.get(Integer.parseInt(likeButton.getTag().toString())).hasLiked = true;
										likeButton.setTextColor(Color.parseColor("#00809d"));
									}
								}
							} catch (NullPointerException e)
							{
								e.printStackTrace();
								Log.e("MYERROR", "Any Message " + e.getMessage());
							}
						}
					}
				}
		);
		like_post_request.executeAsync();
	}
	/**
	 * Mirrors addLike with a DELETE on the same likes edge and returns early on a request error;
	 * on success it clears hasLiked and turns the button grey again.
	 */
	private void removeLike(String postID, final IconTextView likeButton)
	{
		GraphRequest like_post_request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/" + postID + "/likes",
				null,
				HttpMethod.DELETE,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						if (response.getError() != null)
						{
							Toast.makeText(activity, SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
							return;
						}
						JSONObject graphObject = response.getJSONObject();

						try
						{
							if (!graphObject.isNull("success"))
							{
								boolean success = graphObject.optBoolean("success");

								if (success)
								{
									Toast.makeText(activity, SingleTon.terms.like_removed, Toast.LENGTH_SHORT).show();
									datas.get(Integer.parseInt(likeButton.getTag().toString())).hasLiked = false;
									likeButton.setTextColor(Color.parseColor("#b2b2b2"));
								}

							}
						}
						catch (NullPointerException e)
						{
							e.printStackTrace();
							Log.e("MYERROR", "Any Message");
						}
					}
				}
		);
		like_post_request.executeAsync();
	}


	/**
	 * Caches the row's view lookups so that recycled rows skip findViewById; one instance is
	 * stored in each row's tag.
	 */
	static class DealHolder
	{
		ImageView image;

		ImageView imageLogo;

		TextView title;

		TextView description;
		TextView photoscount;

		IconTextView btn_like;
		IconTextView btn_comment;
		IconTextView btn_more;


	}

	public void refill(final List<AlbumClass> d)
	{
	}

	private Drawable changeIconColor(int id, String color)
	{
		PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
		Drawable d = activity.getResources().getDrawable(id);
		d.setColorFilter(Color.parseColor(color), mMode);

		return d;
	}

	/**
	 * Draws bmp into a new ARGB_8888 bitmap of the same size and leaves the input unchanged. The
	 * matrix multiplies red, green and blue by contrast and adds brightness, leaving alpha alone.
	 * For example, with contrast 1.2 and brightness -10, a red value of 100 becomes 100 × 1.2 − 10
	 * = 110. Results are clamped to the range 0 to 255.
	 */
	public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness)
	{
		Bitmap bmpMonochrome = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpMonochrome);
		ColorMatrix ma = new ColorMatrix(new float[] {
				contrast,0,0,0, brightness,
				0,contrast,0,0, brightness,
				0,0,contrast,0, brightness,
				0,0,0,1,0 });

		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(ma));
		canvas.drawBitmap(bmp, 0, 0, paint);


		return bmpMonochrome;
	}
}
