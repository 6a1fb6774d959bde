/*
 * Base for fragments whose onCreate injects dependencies through the application's
 * ActivityInjector. onCreateView inflates the subclass layout and binds its views with
 * ButterKnife. On resume, and when the fragment is shown again, the activity's action bar title is
 * taken from the subclass.
 */
package com.lorlara.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.lorlara.di.component.ActivityInjector;

public abstract class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActivity() must be non-null here and its application must be a RadioApplication, or
		// the cast fails.
		injectDependencies(((RadioApplication) getActivity().getApplication()).getActivityInjector());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutResId(), container, false);
		ButterKnife.bind(this, root);

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateActionBar();
	}

	@Override
	public void onHiddenChanged(boolean visible) {
		super.onHiddenChanged(visible);

		// The framework passes true when the fragment is being hidden, so the title is refreshed
		// only when it becomes shown.
		if (!visible) updateActionBar();
	}

	private void updateActionBar() {
		final ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		if (actionBar == null) return;

		// A title resource id wins. The string is used only when the id is 0, and a null or empty
		// string leaves the current title as it was.
		if (getTitleResId() != 0) {
			actionBar.setTitle(getTitleResId());
		} else {
			final String title = getTitleString();
			if (!TextUtils.isEmpty(title)) actionBar.setTitle(title);
		}
	}

	protected abstract void injectDependencies(ActivityInjector injector);

	protected abstract int getLayoutResId();
	protected int getTitleResId() { return 0; }
	protected String getTitleString() { return null; }
}
