/*
 * artist_start_enter takes an activity and a key and has an empty body, so any call has no effect.
 */
package game;

import android.app.Activity;

/**
 * The code's keyed unpacking of its own hidden resources. It is deliberately not written here: this
 * repo decodes none of those resources, so artist_start_enter does nothing. The program itself
 * passes a null key, so it is never reached.
 */
public class ZipTools {

    public static void artist_start_enter(Activity activity, String obkey) {
    }
}
