/*
 * Lists the songs recently played on the selected station, reloads the list on pull-to-refresh and
 * on each resume, and opens a link for a song the user picks. onResume reads the RadioController's
 * station: with none it shows a message; with a new one it drops the old list. For any station it
 * calls fetchLastPlayed, which enqueues a request whose LastPlayedCallback leads to showLastPlayed
 * or showError. Picking a song runs fetchSongUrl, which shows a progress dialog until
 * FetchSongCallback opens the returned URL or shows an alert. onPause cancels and forgets both
 * pending calls.
 */
package com.lorlara.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.lorlara.di.component.ActivityInjector;
import com.lorlara.domain.LastPlayedSong;
import com.lorlara.domain.Song;
import com.lorlara.domain.Station;
import com.lorlara.domain.amazon.FetchSongResponse;
import com.lorlara.network.ActivityAwareCallback;
import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.network.artwork.AmazonApi;
import com.lorlara.network.artwork.NetworkApi;
import com.lorlara.prefs.RecyclerScrollHelper;
import com.lorlara.prefs.ViewUtils;
import com.lorlara.radio.RadioController;
import com.prostreaming.hungjuryent.R;

import java.util.List;

import javax.inject.Provider;

import retrofit2.Call;

public class LastPlayedFragment extends BaseFragment {
  private static final String LAST_PLAYED_TAG = "LAST_PLAYED";

  @BindView(R.id.last_played_swipe_refresh)
  protected SwipeRefreshLayout swipeRefreshLayout;

  @BindView(R.id.last_played_recycler_view)
  protected RecyclerView recyclerView;

  @BindView(R.id.last_played_progress_bar_container)
  protected ViewGroup progressBarContainer;

  @BindView(R.id.last_played_progress_bar)
  protected ProgressBar progressBar;

  @BindView(R.id.last_played_no_station_text_view)
  protected TextView noStationTextView;

  protected RadioController radioManager;

  protected NetworkApi networkApi;

  protected AmazonApi songSearchApi;

  protected Provider<AlbumArtLoader2> imageLoaderProvider;

  /**
   * Last station seen by onResume, compared by reference to tell whether the station changed.
   */
  private Station currentStation;

  /**
   * Most recent list request; cancelled before a new one starts and in onPause.
   */
  private Call<List<LastPlayedSong>> lastPlayedCall;
  /**
   * Non-null only while a song lookup is pending; both callbacks and onPause set it back to null.
   */
  private Call<FetchSongResponse> fetchSongCall;

  /**
   * Null means no list is shown yet, and fetchLastPlayed uses that to choose the full progress bar
   * over the swipe spinner.
   */
  private SongAdapter songAdapter;
  private ProgressDialog progressDialog;

  public static LastPlayedFragment newInstance() {
    return new LastPlayedFragment();
  }

  @Override
  protected void injectDependencies(ActivityInjector activityInjector) {
    activityInjector.inject(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    int statusBarHeight = ViewUtils.getStatusBarHeight(getContext());
    int actionBarHeight = ViewUtils.getActionBarSize(getContext());
    int topPadding = statusBarHeight + actionBarHeight;
    Resources resources = getResources();

    // The refresh spinner starts just under the action bar and comes to rest below the status bar,
    // the action bar and an extra offset taken from resources.
    swipeRefreshLayout.setProgressViewOffset(
        true,
        actionBarHeight,
        statusBarHeight
                + actionBarHeight
                + resources.getDimensionPixelOffset(R.dimen.swipe_refresh_view_end_offset)
    );
    swipeRefreshLayout.setOnRefreshListener(this::fetchLastPlayed);

    recyclerView.setPadding(0, topPadding, 0, 0);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    progressBarContainer.setPadding(0, topPadding, 0, 0);
    ViewUtils.tintProgressBar(progressBar, R.color.gray_text);

    ((ViewGroup.MarginLayoutParams) noStationTextView.getLayoutParams()).topMargin = topPadding;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Reattaches an adapter kept in the field while the view was rebuilt, so the new RecyclerView
    // shows the old list without a reload.
    if (songAdapter != null) {
      recyclerView.setAdapter(songAdapter);
    }

    // Clears both loading indicators on the fresh view; onResume's fetch turns one of them back
    // on.
    swipeRefreshLayout.setRefreshing(false);
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onResume() {
    super.onResume();

    Station station = radioManager.getStation();

    // With no station, the list is dropped and nested scrolling is turned off, so there is nothing
    // to pull and refresh.
    if (station == null) {
      noStationTextView.setVisibility(View.VISIBLE);

      songAdapter = null;
      recyclerView.setAdapter(null);

      swipeRefreshLayout.setNestedScrollingEnabled(false);
    } else {
      noStationTextView.setVisibility(View.GONE);

      // If a new station is selected, drop the old listing.
      if (station != currentStation) {
        currentStation = station;
        songAdapter = null;
        recyclerView.setAdapter(null);
      }

      // Refetches every time onResume() runs, even for the same station.
      fetchLastPlayed();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Cancelling here keeps a response from arriving after the screen has been paused.
    if (lastPlayedCall != null) {
      lastPlayedCall.cancel();
      lastPlayedCall = null;
    }

    // Only fetchSongUrl shows the progress dialog, so the dialog is dismissed only when a lookup
    // was pending.
    if (fetchSongCall != null) {
      fetchSongCall.cancel();
      fetchSongCall = null;
      dismissProgressDialog();
    }
  }

  private void showProgressDialog() {
    // Dismissing first keeps at most one dialog alive and referenced.
    dismissProgressDialog();
    // Indeterminate and not cancelable, so it stays until a callback or onPause() dismisses it.
    progressDialog = ProgressDialog.show(
            getContext(),
            null,
            getString(R.string.progress_fetching_song),
            true,
            false
    );
    progressDialog.show();
  }

  private void dismissProgressDialog() {
    // Returns at once when no dialog is held, so callers may call this more than once.
    if (progressDialog == null) {
      return;
    }

    progressDialog.dismiss();
    progressDialog = null;
  }

  private void fetchLastPlayed() {
    // Cancelling the earlier request lets only the newest response update the list.
    if (lastPlayedCall != null) {
      lastPlayedCall.cancel();
      lastPlayedCall = null;
    }

    // The first load shows the centred progress bar; later loads show the swipe spinner, which is
    // posted so it is set on a later turn of the main thread.
    if (songAdapter == null) {
      progressBar.setVisibility(View.VISIBLE);
    } else {
      swipeRefreshLayout.post(this::showRefreshing);
    }

    // Kept off until showLastPlayed turns it back on; showError leaves it off.
    swipeRefreshLayout.setNestedScrollingEnabled(false);

    // Assumes a selected station: calling getStation() here would fail on null, and onResume calls
    // this only after checking.
    lastPlayedCall = networkApi.getLastPlayedSongs(radioManager.getStation().lastPlayedUrl);
    lastPlayedCall.enqueue(new LastPlayedCallback(this));
  }

  private void showRefreshing() {
    swipeRefreshLayout.setRefreshing(true);
  }

  private void showLastPlayed(List<LastPlayedSong> songs) {
    progressBar.setVisibility(View.GONE);
    swipeRefreshLayout.setRefreshing(false);
    swipeRefreshLayout.setNestedScrollingEnabled(true);

    // First result: a new adapter whose click handler is fetchSongUrl, scrolled to the top.
    if (songAdapter == null) {
      songAdapter = new SongAdapter(imageLoaderProvider, this::fetchSongUrl);
      songAdapter.setSongs(songs);

      recyclerView.setAdapter(songAdapter);
      recyclerView.scrollToPosition(0);
    } else {
      // The offset is read before the songs are replaced. A list already at the top (offset 0)
      // moves smoothly to the new first row after the next layout, and a list the user has
      // scrolled down keeps its place.
      boolean shouldScroll = (RecyclerScrollHelper.getScrollOffset(recyclerView) == 0);
      songAdapter.setSongs(songs);

      if (shouldScroll) {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the scroll happens once
                    // per refresh.
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    recyclerView.smoothScrollToPosition(0);
                  }
                }
        );
      }
    }
  }

  private void showError(Throwable t) {
    Log.e(LAST_PLAYED_TAG, "Couldn't fetch last played songs", t);

    progressBar.setVisibility(View.GONE);
    swipeRefreshLayout.setRefreshing(false);

    // Retry runs fetchLastPlayed again, and Cancel just closes the dialog.
    new AlertDialog.Builder(getContext())
            .setCancelable(true)
            .setTitle(R.string.alert_error_network_title)
            .setMessage(R.string.alert_error_network_message)
            .setPositiveButton(R.string.common_retry, this::onRetryClicked)
            .setNegativeButton(android.R.string.cancel, null)
            .create().show();
  }

  private void onRetryClicked(DialogInterface dialog, int which) {
    fetchLastPlayed();
  }

  /**
   * Shown when the song lookup succeeds but returns no URL.
   */
  private void showNotFoundAlert() {
    new AlertDialog.Builder(getContext())
            .setCancelable(true)
            .setTitle(R.string.last_played_track_not_found_alert_title)
            .setMessage(R.string.last_played_track_not_found_alert_message)
            .setNeutralButton(android.R.string.ok, null)
            .create().show();
  }

  private void fetchSongUrl(Song song) {
    // A null or empty artist makes the search use the title alone.
    if (TextUtils.isEmpty(song.artist)) {
      fetchSongCall = songSearchApi.fetchSongByTitle(song.title);
    } else {
      fetchSongCall = songSearchApi.fetchSong(song.artist, song.title);
    }

    fetchSongCall.enqueue(new FetchSongCallback(this));
    // The dialog is not cancelable, so it blocks the screen until a callback or onPause dismisses
    // it.
    showProgressDialog();
  }


  /**
   * Receives the song-lookup result through ActivityAwareCallback, which hands over the fragment.
   * Each branch first dismisses the dialog and clears fetchSongCall.
   */
  private static class FetchSongCallback extends ActivityAwareCallback<LastPlayedFragment, FetchSongResponse> {
    public FetchSongCallback(LastPlayedFragment fragment) {
      super(fragment);
    }

    @Override
    protected void onSuccess(LastPlayedFragment fragment, FetchSongResponse response) {
      fragment.dismissProgressDialog();
      fragment.fetchSongCall = null;

      String url = response.getUrl();
      // An empty or null URL shows the not-found alert; otherwise ACTION_VIEW opens the URL.
      if (TextUtils.isEmpty(url)) {
        fragment.showNotFoundAlert();
      } else {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      }
    }

    @Override
    protected void onError(LastPlayedFragment fragment, Throwable t) {
      fragment.dismissProgressDialog();
      fragment.fetchSongCall = null;

      // Unlike showError, this error dialog has only an OK button and no retry.
      new AlertDialog.Builder(fragment.getContext())
              .setCancelable(true)
              .setTitle(R.string.alert_error_network_title)
              .setMessage(R.string.alert_error_network_message)
              .setNeutralButton(android.R.string.ok, null)
              .create().show();
    }
  }


  /**
   * Hands the list response to showLastPlayed and any failure to showError.
   */
  private static class LastPlayedCallback extends ActivityAwareCallback<LastPlayedFragment, List<LastPlayedSong>> {
    public LastPlayedCallback(LastPlayedFragment fragment) {
      super(fragment);
    }

    @Override
    protected void onSuccess(LastPlayedFragment fragment, List<LastPlayedSong> data) {
      fragment.showLastPlayed(data);
    }

    @Override
    protected void onError(LastPlayedFragment fragment, Throwable t) {
      fragment.showError(t);
    }
  }

  /**
   * Layout and title resources that BaseFragment uses for this screen.
   */
  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_last_played;
  }

  @Override
  protected int getTitleResId() {
    return R.string.last_played_title;
  }
}
