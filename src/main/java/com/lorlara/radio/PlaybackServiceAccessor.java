/*
 * Sets PlaybackService's protected settings and notifier fields from any package; play() and
 * resumeLastStream() need both.
 */
package com.lorlara.radio;

import com.lorlara.prefs.PrefStorage;

/**
   * Assigns injected dependencies to {@link PlaybackService}.
   */

public final class PlaybackServiceAccessor {
    public static void setSettings(PlaybackService service, PrefStorage settings) {
        service.settings = settings;
    }

    public static void setNotifier(PlaybackService service, PlaybackNotifier notifier) {
        service.notifier = notifier;
    }
}
