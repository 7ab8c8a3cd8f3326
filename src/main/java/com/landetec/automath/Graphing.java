/*
 * Runs the graphing screen: the user types functions into the tagged input fields, and either a
 * graph or a table of values shows them. The two `Switch` overloads pick the visible container and
 * refresh it. `updateGraph` reads the fields, rewrites `root(` as `surd(`, stores the texts in the
 * static `savedFunctions` and hands them to `graphView`. `onResume` copies `savedFunctions` back
 * into the fields, then takes an optional "input" extra, solving it for y first when it is an
 * equation. `Tables_update` checks the min, step and max fields before `fillTables` evaluates each
 * function at every x. `findViewsByTag` finds every field, always in the same depth-first order.
 */
package com.landetec.automath;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landetec.automath.graphing.CalculatorGraph2dView;
import com.landetec.automath.helper.CustomKeyboard;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.matheclipse.core.eval.EvalDouble;
import org.matheclipse.core.eval.EvalUtilities;
import org.matheclipse.core.eval.MathUtils;

public class Graphing extends BaseActivity {

    /**
     * Shared by every instance; `fillTables` sends each table cell through it as an `N(...)`
     * expression.
     */
    public static EvalUtilities evaluator = new EvalUtilities(false, true);
    /**
     * Static so the entered functions outlive this activity instance; updateGraph() stores them and
     * onResume() copies them back into the input fields by position.
     */
    public static String[] savedFunctions = null;
    /**
     * Id of the container on screen; starts on the graph and is updated only by `Switch(int)`.
     */
    int containerId = R.id.graphing_graph_container;
    /**
     * True only while `Back(View)` runs, so the back button leaves the screen even when the
     * keyboard is open.
     */
    boolean exiting = false;
    PopupWindow popupWindow;
    CustomKeyboard keyboard;
    CalculatorGraph2dView graphView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graphing);

        createKeyboard();

        graphView = (CalculatorGraph2dView) findViewById(R.id.graphing_graph);

        Ad_banner(findViewById(R.id.graphing_ad));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // restore functions
        if (savedFunctions != null) {
            // Saved strings go into fields by index in the layout's tag order, so the layout needs
            // at least `savedFunctions.length` tagged fields.
            ArrayList<View> functions = findViewsByTag((LinearLayout) findViewById(R.id.graphing_functions), "value");
            for (int i = 0; i < savedFunctions.length; i++) {
                ((EditText) functions.get(i)).setText(savedFunctions[i]);
            }

        }

        // equation input
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String x = bundle.getString("input");

            if (x != null) {
                ArrayList<View> functions = findViewsByTag((LinearLayout) findViewById(R.id.graphing_functions), "value");
                String[] results = new String[]{x};

                // Only a variable list that holds "y" or "x" leads to solving; any other input is
                // copied into the first field as it is.
                String[] variables = Calculator.getVariables(x);
                // An equation with y is solved for y, e.g. `y=2x+1` sends `solve(y=2x+1,y)`, and
                // each comma-separated part of the answer becomes one function.
                if (x.contains("y") && x.contains("=") && variables != null && Arrays.asList(variables).contains("y")) {
                    // equation in y: solve for y
                    try {
                        results = Calculator.evaluateExpression("solve(" + x + ",y)", true).split(",");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (variables != null && Arrays.asList(variables).contains("x") && x.contains("=") && !x.contains("=0") && !x.contains("0=")) {
                    // equation in x only: add y and solve for it
                    try {
                        // Appending +y adds y to the right-hand side, e.g. `x^2=4` is sent as
                        // `solve(x^2=4+y,y)`; text containing =0 or 0= skips this and keeps its
                        // raw form.
                        results = Calculator.evaluateExpression("solve(" + x + "+y,y)", true).split(",");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // `results[y]` fills the field of the same index; for example, `{y=x-2}` loses
                // "y=" and then both braces, leaving `x-2`.
                for (int y = 0; y < results.length; y++) {
                    // remove y=, =y, 0=, =0, { and }
                    results[y] = results[y].replace("y=", "").replace("=y", "").replace("0=", "").replace("=0", "").replaceAll("\\{", "").replaceAll("\\}", "");
                    ((EditText) functions.get(y)).setText(results[y]);
                }

                // Without this, the next `onResume` would write the same input over the fields
                // again.
                getIntent().removeExtra("input");
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (keyboard.isShown() && !exiting) {
            keyboard.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The keyboard is rebuilt and rebound to the fields the layout has under the new
        // configuration, and the two custom key actions are registered again.
        createKeyboard();
    }

    public void Back(View v) {
        exiting = true;

        onBackPressed();

        exiting = false;
    }

    public void createKeyboard() {
        // Every field tagged "value" is bound to one keyboard, and the two custom key codes map to
        // actions that get this activity.
        keyboard = new CustomKeyboard(this, R.id.graphing_keyboard, R.xml.keyboard);
        for (View input : findViewsByTag((LinearLayout) findViewById(R.id.graphing_functions), "value")) {
            keyboard.bindEditText((EditText) input);
        }

        // custom keys
        keyboard.listeners.put("110000", new GraphingContainerKeyAction(this));
        keyboard.listeners.put("110001", new GraphingFunctionsKeyAction(this));
    }

    /**
     * Records the chosen container, hides the keyboard and shows the container through
     * Switch(int).
     */
    public void Switch(View v) {
        // Any view other than the table button selects the graph container.
        containerId = v.getId() == R.id.graphing_button_table ? R.id.graphing_tables_container : R.id.graphing_graph_container;

        // The focused field loses focus before the keyboard is hidden.
        View focused_field = getCurrentFocus();
        if (focused_field != null) {
            focused_field.clearFocus();
        }

        keyboard.hide();
        Switch(containerId);
    }

    /**
     * Ids other than the two containers do nothing. The chosen container is shown and its button
     * turns red, the other is hidden and turns black, then the content is refreshed.
     */
    public void Switch(int containerId) {
        switch (containerId) {
            case R.id.graphing_tables_container:
                this.containerId = containerId;

                findViewById(this.containerId).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.graphing_button_table)).setTextColor(Color.parseColor("#ff0000"));
                ((TextView) findViewById(R.id.graphing_button_graph)).setTextColor(Color.parseColor("#000000"));
                findViewById(R.id.graphing_graph_container).setVisibility(View.GONE);

                Tables_update();
                break;
            case R.id.graphing_graph_container:
                this.containerId = containerId;

                findViewById(this.containerId).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.graphing_button_table)).setTextColor(Color.parseColor("#000000"));
                ((TextView) findViewById(R.id.graphing_button_graph)).setTextColor(Color.parseColor("#ff0000"));
                findViewById(R.id.graphing_tables_container).setVisibility(View.GONE);

                updateGraph();
                break;
        }
    }

    public boolean canShowTables() {
        return true;
    }

    /**
     * The checks run in order: the text must be non-empty, must pass `MathUtils.isValid` with x as
     * the only variable, and must evaluate at x = 1. The first failure shows its own dialog and
     * returns false; the local `EvalDouble` hides the static field.
     */
    public boolean isValidFunction(String x) {
        if (!"".equals(x)) {
            if (MathUtils.isValid(x, new String[]{"x"})) {
                EvalDouble evaluator = new EvalDouble(true);
                try {
                    evaluator.defineVariable("x", 1.0);
                    evaluator.evaluateNode(evaluator.parse(x));
                    return true;
                } catch (Exception e) {
                    // function could not be evaluated at x = 1
                    new AlertDialog.Builder(this).setMessage(getString(R.string.graphing_input_error_final)).setNeutralButton(getString(R.string.ok), null).show();
                }
            } else {
                new AlertDialog.Builder(this).setMessage(getString(R.string.invalid_input)).setNeutralButton(getString(R.string.ok), null).show();
            }
        } else {
            new AlertDialog.Builder(this).setMessage(getString(R.string.enter_function)).setNeutralButton(getString(R.string.ok), null).show();
        }

        return false;
    }

    /**
     * The popup opens only when `isValidFunction` accepts the field just before the clicked view;
     * otherwise the user sees that method's dialog.
     */
    @SuppressLint("InflateParams")
    public void Function_information(View v) {
        // the function input is the view just before the clicked one
        if (isValidFunction(((EditText) ((LinearLayout) v.getParent()).getChildAt(((LinearLayout) v.getParent()).indexOfChild(v) - 1)).getText().toString())) {
            View popupView = getLayoutInflater().inflate(R.layout.popup_graphing_function, null);

            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.showAtLocation((View) findViewById(R.id.graphing), Gravity.CENTER, 0, 0);
            // The dismiss and back listeners each receive this activity.
            popupWindow.setOnDismissListener(new PopupDismissListener(this));

            popupView.findViewById(R.id.popup_graphing_function_back).setOnClickListener(new PopupBackClickListener(this));
        }
    }

    /**
     * Button handler that rebuilds the table, then hides the soft keyboard.
     */
    public void Tables_update(View v) {
        Tables_update();

        hideKeyboard();
    }

    /**
     * A blank or non-numeric min, step or max makes the BigDecimal constructor throw, which ends
     * in the "invalid" message below.
     */
    public void Tables_update() {
        try {
            BigDecimal min = new BigDecimal(((EditText) findViewById(R.id.graphing_tables_min)).getText().toString());
            BigDecimal step = new BigDecimal(((EditText) findViewById(R.id.graphing_tables_step)).getText().toString());
            BigDecimal max = new BigDecimal(((EditText) findViewById(R.id.graphing_tables_max)).getText().toString());
            if (min.compareTo(max) > 0) {
                // max cannot be smaller than min (compareTo)
                showMessage(getString(R.string.tables_error_min));
            }

            if (step.signum() <= 0) {
                // step cannot be 0 or smaller (signum)
                showMessage(getString(R.string.tables_error_step));
            } else if (max.subtract(min).divide(step, 2, RoundingMode.HALF_UP).abs().compareTo(new BigDecimal(500)) > 0) {
                // ask for confirmation when the table would have more than 500 rows
                new AlertDialog.Builder(this).setMessage(getString(R.string.table_loading_disclaimer))
                        .setPositiveButton(getString(R.string.ok), new TablesLoadConfirmListener(this, min, step, max))
                        .setNegativeButton(getString(R.string.cancel), null).show();
            } else {
                // Reached when step > 0 and (max - min) / step, rounded to 2 places, is 500 or
                // less; e.g. min 0, max 10, step 0.5 gives 20.00, so 21 rows fill without asking.
                fillTables(min, step, max);
            }
        } catch (Exception e) {
            // invalid min, step or max
            e.printStackTrace();

            showMessageRes(R.string.invalid);
        }
    }

    /**
     * Column 0 lists x itself and column k lists function field k - 1. x starts at min and grows
     * by step while it stays at or below max. Every "x" character in the function is replaced by
     * the value in brackets, e.g. `x^2` at 1.5 becomes `N((1.5)^2)`.
     */
    public void fillTables(BigDecimal min, BigDecimal step, BigDecimal max) {
        if (canShowTables()) {
            ArrayList<View> tables = findViewsByTag((LinearLayout) findViewById(R.id.graphing_tables), "values");
            ArrayList<View> functions = findViewsByTag((LinearLayout) findViewById(R.id.graphing_functions), "value");

            // loop through values and fill with function values
            for (int table = 0; table < tables.size(); table++) {
                String function = "";

                // `function` is assigned inside the condition, so for column 0 it stays empty. A
                // column whose function fails validation keeps its old rows, and a Toast names it
                // y1, y2 and so on.
                if (table == 0 || MathUtils.isValid(function = ((EditText) functions.get(table - 1)).getText().toString(), new String[]{"x"})) {
                    LinearLayout tableLayout = (LinearLayout) tables.get(table);
                    // Clears the previous rows before the new values are added.
                    tableLayout.removeAllViews();

                    for (BigDecimal x = min; x.compareTo(max) <= 0; x = x.add(step)) {
                        try {
                            TextView value = new TextView(this);

                            value.setPadding(10, 10, 10, 10);
                            value.setText(table == 0 ? String.valueOf(x) : evaluator.evaluate("N(" + function.replace("x", "(" + x + ")") + ")").toString());
                            value.setTextColor(Color.parseColor("#333333"));

                            tableLayout.addView(value);
                        } catch (Exception e) {
                            // A cell that fails to evaluate is skipped, so the column can be
                            // shorter than the x column.
                            e.printStackTrace();
                        }
                    }
                } else if (!"".equals(function)) {
                    Toast.makeText(this, "y" + table + " " + getString(R.string.invalid), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Empty and invalid texts are still passed to the graph; an invalid one only triggers a Toast
     * naming its position, e.g. y2 for the second field.
     */
    public void updateGraph() {
        ArrayList<View> functions = findViewsByTag((LinearLayout) findViewById(R.id.graphing_functions), "value");

        String[] s = new String[functions.size()];
        for (int i = 0; i < functions.size(); i++) {
            s[i] = ((EditText) functions.get(i)).getText().toString();

            // root( is evaluated as surd(
            s[i] = s[i].replace("root(", "surd(").replace("Root(", "surd(");

            if ("".equals(s[i]) || MathUtils.isValid(s[i], new String[]{"x"})) {
                // valid function
            } else {
                Toast.makeText(this, "y" + (i + 1) + " " + getString(R.string.invalid), Toast.LENGTH_SHORT).show();
            }
        }
        // Stored after the rewrite, so `onResume` brings back `surd(x,3)` where `root(x,3)` was
        // typed.
        savedFunctions = s;
        graphView.setFunctions(s);
        graphView.refresh();
    }

    /**
     * The list order fixes the index the click listener receives: 0 resize, 1 reset, 2 zoom in, 3
     * zoom out, 4 save image.
     */
    public void Graph_menu(View v) {
        List<String> events = new ArrayList<>(Arrays.asList(getString(R.string.resize), getString(R.string.reset), getString(R.string.zoom_in), getString(R.string.zoom_out), getString(R.string.save_image)));
        String[] evs = events.toArray(new String[events.size()]);

        new AlertDialog.Builder(this).setItems(evs, new GraphMenuClickListener(this)).setInverseBackgroundForced(true).show();
    }

    /**
     * Depth-first search in which a child's matching descendants come before the child itself; the
     * tag is compared with equals, so a view with no tag never matches.
     */
    private static ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> foundViews = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            final Object tagObj = child.getTag();
            if (child instanceof ViewGroup) {
                foundViews.addAll(findViewsByTag((ViewGroup) child, tag));
            }
            if (tagObj != null && tagObj.equals(tag)) {
                foundViews.add(child);
            }
        }

        return foundViews;
    }

    /**
     * The function dialog is closed first, then the function name and an opening bracket go into
     * the focused field.
     */
    public void Popup_functions_select(View v) {
        if (Calculator.functionsDialog != null) Calculator.functionsDialog.dismiss();
        Calculator.insertIntoFocusedField(this, Calculator.getFunctionName(v) + "(");
    }
}
