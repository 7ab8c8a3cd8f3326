/*
 * End-to-end tests that render a math problem as text into a JPEG, hand it to Scan's picture
 * callback and wait for the capture thread, then inspect the result dialog and the URL loaded into
 * its WebView. capture records the size of captureThreads before calling the callback, so it joins
 * exactly the thread that call started. It waits at most 60 seconds, then idles the main looper so
 * that work posted back to the UI thread is applied before the assertions run.
 */
package com.landetec.automath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    /** A camera picture of the text, printed in the middle. */
    static byte[] photo(String text) {
        // The picture is twice the screen size in each direction, like a camera frame larger than
        // the preview, with the text centred in it.
        Bitmap bitmap = Bitmap.createBitmap(Scan.screenWidth * 2, Scan.screenHeight * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(70);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is drawn from its baseline, so moving the baseline 25 pixels below the centre puts
        // glyphs of size 70 roughly around the middle.
        canvas.drawText(text, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f + 25, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    static void capture(Scan scan, String text) throws InterruptedException {
        int index = scan.captureThreads.size();
        scan.pictureCallback.onPictureTaken(photo(text), null);
        scan.captureThreads.get(index).join(60000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String resultPage(Scan scan) {
        // The answer is checked in the last URL the result WebView loaded.
        return shadowOf((WebView) scan.resultView.findViewById(R.id.camera_result_webview)).getLastLoadedUrl();
    }

    @Test
    public void printedProblemEndsInTheResultWithItsAnswer() throws Exception {
        Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
        capture(scan, "12+30");
        assertTrue(scan.resultDialog.isShowing());
        assertEquals("12+30", scan.lastInput);
        // The page itself is passed as the assertion message, so a failure prints what was
        // recognised.
        assertTrue(resultPage(scan), resultPage(scan).contains("42"));
        // A successful capture also leaves the picture as image.jpg in the app's files directory.
        assertTrue(new File(scan.getFilesDir(), "image.jpg").exists());

        // Each pair is a printed problem and a fragment of its answer. Every four backslashes in
        // the source are two literal backslashes, which is how the LaTeX commands appear in the
        // loaded URL, and the URL is compared with its spaces removed.
        String[][] answers = {{"3x=12", "x=4"}, {"x+5=9", "x=4"}, {"8*3", "8\\\\cdot3\\\\Rightarrow24"}};
        for (String[] problem : answers) {
            capture(scan, problem[0]);
            assertTrue(resultPage(scan), resultPage(scan).replace(" ", "").contains(problem[1]));
        }
        // Recognised text is now wrapped as Solve(...), so 5x=20 is solved and the answer reads as
        // a step ending in x=4.
        scan.setInsertion("Solve", "Solve(", ")");
        capture(scan, "5x=20");
        assertTrue(resultPage(scan), resultPage(scan).replace(" ", "").contains("\\\\Rightarrowx=4"));
    }

    @Test
    public void pictureWithoutTextAsksToTryAgain() throws Exception {
        Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
        // An all-white picture with no text leads to the try-again page and the help subtitle.
        capture(scan, "");
        assertTrue(resultPage(scan).contains(scan.getString(R.string.try_again)));
        assertEquals(View.VISIBLE, scan.resultView.findViewById(R.id.camera_result_subtitle).getVisibility());
        assertEquals("Need Help Getting an Answer?", ((TextView) scan.resultView.findViewById(R.id.camera_result_subtitle_text)).getText().toString());
    }

    @Test
    public void cancelledCaptureShowsNothing() throws Exception {
        Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
        scan.pictureCallback.onPictureTaken(photo("12+30"), null);
        Thread thread = scan.captureThreads.get(0);
        // The cancel comes after the callback has started its thread but before that thread is
        // joined. The thread still runs to its end, yet nothing is shown and the loading overlay
        // ends hidden.
        scan.Camera_capture_cancel((View) null);
        thread.join(60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scan.resultDialog.isShowing());
        assertEquals(View.GONE, scan.findViewById(R.id.camera_loading).getVisibility());
    }

    @Test
    public void multiModeShowsTheAnswerOnThePreviewAndReopensIt() throws Exception {
        Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
        // In multi mode the answer is not shown in the dialog; it appears as a view on the
        // preview, and tapping that view opens the dialog with the same answer.
        scan.multiMode = true;
        capture(scan, "12+30");
        assertFalse(scan.resultDialog.isShowing());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.camera_loading_multi_answer).getVisibility());
        scan.findViewById(R.id.camera_loading_multi_answer).performClick();
        assertTrue(scan.resultDialog.isShowing());
        assertTrue(resultPage(scan).contains("42"));
    }
}
