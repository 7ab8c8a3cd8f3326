/*
 * Builds the help pager's pages on demand: each page is a centred black TextView made from one
 * string of the array, which is read once in the constructor, so the page count stays fixed for
 * the adapter's life.
 */
package com.landetec.automath;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The help slides, one text each from R.array.help_slides.
 */
class HelpSlideshowAdapter extends PagerAdapter {
    final Help help;
    final String[] slides;

    HelpSlideshowAdapter(Help help) {
        this.help = help;
        this.slides = help.getResources().getStringArray(R.array.help_slides);
    }

    @Override
    public int getCount() {
        return slides.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView slide = new TextView(help);
        slide.setText(slides[position]);
        // Size 22 is in sp, while the padding is in raw pixels.
        slide.setTextSize(22);
        slide.setTextColor(Color.BLACK);
        slide.setGravity(Gravity.CENTER);
        slide.setPadding(40, 40, 40, 40);
        // The view itself is the page key, which is why isViewFromObject compares by identity and
        // destroyItem removes that same object.
        container.addView(slide);
        return slide;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
