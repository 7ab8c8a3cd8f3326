package com.landetec.automath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Test
    public void startsWithHiddenResultAndOpensHelpOnFirstStart() {
        Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
        assertNotNull(scan.resultDialog);
        assertFalse(scan.resultDialog.isShowing());
        Intent help = shadowOf(scan).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
    }

    @Test
    public void helpMovesBetweenSlides() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        ViewPager slides = (ViewPager) help.findViewById(R.id.help_slideshow);
        assertEquals(0, slides.getCurrentItem());
        help.Next(null);
        assertEquals(1, slides.getCurrentItem());
        help.Previous(null);
        assertEquals(0, slides.getCurrentItem());
    }
}
