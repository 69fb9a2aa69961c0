/*
 * Binds a list of EventClass records to event list rows. Each row shows a cover image fetched
 * through an adapter-wide Picasso instance, the event name, an attending count with a suffix from
 * SingleTon.terms, the place name, and the day and month parsed from start_time. The constructor
 * builds the shared image loader and reads the display metrics once. getView reuses rows through a
 * DealHolder kept in each row's tag, so every shown field is set or reset on each bind, since a
 * recycled row still carries the previous item's state.
 */
package it.neokree.example;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EventDataAdapter extends ArrayAdapter<EventClass> {

    Activity activity;
    int resource;
    List<EventClass> datas;
    OkHttpClient okHttpClient;
    Picasso picasso;
    Display display;
    Point size;
    /**
     * One dp in pixels, filled in by the constructor through dpToPx.
     */
    int onePix=0;
    public static final  String MyLikesDB = "MyLikes";
    SharedPreferences sharedpreferences;
    public EventDataAdapter(Activity activity, int resource, List<EventClass> objects) {
        super(activity, resource, objects);
        sharedpreferences = activity.getSharedPreferences(MyLikesDB, activity.MODE_PRIVATE);

        this.activity = activity;
        this.resource = resource;
        this.datas = objects;
        // dpToPx reads activity, so the field must already be assigned before this call.
        onePix=dpToPx(1);
        okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        // Built once per adapter, so every row's image request shares the OkHttp client and its
        // 10-second connect timeout.
        picasso = new Picasso.Builder(activity)
                .downloader(new OkHttpDownloader(okHttpClient))
                .build();
        display=  activity.getWindowManager().getDefaultDisplay();
        size= new Point();
        // size receives the default display's width and height in pixels.
        display.getSize(size);
    }

    /**
     * Multiplies dp by the screen density and rounds, e.g. 1 dp at density 2.75 gives 2.75, which
     * rounds to 3 px.
     */
    private int dpToPx(int dp)
    {
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.round((float)dp * density);
    }
    /**
     * Caches a row's child views so findViewById runs only when a new row is inflated.
     */
    static class DealHolder {
        ImageView image;
        TextView title;
        TextView description;
        TextView placeName;
        TextView eventDay;
        TextView eventMonth;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        DealHolder holder;
        // A null convertView means there is no recycled row; attachToRoot is false because the
        // list attaches the row itself.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.event_list_item, parent, false);
            holder = new DealHolder();
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.description = (TextView) row.findViewById(R.id.description);
            holder.placeName = (TextView) row.findViewById(R.id.location);
            holder.eventDay = (TextView) row.findViewById(R.id.eventday);
            holder.eventMonth = (TextView) row.findViewById(R.id.eventmonth);
            row.setTag(holder);
        } else {
            holder = (DealHolder) row.getTag();
        }


         EventClass data = datas.get(position);
         holder.image.setVisibility(View.VISIBLE);
         // The placeholder shows until the cover arrives; Picasso drops the earlier request on a
         // reused ImageView, so a late image can't land on the wrong row.
         picasso.load(data.cover).placeholder(R.drawable.placeholder).into(holder.image);
        holder.description.setTag(position);
        holder.image.setTag(position);
         holder.title.setText(data.name);
        // Made visible again first because a recycled row may have hidden the title for an earlier
        // item with an empty name.
        holder.title.setVisibility(View.VISIBLE);
        if(data.name.isEmpty())
        {
            holder.title.setVisibility(View.GONE);

        }
        // The count goes through SingleTon.addCommas before the suffix is appended.
        holder.description.setText(SingleTon.addCommas(data.attending_count)+" "+SingleTon.terms.people_are_going);
        if(data.placeName!=null)
        {
            holder.placeName.setText(data.placeName);
            holder.placeName.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.placeName.setVisibility(View.GONE);
            holder.placeName.setText(data.placeName+" "+data.placeCity);
        }
        // Timed events pick the parse pattern by whether start_time contains "+"; date-only events
        // are parsed with plain yyyy-MM-dd. Both branches show a two-digit day and the default
        // locale's short month name.
        if(!data.is_date_only)
        {
            try {
                String format;
                if(data.start_time.contains("+")) {
                    format = "yyyy-MM-dd'T'HH:mm:ss+SSSS";
                }
                else
                {
                    format = "yyyy-MM-dd'T'HH:mm:ss-SSSS";
                }



                Date datee = new SimpleDateFormat(format).parse(data.start_time);
                SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd");
                SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM");
                String date = DATE_FORMAT.format(datee);
                String month = MONTH_FORMAT.format(datee);
                holder.eventDay.setText(date);
                holder.eventMonth.setText(month);

            } catch (ParseException pe) {
                System.out.println("Parse Exception : " + pe);
                holder.eventDay.setText("");
                holder.eventMonth.setText("");
            }
        }

        else
        {

            try {
                String format = "yyyy-MM-dd";

                Date datee = new SimpleDateFormat(format).parse(data.start_time);
                SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd");
                SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM");
                String date = DATE_FORMAT.format(datee);
                String month = MONTH_FORMAT.format(datee);
                holder.eventDay.setText(date);
                holder.eventMonth.setText(month);
            } catch (ParseException pe) {
                System.out.println("Parse Exception : " + pe);
                holder.eventDay.setText("");
                holder.eventMonth.setText("");
            }
        }


        // CENTER_CROP fills the whole view and crops whatever part of the cover overflows it.
        holder.image.setAdjustViewBounds(true);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);



        return row;
    }
}
