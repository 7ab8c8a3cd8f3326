/*
 * Turns key events from the custom keyboard into edits of the focused EditText. onKey inserts,
 * deletes, clears or moves the cursor at the selection start, switches layouts, toggles shift and
 * calls owner methods to hide or switch to the platform keyboard; onText inserts whole strings.
 * Shift acts once: it is cleared after each key that reaches the end of onKey, while the layout,
 * shift and root keys return early and leave it as is.
 */
package com.landetec.automath.helper;

import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
    final CustomKeyboard owner;

    KeyboardActionHandler(CustomKeyboard owner) {
        this.owner = owner;
    }

    @Override
    public void onKey(final int primaryCode, int[] keyCodes) {
        View focusCurrent = owner.activity.getWindow().getCurrentFocus();
        // Only a view whose class is exactly EditText is edited; subclasses and other views make
        // every key a no-op.
        if (focusCurrent == null || focusCurrent.getClass() != EditText.class)
            return;
        EditText edittext = (EditText) focusCurrent;
        Editable editable = edittext.getText();
        // Edits use only the selection start, so with a range selected, typed text goes in before
        // the range rather than replacing it.
        int start = edittext.getSelectionStart();
        switch (primaryCode) {

            case 100000: // DEL ALL
                if (editable != null)
                    editable.clear();
                break;
            case -5: // DEL
                // At start 0 nothing precedes the cursor so DEL does nothing; at start 3 it
                // removes the character at index 2.
                if (editable != null && start > 0)
                    editable.delete(start - 1, start);
                break;
            case 110000:

                // Both 110000 and 110001 forward to the listener registered under their own code
                // string.
                owner.hideListener(primaryCode);

                break;
            case 110001:

                owner.hideListener(primaryCode);

                break;
            case 100001: // ←
                if (start > 0) {
                    edittext.setSelection(start - 1);
                }
                break;
            case 100002: // →
                if (start < edittext.length())
                    edittext.setSelection(start + 1);
                break;
            case 100003: // switch between primary and alpha keyboard
                // keyMode becomes 1 while the alpha layout is showing and 0 otherwise, and the
                // next line shows primary for 1 and alpha for 0, so each press toggles layouts.
                owner.keyboardView.keyMode=owner.keyboardView.getKeyboard() != owner.primaryKeyboard ? 1 : 0;
                owner.keyboardView.setKeyboard(owner.keyboardView.keyMode==1 ? owner.primaryKeyboard : owner.alphaKeyboard);
                return;
            case 100004: // SHIFT
                owner.keyboardView.setShifted(!owner.keyboardView.isShifted());
                return;
            case 110005: // SHOW STANDARD KEYBOARD;
                owner.hide();
                owner.showDefault(focusCurrent);
                break;
            case 100020:
                editable.insert(start, "root(,3)");
                // "root(" is five characters, so start + 5 puts the cursor between the parenthesis
                // and the comma; inserting at start 2 leaves it at 7.
                edittext.setSelection(start + 5);
                Log.w("com.landetec.automath.helper.Keyboard","onKey (line 47): " );
                return;
            case -3: // CLOSE
                owner.hide();
                break;
            default: // insert character
                // The key code is used as a character, so 97 gives "a", upper-cased to "A" when
                // shift is on.
                String sym = Character.toString((char) primaryCode);
                editable.insert(start, owner.keyboardView.isShifted() ? sym.toUpperCase(Locale.US) : sym);
        }
        if (owner.keyboardView.isShifted())
            owner.keyboardView.setShifted(false);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
        try {
            // A null focus skips the insertion, and any exception, such as a failed cast for a
            // focused non-EditText view, is swallowed by the empty catch.
            EditText edittext = (EditText) owner.activity.getWindow()
                    .getCurrentFocus();
            if (edittext != null) {
                Editable editable = edittext.getText();
                int start = edittext.getSelectionStart();

                editable.insert(start, text);
            }
            if (owner.keyboardView.isShifted())
                owner.keyboardView.setShifted(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

}
