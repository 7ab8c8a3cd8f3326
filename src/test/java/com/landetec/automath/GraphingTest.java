/*
 * Robolectric tests that drive the Graphing activity through its function fields, keyboard, table
 * controls and menu, then check what it shows, draws or reports. Every test starts through start,
 * which clears the static savedFunctions first; a static field otherwise keeps its value from one
 * test to the next in the same JVM. The helpers reach views by child position. The i-th function
 * row in graphing_functions holds its EditText at child 1 and, as used further down, a per-row
 * button at child 2, so these tests break if that row layout is reordered.
 */
package com.landetec.automath;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GraphingTest {
    static Graphing start(String input) {
        Graphing.savedFunctions = null;
        // The input extra is what the activity turns into the first function field; setup() runs
        // it through its full create-start-resume cycle before the test touches it.
        return Robolectric.buildActivity(Graphing.class, new Intent(RuntimeEnvironment.getApplication(), Graphing.class).putExtra("input", input)).setup().get();
    }

    static EditText field(Graphing graphing, int i) {
        return (EditText) ((LinearLayout) ((LinearLayout) graphing.findViewById(R.id.graphing_functions)).getChildAt(i)).getChildAt(1);
    }

    static String message() {
        // Returns an empty string when no alert dialog has been shown, so a missing dialog fails
        // the equality check instead of throwing a NullPointerException.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void table(Graphing graphing, String min, String step, String max) {
        ((EditText) graphing.findViewById(R.id.graphing_tables_min)).setText(min);
        ((EditText) graphing.findViewById(R.id.graphing_tables_step)).setText(step);
        ((EditText) graphing.findViewById(R.id.graphing_tables_max)).setText(max);
        // The table is read back right after this click, so the tests rely on the rows or the
        // error being produced synchronously by the click handler.
        graphing.findViewById(R.id.graphing_button_table).performClick();
    }

    @Test
    public void equationInputFillsTheFirstFieldAndTheGraphDrawsIt() {
        Graphing graphing = start("y=2x+1");
        // The equation is not copied verbatim: "y=2x+1" arrives with the "y=" dropped and its
        // terms rewritten as "1+2*x".
        assertEquals("1+2*x", field(graphing, 0).getText().toString());
        field(graphing, 0).setText("x^2");
        graphing.findViewById(R.id.graphing_button_graph).performClick();
        // Pressing graph copies the field text into the graph view's function array, with row 0 at
        // index 0.
        assertEquals("x^2", graphing.graphView.getFunctions()[0]);
        Bitmap drawn = graphing.graphView.drawToBitmap();
        boolean red = false;
        // Samples every second pixel in both directions. Once a strongly red pixel is found, the
        // inner condition stops any further reads, so later pixels cannot reset the flag.
        for (int x = 0; x < drawn.getWidth(); x += 2) {
            for (int y = 0; y < drawn.getHeight() && !red; y += 2) {
                int pixel = drawn.getPixel(x, y);
                red = Color.red(pixel) > 200 && Color.green(pixel) < 100;
            }
        }
        assertTrue(red);
    }

    @Test
    public void functionKeyInsertsTheChosenFunctionAndClosesThePopup() throws Exception {
        Graphing graphing = start("");
        field(graphing, 0).requestFocus();
        // The key code sent here is the one this test expects to open the functions popup, as the
        // next assertion checks; the focused field is where the choice will be inserted.
        CalculatorTest.keys(graphing, R.id.graphing_keyboard).onKey(110001, null);
        assertTrue(Calculator.functionsDialog.isShowing());
        ArrayList<View> sin = new ArrayList<View>();
        Calculator.functionsDialog.findViewById(R.id.popup_functions).findViewsWithText(sin, "sin", View.FIND_VIEWS_WITH_TEXT);
        // get(0) takes the first view, in tree order, whose text matches "sin".
        sin.get(0).performClick();
        // The chosen function is inserted together with its opening parenthesis.
        assertEquals("sin(", field(graphing, 0).getText().toString());
        assertFalse(Calculator.functionsDialog.isShowing());
    }

    @Test
    public void tableButtonFillsRowsOfXAndValues() {
        Graphing graphing = start("x^2");
        // A minimum of 0, step 1 and maximum of 3 give x = 0, 1, 2, 3, four rows in all, and x^2
        // at those points gives 0, 1, 4 and 9.
        table(graphing, "0", "1", "3");
        assertEquals(View.VISIBLE, graphing.findViewById(R.id.graphing_tables_container).getVisibility());
        LinearLayout columns = (LinearLayout) graphing.findViewById(R.id.graphing_tables);
        // Each table column is a LinearLayout whose child 1 holds the value cells; column 0 holds
        // x and column 1 holds the function values.
        LinearLayout xs = (LinearLayout) ((LinearLayout) columns.getChildAt(0)).getChildAt(1);
        LinearLayout ys = (LinearLayout) ((LinearLayout) columns.getChildAt(1)).getChildAt(1);
        double[] values = new double[ys.getChildCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Double.parseDouble(((TextView) ys.getChildAt(i)).getText().toString());
        }
        assertEquals(4, xs.getChildCount());
        assertArrayEquals(new double[]{0, 1, 4, 9}, values, 1e-9);
    }

    @Test
    public void tableAndFunctionErrorsAreReported() {
        Graphing graphing = start("x");
        // A step of 0 is rejected, and so is a minimum of 5 above a maximum of 3. A step of 0.001
        // over 0..3 asks for about 3000 rows, which brings up the loading disclaimer instead of an
        // error.
        table(graphing, "0", "0", "3");
        assertEquals(graphing.getString(R.string.tables_error_step), message());
        table(graphing, "5", "1", "3");
        assertEquals(graphing.getString(R.string.tables_error_min), message());
        table(graphing, "0", "0.001", "3");
        assertEquals(graphing.getString(R.string.table_loading_disclaimer), message());
        field(graphing, 0).setText("x+*");
        table(graphing, "0", "1", "3");
        // An invalid expression is reported in a toast that names the row as y1, so rows are
        // counted from 1 while field indexes start at 0.
        assertEquals("y1 " + graphing.getString(R.string.invalid), ShadowToast.getTextOfLatestToast());
        field(graphing, 1).setText("");
        // Called directly with the row's child 2. With the field empty, it asks for a function to
        // be entered instead of showing information.
        graphing.Function_information(((LinearLayout) field(graphing, 1).getParent()).getChildAt(2));
        assertEquals(graphing.getString(R.string.enter_function), message());
    }

    @Test
    public void menuZoomsResetsAndSavesTheGraph() {
        Graphing graphing = start("x");
        graphing.Graph_menu(null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Menu entries are picked by position. Item 2 leaves an x range 10 wide, item 1 brings it
        // back to 20, and item 4 saves the image and reports success in a dialog.
        org.robolectric.Shadows.shadowOf(menu).clickOnItem(2);
        assertEquals(10, graphing.graphView.xMax - graphing.graphView.xMin, 1e-9);
        graphing.Graph_menu(null);
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(20, graphing.graphView.xMax - graphing.graphView.xMin, 1e-9);
        graphing.Graph_menu(null);
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals(graphing.getString(R.string.image_saved), message());
    }
}
