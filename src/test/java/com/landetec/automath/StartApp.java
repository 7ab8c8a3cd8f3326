/*
 * Builds the Scan activity through its full Robolectric lifecycle and prints its title, then its
 * visible view tree, one line per view with class name, resource entry name and any text, indented
 * two spaces per level of depth, and finally whether its result dialog is showing and which
 * activity, if any, it started.
 */
package com.landetec.automath;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the launcher screen, Scan, under Robolectric and prints
 * what it shows. Not part of the test suite (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Scan scan = Robolectric.buildActivity(Scan.class).setup().get();
        System.out.println("== " + scan.getClass().getSimpleName() + " (" + scan.getTitle() + ")");
        print(scan.getWindow().getDecorView(), "");
        System.out.println("result dialog showing: " + scan.resultDialog.isShowing());
        Intent next = shadowOf(scan).getNextStartedActivity();
        System.out.println("started next: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
    }

    static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, so the printout
        // shows only what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no assigned id return View.NO_ID (-1), so their name is left blank instead of
        // asking Resources for an entry.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
