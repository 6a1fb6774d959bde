/*
 * RecyclerView adapter that shows LastPlayedSong items as SongListRow views, and each new row gets
 * an image loader from the provider. Binding sets the row's image, title, artist and buy handler.
 * A buy click enables swiping on that row and passes the song to the BuySongListener. Recycled
 * rows are reset, and setSongs swaps the whole list with remove and insert notifications.
 */
package com.lorlara.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lorlara.app.widget.SongListRow;
import com.lorlara.domain.LastPlayedSong;
import com.lorlara.domain.Song;
import com.lorlara.network.AlbumArtLoader2;

import java.util.List;

import javax.inject.Provider;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

	private final Provider<AlbumArtLoader2> imageLoaderProvider;
	private final SongAdapter.BuySongListener listener;
	private List<LastPlayedSong> songs;

	public SongAdapter(Provider<AlbumArtLoader2> imageLoaderProvider, BuySongListener listener) {
		this.imageLoaderProvider = imageLoaderProvider;
		this.listener = listener;
	}

	@Override
	public SongAdapter.SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SongListRow row = new SongListRow(parent.getContext());
		// get() is called once for each created row, so rows share a loader only if the provider
		// returns the same one.
		row.setImageLoader(imageLoaderProvider.get());

		return new SongAdapter.SongViewHolder(row);
	}

	@Override
	public void onBindViewHolder(SongAdapter.SongViewHolder holder, int position) {
		SongListRow row = (SongListRow) holder.itemView;
		LastPlayedSong song = songs.get(position);

		row.setImage(song);
		// The lambda captures this row and song, and the next bind replaces it, so a reused row
		// never reports an earlier song.
		row.setOnBuyButtonClickListener(v -> onBuyButtonClick(row, song, v));
		row.setText(song.title);
		row.setDetail(song.artist);
	}

	private void onBuyButtonClick(SongListRow row, LastPlayedSong song, View v) {
		row.enableSwipe();
		listener.onBuySongButtonClick(song);
	}

	@Override
	public int getItemCount() {
		// This is zero until setSongs is first called, because songs starts out null.
		return songs == null ? 0 : songs.size();
	}

	public void onViewRecycled(SongAdapter.SongViewHolder holder) {
		super.onViewRecycled(holder);

		SongListRow row = (SongListRow) holder.itemView;
		row.reset();
	}

	public void setSongs(List<LastPlayedSong> songs) {
		// Every old item is reported removed and every new one inserted, with no diffing. For
		// example, 3 old and 5 new songs give remove(0, 3) then insert(0, 5). A null argument
		// throws at songs.size().
		if (this.songs != null) notifyItemRangeRemoved(0, this.songs.size());
		notifyItemRangeInserted(0, songs.size());

		this.songs = songs;
	}

	public interface BuySongListener {
		void onBuySongButtonClick(Song song);
	}

	protected static class SongViewHolder extends RecyclerView.ViewHolder {
		public SongViewHolder(View itemView) {
			super(itemView);
		}
	}
}
