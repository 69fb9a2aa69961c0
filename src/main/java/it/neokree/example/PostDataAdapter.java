/*
 * Binds feed posts to list rows and wires each row's actions. getView reuses a DealHolder per row
 * view and fills the image, texts, counts and time. It sets fresh click listeners on every bind,
 * so a recycled row acts on its current post. Photo taps go through openViewPager, which fills the
 * shared SingleTon.postsForViewPager list that FullScreenViewActivity reads together with the
 * position extra. Likes go through setLike, which changes hasLiked only after the Graph API
 * reports success.
 */
package it.neokree.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostDataAdapter extends ArrayAdapter<PostClass>
{
	Activity activity;
	int resource;
	List<PostClass> datas = null;

	public PostDataAdapter(Activity activity, int resource, List<PostClass> objects)
	{
		super(activity, resource, objects);

		this.activity = activity;
		this.resource = resource;
		this.datas = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		DealHolder holder;

		// Views are looked up once per inflated row and kept in its tag; recycled rows skip the
		// lookups.
		if(row == null)
		{
			row = activity.getLayoutInflater().inflate(resource, parent, false);

			holder = new DealHolder();
			holder.image = (ImageView) row.findViewById(R.id.image);

			holder.story = (TextView) row.findViewById(R.id.story);
			holder.message = (TextView) row.findViewById(R.id.message);
			holder.time = (TextView) row.findViewById(R.id.time);
			holder.counts = (TextView) row.findViewById(R.id.counts);

			holder.btn_like = (IconTextView)row.findViewById(R.id.btnLike);
			holder.btn_comment = (IconTextView)row.findViewById(R.id.btnComment);
			holder.btn_more = (IconTextView)row.findViewById(R.id.btnMore);

			row.setTag(holder);
		}
		else
		{
			holder = (DealHolder) row.getTag();
		}

		final PostClass data = datas.get(position);

		//a multi-photo post shows its first sub photo
		PostClass photo = data.subPhotos != null ? data.subPhotos.get(0) : data;

		if(data.havePhoto || data.subPhotos != null)
		{
			holder.image.setVisibility(View.VISIBLE);
			Picasso.with(activity)
					.load(photo.photo)
					.placeholder(photo.getPlaceholder())
					.into(holder.image);
		}
		else
		{
			holder.image.setVisibility(View.GONE);
		}

		holder.story.setText(data.story);
		// Story and message must be non-null; an empty one hides its view.
		holder.story.setVisibility(data.story.isEmpty() ? View.GONE : View.VISIBLE);

		holder.message.setText(data.message);
		holder.message.setVisibility(data.message.isEmpty() ? View.GONE : View.VISIBLE);
		Link link = new Link(Patterns.WEB_URL).setTextColor(Color.parseColor("#00809d")).setHighlightAlpha(.4f).setUnderlined(true).setOnClickListener(new Link.OnClickListener() {
			@Override public void onClick(String clickedText) {
				String _link = clickedText;
				if(!_link.startsWith("http://") && !_link.startsWith("https://"))
				{
					_link = "http://" + _link;
				}

				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_link)));
			}
		});
		LinkBuilder.on(holder.message).addLink(link).build();

		holder.counts.setText(SingleTon.addCommas(data.likesCount) + " " + SingleTon.terms.likes + "  " + SingleTon.addCommas(data.commentsCount) + " " + SingleTon.terms.comments);

		// Instagram times go through the Unix-time converter and the like button is hidden;
		// setLike sends only Graph API requests.
		if(data.feedType.equals("instagram"))
		{
			holder.time.setText(SingleTon.convertUnixTimeInAgo(data.timePosted));
			holder.btn_like.setVisibility(View.GONE);
		}
		else
		{
			holder.time.setText(SingleTon.convertTimeInAgo(data.timePosted));
			holder.btn_like.setVisibility(View.VISIBLE);
			// The button colour tracks hasLiked, which setLike flips before notifyDataSetChanged
			// redraws the row.
			holder.btn_like.setTextColor(Color.parseColor(data.hasLiked ? "#00809d" : "#b2b2b2"));
		}

		holder.image.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A video wins over photos, and a multi-photo post pages over its own sub photos
				// from the first. Otherwise the viewer gets every photo post without a video, in
				// feed order, starting at this one.
				if(!TextUtils.isEmpty(data.videoUrl))
				{
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.videoUrl)));
				}
				else if(data.subPhotos != null)
				{
					openViewPager(data.subPhotos, 0);
				}
				else
				{
					//the viewer pages over the feed's photo posts
					List<PostClass> photoPosts = new ArrayList<PostClass>();
					for(PostClass post : datas)
					{
						if(post.havePhoto && TextUtils.isEmpty(post.videoUrl))
						{
							photoPosts.add(post);
						}
					}
					openViewPager(photoPosts, photoPosts.indexOf(data));
				}
			}
		});

		holder.btn_like.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Liking needs a token with publish_actions. Without one, the user is offered a
				// login with the email read permission, after which the login callback registered
				// in CustomDrawerHeader can ask for publishing.
				if(AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"))
				{
					setLike(data, !data.hasLiked);
				}
				else
				{
					// The dialog's title is SingleTon.celebrity's name; the negative button only
					// closes it.
					AlertDialog.Builder ad = new AlertDialog.Builder(activity, 4);
					ad.setTitle(SingleTon.celebrity.name).setMessage(SingleTon.terms.login_to_facebook_for_action_message).setPositiveButton(SingleTon.terms.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
								}
							}).setNegativeButton(SingleTon.terms.no, null).show();
				}
			}
		});

		holder.btn_comment.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, CommentsActivity.class);
				intent.putExtra("PostID", data.id);
				intent.putExtra("feedType", data.feedType);
				activity.startActivity(intent);
			}
		});

		holder.btn_more.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				// trim drops the blank lines when a part is empty: a post with no link leaves just
				// the message.
				share.putExtra(Intent.EXTRA_TEXT, (data.message + "\n\n" + data.link).trim());

				activity.startActivity(Intent.createChooser(share, SingleTon.terms.share));
			}
		});

		return row;
	}

	/**
	 * Replaces the shared viewer list with PhotoClass copies of the posts' fields. The list is
	 * filled before the activity starts, and position indexes into it.
	 */
	private void openViewPager(List<PostClass> posts, int position)
	{
		SingleTon.postsForViewPager.clear();
		for(PostClass post : posts)
		{
			PhotoClass pc = new PhotoClass();
			pc.id = post.id;
			pc.feedType = post.feedType;
			pc.photo = post.photo;
			pc.message = post.message;
			pc.commentsCount = post.commentsCount;
			pc.likesCount = post.likesCount;
			pc.hasLiked = post.hasLiked;
			pc.link = post.link;

			SingleTon.postsForViewPager.add(pc);
		}

		Intent i = new Intent(activity, FullScreenViewActivity.class);
		i.putExtra("position", position);
		activity.startActivity(i);
	}

	private void setLike(final PostClass data, final boolean like)
	{
		// POST adds a like and DELETE removes it, both on the post's likes edge. A request error
		// or missing JSON shows the no-internet toast, and a JSON without success true changes
		// nothing.
		GraphRequest like_post_request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/" + data.id + "/likes",
				null,
				like ? HttpMethod.POST : HttpMethod.DELETE,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						if(response.getError() != null || response.getJSONObject() == null)
						{
							Toast.makeText(activity, SingleTon.terms.no_internet_message, Toast.LENGTH_LONG).show();
						}
						else if(response.getJSONObject().optBoolean("success"))
						{
							Toast.makeText(activity, like ? SingleTon.terms.liked : SingleTon.terms.like_removed, Toast.LENGTH_SHORT).show();
							data.hasLiked = like;
							notifyDataSetChanged();
						}
					}
				}
		);
		like_post_request.executeAsync();
	}

	/**
	 * Cached child views of one row, kept in the row's tag.
	 */
	static class DealHolder
	{
		ImageView image;

		TextView story;
		TextView message;
		TextView time;
		TextView counts;

		IconTextView btn_like;
		IconTextView btn_comment;
		IconTextView btn_more;
	}
}
