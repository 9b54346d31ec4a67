/*
 * Starts MainActivity the way the launcher would, follows the first activity it starts, if any, by
 * building that screen from the same intent, and prints each screen's visible texts by walking its
 * view tree.
 */
package com.telrorio.meditake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrorio.meditake.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, the host here: MainActivity as the launcher opens it, then the
 * screen it hands over to, if any. Prints each screen's visible texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read before printing, so it holds whatever the first screen started during setup.
        Intent next = shadowOf(screen).getNextStartedActivity();
        print(screen);
        if (next != null) {
            System.out.println("-> it opens " + next.getComponent().getShortClassName() + " " + next.getExtras());
            // The class is loaded by the name in the intent's component.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            print(screen);
        }
    }

    private static void print(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // A finishing screen prints only this header line.
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : "") + ": " + screen.getTitle());
        if (!screen.isFinishing()) {
            print(screen.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and EditTexts are TextViews and print here; an empty one prints its hint in
            // brackets.
            System.out.println(indent + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof Spinner) {
            System.out.println(indent + "Spinner: " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
