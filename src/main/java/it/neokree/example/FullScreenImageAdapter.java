/*
 * Pages through a list of PhotoClass images full screen in a ViewPager, each page a zoomable
 * ImageViewTouch loaded by Picasso from the entry's photo field. The constructor looks up the
 * activity's topBar and bottomBar, so the activity's layout must already be set. A single tap on
 * any page toggles both bars with 400 ms slide animations, tracked by the shared isToolbarsHidden
 * flag. instantiateItem adds pages to the container and destroyItem removes them. The page root
 * must be a RelativeLayout, because both isViewFromObject and destroyItem cast to it.
 */
package it.neokree.example;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
    RelativeLayout topBar;
    LinearLayout bottomBar;
	private ArrayList<PhotoClass> _imagePaths;
	private LayoutInflater inflater;
    /**
     * Shared by all pages; it guards hide and show so that a repeated call doesn't replay an
     * animation.
     */
    boolean isToolbarsHidden=false;
	// constructor
	public FullScreenImageAdapter(Activity activity,
			ArrayList<PhotoClass> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
        this.topBar = (RelativeLayout) this._activity.findViewById(R.id.topBar);
        this.bottomBar = (LinearLayout) this._activity.findViewById(R.id.bottomBar);

    }

	/**
	 * Slides the top bar up and the bottom bar down out of view, and does nothing if they are
	 * already hidden.
	 */
	public void hideToolBar() {
        if(!isToolbarsHidden) {
            YoYo.with(Techniques.SlideOutUp).duration(400).playOn(topBar);
            YoYo.with(Techniques.SlideOutDown).duration(400).playOn(bottomBar);
            isToolbarsHidden = true;
        }
    }

    /**
     * Reverses hideToolBar, and only runs while the bars are hidden.
     */
    public void showToolBar() {
        if(isToolbarsHidden) {
            YoYo.with(Techniques.SlideInDown).duration(400).playOn(topBar);
            YoYo.with(Techniques.SlideInUp).duration(400).playOn(bottomBar);
            isToolbarsHidden = false;
        }
    }

	@Override
	public int getCount() {
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object is the inflated root returned by instantiateItem, so an identity check
		// matches a page to its view.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	

		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the page is added to the ViewPager explicitly below.
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);
      final  ImageViewTouch imgDisplay = (ImageViewTouch) viewLayout.findViewById(R.id.imgDisplay);
        imgDisplay.setSingleTapListener(
                new ImageViewTouch.OnImageViewTouchSingleTapListener() {

                    @Override
                    public void onSingleTapConfirmed() {
                        Log.d("MYLOG", "ingle "+ imgDisplay.getScale() );
                        // Reads the shared flag at tap time, so a tap on any page toggles the same
                        // pair of bars.
                        if(isToolbarsHidden){
                            showToolBar();
                        }else{
                            hideToolBar();
                        }
                    }
                }
        );
        imgDisplay.setDoubleTapListener(
                new ImageViewTouch.OnImageViewTouchDoubleTapListener() {

                    @Override
                    public void onDoubleTap() {
                        Log.d("MYLOG", "onDoubleTap");
                    }
                }
        );

        // FIT_TO_SCREEN makes the image start scaled to fit the viewport before any zoom.
        imgDisplay.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    Picasso.with(_activity)

                .load(_imagePaths.get(position).photo)
            .into( imgDisplay, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        ((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}

}
