package com.lorlara.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.lorlara.di.component.ActivityInjector;

/**
 * Common fragment base: dependency injection through the application, layout inflation with view
 * binding, and action bar titles.
 */
public abstract class BaseFragment extends android.support.v4.app.f {

	@Override
	public void f(Bundle savedInstanceState) {
		super.f(savedInstanceState);

		// The application must be a RadioApplication, or this cast throws.
		injectDependencies(((RadioApplication) g().getApplication()).getActivityInjector());
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching root to the container.
		View root = inflater.inflate(getLayoutResId(), container, false);
		ButterKnife.bind(this, root);

		return root;
	}

	@Override
	public void o() {
		super.o();
		updateActionBar();
	}

	@Override
	public void a(boolean visible) {
		super.a(visible);

		if (!visible) updateActionBar();
	}

	private void updateActionBar() {
		// The host activity must be a BaseActivity, or this cast throws.
		final android.support.v7.app.a_2 actionBar = ((BaseActivity) g()).g();
		if (actionBar == null) return;

		// A resource title wins. A string title is used only when the resource id is 0 and the
		// string is non-empty; otherwise the title is left unchanged.
		if (getTitleResId() != 0) {
			actionBar.a(getTitleResId());
		} else {
			final String title = getTitleString();
			if (!TextUtils.isEmpty(title)) actionBar.a(title);
		}
	}

	protected abstract void injectDependencies(ActivityInjector injector);

	protected abstract int getLayoutResId();
	protected int getTitleResId() { return 0; }
	protected String getTitleString() { return null; }
}
