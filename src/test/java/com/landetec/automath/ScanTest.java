/*
 * Checks Scan's first start and the Help slideshow. On first start the result dialog exists but is
 * hidden, and its WebView has been preloaded with an HTML page that has a div with id m and loads
 * the bundled MathJax script. The next activity started is Help. A separate test moves Help's
 * ViewPager forward and back one slide, then checks that Back finishes the activity.
 */
package com.landetec.automath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Test
    public void startsWithHiddenResultAndOpensHelpOnFirstStart() throws Exception {
        Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
        assertNotNull(scan.resultDialog);
        assertFalse(scan.resultDialog.isShowing());
        String page = shadowOf((WebView) scan.resultView.findViewById(R.id.camera_result_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<div id='m'>") && page.contains("mathjax/MathJax.js"));
        // read() returns -1 at end of stream, so a positive first byte shows that the asset exists
        // and is not empty.
        assertTrue(scan.getAssets().open("mathjax/MathJax.js").read() > 0);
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
        help.Back(null); // closes the slideshow alone
        assertTrue(help.isFinishing());
    }
}
