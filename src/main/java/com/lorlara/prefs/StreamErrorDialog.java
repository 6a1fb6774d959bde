/*
 * A one-shot alert with fixed network-error texts and an OK button that only dismisses it.
 */
package com.lorlara.prefs;

import android.app.AlertDialog;
import android.content.Context;

import com.prostreaming.hungjuryent.R;

/**
 * Tells the user the stream hit a network error.
 */
public class StreamErrorDialog {

    /**
     * The context must be able to show a window, such as an activity.
     */
    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.alert_error_network_title)
                .setMessage(R.string.alert_error_network_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
