package com.lorlara.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.lorlara.domain.Song
import com.lorlara.domain.Station
import com.lorlara.domain.request.AlbumArtLargeRequest
import com.lorlara.domain.request.AlbumArtRequest
import com.lorlara.domain.request.AlbumArtThumbnailRequest
import com.lorlara.prefs.BitmapUtils
import com.lorlara.prefs.BlurTransformation
import com.lorlara.radio.RadioController
import com.prostreaming.hungjuryent.R

/**
 * Wrapper around [Glide] that loads station logos and album art as bitmaps.
 *
 * Requests for the currently loaded model will be ignored.
 */
class AlbumArtLoader2(context: Context, private val radioController: RadioController) {
    /**
     * Stores the current station/album art currently displayed to avoid duplicate requests.
     */
    private var loadedModel: Any? = null

    /**
     * Stores current model (station/song) that is being loaded.
     */
    private var pendingModel: Any? = null

    /**
     * The application context is kept so the loader holds no reference to an activity.
     */
    private val appContext = context.applicationContext
    private val imageTarget = BitmapTarget()
    private var listener: ImageLoadListener? = null
    /**
     * Current image resource to display if station/song has no image.
     */
    private var placeholderRes: Int = 0
    /**
     * Handles applying transformations to images.
     */
    private var transformation: BlurTransformation? = null

    init {
        // The default placeholder depends on whether the radio carries several stations.
        placeholderRes = if (radioController.radio.isMultiStation) R.drawable.ic_station_default else R.drawable.logo_radio
    }

    /**
     * Sets a global listener for image load events.
     *
     * @param listener Image load event listener
     */
    fun setListener(listener: ImageLoadListener) {
        this.listener = listener
    }

    /**
     * Blurs the loaded images, darkened by a colour.
     *
     * @param enable true to enable the blur, false to disable
     * @param color colour the blurred image is multiplied by, 0 for none.
     */
    @JvmOverloads fun setBlur(enable: Boolean, color: Int = 0) {
        // Applies only to loads started after this call. Null makes loadModel skip the transform.
        transformation = if (enable) BlurTransformation(appContext, 40, 1, color) else null
    }

    /**
     * Changes the currently set placeholder image used when no image exists.
     *
     * @param placeholder Image resource ID
     */
    fun setPlaceholder(placeholder: Int) {
        placeholderRes = placeholder
    }

    /**
     * Clears the loaded model and cancels any pending requests.
     */
    fun clear() {
        // Resetting loadedModel lets the next request for the same model load again instead of
        // being skipped.
        cancelRequest()
        loadedModel = null
    }

    /**
     * Cancels the previous Glide request.
     */
    private fun cancelRequest() {
        Glide.clear(imageTarget)
    }

    /**
     * Loads the specified station logo.
     */
    @JvmOverloads fun loadStation(station: Station? = radioController.station) {
        // A repeat of the already shown station only cancels whatever load is still in flight, so
        // the displayed image stays and nothing is fetched again.
        if (loadedModel == station) {
            cancelRequest()
            return
        }
        // Recorded before the load starts so the target can tell a station logo from album art
        // when the result arrives.
        pendingModel = station

        // A null station also takes this branch. The placeholder resource itself becomes the
        // model, with 0 meaning no separate placeholder.
        if (station?.imageUrl.isNullOrEmpty()) {
            loadModel(placeholderRes, 0)
        } else {
            loadModel(station?.imageUrl, placeholderRes)
        }
    }

    /**
     * Loads the small album art/station logo for the current song.
     */
    @JvmOverloads fun loadAlbumArtThumbnail(song: Song? = radioController.currentSong) {
        loadRequest(AlbumArtThumbnailRequest(song))
    }

    /**
     * Loads the large album art/station logo for the current song.
     */
    @JvmOverloads fun loadAlbumArtLarge(song: Song? = radioController.currentSong) {
        loadRequest(AlbumArtLargeRequest(song))
    }

    /**
     * Removes any loaded images from the cache.
     */
    fun clearCache() {
        // Glide requires clearMemory on the main thread and clearDiskCache off it.
        Glide.get(appContext).clearMemory()
        // clearing the disk cache is a synchronous call, so it must happen on another thread
        Thread { Glide.get(appContext).clearDiskCache() }.start()
    }

    /**
     * Loads an [AlbumArtRequest]. Uses the same model if it is already loaded.
     */
    private fun loadRequest(request: AlbumArtRequest) {
        // Without a song there is no album art to fetch, so the station logo is shown instead.
        if (request.song == null) {
            loadStation()
            return
        }
        // Compared with equals, so an equal request for the same song counts as already loaded.
        if (loadedModel == request) {
            cancelRequest()
            return
        }
        pendingModel = request
        // Album art gets no placeholder, so the previous image stays until the new one is ready.
        loadModel(request, 0)
    }

    /**
     * Loads the specified [Glide] model into a bitmap and sends to registered listener.
     */
    private fun loadModel(model: Any?, placeholder: Int) {
        // A null model starts no request. pendingModel is left as it was.
        if (model == null) {
            return
        }
        val builder = Glide.with(appContext)
                .load(model)
                .asBitmap()

        if (placeholder != 0) {
            // Only a nonzero resource is passed; 0 means no placeholder.
            builder.placeholder(placeholder)
        }
        transformation?.let { builder.transform(it) }
        // All loads share this one target, so a new load replaces the one before it and only the
        // latest result is delivered.
        builder.into(imageTarget)
    }

    private fun dispatchImageLoaded(imageType: ImageType, bitmap: Bitmap) {
        listener?.onImageLoad(imageType, bitmap)
    }

    interface ImageLoadListener {
        fun onImageLoad(imageType: ImageType, bitmap: Bitmap)
    }

    enum class ImageType {
        STATION,
        ALBUM_ART
    }

    private inner class BitmapTarget : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
            val imageType = if (pendingModel is Station) ImageType.STATION else ImageType.ALBUM_ART
            // loadedModel changes only on success, so a failed model is not skipped next time.
            loadedModel = pendingModel
            pendingModel = null
            dispatchImageLoaded(imageType, resource)
        }

        override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
            val imageType = if (pendingModel is Station) ImageType.STATION else ImageType.ALBUM_ART
            // loadedModel is kept on failure. Without an error drawable, the station logo is
            // loaded next.
            pendingModel = null
            // see if there was an error drawable loaded
            if (errorDrawable != null) {
                // create a bitmap from the drawable so it can be passed to the listener like the other calls
                val bitmap = BitmapUtils.toBitmap(errorDrawable)
                dispatchImageLoaded(imageType, bitmap)
            } else {
                // error drawable was null; try loading the station logo instead
                loadStation()
            }
        }
    }
}
