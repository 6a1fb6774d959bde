/*
 * Static view helpers: system and theme sizes in pixels, tinting of progress and seek bars from a
 * color resource, and a fade-out, swap and fade-in for text.
 */
package com.lorlara.prefs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prostreaming.hungjuryent.R;

public final class ViewUtils {

    /**
     * Returns 0 when the system defines no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the dimen up by name among the framework's resources; an id of 0 means it is
        // absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The theme's action bar height in pixels.
     */
    public static int getActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        // Resolves the theme attribute to a packed dimension, which complexToDimensionPixelSize
        // converts using the display density.
        context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true);
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }

    public static void tintProgressBar(ProgressBar progressBar, int colorRes) {
        // colorRes is a color resource id, not a color; SRC_IN keeps each pixel's alpha and
        // replaces its color.
        int color = ContextCompat.getColor(progressBar.getContext(), colorRes);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void tintSeekBar(SeekBar seekBar, int colorRes) {
        int color = ContextCompat.getColor(seekBar.getContext(), colorRes);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The track and the thumb are separate drawables, so both are tinted.
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Fades the old text out and the new one in; null clears the text.
     */
    public static void setTextAnimated(final TextView textView, final String text) {
        final int duration = textView.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // A fade still running is dropped together with its pending text.
        textView.animate().cancel();
        // The fade-out takes one duration, the text swaps at alpha 0, and the fade-in takes
        // another, so a change lasts twice the short animation time.
        textView.animate().alpha(0f).setDuration(duration).withEndAction(() -> {
            textView.setText(text);
            textView.animate().alpha(1f).setDuration(duration);
        });
    }
}
