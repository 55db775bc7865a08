/*
 * A static holder for one activity: init stores it, a later init replaces it, and getContext
 * returns it, or null before init.
 */
package game;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the game's activity for the helpers that start intents and answer JS on it.
 */
public class tools {
    private static Activity activity;

    public static void init(Activity activity) {
        tools.activity = activity;
    }

    public static Context getContext() {
        return activity;
    }
}
