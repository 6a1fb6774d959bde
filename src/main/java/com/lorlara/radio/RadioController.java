/*
 * Holds the selected radio and station, persists both in PrefStorage and drives PlaybackService
 * through start intents. The constructor restores radio_configuration and selected_station_index,
 * then registers StatusReceiver for the service's local broadcasts. Those broadcasts update the
 * cached playback state and current song and are forwarded to every RadioListener; setStation also
 * notifies listeners directly. Commands never touch the player: each becomes an intent handled by
 * PlaybackService.onStartCommand.
 */
package com.lorlara.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.lorlara.domain.Radio;
import com.lorlara.domain.Song;
import com.lorlara.domain.Station;
import com.lorlara.prefs.HashCodeComparator;
import com.lorlara.prefs.PrefStorage;

import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListSet;

public class RadioController {
    /**
     * Allows other classes to be notified for events originating from this class.
     */
    public interface RadioListener {
        void onStationChanged(Station station);
        void onPlaybackStateChanged(PlaybackService.PlaybackState state);
        void onSongChanged(Song song);
        void onNetworkError();
    }

    /**
     * Receives the three broadcasts PlaybackService sends and forwards them. The extra keys match
     * those the service writes.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPDATE_STATUS":
                    updatePlaybackState((PlaybackService.PlaybackState) intent.getSerializableExtra("EXTRA_STATUS"));
                    break;

                case "ACTION_UPDATE_NOW_PLAYING_SONG":
                    updateCurrentSong((Song) intent.getSerializableExtra("EXTRA_NOW_PLAYING_SONG"));
                    break;

                case "ACTION_NOTIFY_NETWORK_ERROR":
                    for (RadioListener listener : listeners) {
                        listener.onNetworkError();
                    }

                    break;
            }
        }
    }

    // ----------------------------------------- [fields] ----------------------------------------

    private final Context context;
    private final PrefStorage settings;
    /**
     * Iterating this concurrent set does not fail when listeners are added or removed during a
     * callback. Whether two listeners count as the same is decided by the comparator, not by
     * equals.
     */
    private final ConcurrentSkipListSet<RadioListener> listeners;

    private Radio radio;
    private Station station;
    /**
     * Stays NONE until the service's first status broadcast arrives.
     */
    private PlaybackService.PlaybackState playbackState = PlaybackService.PlaybackState.NONE;
    private Song currentSong;

    // --------------------------------- [lifecycle] ---------------------------------------------

    public RadioController(Context context, PrefStorage settings) {
        listeners = new ConcurrentSkipListSet<>(new HashCodeComparator());

        this.context = context;
        this.settings = settings;
        radio = settings.get("radio_configuration", Radio.class, null);

        if (radio != null && settings.contains("selected_station_index")) {
            // An index outside the stored radio's list, such as 3 for a two-station radio, leaves
            // the station unset.
            int selectedStationIndex = settings.get("selected_station_index", Integer.class, -1);

            if (selectedStationIndex >= 0 && selectedStationIndex < radio.stations.size()) {
                station = radio.stations.get(selectedStationIndex);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_STATUS");
        filter.addAction("ACTION_UPDATE_NOW_PLAYING_SONG");
        filter.addAction("ACTION_NOTIFY_NETWORK_ERROR");

        LocalBroadcastManager.getInstance(context).registerReceiver(new StatusReceiver(), filter);
    }

    // ---------------------------------------- [accessors] --------------------------------------

    public Radio getRadio() {
        return radio;
    }

    public void setRadio(Radio radio) {
        this.radio = radio;
        settings.put("radio_configuration", radio);

        // A single-station radio always uses its only station.
        if (!radio.isMultiStation()) {
            // Selecting the first station stops any other station that was playing.
            setStation(radio.stations.get(0));
        } else if (station != null) {
            // The selected station is looked up again in this radio's list: its stored index
            // follows it, or a station this radio lacks is cleared.
            Station selected = station;
            // Clearing first gets past setStation's equality check. If the station moved from
            // index 2 to index 0 in the new radio, index 0 is saved.
            station = null;
            setStation(selected);
        }
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        // Checkpoint: ensure we need to do anything.
        if (Objects.equals(this.station, station)) {
            return;
        }

        // Kill the previous stream.
        if (this.station != null) {
            // Stops through the service, so the old stream does not keep playing after a switch.
            stop();
        }

        // indexOf uses the station's equals. With no radio loaded, every station is rejected.
        int position = radio != null ? radio.stations.indexOf(station) : -1;

        if (position >= 0) {
            this.station = station;
            settings.put("selected_station_index", position);
        } else {
            // A station missing from the radio, or null, clears the selection and its stored
            // index. Listeners then receive null even when a station was passed.
            this.station = null;
            settings.remove("selected_station_index");
            stop();
        }

        for (RadioListener listener : listeners) { listener.onStationChanged(this.station); }
    }

    public PlaybackService.PlaybackState getPlaybackState() {
        return playbackState;
    }
    private void updatePlaybackState(PlaybackService.PlaybackState state) {
        playbackState = state;
        for (RadioListener listener : listeners) { listener.onPlaybackStateChanged(playbackState); }
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    private void updateCurrentSong(Song song) {
        currentSong = song;
        for (RadioListener listener : listeners) { listener.onSongChanged(currentSong); }
    }

    // ---------------------------------------------- [actions] ----------------------------------

    public void playStation() {
        // Without a selected station nothing is sent.
        if (station != null) {
            context.startService(playIntent(context, Uri.parse(station.streamingUrl)));
        }
    }

    public void pause() {
        // Each action goes through startService, which creates PlaybackService if it is not
        // running.
        context.startService(pauseIntent(context));
    }

    public void stop() {
        context.startService(stopIntent(context));
    }

    public void shutdown() {
        context.startService(shutdownIntent(context));
    }

    public void addListener(RadioListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RadioListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------- [Intent Factory] ---------------------------------

    public static Intent playIntent(Context context, Uri uri) {
        // The uri becomes the intent data that the service reads with getData().
        return new Intent("ACTION_PLAY", uri, context, PlaybackService.class);
    }

    public static Intent pauseIntent(Context context) {
        return new Intent("ACTION_PAUSE", null, context, PlaybackService.class);
    }

    public static Intent stopIntent(Context context) {
        return new Intent("ACTION_STOP", null, context, PlaybackService.class);
    }

    public static Intent shutdownIntent(Context context) {
        return new Intent("ACTION_SHUTDOWN", null, context, PlaybackService.class);
    }
}
