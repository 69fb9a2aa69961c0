/*
 * Data holder for one feed post; posts sort by posting time, and a post can produce a placeholder
 * image scaled to its photo size using the Activity it was built with.
 */
package it.neokree.example;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.ArrayList;
import java.util.Date;

public class PostClass implements Comparable<PostClass>
{

    /**
     * Orders ascending by timePostedForSorting, so sorting puts the oldest post first; both posts
     * need that field set, or this throws NullPointerException.
     */
    @Override
    public int compareTo(PostClass o) {
        return this.timePostedForSorting.compareTo(o.timePostedForSorting);
    }


    public String id;
    public String link;
    public String message;
    public String type;
    public String timePosted;
    public Date timePostedForSorting;
    public String feedType;
    public String photo;
    public int photoWidth;
    public int photoHeight;
    public String likesCount;
    public String commentsCount;
    public boolean hasLiked;
    public boolean havePhoto;
    public String story;
    public String status_type;
    public String videoUrl;
    public String target_id;

    /**
     * Nested posts of the same type; null until assigned.
     */
    public ArrayList<PostClass> subPhotos;

    Context ctx;

    public PostClass(Activity context){

        ctx = context;

    }

    public Drawable getPlaceholder(){

        Drawable myDrawable;
        // Context.getDrawable exists from API 21; older releases go through Resources.getDrawable.
        if (Build.VERSION.SDK_INT>=21) {
            myDrawable = ctx.getDrawable(R.drawable.placeholdersmall);
        } else {
            myDrawable = ctx.getResources().getDrawable(R.drawable.placeholdersmall);
        }

        // Assumes the placeholder resource is a bitmap; photoWidth and photoHeight must be
        // positive, or createScaledBitmap throws IllegalArgumentException.
        Bitmap imageBitmap = ((BitmapDrawable) myDrawable).getBitmap();
        BitmapDrawable btd = new BitmapDrawable(ctx.getResources(), Bitmap.createScaledBitmap(imageBitmap, photoWidth, photoHeight, true));

        return btd;

    }

}
