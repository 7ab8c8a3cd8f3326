package com.landetec.automath;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.landetec.automath.helper.CustomKeyboard;

import org.matheclipse.core.eval.EvalUtilities;
import org.matheclipse.core.eval.TeXUtilities;
import org.matheclipse.core.interfaces.IExpr;
import org.matheclipse.parser.client.eval.DoubleEvaluator;

import java.io.StringWriter;
import java.util.Set;
import java.util.TreeSet;

/**
 * The calculator screen, and the maths that the other screens call (Symja). Input lines use the
 * app's forms: "=" for an equation, several equations separated by "\n".
 */
public class Calculator extends BaseActivity {
    static final EvalUtilities evaluator = new EvalUtilities(false, true);
    static final Tex texUtilities = new Tex();
    static Dialog functionsDialog;
    /** 1 while Scan's output mode "more functions" waits for a function of the popup. */
    static int pendingMode = 0;

    EditText input;
    WebView answer;
    CustomKeyboard keyboard;

    /** TeX of app input, "" where it can't be read. */
    static class Tex {
        String toTeX(String input) {
            try {
                StringWriter writer = new StringWriter();
                synchronized (evaluator) {
                    String held = input.contains("\n") ? "{" + toSymja(input).replace("\n", ",") + "}" : toSymja(input);
                    if (!new TeXUtilities(evaluator.getEvalEngine(), true).toTeX("HoldForm(" + held + ")", writer, true)) {
                        return "";
                    }
                }
                return writer.toString().replace("==", "=");
            } catch (Exception e) {
                return "";
            }
        }

        String toTeX(IExpr expr) {
            StringWriter writer = new StringWriter();
            synchronized (evaluator) {
                new TeXUtilities(evaluator.getEvalEngine(), true).toTeX(expr, writer);
            }
            return writer.toString().replace("\\to", "=").replace("==", "=");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculator);

        input = (EditText) findViewById(R.id.calculator_input);
        answer = (WebView) findViewById(R.id.calculator_answer);
        keyboard = new CustomKeyboard(this, R.id.calculator_keyboard, R.xml.keyboard);
        keyboard.bindEditText(input);
        keyboard.listeners.put("110000", new CalculatorKeyAction(this, 110000));
        keyboard.listeners.put("110001", new CalculatorKeyAction(this, 110001));

        String text = getIntent().getStringExtra("input");
        if (text == null) {
            text = getPrefs().getString("calculator_input", "");
        }
        input.setText(text);
        input.setSelection(text.length());
        input.requestFocus();
        Calculate(null);
    }

    /** Computes the input and shows it with its answer. */
    public void Calculate(View view) {
        String text = input.getText().toString().trim();
        saveInput(this, text);
        String tex;
        if (text.isEmpty()) {
            tex = "";
        } else {
            try {
                tex = formatResult(this, text, evaluate(text));
            } catch (Exception e) {
                tex = "\\text{" + getString(R.string.invalid_input) + "}";
            }
        }
        renderMathWithContent(answer, TextUtils.htmlEncode(tex), "");
    }

    public void Functions(View view) {
        pendingMode = 0;
        showFunctions(this);
    }

    public void Graph(View view) {
        startActivity(new Intent(this, Graphing.class).putExtra("input", input.getText().toString()));
    }

    public void Popup_functions_select(View view) {
        if (functionsDialog != null) functionsDialog.dismiss();
        insertIntoFocusedField(this, getFunctionName(view) + "(");
    }

    /** Opens the functions popup; its items call Popup_functions_select of the activity. */
    static void showFunctions(BaseActivity activity) {
        View popup = activity.getLayoutInflater().inflate(R.layout.popup_functions, null);
        functionsDialog = activity.createOverlayDialog(popup);
    }

    static String getFunctionName(View view) {
        return ((TextView) view).getText().toString();
    }

    static void insertIntoFocusedField(Activity activity, String text) {
        View focused = activity.getWindow().getDecorView().findFocus();
        if (focused instanceof EditText) {
            EditText field = (EditText) focused;
            field.getText().insert(Math.max(field.getSelectionStart(), 0), text);
        }
    }

    static void saveInput(Context context, String input) {
        context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putString("calculator_input", input).apply();
    }

    /** The app's forms in Symja's: "=" becomes "==". */
    static String toSymja(String input) {
        return input.replaceAll("(?<![=<>!])=(?!=)", "==");
    }

    /** The variables of an input, or null where it has none or can't be read. */
    static String[] getVariables(String input) {
        try {
            Set<String> names = new TreeSet<String>();
            for (String line : toSymja(input).split("\n")) {
                DoubleEvaluator.getVariables(line, names);
            }
            names.remove("pi");
            names.remove("e");
            names.remove("i");
            return names.isEmpty() ? null : names.toArray(new String[names.size()]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The result of an input: an expression is evaluated; equations, one a line, are solved for
     * their variables. Throws on what can't be read.
     */
    static IExpr evaluate(String input) {
        if (input.trim().isEmpty()) {
            throw new IllegalArgumentException("no input");
        }
        String[] lines = input.trim().split("\n");
        String expression = toSymja(input.trim());
        if (lines.length > 1 || expression.contains("==")) {
            String[] variables = getVariables(input);
            if (variables != null && input.toLowerCase().startsWith("solve(") && !expression.contains(",")) {
                expression = expression.substring(0, expression.lastIndexOf(')')) + ",{" + TextUtils.join(",", variables) + "})";
            } else if (variables != null && !input.toLowerCase().startsWith("solve")) {
                expression = "Solve({" + TextUtils.join(",", toSymja(input.trim()).split("\n")) + "},{" + TextUtils.join(",", variables) + "})";
            }
        }
        synchronized (evaluator) {
            IExpr result = evaluator.evaluate(expression);
            if (result.toString().startsWith("Hold") || result.toString().contains("$Aborted")) {
                throw new IllegalArgumentException(input);
            }
            return result;
        }
    }

    /** The TeX line of a problem and its answer. */
    static String formatResult(Context context, String line, IExpr result) {
        String problem = texUtilities.toTeX(line);
        String answer = texUtilities.toTeX(result).replace("\\{", "").replace("\\}", "");
        return (problem.isEmpty() ? "" : problem + " \\Rightarrow ") + answer;
    }

    /** The result as text, rules read as equations ("y=..."). */
    static String evaluateExpression(String expression, boolean rulesAsEquations) {
        String result = evaluate(expression).toString();
        return rulesAsEquations ? result.replace("->", "=") : result;
    }

    /** The result dialog's steps: the problem is worked on in the calculator. */
    static void calculateExpression(Scan scan, String expression) {
        scan.dismissResult();
        scan.openCalculator(expression.replace("==", "="));
    }

    /** A tap on the result: the dialog closes and the calculator shows the problem. */
    static void showExpression(Scan scan, String expression, Dialog dialog) {
        if (dialog != null) {
            scan.dismissResult();
        }
        scan.openCalculator(expression);
    }

    /** Sends the text and the picture through the app chooser. */
    static void reportWrongAnswer(Scan scan, String text, Bitmap bitmap) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(bitmap != null ? "image/jpeg" : "text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (bitmap != null) {
            try {
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(scan.getContentResolver(), bitmap, "automath_feedback", null)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Scan.showAppChooser(scan, send, "feedback");
    }
}
