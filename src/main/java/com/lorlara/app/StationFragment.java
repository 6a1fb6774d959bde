/*
 * Now-playing screen with station or album artwork, a blurred background image, song title and
 * artist, a play/stop button, a music volume slider and a share button. Dependencies arrive during
 * BaseFragment.onCreate, and then both AlbumArtLoader2 objects get placeholders and callbacks that
 * push bitmaps into the image views. Once the view exists, PlaybackListener is registered on the
 * RadioController and primed with the current state. From then on, station, state and song events
 * decide which artwork loads and what text shows. VolumeObserver and the seek bar keep the slider
 * and the system music volume in step.
 */
package com.lorlara.app;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlara.app.widget.CrossfadeImageView;
import com.lorlara.app.widget.PlaybackButton;
import com.lorlara.di.component.ActivityInjector;
import com.lorlara.domain.Song;
import com.lorlara.domain.Station;
import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.prefs.CacheFiles;
import com.lorlara.prefs.BitmapUtils;
import com.lorlara.prefs.StreamErrorDialog;
import com.lorlara.prefs.ViewUtils;
import com.lorlara.radio.PlaybackService;
import com.lorlara.radio.RadioController;
import com.prostreaming.hungjuryent.R;

import java.io.File;
import java.io.FileOutputStream;

public class StationFragment extends BaseFragment {

	/**
	 * These are set by ButterKnife when BaseFragment.onCreateView binds the view, so they hold
	 * their default null before then.
	 */
	@BindView(R.id.station_image_view) protected CrossfadeImageView imageView;
	@BindView(R.id.station_bottom_background_view) protected CrossfadeImageView bottomBackgroundView;

	@BindView(R.id.station_title_text_view) protected TextView titleTextView;
	@BindView(R.id.station_artist_text_view) protected TextView artistTextView;
	@BindView(R.id.station_playback_button) protected PlaybackButton playbackButton;

	@BindView(R.id.station_volume_seek_bar) protected SeekBar volumeSeekBar;

	/**
	 * This class never sets these four fields. StationFragmentInjector has a setter for each, and
	 * both loaders must be set before the onCreate body below runs.
	 */
	protected RadioController radioPlayer;
	protected AlbumArtLoader2 imageLoader;
	protected AlbumArtLoader2 backgroundImageLoader;
	protected StreamErrorDialog errorDialog;

	/**
	 * These are created once per fragment and kept across view recreations, so each add and remove
	 * call refers to the same object.
	 */
	private final PlaybackListener playbackListener = new PlaybackListener();
	private final VolumeObserver volumeObserver = new VolumeObserver();

	public static StationFragment newInstance() {
		return new StationFragment();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_station;
	}

	@Override
	protected String getTitleString() {
		// This is read by BaseFragment.updateActionBar, and it throws if the controller has no
		// station.
		return radioPlayer.getStation().name;
	}

	@Override
	protected void injectDependencies(ActivityInjector injector) {
		injector.inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The loaders are set up here, before onViewCreated triggers any load through
		// PlaybackListener.
		imageLoader.setPlaceholder(R.drawable.logo_radio);
		imageLoader.setListener(this::updateImage);

		backgroundImageLoader.setPlaceholder(R.drawable.logo_radio);
		// Only the background loader is given blur, together with the now-playing background
		// color.
		backgroundImageLoader.setBlur(true,
				ContextCompat.getColor(getContext(), R.color.now_playing_background));
		backgroundImageLoader.setListener(this::updateBackground);

		// Observes the whole Settings.System tree so volume changes made outside this screen reach
		// volumeObserver; the matching unregister is in onDestroyView().
		getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
	}

	/**
	 * Album art always uses CENTER_CROP. Any other image type uses CENTER_CROP only when the
	 * station sets isStationScreenImageAspectFill, and otherwise it is centered without scaling.
	 */
	private void updateImage(AlbumArtLoader2.ImageType type, Bitmap image) {
		if (type != AlbumArtLoader2.ImageType.ALBUM_ART
				&& !radioPlayer.getStation().isStationScreenImageAspectFill) {
			imageView.crossfadeBitmap(image, ImageView.ScaleType.CENTER);
		} else {
			imageView.crossfadeBitmap(image, ImageView.ScaleType.CENTER_CROP);
		}
	}

	private void updateBackground(AlbumArtLoader2.ImageType type, Bitmap image) {
		// The background changes at once, without the crossfade used for the main image.
		bottomBackgroundView.setImageBitmap(image);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The listener is added first and then fed the current station, state and song, so the
		// views match state that existed before registration. It is removed in onDestroyView().
		radioPlayer.addListener(playbackListener);
		playbackListener.onStationChanged(radioPlayer.getStation());
		playbackListener.onPlaybackStateChanged(radioPlayer.getPlaybackState());
		playbackListener.onSongChanged(radioPlayer.getCurrentSong());

		// TextView marquee scrolling runs only while the view is selected, so a marquee-configured
		// artist line needs this.
		artistTextView.setSelected(true);

		playbackButton.setListener(new PlaybackButton.PlaybackListener() {
			@Override public void play() {
				// Play and stop go straight to the controller, and stop calls shutdown rather than
				// pausing.
				radioPlayer.playStation();
			}

			@Override public void stop() {
				radioPlayer.shutdown();
			}
		});

		ViewUtils.tintSeekBar(volumeSeekBar, R.color.player_control_border);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the listener stops playback events from reaching views that have been torn
		// down.
		radioPlayer.removeListener(playbackListener);
		getContext().getContentResolver().unregisterContentObserver(volumeObserver);
	}

	@Override
	public void onResume() {
		super.onResume();

		final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		// The slider range is the device's STREAM_MUSIC maximum, so one step equals one volume
		// step. For example, a max of 15 and a current volume of 7 puts the thumb at 7 of 15.
		volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Set on every onResume(), which replaces the previous listener.
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A flags value of 0 requests no system volume UI or sound. fromUser is not
				// checked, so setProgress calls from VolumeObserver also land here with the value
				// just read.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});
	}

	private class PlaybackListener implements RadioController.RadioListener {
		@Override
		public void onStationChanged(Station station) {
			// Events can arrive while no view exists, and then the method returns without touching
			// the view.
			if (getView() == null) return;

			// With no station, the whole screen is hidden.
			if (station == null) getView().setVisibility(View.GONE);
			else getView().setVisibility(View.VISIBLE);
		}

		@Override
		public void onPlaybackStateChanged(PlaybackService.PlaybackState state) {
			// NONE, STOPPED and BUFFERING show the station image and clear both text lines.
			// PLAYING and PAUSED switch both loaders to album art. A state matching no case loads
			// nothing.
			switch (state) {
				case NONE:
				case STOPPED:
				case BUFFERING:
					imageLoader.loadStation();
					backgroundImageLoader.loadStation();
					ViewUtils.setTextAnimated(titleTextView, null);
					ViewUtils.setTextAnimated(artistTextView, null);
					break;
				case PLAYING:
				case PAUSED:
					imageLoader.loadAlbumArtLarge();
					backgroundImageLoader.loadAlbumArtThumbnail();
			}

			// The button always takes the new state, whichever branch ran.
			playbackButton.setPlaybackStatus(state);
		}

		@Override
		public void onSongChanged(Song song) {
			// Artwork reloads on a song change only while PLAYING or BUFFERING. A song change
			// during BUFFERING therefore loads album art, whereas a state change to BUFFERING
			// loads the station image.
			if (radioPlayer.getPlaybackState() == PlaybackService.PlaybackState.PLAYING ||
					radioPlayer.getPlaybackState() == PlaybackService.PlaybackState.BUFFERING) {
				imageLoader.loadAlbumArtLarge();
				backgroundImageLoader.loadAlbumArtThumbnail();
			}

			// Text is updated in every state, and a null song clears both lines. The artist is
			// upper-cased, so "Some Band" shows as "SOME BAND".
			ViewUtils.setTextAnimated(titleTextView, song == null ? null : song.title);
			ViewUtils.setTextAnimated(artistTextView, song == null || song.artist == null
					? null : song.artist.toUpperCase());
		}

		@Override
		public void onNetworkError() {
			errorDialog.show(getContext());
		}
	}

	// Keeps the volume bar in sync when the system volume changes elsewhere.
	public class VolumeObserver extends ContentObserver {

		public VolumeObserver() {
			// new Handler() binds to the looper of the thread that creates the fragment. That is
			// normally the main thread, which lets onChange touch the seek bar.
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Returning false declares that this observer does not want notifications it caused
			// itself.
			return false;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Any change under Settings.System triggers this, volume or not, so it re-reads the
			// current music volume instead of inspecting the change.
			AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	/**
	 * The annotation has no id, and StationFragment_ViewBinding wires this to the share button's
	 * click.
	 */
	@OnClick protected void onShareButtonClick() {
		final Song song = radioPlayer.getCurrentSong();
		final String shareText;

		// file stays null unless the JPEG write completes, and that decides between an image share
		// and a text-only share.
		File file = null;

		if (song != null) {
			// Uses the artist alone when the title is empty, the title alone when the artist is;
			// otherwise it uses the artist and title on two lines.
			shareText = TextUtils.isEmpty(song.title) ? song.artist : TextUtils.isEmpty(song.artist) ? song.title : song.artist + "\n" + song.title;
		} else {
			shareText = radioPlayer.getStation().name;
		}

		Drawable drawable = imageView.getImageDrawable();
		if (drawable != null) {
			try {
				Bitmap image = BitmapUtils.toBitmap(drawable);
				File imageFile = new File(CacheFiles.getImageDirPath(getContext(), "image.jpg"));
				// try-with-resources closes the stream even if compress or flush throws. The image
				// is saved as a quality 80 JPEG.
				try (FileOutputStream stream = new FileOutputStream(imageFile)) {
					image.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					stream.flush();
				}
				file = imageFile;

			} catch (Exception e) {
				Log.e("STATION", "Couldn't create a share image file", e);
			}
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);

		if (file != null) {
			intent.setType("image/jpeg");
			// The file goes out as a URI from CacheFiles.getFileUri, and the read-permission flag
			// lets the receiving app open it.
			intent.putExtra(Intent.EXTRA_STREAM, CacheFiles.getFileUri(getContext(), file));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}

		// The text is sent in both cases, and alongside the image when there is one.
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
	}
}
