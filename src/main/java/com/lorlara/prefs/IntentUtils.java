/*
 * Lets callers check for a handler first, since starting an intent that no activity handles throws
 * ActivityNotFoundException.
 */
package com.lorlara.prefs;

import android.content.Context;
import android.content.Intent;

public final class IntentUtils {

    /**
     * Whether an installed activity handles the action.
     */
    public static boolean canHandleAction(Context context, String action) {
        // Flags 0 counts every matching activity, not only default ones.
        return !context.getPackageManager().queryIntentActivities(new Intent(action), 0).isEmpty();
    }
}
