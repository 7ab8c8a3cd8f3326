/*
 * Robolectric tests that start the calculator screen with an input extra and check the rendered
 * answer page. They also cover the static evaluate and TeX helpers, the custom keyboard's key
 * codes, and the functions popup and graph button.
 */
package com.landetec.automath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.landetec.automath.helper.KeyboardV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    static Calculator start(String input) {
        // setup runs create, start and resume, so the answer page is loaded before a test reads
        // it.
        return Robolectric.buildActivity(Calculator.class, new Intent(RuntimeEnvironment.getApplication(), Calculator.class).putExtra("input", input)).setup().get();
    }

    static String page(Calculator calculator) {
        // Reads the HTML last loaded into the answer WebView through Robolectric's shadow.
        return shadowOf((WebView) calculator.findViewById(R.id.calculator_answer)).getLastLoadDataWithBaseURL().data;
    }

    static KeyboardView.OnKeyboardActionListener keys(Activity activity, int id) throws Exception {
        // The listener getter is not public, so reflection is used to make it callable.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        return (KeyboardView.OnKeyboardActionListener) listener.invoke(activity.findViewById(id));
    }

    @Test
    public void solvesTheStartingEquation() {
        Calculator calculator = start("2*x+3=11");
        assertEquals("2*x+3=11", ((EditText) calculator.findViewById(R.id.calculator_input)).getText().toString());
        // Spaces are removed so the check does not depend on the rendered spacing.
        assertTrue(page(calculator), page(calculator).replace(" ", "").contains("x=4"));
    }

    @Test
    public void computesOrSaysTheInputCantBeRead() {
        assertTrue(page(start("2^10+3")), page(start("2^10+3")).contains("{2}^{10} + 3 \\Rightarrow 1027"));
        // The message is compared HTML-encoded, as it appears in the page.
        assertTrue(page(start("sin(")).contains(TextUtils.htmlEncode("The input can't be read.")));
    }

    @Test
    public void solvesSystemsAndEquationsWithSeveralRoots() {
        assertEquals("{{x->-3},{x->3}}", Calculator.evaluate("x^2=9").toString());
        assertEquals("{{x->1,y->2}}", Calculator.evaluate("x+y=3\nx-y=-1").toString());
        assertTrue(Calculator.formatResult(null, "x^2=9", Calculator.evaluate("x^2=9")).replace(" ", "").contains("x=-3"));
        // Unreadable input gives empty TeX.
        assertEquals("", Calculator.texUtilities.toTeX("sin("));
    }

    @Test
    public void keyboardTypesDeletesMovesAndSwitchesToLetters() throws Exception {
        Calculator calculator = start("");
        EditText input = (EditText) calculator.findViewById(R.id.calculator_input);
        input.requestFocus();
        KeyboardV keys = (KeyboardV) calculator.findViewById(R.id.calculator_keyboard);
        KeyboardView.OnKeyboardActionListener press = keys(calculator, R.id.calculator_keyboard);
        press.onKey('1', null);
        press.onKey('2', null);
        // Traced: 1 and 2 give 12, -5 deletes to 1, 100001 moves the cursor before the 1, and 3
        // then gives 31.
        press.onKey(-5, null);
        press.onKey(100001, null);
        press.onKey('3', null);
        assertEquals("31", input.getText().toString());
        Keyboard numbers = keys.getKeyboard();
        press.onKey(100003, null);
        // Code 100003 installs a different keyboard, the letters layout.
        assertTrue(keys.getKeyboard() != numbers);
        press.onKey(110000, null);
        // After code 110000, the input's value 31 appears on the answer page.
        assertTrue(page(calculator).contains("31"));
    }

    @Test
    public void functionPopupInsertsAtTheCursorAndGraphOpensGraphing() {
        Calculator calculator = start("2+x");
        EditText input = (EditText) calculator.findViewById(R.id.calculator_input);
        input.requestFocus();
        // The cursor sits after "2+", so choosing sin inserts "sin(" there and gives 2+sin(x.
        input.setSelection(2);
        calculator.Functions(null);
        TextView sin = new TextView(calculator);
        sin.setText("sin");
        calculator.Popup_functions_select(sin);
        assertEquals("2+sin(x", input.getText().toString());
        calculator.findViewById(R.id.calculator_graph).performClick();
        Intent graphing = shadowOf(calculator).getNextStartedActivity();
        assertEquals(Graphing.class.getName(), graphing.getComponent().getClassName());
        // The graph button passes the current input to Graphing.
        assertEquals("2+sin(x", graphing.getStringExtra("input"));
    }
}
