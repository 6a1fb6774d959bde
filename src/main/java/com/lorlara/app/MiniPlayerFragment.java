/*
 * Draws a compact now-playing bar: it is hidden when no station is set, shows song title and
 * artist, has a playback button, and shows artwork twice, blurred behind and sharp in front. Its
 * listener is registered with the RadioController from onViewCreated to onDestroyView. On
 * registration the current station, state and song are replayed so the bar starts in sync. Each
 * playback state picks album art or station art, and the button calls back into the controller.
 */
package com.lorlara.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;

import com.lorlara.app.widget.CrossfadeImageView;
import com.lorlara.app.widget.CrossfadeRoundedImageView;
import com.lorlara.app.widget.PlaybackButton;
import com.lorlara.di.component.ActivityInjector;
import com.lorlara.domain.Song;
import com.lorlara.domain.Station;
import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.prefs.StreamErrorDialog;
import com.lorlara.prefs.ViewUtils;
import com.lorlara.radio.PlaybackService;
import com.lorlara.radio.RadioController;
import com.prostreaming.hungjuryent.R;

public class MiniPlayerFragment extends BaseFragment {
	@BindView(R.id.mini_player_background_view) protected CrossfadeImageView backgroundView;
	@BindView(R.id.mini_player_image_view) protected CrossfadeRoundedImageView imageView;
	@BindView(R.id.mini_player_title_text_view) protected TextView titleTextView;
	@BindView(R.id.mini_player_artist_text_view) protected TextView artistTextView;
	@BindView(R.id.mini_player_playback_button) protected PlaybackButton playbackButton;

	@Inject protected RadioController playbackManager;
	@Inject protected AlbumArtLoader2 backgroundLoader;
	/**
	 * Two loaders each report to their own listener, so the background and the foreground image
	 * load independently. Only the background loader is blurred.
	 */
	@Inject protected AlbumArtLoader2 imageLoader;
	@Inject protected StreamErrorDialog errorDialog;

	private final PlaybackListener playbackListener = new PlaybackListener();

	@Override protected void injectDependencies(ActivityInjector injector) {
		injector.inject(this);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callbacks are set once, before the views exist; no load is requested until onViewCreated
		// replays the playback state.
		backgroundLoader.setBlur(true);
		backgroundLoader.setListener(this::showBackground);
		imageLoader.setListener(this::showImage);
	}

	private void showBackground(AlbumArtLoader2.ImageType type, Bitmap bitmap) {
		backgroundView.setImageBitmap(bitmap);
	}

	private void showImage(AlbumArtLoader2.ImageType type, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		playbackManager.addListener(playbackListener);
		// Replays station, state and song in that order, so visibility is decided before images
		// and text are loaded.
		playbackListener.onStationChanged(playbackManager.getStation());
		playbackListener.onPlaybackStateChanged(playbackManager.getPlaybackState());
		playbackListener.onSongChanged(playbackManager.getCurrentSong());

		// Selection lets the text views scroll as a marquee if their layout asks for one.
		titleTextView.setSelected(true);
		artistTextView.setSelected(true);
		playbackButton.setListener(new PlaybackButton.PlaybackListener() {
			@Override public void play() {
				playbackManager.playStation();
			}

			@Override public void stop() {
				// Stop shuts the radio down through the controller rather than pausing it.
				playbackManager.shutdown();
			}
		});
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the listener added in onViewCreated so the controller stops calling into a
		// fragment whose views are gone.
		playbackManager.removeListener(playbackListener);
	}

	@Override protected int getLayoutResId() {
		return R.layout.fragment_mini_player;
	}

	private class PlaybackListener implements RadioController.RadioListener {
		@Override public void onStationChanged(Station station) {
			// Callbacks can arrive when there is no view; they are ignored then.
			if (getView() == null) return;

			if (station == null) {
				getView().setVisibility(View.GONE);
			} else {
				getView().setVisibility(View.VISIBLE);
			}
		}

		@Override public void onPlaybackStateChanged(PlaybackService.PlaybackState state) {
			// PLAYING and PAUSED show album art. NONE, STOPPED and BUFFERING fall back to the
			// station image and blank both text lines.
			switch (state) {
				case PLAYING:
				case PAUSED:
					backgroundLoader.loadAlbumArtThumbnail();
					imageLoader.loadAlbumArtThumbnail();
					break;
				case NONE:
				case STOPPED:
				case BUFFERING:
					backgroundLoader.loadStation();
					imageLoader.loadStation();
					ViewUtils.setTextAnimated(titleTextView, null);
					ViewUtils.setTextAnimated(artistTextView, null);
					break;
			}
			playbackButton.setPlaybackStatus(state);
		}

		@Override public void onSongChanged(Song song) {
			// A new song reloads album art only while PLAYING or BUFFERING. The text always
			// updates: a null song blanks both lines, and a null artist blanks only the artist
			// line.
			if (playbackManager.getPlaybackState() == PlaybackService.PlaybackState.PLAYING ||
					playbackManager.getPlaybackState() == PlaybackService.PlaybackState.BUFFERING) {
				backgroundLoader.loadAlbumArtThumbnail();
				imageLoader.loadAlbumArtThumbnail();
			}
			ViewUtils.setTextAnimated(titleTextView, song == null ? null : song.title);
			ViewUtils.setTextAnimated(artistTextView, song == null || song.artist == null ? null : song.artist.toUpperCase());
		}

		@Override public void onNetworkError() {
			// Any network error from the controller is shown as the stream error dialog.
			errorDialog.show(getContext());
		}
	}
}
