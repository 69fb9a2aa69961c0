// Stand-in for ViewPagerIndicator's TextPageIndicator, which is not served: shows "page / pages" of a ViewPager.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextPageIndicator extends TextView {

    private ViewPager viewPager;

    public TextPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        showPosition(viewPager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    private void showPosition(int position) {
        setText((position + 1) + " / " + viewPager.getAdapter().getCount());
    }
}
