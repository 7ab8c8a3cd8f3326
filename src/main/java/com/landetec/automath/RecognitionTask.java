/*
 * Turns one captured JPEG into calculator input and answers: run() saves it, gets the crop
 * region's text from recognize(), cleans each line and wraps it in Scan's insertPrefix and
 * insertSuffix, and evaluates it with Calculator. The outcome stays in the task's fields until
 * RecognitionResult copies it into Scan, which happens only while the slot at index in
 * scan.captureThreads is still set.
 */
package com.landetec.automath;

import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import org.matheclipse.core.interfaces.IExpr;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The photo-to-answer job of one capture: the part of the picture inside the ScanCrop frame is
 * read by the native recognizer, and each line of the text is computed by the calculator.
 */
class RecognitionTask implements Runnable {
    static final String LANGUAGE = "eng";
    /** Resolution that the recognizer assumes for a camera picture. */
    static final int SOURCE_DPI = 300;
    final Scan scan;
    final int index;
    final byte[] jpeg;
    String input = "";
    Spanned spanned;
    String tex = "";

    RecognitionTask(Scan scan, int index, byte[] jpeg) {
        this.scan = scan;
        this.index = index;
        this.jpeg = jpeg;
    }

    @Override
    public void run() {
        try {
            FileOutputStream out = new FileOutputStream(new File(scan.getFilesDir(), "image.jpg"));
            out.write(jpeg);
            out.close();

            String text = recognize();
            StringBuilder lines = new StringBuilder();
            for (String line : text.split("\n")) {
                // Spaces are removed and typographic operators become ASCII, so "2 × 3 − 1"
                // becomes "2*3-1".
                line = line.replace(" ", "").replace("×", "*").replace("÷", "/").replace("−", "-").replace("—", "-");
                if (!line.isEmpty()) {
                    // Blank lines are skipped, and lines are joined with no trailing newline; with
                    // prefix "Solve(" and suffix ")", the line "x+1=2" becomes "Solve(x+1=2)".
                    lines.append(lines.length() > 0 ? "\n" : "").append(scan.insertPrefix).append(line).append(scan.insertSuffix);
                }
            }
            input = lines.toString();

            SpannableStringBuilder answer = new SpannableStringBuilder();
            // An empty input still splits into one "" line, which evaluate rejects, so spanned
            // ends up null.
            for (String line : input.split("\n")) {
                try {
                    IExpr result = Calculator.evaluate(line);
                    answer.append(answer.length() > 0 ? "\n" : "").append(line).append(" = ").append(result.toString().replace("->", "="));
                    // Each computed line adds its TeX and a TeX line break, so the results stack
                    // in the multi-mode view.
                    tex += Calculator.formatResult(scan, line, result) + " \\\\\\ ";
                } catch (Exception e) {
                    // a line that can't be computed is left out of the answer
                }
            }
            spanned = answer.length() > 0 ? answer : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        scan.runOnUiThread(new RecognitionResult(this));
    }

    /** The text inside the crop frame, which is measured on the screen and centred on it. */
    String recognize() throws Exception {
        File tessdata = new File(scan.getFilesDir(), "tessdata");
        tessdata.mkdirs();
        scan.copyTessData(scan.getFilesDir().toString(), LANGUAGE + ".traineddata", false);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        // Returns no text when the JPEG bounds can't be decoded or the screen width isn't known.
        if (bounds.outWidth <= 0 || Scan.screenWidth <= 0) {
            return "";
        }
        // Example: a 3000×4000 picture on a 1080×1920 screen gives scale max(2.78, 2.08) = 2.78,
        // so an 800×300 frame maps to 2222×833 pixels at offsets 389 and 1583.
        float scale = Math.max((float) bounds.outWidth / Scan.screenWidth, (float) bounds.outHeight / Scan.screenHeight);
        int width = Math.min(bounds.outWidth, (int) (ScanCrop.cropWidth * scale));
        int height = Math.min(bounds.outHeight, (int) (ScanCrop.cropHeight * scale));
        // Math mode 1 asks for two passes, and every other mode for one.
        int passes = scan.mathMode == 1 ? 2 : 1;
        byte[] text;
        synchronized (RecognitionTask.class) { // one recognizer at a time
            text = Scan.Recognize(jpeg, scan.getFilesDir() + "/tessdata:" + LANGUAGE, passes, true, SOURCE_DPI,
                    (bounds.outWidth - width) / 2, (bounds.outHeight - height) / 2, width, height, 1f, false);
        }
        return text == null ? "" : new String(text, "UTF-8").trim();
    }

    /** Shows the outcome on the UI thread, unless the capture was cancelled. */
    static class RecognitionResult implements Runnable {
        final RecognitionTask task;

        RecognitionResult(RecognitionTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            Scan scan = task.scan;
            // The slot is tested and cleared under Scan's lock, so at most one result claims it,
            // and the UI work that follows needs no lock.
            synchronized (scan) {
                // The size check keeps a shorter list from throwing; a null slot means the capture
                // was cancelled or its result was already shown.
                if (task.index >= scan.captureThreads.size() || scan.captureThreads.get(task.index) == null) {
                    return;
                }
                scan.captureThreads.set(task.index, null);
            }
            scan.lastInput = task.input;
            scan.spannedResult = task.spanned;
            if (scan.multiMode) {
                scan.findViewById(R.id.camera_loading_multi).setVisibility(View.GONE);
                scan.findViewById(R.id.camera_loading_multi_answer).setVisibility(View.VISIBLE);
                // htmlEncode stops <, > and & in the TeX from being read as page markup.
                scan.renderMathWithContent((WebView) scan.findViewById(R.id.answering), TextUtils.htmlEncode(task.spanned == null ? "\\text{" + scan.getString(R.string.try_again) + "}" : task.tex), "");
            } else {
                scan.Result(task.input, task.spanned);
            }
        }
    }
}
