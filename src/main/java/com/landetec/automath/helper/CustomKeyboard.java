/*
 * Drives an on-screen KeyboardV for an Activity's EditText fields in place of the platform soft
 * keyboard. The constructor loads a primary layout and an alphabetic layout, installs a
 * KeyboardActionHandler for key presses and keeps the window's soft input hidden. bindEditText
 * attaches focus, click and touch handlers that call back into show, hide, showDefault and
 * hideSoftInput, with autoShow choosing between the custom and platform keyboards. Key codes reach
 * registered OnHideListener objects through hideListener.
 */
package com.landetec.automath.helper;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.landetec.automath.R;

import java.util.HashMap;
import java.util.Map;

public class CustomKeyboard {

    KeyboardV keyboardView;
    Keyboard alphaKeyboard;
    Keyboard primaryKeyboard;
    int keyboardResId;
    public Activity activity;
    KeyboardView.OnKeyboardActionListener actionListener;
    /**
     * When false, show does nothing, clicks open the platform keyboard instead and gaining focus
     * hides the custom keyboard.
     */
    public boolean autoShow = true;
    /**
     * hideListener looks entries up by String.valueOf(code), so a listener for key code 110000
     * must be stored under "110000".
     */
    public Map<String, OnHideListener> listeners = new HashMap<String, OnHideListener>();

    public CustomKeyboard(Activity _actx, int viewId, int layoutId) {
        this(_actx, (KeyboardV) _actx.findViewById(viewId), layoutId);
    }

    public CustomKeyboard(Activity _actx, KeyboardV _keyboardView, int layoutId) {
        actionListener = new KeyboardActionHandler(this);
        activity = _actx;
        keyboardResId = layoutId;
        keyboardView = _keyboardView;
        // The primary layout comes from the caller's resource id, the alternate is always the
        // fixed alphabetic layout, and the view starts on the primary.
        primaryKeyboard = new Keyboard(activity, keyboardResId);
        alphaKeyboard = new Keyboard(activity, R.xml.keyboard_alpha);
        keyboardView.setKeyboard(primaryKeyboard);
        keyboardView.setOnKeyboardActionListener(actionListener);

        // Hide the standard soft keyboard initially
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    public boolean isShown() {
        // Only VISIBLE counts; GONE and INVISIBLE both report false.
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    public void show(View v) {
        if (autoShow) {
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setEnabled(true);
            // The platform keyboard is dismissed through the given view's window token; a null
            // view skips that step but still shows the custom keyboard.
            if (v != null)
                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    public void hide() {
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);
    }

    public void showDefault(View v) {
        if (v != null)
            ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .showSoftInput(v, 0);
    }

    public void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // If nothing has focus, getCurrentFocus returns null, and the exception from using it
            // is caught and printed below instead of propagating.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindEditTextById(int id) {
        bindEditText((EditText) activity.findViewById(id));
    }

    public void bindEditText(EditText e) {
        e.setOnFocusChangeListener(new FocusChangeHandler(this));
        e.setOnClickListener(new ClickHandler(this));

        e.setOnTouchListener(new TouchHandler(this));
        //noinspection deprecation
        e.setInputType(InputType.TYPE_NULL);
        // TYPE_NULL keeps the platform keyboard from opening for the field; setRawInputType then
        // reports multi-line text without suggestions while keeping the key listener setInputType
        // installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            e.setRawInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

    public void hideListener(int id) {
        // A code with no registered listener is ignored.
        if (listeners != null && listeners.get(String.valueOf(id)) != null)
            listeners.get(String.valueOf(id)).hide();
    }

}
