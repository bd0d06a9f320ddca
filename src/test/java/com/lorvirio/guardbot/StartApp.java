/*
 * Launches MainActivity under Robolectric with a launcher-style main intent, then prints the
 * activity's class, its title and the first activity it asked to start. Nothing is asserted, so
 * the run fails only if the launch throws.
 */
package com.lorvirio.guardbot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric's simulated phone as the launcher would, and prints what came up.
 * Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Runs before buildActivity so that whatever it prepares is in place when onCreate runs.
        Phone.setUp();
        // setup() drives create, start, postCreate, resume and visible, so the title and any
        // started intent come from a fully resumed activity.
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("Started: " + main.getClass().getName()
                + ", window title \"" + main.getTitle() + "\"");
        // Takes the first intent passed to startActivity during that lifecycle, or null if there
        // was none; any later ones are not printed.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("It started: " + (next == null ? "nothing" : next.getComponent().getClassName()));
    }
}
