/*
 * Turns two kinds of system broadcast into RadioController commands. The noisy-audio broadcast
 * pauses playback, and media button key events map the play, pause and stop keys to the
 * controller's actions. The controller is injected lazily on the first broadcast, so an instance
 * created with new, as PlaybackService does, needs no setup. register only subscribes to the
 * noisy-audio filter; media button intents reach this class through the component PlaybackService
 * gives its media session.
 */
package com.lorlara.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.lorlara.app.RadioApplication;

public class MediaIntentReceiver extends BroadcastReceiver {
    private static final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    // ------------------------------------------ [fields] ---------------------------------------

    protected RadioController controller;
    /**
     * Guards the one-time injection. It is never cleared, so later broadcasts reuse the controller
     * set on the first one.
     */
    private boolean injected;

    // ----------------------------------- [BroadcastReceiver] -----------------------------------

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!injected) {
            injected = true;

            // Inject dependencies on the first broadcast.
            final RadioApplication app = (RadioApplication) context.getApplicationContext();
            // The application context must be a RadioApplication, or the cast throws.
            app.getActivityInjector().inject(this);
        }

        // Handles noisy-audio broadcasts and media button presses.
        switch (intent.getAction()) {
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                // Audio output changed, pause play back.
                controller.pause();
                break;

            case Intent.ACTION_MEDIA_BUTTON:
                // Delegate media button presses to the RadioController.
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                // Return early if we don't have a valid event.
                if (event == null) {
                    break;
                }

                // Any other key code is ignored.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        controller.playStation();
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        controller.pause();
                        break;

                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        controller.stop();
                        break;
                }

                break;
        }
    }

    // ------------------------------------ [public methods] -------------------------------------

    public void register(Context context) {
        context.registerReceiver(this, noisyFilter);
    }

    public void unregister(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Catching it lets this run more than once, or before register.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignore) {
            // Not registered.
        }
    }

}
