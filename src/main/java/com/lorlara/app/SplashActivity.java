/*
 * Shows a splash while the radio configuration is fetched from the URL in resources, then opens
 * MainActivity. onCreate records the start time, schedules the progress bar for one second later
 * and starts the request. Success stores the radio and opens the main screen no sooner than one
 * second after start. Failure shows a dialog offering retry or exit. The one handler carries both
 * delayed tasks, so onDestroy can drop them together.
 */
package com.lorlara.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import javax.inject.Inject;

import butterknife.BindView;

import com.lorlara.di.component.ActivityInjector;
import com.lorlara.domain.Radio;
import com.lorlara.network.ActivityAwareCallback;
import com.lorlara.network.artwork.NetworkApi;
import com.lorlara.prefs.ViewUtils;
import com.prostreaming.hungjuryent.R;

public class SplashActivity extends BaseActivity {
	@BindView(R.id.splash_progress_bar) protected ProgressBar progressBar;

	@Inject protected NetworkApi radioService;

	private final Handler handler = new Handler();
	private long startTime;

	@Override protected boolean shouldRequireRadio() {
		return false;
	}

	@Override protected void injectDependencies(ActivityInjector injector) {
		injector.inject(this);
	}

	@Override protected int getLayoutResId() {
		return R.layout.activity_splash;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startTime = System.currentTimeMillis();
		ViewUtils.tintProgressBar(progressBar, R.color.splash_progress);
		// The progress bar appears only if loading takes longer than 1000 ms.
		handler.postDelayed(this::showProgress, 1000);
		fetchRadioConfig();
	}

	@Override protected void onDestroy() {
		// A splash left during its hold opens no main screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void fetchRadioConfig() {
		radioService.getRadio(getString(R.string.radio_configuration_url))
				.enqueue(new RadioCallback(this));
	}

	private void onRadioLoaded(Radio radio) {
		radioManager.setRadio(radio);
		// Example: a load after 300 ms waits another 700 ms; a load after 1500 ms opens the main
		// screen at once.
		long duration = System.currentTimeMillis() - startTime;
		if (duration < 1000) {
			handler.postDelayed(this::openMain, 1000 - duration);
		} else {
			openMain();
		}
	}

	private void onRadioError(Throwable error) {
		Log.e("SPLASH", "Couldn't fetch the Radio", error);
		// Cancel, back or an outside tap all finish the activity; only Retry sends the request
		// again.
		new AlertDialog.Builder(this)
				.setCancelable(true)
				.setTitle(R.string.alert_error_network_title)
				.setMessage(R.string.alert_error_network_message)
				.setPositiveButton(R.string.common_retry, this::onRetry)
				.setNegativeButton(android.R.string.cancel, this::onExitClick)
				.setOnCancelListener(this::onCancelled)
				.create().show();
	}

	private void onRetry(DialogInterface d, int i) {
		fetchRadioConfig();
	}

	private void onExitClick(DialogInterface dialogInterface, int button) {
		finish();
	}

	private void onCancelled(DialogInterface di) {
		finish();
	}

	private void openMain() {
		startActivity(MainActivity.createIntent(this));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/**
	 * Static, so it holds no implicit reference to the activity; the base class passes the
	 * activity to each result method.
	 */
	private static class RadioCallback extends ActivityAwareCallback<SplashActivity, Radio> {
		public RadioCallback(SplashActivity activity) {
			super(activity);
		}

		@Override protected void onSuccess(SplashActivity activity, Radio radio) {
			activity.onRadioLoaded(radio);
		}

		@Override protected void onError(SplashActivity activity, Throwable error) {
			activity.onRadioError(error);
		}
	}
}
