/*
 * Shows the help pages in a ViewPager whose Previous and Next buttons move one page at a time. On
 * the first opening it records the intro18 flag in the app's private preferences.
 */
package com.landetec.automath;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

public class Help extends android.support.v4.app.FragmentActivity {
    /**
     * True when this `onCreate` found intro18 unset.
     */
    boolean firstRun = false;
    private ViewPager slideshow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		SharedPreferences cfg = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// The flag is saved with `apply()`, so only the first opening sets `firstRun`.
		if (!cfg.getBoolean("intro18", false)) {
			firstRun = true;
			
			cfg.edit().putBoolean("intro18", true).apply();
		}
		
		slideshow = (ViewPager) findViewById(R.id.help_slideshow);
		slideshow.setAdapter(new HelpSlideshowAdapter(this));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

        finish();
	}
	
	public void Back(View v) {
		onBackPressed();
	}
	
	public void Previous(View v) {
		slideshow.setCurrentItem(slideshow.getCurrentItem() - 1);
	}
	
	public void Next(View v) {
		slideshow.setCurrentItem(slideshow.getCurrentItem() + 1);
	}
}
