/*
 * Draws a centered red crop rectangle over the scan screen and darkens everything outside it;
 * dragging anywhere changes its size. The static `cropWidth` and `cropHeight` share the current
 * size. The two-argument constructor fills Scan's screen metrics, which `setCropSize` needs before
 * it can run. Every touch is also passed to a gesture detector.
 */
package com.landetec.automath;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ScanCrop extends View {
    public static int cropWidth;
    public static int cropHeight;

    /**
     * Order is top-left, bottom-left, bottom-right, top-right, as set in `setCropSize`.
     */
    Point[] corners = new Point[4];
    Paint paint;
    Canvas canvas;
    GestureDetector gestureDetector;
    int lastX, lastY;

    public ScanCrop(Context context) {
        super(context);

        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
    }

    public ScanCrop(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setFocusable(true);
        paint = new Paint();
        canvas = new Canvas();

        Scan.displayMetrics = getResources().getDisplayMetrics();
        Scan.screenWidth = Scan.displayMetrics.widthPixels;
        Scan.screenHeight = Scan.displayMetrics.heightPixels;
        Scan.screenDensity = Scan.displayMetrics.density;

        // Width starts at screen width minus 40dp, capped at 900 px; e.g. 1080 px at density 3
        // gives 960, so 900 is used. Height starts at 100dp.
        int x = Scan.screenWidth - (int) (40 * Scan.screenDensity);

        setCropSize(x <= 900 ? x : 900, (int) (100 * Scan.screenDensity));

        gestureDetector = new GestureDetector(getContext(), new CropTapListener(this));
    }

    public ScanCrop(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * 80dp is taken off the width in landscape or off the height in portrait. Each size is clamped
     * to between 30 and that space, e.g. portrait height 1920 at density 3 leaves 1680, so y =
     * 2000 gives 1680 and y = 10 gives 30. Centering with width 1080 and crop 900 puts the sides
     * at 90 and 990.
     */
    public void setCropSize(int x, int y) {
        int screenWidth = Scan.screenWidth;
        int screenHeight = Scan.screenHeight;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth -= (int) (80 * Scan.screenDensity);
        } else {
            screenHeight -= (int) (80 * Scan.screenDensity);
        }

        cropWidth = x > screenWidth ? screenWidth : (x < 30 ? 30 : x);
        cropHeight = y > screenHeight ? screenHeight : (y < 30 ? 30 : y);

        // center crop
        int x1 = (screenWidth - cropWidth) / 2;
        int y1 = (screenHeight - cropHeight) / 2;
        int x2 = x1 + cropWidth;
        int y2 = y1 + cropHeight;

        corners[0] = new Point();
        corners[0].x = x1;
        corners[0].y = y1;
        corners[1] = new Point();
        corners[1].x = x1;
        corners[1].y = y2;
        corners[2] = new Point();
        corners[2].x = x2;
        corners[2].y = y2;
        corners[3] = new Point();
        corners[3].x = x2;
        corners[3].y = y1;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are the min and max over all corners, so drawing does not depend on the corner
        // order.
        int x1 = corners[0].x;
        int y1 = corners[0].y;
        int x2 = corners[0].x;
        int y2 = corners[0].y;

        for (int i = 1; i < corners.length; i++) {
            x1 = x1 > corners[i].x ? corners[i].x : x1;
            y1 = y1 > corners[i].y ? corners[i].y : y1;
            x2 = x2 < corners[i].x ? corners[i].x : x2;
            y2 = y2 < corners[i].y ? corners[i].y : y2;
        }

        // red rectangle
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#ffff0000"));
        paint.setStrokeWidth(2);
        canvas.drawRect(x1, y1, x2, y2, paint);

        int right = canvas.getWidth();

        // Four translucent dark bands cover the area outside the rectangle; the right and bottom
        // bands start one pixel past x2 and y2.
        paint.setStyle(Paint.Style.FILL);
        // top
        paint.setColor(Color.parseColor("#bb000000"));
        canvas.drawRect(0, 0, right, y1, paint);

        // left
        canvas.drawRect(0, y1, x1, y2 + 1, paint);

        // right
        canvas.drawRect(x2 + 1, y1, right, y2 + 1, paint);

        // bottom
        canvas.drawRect(0, y2 + 1, right, canvas.getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag right or down enlarges the crop by the distance moved, e.g. last x 100 and new x
        // 120 add 20 to the width. Because the crop stays centered, each side moves half that
        // amount.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;

                break;
            case MotionEvent.ACTION_MOVE:
                // resize the crop by the distance dragged
                setCropSize(cropWidth - (lastX - x), cropHeight - (lastY - y));

                lastX = x;
                lastY = y;
                break;
        }

        gestureDetector.onTouchEvent(event);

        // Returning true keeps the move events coming after the down event.
        return true;
    }
}
