/*
 * Plots each function string as a polyline of points sampled across the view, over a range that
 * zoom, fit and reset change. sample parses a function once with EvalDouble and evaluates it at
 * evenly spaced x. onDraw samples once per pixel column and maps the values into screen space.
 * Range changes call refresh to redraw, while setFunctions only stores the array. The drawing can
 * be copied into a bitmap or saved to the gallery.
 */
package com.landetec.automath.graphing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import org.matheclipse.core.eval.EvalDouble;
import org.matheclipse.parser.client.ast.ASTNode;

/**
 * Draws the axes and the functions of x over the visible range.
 */
public class CalculatorGraph2dView extends View {
    /**
     * Colors repeat after five functions, so the sixth is drawn in red again.
     */
    static final int[] COLORS = {Color.RED, Color.BLUE, Color.rgb(0, 150, 0), Color.MAGENTA, Color.rgb(200, 120, 0)};
    /**
     * Visible range in graph units; every mapping between graph units and pixels reads these four
     * values.
     */
    public double xMin = -10, xMax = 10, yMin = -10, yMax = 10;
    String[] functions = new String[0];
    final Paint paint = new Paint();

    public CalculatorGraph2dView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    /**
     * Stores the array without redrawing; call refresh afterwards.
     */
    public void setFunctions(String[] functions) {
        this.functions = functions;
    }

    public String[] getFunctions() {
        return functions;
    }

    public void refresh() {
        invalidate();
    }

    public void reset() {
        xMin = -10;
        xMax = 10;
        yMin = -10;
        yMax = 10;
        refresh();
    }

    /** Scales the visible range about its centre: 0.5 zooms in, 2 zooms out. */
    public void zoom(double factor) {
        // Example: zoom(0.5) on -10..10 keeps the centre at 0 and halves the half-width to 5,
        // giving -5..5.
        double cx = (xMin + xMax) / 2, cy = (yMin + yMax) / 2;
        double hw = (xMax - xMin) / 2 * factor, hh = (yMax - yMin) / 2 * factor;
        xMin = cx - hw;
        xMax = cx + hw;
        yMin = cy - hh;
        yMax = cy + hh;
        refresh();
    }

    /** Sets the y range to the functions' values over the x range. */
    public void fit() {
        // Starting at the infinities lets the first finite sample set both bounds.
        double low = Double.POSITIVE_INFINITY, high = Double.NEGATIVE_INFINITY;
        for (String function : functions) {
            double[] values = sample(function, 200);
            for (double y : values) {
                if (!Double.isNaN(y) && !Double.isInfinite(y)) {
                    low = Math.min(low, y);
                    high = Math.max(high, y);
                }
            }
        }
        // Only changes y when the values span a range, so a constant function or no finite value
        // keeps the old range. Example: values from 0 to 100 give a margin of 10 and a range of
        // -10..110.
        if (low < high) {
            double margin = (high - low) / 10;
            yMin = low - margin;
            yMax = high + margin;
        }
        refresh();
    }

    /** The function's values at n + 1 evenly spaced x of the range; NaN where it has none. */
    double[] sample(String function, int n) {
        double[] values = new double[n + 1];
        // A null or empty function gives no samples, so nothing is drawn for it.
        if (function == null || function.isEmpty()) {
            return new double[0];
        }
        try {
            EvalDouble evaluator = new EvalDouble(true);
            evaluator.defineVariable("x", 0.0);
            ASTNode node = evaluator.parse(function);
            for (int i = 0; i <= n; i++) {
                // Example: n = 200 over -10..10 gives x = -10 + 20 * i / 200, so i = 100 is x = 0.
                evaluator.defineVariable("x", xMin + (xMax - xMin) * i / n);
                try {
                    values[i] = evaluator.evaluateNode(node);
                } catch (Exception e) {
                    // A point that fails to evaluate becomes NaN, which leaves a gap in the curve.
                    values[i] = Double.NaN;
                }
            }
        } catch (Exception e) {
            // A function that fails to parse yields no samples at all.
            return new double[0];
        }
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        // Screen position of x = 0 and y = 0: on -10..10 with w = 400, x0 = 200. Screen y grows
        // downward, so y0 is measured from yMax.
        float x0 = (float) (-xMin / (xMax - xMin) * w);
        float y0 = (float) (yMax / (yMax - yMin) * h);
        canvas.drawLine(0, y0, w, y0, paint);
        canvas.drawLine(x0, 0, x0, h, paint);
        paint.setStrokeWidth(3);
        for (int f = 0; f < functions.length; f++) {
            paint.setColor(COLORS[f % COLORS.length]);
            // One sample per pixel column, with a minimum of 2, so the curve has w + 1 points.
            double[] values = sample(functions[f], Math.max(w, 2));
            for (int i = 1; i < values.length; i++) {
                // Segments that touch a NaN are skipped.
                if (Double.isNaN(values[i - 1]) || Double.isNaN(values[i])) {
                    continue;
                }
                float ya = (float) ((yMax - values[i - 1]) / (yMax - yMin) * h);
                float yb = (float) ((yMax - values[i]) / (yMax - yMin) * h);
                // Point i sits at i * w / (values.length - 1), so the last point lands on the
                // right edge.
                canvas.drawLine((float) (i - 1) * w / (values.length - 1), ya, (float) i * w / (values.length - 1), yb, paint);
            }
        }
    }

    /** The graph as drawn at the view's size. */
    public Bitmap drawToBitmap() {
        // A view that has not been laid out is drawn at 480 by 480.
        Bitmap bitmap = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 480, getHeight() > 0 ? getHeight() : 480, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Puts the graph in the gallery; true where that worked. */
    public boolean saveImage() {
        try {
            // insertImage returns null on failure, which becomes false; a thrown exception also
            // gives false.
            return MediaStore.Images.Media.insertImage(getContext().getContentResolver(), drawToBitmap(), "automath-graph-" + System.currentTimeMillis(), null) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
