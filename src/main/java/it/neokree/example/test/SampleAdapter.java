/*
 * Shows each post's photo in a recycled grid cell, loaded through a Picasso instance that uses an
 * OkHttp downloader with a 10-second connect timeout. Tapping a photo plays a pulse animation.
 * When that animation ends, the adapter copies every post into SingleTon.postsForViewPager and
 * opens FullScreenViewActivity at the tapped position, so that list must be filled before the
 * activity starts. Per-position height ratios are cached in a static map shared by all instances.
 */
package it.neokree.example.test;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.nineoldandroids.animation.Animator;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import it.neokree.example.FullScreenViewActivity;
import it.neokree.example.PhotoClass;
import it.neokree.example.PostClass;
import it.neokree.example.R;
import it.neokree.example.SingleTon;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class SampleAdapter extends ArrayAdapter<PostClass> {

    private final static String TAG = "SampleAdapter";
    Activity activity;
    List<PostClass> datas;
    int resource;
    Picasso picasso;
    OkHttpClient okHttpClient;
    private final LayoutInflater mLayoutInflater;
    private final Random mRandom;
    /**
     * Static, so cached ratios outlive any one adapter and are shared by every instance, keyed by
     * list position rather than by post.
     */
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();

    public SampleAdapter(Activity activity, int resource, List<PostClass> objects) {
        super(activity, resource, objects);


        this.activity = activity;
        this.resource = resource;
        this.datas = objects;
        mLayoutInflater = LayoutInflater.from(activity);
        mRandom = new Random();

        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        picasso = new Picasso.Builder(activity)
                .downloader(new OkHttpDownloader(okHttpClient))
                .build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            // A new cell is inflated without attaching, because the AdapterView adds the returned
            // view itself; the holder tag lets later rebinds skip findViewById.
            v = activity.getLayoutInflater().inflate(R.layout.eventimageitem, parent, false);
            holder = new ViewHolder();
            holder.eventImageView = (DynamicHeightImageView)v.findViewById(R.id.eventImageView);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }


        final PostClass data = datas.get(position);
        double h = (float)data.photoWidth / data.photoHeight;
        // Float division, so a zero photoHeight logs Infinity or NaN rather than throwing; a 600
        // by 400 photo logs 1.5.
        Log.d(TAG, "getView position:" + position + " h:"+((float)data.photoWidth / data.photoHeight));
        // A ratio of 1.0 makes every cell square whatever the photo's shape; fit() waits for that
        // measured size, and centerCrop() fills it and crops the overflow, with the placeholder
        // shown until the image arrives.
        holder.eventImageView.setHeightRatio(1.0);
        picasso.load(data.photo).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.eventImageView);
        // A new listener is set on each bind, so a recycled view opens the position it currently
        // shows, not the one it was created for.
        holder.eventImageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Animator.AnimatorListener al = new Animator.AnimatorListener()
                {

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {

                        OpenViewPager(position);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }
                };
                // The pager opens from onAnimationEnd, so the 400 ms pulse finishes before the
                // screen changes.
                YoYo.with(Techniques.Pulse).duration(400).withListener(al).playOn((ImageView)v);

            }


        });

        return v;
    }

    private void OpenViewPager(int position) {
        Intent i = new Intent(activity, FullScreenViewActivity.class);
        i.putExtra("position", position);
        // The list is cleared first so repeated taps do not append duplicates; the rebuilt list
        // matches datas index for index, which lets the position extra point at the tapped photo.
        SingleTon.postsForViewPager.clear();
        for (int x = 0; x < datas.size(); x++)
        {
            PhotoClass pc = new PhotoClass();
            pc.id = datas.get(x).id;
            pc.feedType = datas.get(x).feedType;
            pc.photo = datas.get(x).photo;
            pc.message = datas.get(x).message;
            pc.commentsCount = datas.get(x).commentsCount;
            pc.likesCount = datas.get(x).likesCount;
            pc.hasLiked = datas.get(x).hasLiked;
            pc.link = datas.get(x).link;

            SingleTon.postsForViewPager.add(pc);
        }
        activity.startActivity(i);
    }

    /**
     * Just some number generation logic.
     * @param position position of the item in the GridView.
     * @return Ratio of height to width.
     */
    private double getPositionRatio(final int position) {
        // A missing key yields the 0.0 default, which doubles as "not yet generated" because
        // generated ratios are at least 1.0.
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done generate and stash the columns height
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        // nextDouble() lies in [0, 1), so the result lies in [1.0, 1.5); a draw of 0.6 gives 1.3.
        return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5 the width
    }

    static class ViewHolder {
        DynamicHeightImageView eventImageView;
    }
}
