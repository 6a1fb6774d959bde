/*
 * Runs the main screen: a navigation drawer, a toolbar and one content container whose fragment is
 * picked from the drawer menu. onCreate wires the toolbar, the drawer toggle and the menu
 * listener. On a fresh start it shows the stations screen; after recreation it finds the existing
 * fragments again by their class-name tags. Choosing a station pushes a StationFragment onto the
 * back stack above the chooser. Each back-stack change runs setDrawerState, which locks the drawer
 * away from the root screen and animates the toggle icon between hamburger and arrow.
 */
package com.lorlara.app;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import javax.inject.Inject;

import butterknife.BindView;

import com.lorlara.di.component.ActivityInjector;
import com.lorlara.domain.Station;
import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.prefs.AnimatorEndAdapter;
import com.lorlara.prefs.PrefStorage;
import com.lorlara.prefs.ViewUtils;
import com.lorlara.radio.PlaybackService;
import com.prostreaming.hungjuryent.R;

/**
 * Implementing StationSelectListener is what lets StationChooserFragment cast its host context in
 * onAttach.
 */
public class MainActivity extends BaseActivity implements StationChooserFragment.StationSelectListener {
	@BindView(R.id.main_drawer_layout) protected DrawerLayout drawerLayout;
	@BindView(R.id.main_navigation) protected NavigationView navigationView;
	@BindView(R.id.main_status_bar_background) protected View statusBarBackground;
	@BindView(R.id.main_toolbar) protected Toolbar toolbar;

	@Inject protected PrefStorage preferences;
	@Inject protected AlbumArtLoader2 imageLoader;

	/**
	 * Whether the back stack was empty at the last drawer update; setDrawerState compares against
	 * it to skip repeat work. It starts false.
	 */
	private boolean atRootScreen;
	/**
	 * The toggle animation in flight, or null; setDrawerState cancels it before starting another,
	 * so one animator at a time drives the icon.
	 */
	private ValueAnimator drawerAnimator;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Cached fragment instances, made lazily by the getters below or refilled by tag in onCreate,
	 * so replace and hide act on the same objects the FragmentManager holds.
	 */
	private StationChooserFragment stationChooserFragment;
	private StationFragment stationFragment;
	private LastPlayedFragment lastPlayedFragment;
	private ContactFragment contactFragment;

	public static Intent createIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}

	@Override protected void injectDependencies(ActivityInjector injector) {
		injector.inject(this);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before any view setup, so a changed app version clears the image cache before
		// anything loads art.
		checkAppVersion();

		// On KitKat only, the spare background view is given the status bar height and shown.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			statusBarBackground.getLayoutParams().height = ViewUtils.getStatusBarHeight(this);
			statusBarBackground.setVisibility(View.VISIBLE);
		}
		// The toolbar is padded down by the status bar height reported by ViewUtils.
		toolbar.setPadding(0, ViewUtils.getStatusBarHeight(this), 0, 0);
		// setDrawerState morphs this icon between its two shapes through the toggle.
		toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.string.drawer_open, R.string.drawer_close);
		// While the drawer indicator is disabled (any pushed screen), toolbar navigation clicks
		// come here and act as Back.
		drawerToggle.setToolbarNavigationClickListener(this::onToggleClick);
		drawerLayout.addDrawerListener(drawerToggle);

		// A null tint list leaves menu icons in their own colours.
		navigationView.setItemIconTintList(null);
		navigationView.setNavigationItemSelectedListener(new NavigationListener());
		// The stations item reads as a list title for multi-station radios and as a player title
		// otherwise, matching what showFragment opens for it.
		navigationView.getMenu().findItem(R.id.menu_item_stations).setTitle(
				radioManager.getRadio().isMultiStation() ?
				R.string.menu_list_item_multi_station :
				R.string.menu_list_item_player);

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.addOnBackStackChangedListener(this::onBackStackChanged);

		// After recreation the FragmentManager has already re-added its fragments, so the fields
		// are refilled by tag rather than making duplicates; tags never added stay null and are
		// created on demand.
		if (savedInstanceState == null) {
			showFragment(R.id.menu_item_stations);
		} else {
			stationChooserFragment = (StationChooserFragment) fragmentManager
					.findFragmentByTag(StationChooserFragment.class.getName());
			stationFragment = (StationFragment) fragmentManager
					.findFragmentByTag(StationFragment.class.getName());
			lastPlayedFragment = (LastPlayedFragment) fragmentManager
					.findFragmentByTag(LastPlayedFragment.class.getName());
			contactFragment = (ContactFragment) fragmentManager
					.findFragmentByTag(ContactFragment.class.getName());
		}
	}

	private void onToggleClick(View view) {
		onBackPressed();
	}

	@Override protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// forceToggle makes this first call apply even when nothing seems changed: after a restore
		// with one pushed screen, isRoot and atRootScreen are both false and the call would
		// otherwise return early.
		setDrawerState(false, true);
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle is told of configuration changes so its icon stays in step.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes Home only while the hamburger shows; otherwise Home pops the back
		// stack, and an empty stack (popBackStackImmediate returns false) falls through to super.
		if (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == android.R.id.home && getSupportFragmentManager().popBackStackImmediate()) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onBackPressed() {
		// Back closes an open drawer first and navigates only when it is closed.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

	@Override protected int getLayoutResId() {
		return R.layout.activity_main;
	}

	@Override protected void onPostResume() {
		super.onPostResume();
		// On resume, a station that is chosen but idle (NONE or STOPPED) starts playing, unless
		// the avoid_auto_play boolean resource is set.
		if (radioManager.getStation() != null &&
				(radioManager.getPlaybackState() == PlaybackService.PlaybackState.NONE ||
						radioManager.getPlaybackState() == PlaybackService.PlaybackState.STOPPED) &&
				!getResources().getBoolean(R.bool.avoid_auto_play)) {
			radioManager.playStation();
		}
	}

	private void onBackStackChanged() {
		setDrawerState(true, false);
	}

	/**
	 * Example: selecting a station takes the back stack from 0 to 1 entry, so isRoot is false, the
	 * drawer locks closed and the icon animates 0 to 1 toward the arrow, with the indicator
	 * disabled once it ends. Popping takes it back to 0: the indicator is enabled first, then the
	 * icon animates 1 to 0.
	 */
	private void setDrawerState(boolean animate, boolean forceToggle) {
		boolean isRoot = getSupportFragmentManager().getBackStackEntryCount() == 0;
		if (atRootScreen == isRoot && !forceToggle) return;

		atRootScreen = isRoot;
		drawerLayout.setDrawerLockMode(isRoot ?
				DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// Cancelling here fires an arrow animator's cancel callback, which disables the indicator;
		// that runs before the root branch below re-enables it, so the new state wins.
		if (drawerAnimator != null) {
			drawerAnimator.cancel();
			drawerAnimator = null;
		}

		if (animate) {
			if (isRoot) {
				drawerToggle.setDrawerIndicatorEnabled(true);
				drawerToggle.syncState();
				drawerAnimator = ValueAnimator.ofFloat(1f, 0f);
			} else {
				drawerAnimator = ValueAnimator.ofFloat(0f, 1f);
				drawerAnimator
						.addListener(new AnimatorEndAdapter() {
							// The indicator is disabled only after the icon reaches the arrow, so
							// the toggle keeps drawing it during the animation.
							@Override public void onAnimationEnd(Animator animator) {
								drawerToggle.setDrawerIndicatorEnabled(false);
								drawerToggle.syncState();
							}

							// A cancelled arrow animation still leaves the indicator disabled, as
							// if it had finished.
							@Override public void onAnimationCancel(Animator animator) {
								drawerToggle.setDrawerIndicatorEnabled(false);
								drawerToggle.syncState();
							}
						});
			}
			drawerAnimator.setDuration(getResources()
					.getInteger(android.R.integer.config_mediumAnimTime));
			drawerAnimator.addUpdateListener(this::onDrawerAnimation);
			drawerAnimator.start();
		} else {
			// Without animation the indicator jumps straight to the state that matches the root
			// check.
			drawerToggle.setDrawerIndicatorEnabled(isRoot);
			drawerToggle.syncState();
		}
	}

	/**
	 * The drawer view is passed as null; only the 0 to 1 offset matters here, and it sets how far
	 * the icon has turned from hamburger toward arrow.
	 */
	private void onDrawerAnimation(ValueAnimator animation) {
		float value = (float) animation.getAnimatedValue();
		drawerToggle.onDrawerSlide(null, value);
	}

	private class NavigationListener implements NavigationView.OnNavigationItemSelectedListener {
		/**
		 * Returning true marks the tapped item as selected; unknown ids return false and leave the
		 * selection as it was.
		 */
		@Override public boolean onNavigationItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.menu_item_contact:
				case R.id.menu_item_last_played:
				case R.id.menu_item_stations:
					showFragment(item.getItemId());
					return true;
				case R.id.menu_item_quit:
					quit();
					return true;
				default:
					return false;
			}
		}
	}

	/**
	 * Stores the version as "name-code". Example: stored "1.0-5", current "1.1-6": the strings
	 * differ, so the new one is saved and the image cache is cleared. On first run the stored
	 * value is null, which also counts as a change.
	 */
	private void checkAppVersion() {
		String currentVersion = getAppVersion();
		if (currentVersion == null) {
			return;
		}
		String lastRunVersion = preferences.get("run_app_version", String.class, null);
		if (!currentVersion.equals(lastRunVersion)) {
			preferences.put("run_app_version", currentVersion);
			imageLoader.clearCache();
		}
	}

	/**
	 * Returns null on any lookup failure, which makes checkAppVersion skip its check.
	 */
	private String getAppVersion() {
		String currentVersion;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			currentVersion = packageInfo.versionName + "-" + packageInfo.versionCode;
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error loading app package info ");
			currentVersion = null;
		}
		return currentVersion;
	}

	/**
	 * Drawer picks use replace with no back-stack entry, so switching sections never piles up
	 * screens. Each fragment is tagged by its class name, which is how onCreate finds it after
	 * recreation.
	 */
	private void showFragment(int itemId) {
		BaseFragment fragment;
		switch (itemId) {
			case R.id.menu_item_last_played:
				fragment = getLastPlayedFragment();
				break;
			case R.id.menu_item_contact:
				fragment = getContactFragment();
				break;
			case R.id.menu_item_stations:
				if (radioManager.getRadio().isMultiStation()) {
					fragment = getStationChooser();
				} else {
					fragment = getStationFragment();
				}
				break;
			default:
				return;
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content_container, fragment, fragment.getClass().getName())
				.commit();
		navigationView.setCheckedItem(itemId);
		drawerLayout.closeDrawers();
	}

	private StationChooserFragment getStationChooser() {
		if (stationChooserFragment == null) {
			stationChooserFragment = StationChooserFragment.newInstance();
		}
		return stationChooserFragment;
	}

	private StationFragment getStationFragment() {
		if (stationFragment == null) {
			stationFragment = StationFragment.newInstance();
		}
		return stationFragment;
	}

	private LastPlayedFragment getLastPlayedFragment() {
		if (lastPlayedFragment == null) {
			lastPlayedFragment = LastPlayedFragment.newInstance();
		}
		return lastPlayedFragment;
	}

	private ContactFragment getContactFragment() {
		if (contactFragment == null) {
			contactFragment = ContactFragment.newInstance();
		}
		return contactFragment;
	}

	private void quit() {
		radioManager.shutdown();
		finish();
	}

	/**
	 * Sets and starts the station, then adds the StationFragment over the chooser and hides the
	 * chooser instead of replacing it, so the list keeps its state. The back-stack entry lets Back
	 * undo this with the reverse slide, and its change runs setDrawerState.
	 */
	@Override public void onStationSelected(Station station) {
		radioManager.setStation(station);
		radioManager.playStation();

		StationFragment fragment = getStationFragment();
		getSupportFragmentManager().beginTransaction()
				.addToBackStack(null)
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
				.add(R.id.main_content_container, fragment, fragment.getClass().getName())
				.hide(getStationChooser())
				.commit();

	}
}
