/*
 * Lists the current radio's stations and reports a tapped station to the host activity through
 * StationSelectListener. The adapter reads the list from the RadioController on every count and
 * bind instead of copying it. Each row is built with its own image loader from the provider and is
 * reset when recycled.
 */
package com.lorlara.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;
import javax.inject.Provider;

import butterknife.BindView;

import com.lorlara.app.widget.StationListRow;
import com.lorlara.di.component.ActivityInjector;
import com.lorlara.domain.Station;
import com.lorlara.network.AlbumArtLoader2;
import com.lorlara.prefs.ViewUtils;
import com.lorlara.radio.RadioController;
import com.prostreaming.hungjuryent.R;

public class StationChooserFragment extends BaseFragment {
	@BindView(R.id.station_chooser_recycler_view) protected RecyclerView recyclerView;

	@Inject protected RadioController playbackManager;
	@Inject protected Provider<AlbumArtLoader2> imageLoaderProvider;

	private StationSelectListener listener;

	public static StationChooserFragment newInstance() {
		return new StationChooserFragment();
	}

	@Override protected void injectDependencies(ActivityInjector injector) {
		injector.inject(this);
	}

	@Override public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// If the host does not implement the interface, the cast fails, the error is logged
			// and listener stays null.
			listener = (StationSelectListener) context;
		} catch (ClassCastException cause) {
			Log.e("STATION_CHOOSER", context.getClass() + " must implement " +
					StationSelectListener.class, cause);
		}
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Top padding equals status bar height plus action bar size, so the first row starts below
		// the toolbar.
		recyclerView.setPadding(0, ViewUtils.getStatusBarHeight(getContext()) +
				ViewUtils.getActionBarSize(getContext()), 0, 0);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(new StationAdapter());
	}

	@Override protected int getTitleResId() {
		return R.string.station_selection_title;
	}

	@Override protected int getLayoutResId() {
		return R.layout.fragment_station_chooser;
	}

	public interface StationSelectListener {
		void onStationSelected(Station station);
	}

	private class StationAdapter extends RecyclerView.Adapter<StationViewHolder> {
		@Override public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createStationView(parent, viewType);
		}

		public StationViewHolder createStationView(ViewGroup parent, int viewType) {
			StationListRow root = new StationListRow(parent.getContext());
			// Each row asks the provider for its own loader instead of sharing one.
			root.setImageLoader(imageLoaderProvider.get());
			return new StationViewHolder(root);
		}

		@Override public void onBindViewHolder(StationViewHolder holder, int position) {
			bindStation(holder, position);
		}

		public void bindStation(StationViewHolder holder, int adapterPosition) {
			StationListRow row = (StationListRow) holder.itemView;
			Station station = playbackManager.getRadio().stations.get(adapterPosition);
			// Each bind replaces the row's click listener, so a recycled row reports the station
			// now at its position.
			row.setOnSurfaceClickListener((view) -> onStationClicked(station, view));
			row.setImage(station);
			row.setText(station.name);
		}

		private void onStationClicked(Station station, View v) {
			listener.onStationSelected(station);
		}

		@Override public int getItemCount() {
			return playbackManager.getRadio().stations.size();
		}

		@Override public void onViewRecycled(StationViewHolder holder) {
			// Clearing the row lets it be bound to another station without keeping the old
			// content.
			super.onViewRecycled(holder);
			((StationListRow) holder.itemView).reset();
		}
	}

	private static class StationViewHolder extends RecyclerView.ViewHolder {
		public StationViewHolder(View itemView) {
			super(itemView);
		}
	}
}
