/*
 * Base for activities whose onCreate injects dependencies from the application's ActivityInjector
 * and then, unless a subclass overrides shouldRequireRadio to return false, throws when the shared
 * RadioController has no radio. Last, it inflates the subclass layout and binds its views with
 * ButterKnife.
 */
package com.lorlara.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.lorlara.di.component.ActivityInjector;
import com.lorlara.radio.RadioController;

public abstract class BaseActivity extends AppCompatActivity {

	protected RadioController radioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the radio check, which reads radioManager.
		injectDependencies(((RadioApplication) getApplication()).getActivityInjector());

		if (shouldRequireRadio() && radioManager.getRadio() == null) {
			throw new RuntimeException("Radio not set");
		}

		// A layout id of 0 skips both setContentView and view binding.
		if (getLayoutResId() != 0) {
			setContentView(getLayoutResId());
			ButterKnife.bind(this);
		}
	}

	protected abstract void injectDependencies(ActivityInjector injector);

	protected abstract int getLayoutResId();

	protected boolean shouldRequireRadio() {
		return true;
	}
}
