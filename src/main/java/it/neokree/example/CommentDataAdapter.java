/*
 * Binds each CommentClass in the shared list to a list row, reusing recycled rows and inflating
 * new ones only when needed. Each row shows the message and author name, an avatar and an optional
 * photo attachment that Picasso loads in the background, a likes label and a relative date. The
 * list given to the constructor is the one getView reads, so the owner adds to that list and then
 * calls notifyDataSetChanged to show new comments. Every row reports itself disabled, so the list
 * only displays comments.
 */
package it.neokree.example;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentDataAdapter extends ArrayAdapter<CommentClass> {

    /**
     * Must be an Activity: getView casts it to get a LayoutInflater, so any other Context throws
     * ClassCastException on the first inflate.
     */
    Context mContext;
    int layoutResourceId;
    /**
     * The same list handed to ArrayAdapter, read by index in getView; adding to it outside the
     * adapter works only when followed by notifyDataSetChanged.
     */
    List<CommentClass> data = null;

    public CommentDataAdapter(Context mContext, int layoutResourceId, List<CommentClass> objects) {
        super(mContext, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = objects;
    }

    /**
     * Returning false for every position makes ListView treat all rows as not clickable or
     * selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A non-null convertView is a recycled row of this same layout, so inflating is skipped
        // and only its contents are overwritten below.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row to the parent, which the ListView does itself.
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        CommentClass objectItem = data.get(position);

        TextView textViewItem = (TextView) row.findViewById(R.id.txtComment);
        TextView textViewFrom = (TextView) row.findViewById(R.id.txtCommentFrom);
        TextView textViewDate = (TextView) row.findViewById(R.id.txtCommentDate);
        TextView textViewLikes = (TextView) row.findViewById(R.id.txtCommentLikes);
        ImageView commentImage = (ImageView) row.findViewById(R.id.imageView1);
        ImageView commentAttachment = (ImageView) row.findViewById(R.id.commentAttachment);

        // Visibility is set in both branches because a recycled row may still show the previous
        // comment's attachment.
        if (objectItem.hasAttachment) {
            commentAttachment.setVisibility(View.VISIBLE);

            // The placeholder must be a BitmapDrawable, because its bitmap is taken below by a
            // cast.
            Drawable myIcon = mContext.getResources().getDrawable(R.drawable.placeholder);
            myIcon.setBounds(0, 0, 50, 50);
            Bitmap bitmap = ((BitmapDrawable) myIcon).getBitmap();
            // The placeholder is stretched to the attachment's stored size so the row already has
            // its final height before the photo arrives; for a 640 by 480 attachment the
            // placeholder is 640 by 480. A width or height of 0 makes createScaledBitmap throw
            // IllegalArgumentException.
            Drawable scaledPLaceholder = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap, objectItem.attachmentWidth, objectItem.attachmentHeight, true));

            Picasso.with(mContext)
                    .load(objectItem.commentAttachmentUrl)
                    .placeholder(scaledPLaceholder)
                    .into(commentAttachment);

        } else {
            commentAttachment.setVisibility(View.GONE);
        }

        // The avatar is loaded for every row, with the placeholder shown until the download
        // finishes.
        Picasso.with(mContext)
                .load(objectItem.fromPicture)
                .placeholder(R.drawable.placeholder)
                .into(commentImage);

        textViewItem.setText(objectItem.message);
        textViewFrom.setText(objectItem.fromName);

        // A count of exactly "0" leaves the label blank; any other value goes through
        // SingleTon.addCommas and is followed by the localized likes word.
        if (objectItem.likes_count.equals("0")) {
            textViewLikes.setText("");
        } else {
            textViewLikes.setText(SingleTon.addCommas(objectItem.likes_count) + " " + SingleTon.terms.likes);
        }

        // Facebook times go through convertTimeInAgo and Instagram times through
        // convertUnixTimeInAgo; any other feedType leaves the date view unchanged.
        if (objectItem.feedType.equals("facebook")) {
            textViewDate.setText(SingleTon.convertTimeInAgo(objectItem.created_time));
        } else if (objectItem.feedType.equals("instagram")) {
            textViewDate.setText(SingleTon.convertUnixTimeInAgo(objectItem.created_time));
        }

        return row;
    }

}
